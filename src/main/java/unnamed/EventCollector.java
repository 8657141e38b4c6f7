/*
 * Records tracked events off the caller's thread: track() posts each EventParams to the shared
 * TaskScheduler as a CollectTask, which drops disallowed debug events, copies the event into an
 * EventInfo, stores it through EventStore and, when the insert succeeds, signals the first
 * TriggerListener of the channel given by setChannel.
 */
package unnamed;

import android.text.TextUtils;

public class EventCollector implements EventTrack, Subscriber<TriggerListener> {

    private Channel<TriggerListener> channel;

    @Override
    public void track(EventParams params) {
        TaskScheduler.get().post(new CollectTask(params));
    }

    @Override
    public void setChannel(Channel<TriggerListener> channel) {
        this.channel = channel;
    }

    class CollectTask implements Runnable {

        Callback2<EventParams> event;

        /**
         * Wraps the params in a Callback2, whose time field later becomes the stored event time.
         */
        CollectTask(EventParams event) {
            this.event = new Callback2<>(event);
        }

        @Override
        public void run() {
            SdkContext sdkContext = SdkContext.getInstance();
            // type 2 marks a debug event
            if (event.value.type == 2
                    && !sdkContext.getSessionConfig().isDebugEvent(event.value.eventId)) {
                // A type 2 event passes only when its id is listed as a debug event in the session
                // config.
                Logger2.debug("EventCollector", "Disallow track debug event:%s", event.value.eventId);
                return;
            }
            EventInfo.Builder eventBuilder = new EventInfo.Builder()
                    .setEventId(event.value.eventId)
                    .setTime(event.time)
                    .setEventType(event.value.type)
                    .setEventSource(event.value.source)
                    .setDuration(event.value.duration);
            EventParams.Param[] params = event.value.params;
            if (params != null && params.length > 0) {
                for (EventParams.Param param : params) {
                    // Entries with a null param, an empty key or an empty value are dropped
                    // silently, so an event whose params are all blank is stored with none.
                    if (param == null || TextUtils.isEmpty(param.key) || TextUtils.isEmpty(param.value)) continue;
                    eventBuilder.putParam(param.key, param.value);
                }
            }
            EventInfo eventInfo = eventBuilder.build();
            long eventId = EventStore.insert(sdkContext.getContext(), eventInfo);
            Logger2.info("EventCollector", "event added: %s, ret=%d", eventInfo.toString(), eventId);
            Channel<TriggerListener> channel = EventCollector.this.channel;
            // A non-positive id means the insert failed, so no signal goes out; a channel that was
            // never set or is empty also stops the signal.
            if (eventId > 0 && channel != null && channel.size() > 0) {
                // publish the signal that there is a new event
                channel.first().onTrigger(0);
            }
        }
    }
}
