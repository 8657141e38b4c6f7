/*
 * Maps ShareItemEnum ordinals to switch case numbers: Report to 1, Video to 2 and Link to 3. Every
 * other constant, Picture included, keeps 0 and reaches the default branch.
 */
package unnamed;

import com.renvozo.wide.community.ui.feed.widget.ShareItemEnum;

/**
 * Ordinal lookup table for switches over {@link ShareItemEnum}.
 */
public final class ShareItemSwitchMap {
    public static final int[] $SwitchMap$com$meitu$wide$community$ui$feed$widget$ShareItemEnum = new int[ShareItemEnum.values().length];

    static {
        $SwitchMap$com$meitu$wide$community$ui$feed$widget$ShareItemEnum[ShareItemEnum.Report.ordinal()] = 1;
        $SwitchMap$com$meitu$wide$community$ui$feed$widget$ShareItemEnum[ShareItemEnum.Video.ordinal()] = 2;
        $SwitchMap$com$meitu$wide$community$ui$feed$widget$ShareItemEnum[ShareItemEnum.Link.ordinal()] = 3;
    }
}
