/*
 * Maps only ShareItemEnum.Picture to case 1. Every other constant's ordinal keeps 0, so it falls
 * to the default branch.
 */
package unnamed;

import com.renvozo.wide.community.ui.feed.widget.ShareItemEnum;

/**
 * Ordinal lookup table for switches over {@link ShareItemEnum}.
 */
public final class SharePictureSwitchMap {
    public static final int[] $SwitchMap$com$meitu$wide$community$ui$feed$widget$ShareItemEnum = new int[ShareItemEnum.values().length];

    static {
        $SwitchMap$com$meitu$wide$community$ui$feed$widget$ShareItemEnum[ShareItemEnum.Picture.ordinal()] = 1;
    }
}
