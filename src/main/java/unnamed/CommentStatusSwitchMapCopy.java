/*
 * Holds the same table as CommentStatusSwitchMap. Status ordinals map to case numbers RUNNING 1,
 * COMPLETE 2 and FAILED 3. Unlisted constants stay 0, and the array length always equals
 * Status.values().length.
 */
package unnamed;

import com.renvozo.wide.community.ui.comment.repository.Status;

/**
 * Ordinal lookup table for switches over {@link Status}.
 */
public final class CommentStatusSwitchMapCopy {
    public static final int[] $SwitchMap$com$meitu$wide$community$ui$comment$repository$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$meitu$wide$community$ui$comment$repository$Status[Status.RUNNING.ordinal()] = 1;
        $SwitchMap$com$meitu$wide$community$ui$comment$repository$Status[Status.COMPLETE.ordinal()] = 2;
        $SwitchMap$com$meitu$wide$community$ui$comment$repository$Status[Status.FAILED.ordinal()] = 3;
    }
}
