/*
 * Resolves a GeoLocation for upload: it returns null unless the context exists and the LOCATION
 * switch is on, prefers a location parsed from the given string, and otherwise falls back to the
 * newer of the GPS and network last-known fixes from the system location service.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.Switcher;

public class LocationUtils {
    @Nullable
    @Size(2)
    public static GeoLocation getLocation(String geoLoc) {
        SdkContext sdkContext = SdkContext.getInstance();
        if (sdkContext == null) return null;
        if (!sdkContext.isSwitchOn(Switcher.LOCATION)) return null;

        GeoLocation location = TextUtils.isEmpty(geoLoc) ? null : GeoLocation.parse(geoLoc);
        if (location != null) return location;
        Context context = sdkContext.getContext();
        // The system is queried only when isOtherProcess() is false.
        if (context != null && !sdkContext.isOtherProcess()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) return null;
            // Both coarse and fine location permissions must be granted; missing either one yields
            // null.
            if (!UploadPolicy.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    !UploadPolicy.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return null;
            }
            Location lastBestLocation = getLastBestLocation(locationManager);
            if (lastBestLocation == null) return null;
            location = new GeoLocation(lastBestLocation.getLongitude(), lastBestLocation.getLatitude());
            return location;
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    @Nullable
    private static Location getLastBestLocation(LocationManager locationManager) {
        Location locationGPS = null;
        Location locationNET = null;
        long gpsLocationTime = 0;
        long netLocationTime = 0;
        try {
            locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationNET = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (null != locationGPS) {
                gpsLocationTime = locationGPS.getTime();
            }
            if (null != locationNET) {
                netLocationTime = locationNET.getTime();
            }
        } catch (Exception e) {
            // Any exception from either lookup discards both fixes and ends with null.
            return null;
        }

        // GPS wins only when its fix is strictly newer: GPS time 5000 and network time 4000 give
        // 1000 > 0, so GPS; equal times or a missing GPS fix (time 0) fall to the network fix,
        // which is null when both are absent.
        if (0 < gpsLocationTime - netLocationTime) {
            return locationGPS;
        } else {
            return locationNET;
        }
    }
}
