// Stand-in for the text-template library's com.renvozo.core.mvtexttemplate.MTTextTemplateEffect:
// attaches in/out animations to a subtitle; the stand-in only checks the material exists.
package com.renvozo.core.mvtexttemplate;

import com.renvozo.media.mtmvcore.MTSubtitle;

import java.io.File;

public class MTTextTemplateEffect {
    public static boolean addSubtitleAnimation(MTSubtitle subtitle, long inStart, long inDuration, int inType,
                                               long outStart, long outDuration, int outType, String materialPath) {
        return subtitle != null && new File(materialPath).exists();
    }
}
