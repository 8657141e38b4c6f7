/*
 * Describes one playback quality (codec, bitrate, display name and sample url) and copies it to
 * and from JSON, where only url, bitrate and codec are carried.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置的播放的清晰度信息，用于代理请求过程中的清晰度选择
 */
public class VideoQuality {
    /**
     * 编码信息
     */
    public String codec = "H264";
    /**
     * bit rate
     */
    public int bitrate = 0;
    /**
     * 清晰度的名称
     */
    public String name = "";
    /**
     * 该清晰度的示例url
     */
    public String url = "";

    /**
     * @return e.g. 2000-H264
     */
    public String getKey() {
        return bitrate + "-" + codec;
    }

    /**
     * Merges into an existing object: an empty url or codec, or a missing or -1 bitrate, keeps the
     * current value. Example: {"bitrate":1500} applied to a default instance gives the key
     * 1500-H264 and keeps url empty.
     */
    public static void parseFrom(VideoQuality quality, JSONObject jsonObject) {
        String newUrl = jsonObject.optString("url");
        int rate = jsonObject.optInt("bitrate", -1);
        String newCodec = jsonObject.optString("codec");
        if (!TextUtils.isEmpty(newUrl)) {
            quality.url = newUrl;
        }
        if (rate != -1) {
            quality.bitrate = rate;
        }
        if (!TextUtils.isEmpty(newCodec)) {
            quality.codec = newCodec;
        }
    }

    /**
     * name is not written, so a toJson followed by parseFrom keeps the target's own name.
     */
    public static JSONObject toJson(VideoQuality bitRate) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", bitRate.url);
            jsonObject.put("bitrate", bitRate.bitrate);
            jsonObject.put("codec", bitRate.codec);
        } catch (JSONException e) {
            // Errors are printed, and the object built so far is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

}
