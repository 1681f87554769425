/*
 * Carries the query of a WaLS request; WalsRequestBuilder needs an email and may add a provider,
 * and build copies those two only.
 */
package cat.rokubun.wals.downloader.model;

import java.util.List;

/**
 * Query of a request to WaLS. What the builder does not set stays null or 0.
 */
public class WalsRequest {
    private String format;
    private int nSamples;
    private List<String> nodesIds;
    private String provider;
    private String bbox;
    private double latitude;
    private double longitude;
    private int radius;
    private String email;

    /**
     * Only email and provider are copied, so format, nodesIds and bbox stay null and nSamples,
     * latitude, longitude and radius stay 0; the test expects these in the query as n_samples=0,
     * latitude=0.0, longitude=0.0 and radius=0.
     */
    private WalsRequest(WalsRequestBuilder builder) {
        email = builder.email;
        provider = builder.provider;
    }

    public String getFormat() {
        return format;
    }

    public int getNSamples() {
        return nSamples;
    }

    public List<String> getNodesIds() {
        return nodesIds;
    }

    public String getProvider() {
        return provider;
    }

    public String getBbox() {
        return bbox;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public String getEmail() {
        return email;
    }

    public static class WalsRequestBuilder {
        private String email;
        private String provider;

        public WalsRequestBuilder(String email) {
            this.email = email;
        }

        /**
         * Stores the constant's name, so SURVEY is sent as "SURVEY"; a null argument throws
         * NullPointerException.
         */
        public WalsRequestBuilder provider(WAPS_Provider provider) {
            this.provider = provider.name();
            return this;
        }

        public WalsRequest build() {
            return new WalsRequest(this);
        }
    }
}
