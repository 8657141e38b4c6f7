package unnamed;

import com.renvozo.wide.community.ui.publish.model.State;

/**
 * Ordinal lookup table for switches over {@link State}.
 */
public final class PublishStateSwitchMap {
    /**
     * Sized to the enum and filled by ordinal. States without an entry keep 0 and match no case.
     */
    public static final int[] $SwitchMap$com$meitu$wide$community$ui$publish$model$State = new int[State.values().length];

    static {
        // Publishing, Success and Failure become cases 1, 2 and 3.
        $SwitchMap$com$meitu$wide$community$ui$publish$model$State[State.Publishing.ordinal()] = 1;
        $SwitchMap$com$meitu$wide$community$ui$publish$model$State[State.Success.ordinal()] = 2;
        $SwitchMap$com$meitu$wide$community$ui$publish$model$State[State.Failure.ordinal()] = 3;
    }
}
