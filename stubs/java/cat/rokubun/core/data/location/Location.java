package cat.rokubun.core.data.location;

/**
 * Stand-in for the location of the maker's core library, which is not served: it holds what the
 * WaLS library reads.
 */
public class Location {
    private double latitude;
    private double longitude;
    private double altitude;

    public Location(double latitude, double longitude, double altitude, double fourth) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
