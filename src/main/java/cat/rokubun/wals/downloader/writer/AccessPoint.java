/*
 * Holds one downloaded access point as given, with no checks: its location, BSSID, error, and
 * hardware bias with its error; AccessPointFileWriter writes it out and the download callback
 * receives a list of them.
 */
package cat.rokubun.wals.downloader.writer;

import cat.rokubun.core.data.location.Location;

public class AccessPoint {
    /**
     * Must not be null for appendAccessPoint, which reads it.
     */
    private Location location;
    private String bssid;
    private double error;
    private double hwBias;
    private double hwBiasError;

    public AccessPoint(Location location, String bssid, double error, double hwBias, double hwBiasError) {
        this.location = location;
        this.bssid = bssid;
        this.error = error;
        this.hwBias = hwBias;
        this.hwBiasError = hwBiasError;
    }

    public Location getLocation() {
        return location;
    }

    public String getBssid() {
        return bssid;
    }

    public double getError() {
        return error;
    }

    public double getHwBias() {
        return hwBias;
    }

    public double getHwBiasError() {
        return hwBiasError;
    }
}
