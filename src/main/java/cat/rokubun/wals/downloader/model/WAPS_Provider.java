package cat.rokubun.wals.downloader.model;

/**
 * Source of the access points that WaLS answers with; sent by name as the provider query.
 */
public enum WAPS_Provider {
    SURVEY
}
