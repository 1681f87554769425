/*
 * Declares the Retrofit GET calls to the WaLS nodes endpoint, each returning an RxJava Observable
 * that emits the parsed result list.
 */
package cat.rokubun.wals.downloader;

import cat.rokubun.wals.downloader.model.AccessPointResults;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AccessPointService {

    /**
     * Default base URL; it ends with '/' so Retrofit resolves the relative path nodes under v1.
     */
    String URL = "https://api-test.service.example/v1/";

    @GET("nodes")
    Observable<List<AccessPointResults>> getAccessPoints(
            @Query("format") String format, @Query("n_samples") int nSamples,
                                @Query("node_ids") List<String> nodeIds,
                                @Query("provider") String provider, @Query("bbox") String bbox,
                                @Query("latitude") double latitude, @Query("longitude") double longitude,
                                @Query("radius") int radius, @Query("email") String email);

    /**
     * Overload that sends only the email query parameter.
     */
    @GET("nodes")
    Observable<List<AccessPointResults>> getAccessPoints(
            @Query("email") String email);
}
