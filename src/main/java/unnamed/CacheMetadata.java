/*
 * Saves the metadata of a partly cached file as one JSON object and reads it back. The object
 * holds the file size, a quality descriptor under "bitrateBean", and the downloaded slices as one
 * flat array of start/end offset pairs. toJson writes each slice's start and current position.
 * fromJson reads the pairs back as new DownloadSlice objects and appends them to the instance's
 * existing list.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经缓存数据的片段信息
 */
public class CacheMetadata {

    public int fileSize;
    public VideoQuality bitrate;
    public ArrayList<DownloadSlice> slices;

    /**
     * Fills the given instance in place, so metadata.bitrate must already hold an object for
     * parseFrom to fill. A missing, empty or odd-length slices array adds no slices, because each
     * slice needs two numbers, but the list is still created if it was null.
     */
    public static void fromJson(CacheMetadata metadata, JSONObject jsonObject) {
        metadata.fileSize = jsonObject.optInt("fileSize", 0);
        VideoQuality.parseFrom(metadata.bitrate, jsonObject.optJSONObject("bitrateBean"));

        JSONArray jsonArray = jsonObject.optJSONArray("slices");

        if (metadata.slices == null) {
            metadata.slices = new ArrayList<>();
        }

        if (jsonArray == null || jsonArray.length() == 0 || jsonArray.length() % 2 != 0) {
            return;
        }
        try {
            // Steps through the array two at a time: [0, 4096, 8192, 10000] gives slices 0–4096
            // and 8192–10000. If an element is not an integer, the loop stops and the slices added
            // before it stay.
            for (int i = 0; i < jsonArray.length(); i += 2) {
                int startOffset = jsonArray.getInt(i);
                int endOffset = jsonArray.getInt(i + 1);
                DownloadSlice slice = new DownloadSlice(startOffset, endOffset);
                metadata.slices.add(slice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String toJson(CacheMetadata metadata) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = null;
        try {
            jsonObject.put("fileSize", metadata.fileSize);
            jsonObject.put("bitrateBean", VideoQuality.toJson(metadata.bitrate));
            jsonArray = new JSONArray();
            for (int i = 0; i < metadata.slices.size(); i++) {
                DownloadSlice slice = metadata.slices.get(i);
                // Writes only slices that already hold downloaded bytes. Each slice's position is
                // stored as its end, so a reloaded slice covers exactly the fetched range.
                if (slice.position > slice.sliceStart) {
                    jsonArray.put(slice.sliceStart);
                    jsonArray.put(slice.position);
                }
            }
            jsonObject.put("slices", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null instead of a partial JSON string when any put fails.
            return null;
        }

        return jsonObject.toString();
    }
}
