/*
 * Turns stored events recorded before a deadline into one binary upload batch, and deletes the
 * rows it sent once that batch has been handled. getBytes first flushes the previous batch and
 * then queries rows in time order. writeEvents packs each non-marker row with writeEvent into a
 * scratch stream, and appendFrame copies that stream out as a length-prefixed frame. The result is
 * one count byte followed by those frames. Rows of type -101 and -102 are not sent; they set the
 * session carried by the events that follow them, and flush spares them. The state one build
 * records (lastEventId and the marker ids) is what the next flush deletes against, so a flush
 * belongs after a build, and getBytes runs it itself.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据组装
 */
class EventDataAssembler implements Payload {
    private static final String TAG = "EventDataAssembler";
    /**
     * Caps builds per instance. buildCount is raised before the check, so the seventh call can
     * still return data and the eighth and later calls return null.
     */
    private static final int MAX_BUILD_COUNT = 8;
    private int buildCount = 0;
    /**
     * lastEventId is the highest id packed since the last flush, with 0 meaning there is nothing
     * to delete. startEventId and endEventId hold the ids of the latest -101 and -102 rows seen,
     * and flush keeps those rows.
     */
    private long lastEventId, startEventId, endEventId;
    /**
     * Exclusive upper bound on the time column of rows read. It is fixed for the assembler's life,
     * so rows written later wait for another assembler.
     */
    private final long deadline;
    private final SdkContext config;
    private final String appKey;
    private final String appSign;
    private final String packageName;
    private final String resolution;

    EventDataAssembler(long deadline, SdkContext context) {
        this.config = context;
        this.deadline = deadline;
        this.appKey = context.getAppKey();
        Context content = context.getContext();
        this.appSign = AppSignature.getSignature(content);
        this.packageName = content.getPackageName();
        // Screen size as width*height in pixels, e.g. 1080*1920, computed once and written into
        // every event.
        this.resolution = content.getResources().getDisplayMetrics().widthPixels + "*" + content.getResources().getDisplayMetrics().heightPixels;
        Logger2.info(TAG, "DataAssembler with AppKey[%s] AppSign[%s] Package[%s] Resolution[%s] OSType[%s] SDKType[%s]",
                appKey, appSign, packageName, resolution, "Android", "Android");
    }

    /**
     * 删除上次读取过的事件, 会话开始和结束事件的记录除外
     */
    @Override
    public void flush() {
        // Nothing has been packed since the last flush, or ever, so there is nothing to delete.
        if (lastEventId == 0) {
            return;
        }
        // Deletes every row up to the last packed id except the latest start and end markers, so a
        // later query still meets the start marker before the events after it and can give them
        // their session.
        EventStore.delete(config.getContext(),
                "_id <= ? AND _id != ? AND _id != ?",
                new String[]{String.valueOf(lastEventId), String.valueOf(startEventId), String.valueOf(endEventId)});
        // Reset so that a second flush with no build in between deletes nothing; uploadAll can
        // call flush and then getBytes back to back.
        lastEventId = 0;
    }

    @Override
    public byte[] getBytes() {
        // Deletes the batch handed out by the previous call, so calling getBytes again means the
        // last batch is done with.
        flush();
        if (++buildCount >= MAX_BUILD_COUNT) {
            Logger2.warn(TAG, "BuildOnceData count is maximum number of MAX_BUILD_COUNT.");
            return null;
        }
        // Reads rows oldest first and only those older than the deadline; marker rows come back
        // too and are handled in writeEvents.
        Cursor cursor = EventStore.query(
                config.getContext(),
                new String[]{"_id", "event_id", "event_type",
                        "event_source", "time", "duration",
                        "params", "device_info"},
                "time < ?",
                new String[]{String.valueOf(deadline)},
                "time ASC");
        if (cursor == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte difference;
        try {
            difference = writeEvents(cursor, baos);
            Logger2.debug(TAG, "Build upload size:" + difference);
            // Zero means no sendable rows, which also covers a query that returned only marker
            // rows.
            if (difference == 0) {
                return null;
            }
            // Layout: one count byte, then the frames. For example, three events of 40, 52 and 61
            // packed bytes give 1 + 42 + 54 + 63 = 160 bytes.
            ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[baos.size() + 1]);
            byteBuffer.put(difference);
            byteBuffer.put(baos.toByteArray());
            return byteBuffer.array();
        } catch (Exception e) {
            Logger2.error(TAG, "Failed buildOnceData:" + e.getMessage());
            return null;
        } finally {
            // Cursor and stream are closed on every path, including the early return for zero
            // events.
            cursor.close();
            IoUtil.close(baos);
        }
    }

    /**
     * Walks the cursor, packs at most 127 non-marker rows and returns how many were packed.
     * readSize stops at Byte.MAX_VALUE so the count fits the leading byte. Marker rows are read
     * but neither counted nor used to raise lastEventId.
     */
    private byte writeEvents(Cursor cursor, ByteArrayOutputStream baos) {
        // One model and one scratch stream serve every row. Each model field is overwritten before
        // writeEvent, so no value carries over from the previous row.
        EventModel model = new EventModel();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte readSize = 0;
        // Local, so each build starts with no session until it meets a -101 row.
        String session = null;
        while (cursor.moveToNext() && readSize < Byte.MAX_VALUE) {
            long id = cursor.getLong(0);
            String event_id = cursor.getString(1);
            int event_type = cursor.getInt(2);
            // A -101 row opens a session: its event_id becomes the session of the rows that
            // follow, and its id is kept from deletion.
            if (event_type == -101) {
                startEventId = id;
                session = event_id;
                continue;
            }
            // A -102 row closes the session; rows after it carry none until the next -101 row.
            if (event_type == -102) {
                endEventId = id;
                session = null;
                continue;
            }
            int event_source = cursor.getInt(3);
            long time = cursor.getLong(4);
            long duration = cursor.getLong(5);
            String params = cursor.getString(6);
            String device_info = cursor.getString(7);
            // Rows arrive ordered by time, not id, so the largest id is tracked rather than the
            // last one seen; flush deletes up to it.
            if (id > lastEventId) {
                lastEventId = id;
            }
            model.id = id;
            model.eventId = event_id;
            model.eventType = event_type;
            model.eventSource = event_source;
            model.time = time;
            model.duration = duration;
            model.params = params;
            model.deviceInfo = device_info;
            model.session = session;
            Logger2.info(TAG, "Assembler:%s", model);
            writeEvent(bos, model);
            // writeEvent reset bos and refilled it, so each frame holds exactly this row.
            appendFrame(baos, bos);
            readSize++;
        }
        IoUtil.close(bos);
        return readSize;
    }

    /**
     * Copies bos into baos as a big-endian 2-byte length followed by the bytes. For example, 300
     * bytes become 0x01 0x2C and then the 300 bytes.
     */
    private void appendFrame(ByteArrayOutputStream baos, ByteArrayOutputStream bos) {
        byte[] frame = new byte[2 + bos.size()];
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        buffer.putShort((short) bos.size());
        buffer.put(bos.toByteArray());
        try {
            baos.write(frame);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件上报协议
     */
    private void writeEvent(ByteArrayOutputStream baos, EventModel model) {
        // Cleared first because the same stream serves every row.
        baos.reset();
        // The order of the writes below is the wire order, so moving, adding or dropping one
        // changes what a reader of the frame sees at every later field.
        MessagePacker packer = PackerFactory.getInstance().create(baos, null);
        try {
            packer.writeString(model.eventId);
            packer.writeInt(model.eventType);
            packer.writeInt(model.eventSource);
            packer.writeLong(model.time);
            // Positive event types get their params as a map; other types get a single 0 byte.
            writeParams(packer, model.eventId, model.eventType, model.params);
            writeOptionalString(packer, model.session);
            writeOptionalLong(packer, model.duration);
            packer.writeString(appKey);
            // A null device_info is parsed as an empty string. Each lookup below then falls back
            // to its own default, such as 2 for is_root.
            JsonHelper.JsonWrapper info = JsonHelper.parse(model.deviceInfo == null ? "" : model.deviceInfo);
            packer.writeString(info.get("app_version", ""));
            packer.writeString("Android");
            packer.writeString(info.get("sdk_version", ""));
            packer.writeString(info.get("device_model", ""));
            packer.writeString(resolution);
            packer.writeString(info.get("channel", ""));
            packer.writeString(info.get("carrier", ""));
            packer.writeString(info.get("network", ""));
            packer.writeString("Android");
            packer.writeString(info.get("os_version", ""));
            packer.writeString(info.get("language", ""));
            packer.writeInt(info.get("is_root", 2));
            writeOptionalString(packer, info.get("uid", null));
            writeOptionalString(packer, info.get("timezone", null));
            // Latitude and longitude default to 0.0, which writeOptionalDouble sends as absent.
            writeOptionalDouble(packer, info.get("latitude", 0.0));
            writeOptionalDouble(packer, info.get("longitude", 0.0));
            writeOptionalString(packer, appSign);
            writeOptionalString(packer, packageName);
            writeOptionalString(packer, info.get("imei", null));
            writeOptionalString(packer, info.get("current_imei", null));
            writeOptionalString(packer, info.get("iccid", null));
            writeOptionalString(packer, info.get("current_iccid", null));
            writeOptionalString(packer, info.get("mac_addr", null));
            writeOptionalString(packer, info.get("android_id", null));
            writeOptionalString(packer, info.get("current_android_id", null));
            writeOptionalString(packer, info.get("advertising_id", null));
            writeOptionalString(packer, info.get("current_advertising_id", null));
            writeOptionalString(packer, info.get("pseudo_unique_id", null));
            writeOptionalString(packer, info.get("hardware_serial_number", null));
            writeOptionalString(packer, info.get("gid", null));
            writeOptionalString(packer, info.get("gid_status", null));
            writeOptionalString(packer, info.get("imsi", null));
            writeIntArray(packer, info.get("ab_codes", null));
            writeJsonMap(packer, info.get("cpu_info", null));
            writeJsonMap(packer, info.get("ram_info", null));
            writeJsonMap(packer, info.get("rom_info", null));
            writeJsonMap(packer, info.get("sd_card_info", null));
            writeJsonMap(packer, info.get("battery_info", null));
            writeJsonMap(packer, info.get("camera_info", null));
            packer.writeString(info.get("brand", ""));
            writeAbInfo(packer, info.get("ab_info", null));
            // Flushes the packer so that all its output is in baos before appendFrame reads the
            // size.
            packer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeParams(MessagePacker packer, String event_id, int event_type, String params) throws IOException {
        if (event_type > 0) {
            writeJsonMap(packer, params);
        } else {
            packer.writeByte(0);
        }
    }

    /**
     * Writes a presence byte: 0 for null or empty, otherwise 1 followed by the string. An empty
     * string is therefore sent the same as null.
     */
    private static void writeOptionalString(MessagePacker packer, String value) throws IOException {
        if (TextUtils.isEmpty(value)) {
            packer.writeByte(0);
        } else {
            packer.writeByte(1);
            packer.writeString(value);
        }
    }

    /**
     * Zero and negative values count as absent, so a duration of 0 is sent as the single 0 byte.
     */
    private static void writeOptionalLong(MessagePacker packer, long value) throws IOException {
        if (value <= 0) {
            packer.writeByte(0);
        } else {
            packer.writeByte(1);
            packer.writeLong(value);
        }
    }

    /**
     * Only exactly 0 is absent; any other value, negatives included, is written after a 1.
     */
    private static void writeOptionalDouble(MessagePacker packer, double value) throws IOException {
        if (value == 0) {
            packer.writeByte(0);
        } else {
            packer.writeByte(1);
            packer.writeDouble(value);
        }
    }

    /**
     * Parses text such as "[1, 2, 3]" by dropping brackets and spaces and splitting on commas. A
     * part that fails to parse leaves 0 in its slot, so "[1,x,3]" is sent as 1, 0, 3. Null or
     * empty text writes only the 0 presence byte.
     */
    private static void writeIntArray(MessagePacker packer, String result) throws IOException {
        int[] array = null;
        int index = 0;
        if (!TextUtils.isEmpty(result)) {
            String[] parts = result.replace("[", "")
                    .replace("]", "")
                    .replace(" ", "")
                    .split(",");
            if (parts.length > 0) {
                array = new int[parts.length];
                int currentIntValue;
                for (String part : parts) {
                    try {
                        currentIntValue = Integer.parseInt(part);
                        array[index] = currentIntValue;
                    } catch (Exception ignored) {
                    }
                    index++;
                }
            }
        }
        if (array == null) {
            packer.writeByte(0);
        } else {
            packer.writeByte(1);
            // Array form: begin, the element count, then one item marker before each int.
            packer.beginArray();
            packer.writeCount(array.length);
            for (int value : array) {
                packer.beginItem();
                packer.writeInt(value);
            }
            packer.endArray();
        }
    }

    /**
     * Writes 0 for null, empty or keyless JSON. Otherwise it writes 1 and a map of every key, with
     * each value written as a string, so numbers arrive as text.
     */
    private static void writeJsonMap(MessagePacker packer, String json) throws IOException {
        JsonHelper.JsonWrapper infoMap = TextUtils.isEmpty(json) ? null : JsonHelper.parse(json);
        if (infoMap == null || infoMap.getJson().length() <= 0) {
            packer.writeByte(0);
        } else {
            packer.writeByte(1);
            packer.beginMap();
            // The count comes from the JSON object's length and matches the number of entries the
            // loop writes.
            packer.writeCount(infoMap.getJson().length());
            Iterator<String> keys = infoMap.getJson().keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                packer.beginItem();
                packer.writeString(key);
                packer.writeString(infoMap.get(key, ""));
            }
            packer.endMap();
        }
    }

    /**
     * Writes 0 when the JSON is null or empty. Otherwise it writes 1, the version string, then a
     * second presence byte for the code list: 1 with an array of (code, count) int pairs, or 0
     * when no pair could be read.
     */
    private static void writeAbInfo(MessagePacker packer, String json) throws IOException {
        JsonHelper.JsonWrapper infoMap = TextUtils.isEmpty(json) ? null : JsonHelper.parse(json);
        if (infoMap == null || infoMap.getJson().length() <= 0) {
            packer.writeByte(0);
        } else {
            packer.writeByte(1);
            packer.writeString(infoMap.get("version", ""));
            ArrayList<int[]> abCodes = new ArrayList<>();
            try {
                // A missing or non-array ab_codes throws here and leaves the list empty, which
                // gives the inner 0.
                JSONArray abJsonArray = infoMap.getJson().getJSONArray("ab_codes");
                int arraySize = abJsonArray.length();
                JSONObject abJson;
                for (int i = 0; i < arraySize; i++) {
                    // A malformed entry is skipped, so the count covers only entries read in full.
                    // For example, entries {code 5, count 2} and {code 7} send one pair.
                    try {
                        abJson = abJsonArray.getJSONObject(i);
                        abCodes.add(new int[]{abJson.getInt("code"), abJson.getInt("count")});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int size = abCodes.size();
            if (size > 0) {
                packer.writeByte(1);
                packer.beginArray();
                packer.writeCount(abCodes.size());
                int[] value;
                for (int i = 0; i < size; i++) {
                    value = abCodes.get(i);
                    packer.beginItem();
                    packer.writeInt(value[0]);
                    packer.writeInt(value[1]);
                }
                packer.endArray();
            } else {
                packer.writeByte(0);
            }
        }
    }

    /**
     * Mutable holder for one row that writeEvents reuses across rows; toString only feeds the log.
     */
    class EventModel {
        long id;
        String eventId;
        int eventType;
        int eventSource;
        long time;
        long duration;
        String params;
        /**
         * device_info 列的JSON字符串
         */
        String deviceInfo;
        /**
         * 最近一次 event_type 为 -101 的事件的 event_id, 遇到 -102 后为 null
         */
        String session;

        private EventModel() {
        }

        @Override
        public String toString() {
            return "Model{" +
                    "mId=" + id +
                    ", mEventId='" + eventId + '\'' +
                    ", mEventType=" + eventType +
                    ", mEventSource=" + eventSource +
                    ", mTime=" + time +
                    ", mDuration=" + duration +
                    ", mParams='" + params + '\'' +
                    ", mDeviceInfo='" + deviceInfo + '\'' +
                    ", mSession='" + session + '\'' +
                    '}';
        }
    }
}
