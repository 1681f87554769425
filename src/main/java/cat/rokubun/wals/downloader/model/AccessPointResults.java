/*
 * Holds one parsed node of the WaLS nodes answer; its field names follow the JSON keys, as the
 * test's served body shows: geometry.coordinates, and properties with bssid, error, hw_bias and
 * hw_bias_error.
 */
package cat.rokubun.wals.downloader.model;

import java.util.List;

/**
 * One element of the list that WaLS answers to GET nodes.
 */
public class AccessPointResults {
    private Geometry geometry;
    private Properties properties;

    public Geometry getGeometry() {
        return geometry;
    }

    public Properties getProperties() {
        return properties;
    }

    public static class Geometry {
        /** Latitude, longitude and altitude. */
        private List<Double> coordinates;

        /**
         * The list may hold fewer than three values, as in the test where a node served with only
         * two ends the download without a file.
         */
        public List<Double> getCoordinates() {
            return coordinates;
        }
    }

    public static class Properties {
        private String bssid;
        private double error;
        private double hw_bias;
        private double hw_bias_error;

        public String getBssid() {
            return bssid;
        }

        public double getError() {
            return error;
        }

        public double getHw_bias() {
            return hw_bias;
        }

        public double getHw_bias_error() {
            return hw_bias_error;
        }
    }
}
