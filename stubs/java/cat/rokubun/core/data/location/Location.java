package cat.rokubun.core.data.location;

/**
 * Stand-in for the location of the maker's core library, which is not served: it holds what the
 * WaLS library reads.
 */
public class Location {
    private double latitude;
    private double longitude;
    private double altitude;
    /** The fourth value, which the library's callers pass as 0.0; kept as given. */
    private double fourth;

    public Location(double latitude, double longitude, double altitude, double fourth) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.fourth = fourth;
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
