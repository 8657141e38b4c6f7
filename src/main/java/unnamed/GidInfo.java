/*
 * Holds a gid with its status, update time and format version, together with five device
 * identifiers, and converts it to and from Base64 text of a JSON object. One constructor reads the
 * identifiers from the SDK's cloud store and GidUpdater.getAdsId and leaves the gid unset. The
 * other rebuilds every field from a string made by encode. update replaces only the gid part and
 * stamps the current time.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

/**
 * Gid 相关信息~~~
 */

public class GidInfo implements GidApi.GidResult {
    private String gid;
    private int status;
    private long updateAt;
    private int version = 1;

    final String imei;
    final String iccId;
    final String mac;
    final String androidId;
    final String adsId;

    GidInfo(SdkContext config) {
        SharedStore store = config.getCloudStore();
        imei = store.getString(PrefKeys.IMEI);
        iccId = store.getString(PrefKeys.ICC_ID);
        mac = store.getString(PrefKeys.MAC);
        androidId = store.getString(PrefKeys.ANDROID_ID);
        adsId = GidUpdater.getAdsId();
    }

    GidInfo(String data) {
        // An empty or null string gives all null identifiers, a null gid, status 0, updateAt 0 and
        // version 1 from the field initializer.
        if (TextUtils.isEmpty(data)) imei = iccId = mac = androidId = adsId = null;
        else {
            String json = new String(Base64.decode(data, 0));
            JsonHelper.JsonWrapper builder = JsonHelper.parse(json);

            gid = builder.getString("Id", null);
            status = builder.getInt("Status", 0);
            updateAt = builder.getLong("UpdateAt", 0L);

            imei = builder.getString("Imei", null);
            iccId = builder.getString("IccId", null);
            mac = builder.getString("Mac", null);
            androidId = builder.getString("AndroidId", null);
            adsId = builder.getString("AdsId", null);

            // A missing Ver key reads as 0, unlike the default of 1, so encoded data without Ver
            // decodes as version 0.
            version = builder.getInt("Ver", 0);
        }
    }

    public void update(String gid, int status) {
        this.gid = gid;
        this.status = status;
        this.updateAt = System.currentTimeMillis();
        // The version goes back to 1 on each update, so a value decoded with Ver 0 reports 1 after
        // update.
        this.version = 1;
    }

    @Override
    public String getGid() {
        return gid;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public int getVersion() {
        return version;
    }

    public String encode() {
        JSONObject object = new JSONObject();
        JSONObject data = JsonHelper.parse(object)
                .put("Id", gid)
                .put("Status", status)
                .put("UpdateAt", updateAt)

                .put("Imei", imei)
                .put("IccId", iccId)
                .put("Mac", mac)
                .put("AndroidId", androidId)
                .put("AdsId", adsId)

                .put("Ver", version)

                .build();
        // Flag 0 is Base64.DEFAULT, the same flag the string constructor decodes with, so encode
        // and that constructor round-trip.
        return android.util.Base64.encodeToString(data.toString().getBytes(), 0);
    }

    @Override
    public String toString() {
        return "GidInfo{" +
                "mId='" + gid + '\'' +
                ", mStatus=" + status +
                ", mUpdateAt=" + updateAt +
                ", mVersion=" + version +
                ", mImei='" + imei + '\'' +
                ", mIccId='" + iccId + '\'' +
                ", mMac='" + mac + '\'' +
                ", mAndroidId='" + androidId + '\'' +
                ", mAdsId='" + adsId + '\'' +
                '}';
    }
}
