/*
 * Takes the SDK events' channel through setChannel and hands itself out as the switch observer via
 * getSwitchChange; the context argument is not kept.
 */
package unnamed;

import android.content.Context;

/**
 * Watches the switch settings; holds the SDK events' channel.
 */
final class SwitchStorage implements Subscriber<TriggerListener>, SwitchStore.SwitchObserver {
    private Channel<TriggerListener> channel;

    SwitchStorage(Context context) {
    }

    @Override
    public void setChannel(Channel<TriggerListener> channel) {
        this.channel = channel;
    }

    SwitchStore.SwitchObserver getSwitchChange() {
        return this;
    }
}
