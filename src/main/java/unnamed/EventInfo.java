/*
 * Immutable record of one analytics event, built through the nested Builder and turned into
 * ContentValues by EventStore. The Builder collects scalar fields and key/value params, then build
 * serializes the params to JSON text and copies everything into a new EventInfo. Fields never set
 * stay 0 or null.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

import unnamed.JsonHelper.JsonWrapper;

public class EventInfo {
    private final String eventId;
    private final int eventType;
    private final int eventSource;
    private final long time;
    private final long duration;
    /**
     * JSON object text made from Builder.putParam pairs, or null when none were added.
     */
    private final String params;
    private final String deviceInfo;

    private EventInfo(String eventId, int eventType, int eventSource, long time, long duration,
                      String params, String deviceInfo) {

        this.eventId = eventId;
        this.eventType = eventType;
        this.eventSource = eventSource;
        this.time = time;
        this.duration = duration;
        this.params = params;
        this.deviceInfo = deviceInfo;
    }

    public String getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getEventSource() {
        return eventSource;
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }

    public String getParams() {
        return params;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public String toString() {
        return "EventInfo [eventId=" + eventId + ", eventType=" + eventType
                + ", eventSource=" + eventSource + ", time=" + time + ", duration=" + duration
                + ", params=" + params + ", deviceInfo=" + deviceInfo + "]";
    }

    public static final class Builder {
        private String eventId;
        private int eventType;
        private int eventSource;
        private long time;
        private long duration;
        private String params;
        private String deviceInfo;
        /**
         * Created lazily by the first putParam, so a builder without params builds an EventInfo
         * with null params.
         */
        private JsonWrapper paramsBuilder;

        public Builder setEventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setEventType(int eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setEventSource(int eventSource) {
            this.eventSource = eventSource;
            return this;
        }

        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder putParam(String key, String value) {
            if (paramsBuilder == null) {
                paramsBuilder = JsonHelper.parse(new JSONObject());
            }

            paramsBuilder.put(key, value);
            return this;
        }

        public EventInfo build() {
            // Params are serialized at build time and kept in the builder's params field; once
            // that is non-empty, later builds reuse it rather than re-serializing.
            if (TextUtils.isEmpty(params) && paramsBuilder != null) {
                params = paramsBuilder.build().toString();
            }

            return new EventInfo(eventId, eventType, eventSource, time, duration,
                params, deviceInfo);
        }
    }
}
