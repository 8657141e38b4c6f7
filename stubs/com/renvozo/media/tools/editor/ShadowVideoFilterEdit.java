// Stand-in for the native callback handle of VideoFilterEdit (a Robolectric shadow).
package com.renvozo.media.tools.editor;

import com.renvozo.media.tools.filter.MediaEditJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric shadow for VideoFilterEdit's native callback: the handle lets the MediaEditJNI
 * stand-in post the cut's infos back to this editor.
 */
@Implements(VideoFilterEdit.class)
public class ShadowVideoFilterEdit {
    @RealObject
    private VideoFilterEdit realObject;

    @Implementation
    protected long CreateJniCallBack() {
        return MediaEditJNI.registerCallback(realObject);
    }
}
