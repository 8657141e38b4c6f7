/*
 * Immutable longitude and latitude pair. parse reads text as longitude:latitude, so 116.4:39.9
 * gives longitude 116.4. It returns null unless there are exactly two parts, and non-numeric parts
 * throw NumberFormatException.
 */
package unnamed;

public class GeoLocation {
    private final double longitude;
    private final double latitude;

    public GeoLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public static GeoLocation parse(String str) {
        String[] parts = str.split(":");
        if (parts.length != 2) return null;
        return new GeoLocation(Double.valueOf(parts[0]), Double.valueOf(parts[1]));
    }

}
