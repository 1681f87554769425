package cat.rokubun.wals.downloader;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import cat.rokubun.core.data.location.Location;
import cat.rokubun.wals.downloader.model.AccessPointResults;
import cat.rokubun.wals.downloader.model.WalsRequest;
import cat.rokubun.wals.downloader.writer.AccessPoint;
import cat.rokubun.wals.downloader.writer.AccessPointFileWriter;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Handles the logic to request for a list of access points to WaLS service and to write the results
 * in a file.
 */
public class AccessPointProvider {
    private String TAG = "WALS AccessPointProvider";

    /**
     * Half-width of the search box in degrees, so the box spans twice this value in each axis.
     */
    private static final double BBOX_AREA_IN_DEGREES = 0.001;
    private String walsServiceUrl;
    private AccessPointService accessPointService;
    private AccessPointFileWriter accessPointFileWriter;
    private Function<String, String> callback;
    private Function<List<AccessPoint>, List<AccessPoint>> wapcallback;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private MutableLiveData<AccessPoint> accessPointObserver = new MutableLiveData<>();


    /**
     * Points are only ever appended here, so each completion passes on every point this instance
     * has collected so far.
     */
    private ArrayList<AccessPoint> wapList;

    /**
     * Static, so it is shared by all instances. It is set in doFinally of the file download, on
     * success or error alike, and is never reset in this class.
     */
    public static boolean HAS_WAPS = false;

    /**
     * Use this constructor for requestAccessPointsFile: callback receives the absolute file path
     * when the download completes.
     */
    public AccessPointProvider(AccessPointFileWriter accessPointFileWriter, Function<String, String> callback) {
        this.accessPointFileWriter = accessPointFileWriter;
        this.callback = callback;
        walsServiceUrl = AccessPointService.URL;
        wapList = new ArrayList<>();
    }

    /**
     * Use this constructor for requestAccessPointsList: wapcallback receives the collected list on
     * completion.
     */
    public AccessPointProvider(AccessPointFileWriter accessPointFileWriter, String url,Function<List<AccessPoint>, List<AccessPoint>> wapcallback) {
        this.accessPointFileWriter = accessPointFileWriter;
        this.wapcallback = wapcallback;
        walsServiceUrl = AccessPointService.URL;
        wapList = new ArrayList<>();
    }

    /**
     * Builds a new client on every call and logs full request and response bodies. Retrofit
     * rejects a baseUrl that does not end with '/'.
     */
    public static <T> T createService(Class<T> serviceClass, String baseUrl) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(interceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        return retrofit.create(serviceClass);
    }


    /**
     * Request for a list of APs and stores them in a file, using a FileWriter
     * @param walsRequest WaLS request to make the request
     * @return Observable Access Point object each time a new result is retrieved from the service.
     *         An Observer can grab this data to be aware of results.
     */
    private Observable<AccessPoint> downloadAccessPointsToFile(WalsRequest walsRequest) {
        // The service is rebuilt on every request, so a URL set through setWalsServiceUrl applies
        // from the next request on.
        accessPointService = createService(AccessPointService.class,walsServiceUrl);
        Log.d(TAG,"Getting APs at " + AccessPointService.URL);
        // The network call runs on the io scheduler, while map, the writes and the callbacks run
        // on the main thread. LiveData.setValue requires the main thread.
        return accessPointService.getAccessPoints(walsRequest.getFormat(),walsRequest.getNSamples(),walsRequest.getNodesIds(),
                        walsRequest.getProvider(),walsRequest.getBbox(),walsRequest.getLatitude(),
                        walsRequest.getLongitude(),walsRequest.getRadius(),walsRequest.getEmail())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .flatMap(apResults -> Observable.fromIterable(apResults))
                .map(walsResults -> {
                    // Each result needs at least three coordinates. Fewer raise an
                    // IndexOutOfBoundsException that ends the stream through doOnError, and then
                    // the completion callback does not run.
                    List<Double> coords = walsResults.getGeometry().getCoordinates();
                    AccessPoint ap = new AccessPoint(
                            new Location(coords.get(0),coords.get(1),coords.get(2),0.0),walsResults.getProperties().getBssid(),
                            walsResults.getProperties().getError(),
                            walsResults.getProperties().getHw_bias(),
                            walsResults.getProperties().getHw_bias_error());
                    accessPointFileWriter.appendAccessPoint(ap);
                    return ap;
                })
                .doOnComplete(()-> {
                    // The writer is cleaned up before its path is read and handed to the callback.
                    accessPointFileWriter.cleanUp();
                    String filepath = accessPointFileWriter.getAbsoluteFilePath();
                    callback.apply(filepath);
                })
                .doOnError(throwable -> Log.d(TAG,"Error" + throwable.getStackTrace()))
                .doFinally(()-> {
                          Log.d(TAG,"Finally");
                    HAS_WAPS = true;
                });

    }

    /**
     * Request for a list of APs and stores them in a List<AccessPoint> object
     * @param walsRequest WaLS request to make the request
     * @return Observable Access Point object each time a new result is retrieved from the service.
     *         An Observer can grab this data to be aware of results.
     */

    private Observable<AccessPoint> downloadAccessPointsFromApiToList(WalsRequest walsRequest) {
        accessPointService = createService(AccessPointService.class,walsServiceUrl);
        Log.d(TAG,"Getting APs at " + AccessPointService.URL);
        return accessPointService.getAccessPoints(walsRequest.getFormat(),walsRequest.getNSamples(),walsRequest.getNodesIds(),
                walsRequest.getProvider(),walsRequest.getBbox(),walsRequest.getLatitude(),
                walsRequest.getLongitude(),walsRequest.getRadius(),walsRequest.getEmail())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .flatMap(Observable::fromIterable)
                .map(walsResults -> {
                    List<Double> coords = walsResults.getGeometry().getCoordinates();
                    AccessPoint ap = new AccessPoint(
                            new Location(coords.get(0),coords.get(1),coords.get(2),0.0),walsResults.getProperties().getBssid(),
                            walsResults.getProperties().getError(),
                            walsResults.getProperties().getHw_bias(),
                            walsResults.getProperties().getHw_bias_error());
                    wapList.add(ap);
                    return ap;
                })
                .doOnComplete(()-> {
                    wapcallback.apply(wapList);
                })
                .doOnError(throwable -> Log.d(TAG,"Error" + throwable.getStackTrace()))
                .doFinally(()-> {
                    Log.d(TAG,"Finally");
                });

    }

    /**
     * Sets the WALS API service URL.
     *
     * @param walsServiceUrl the WALS API service URL.
     */
    public void setWalsServiceUrl(String walsServiceUrl) {
        this.walsServiceUrl = walsServiceUrl;
    }

    /**
     * Make a call to the WaLS API service and downloads the access points matching the request
     * into a file.
     *
     * @return String the absolute file path where the list of access points is stored.
     */
    public String requestAccessPointsFile(WalsRequest walsRequest) {
        // The file is created before subscribing, so the returned path is valid at once, but its
        // contents are written later as results arrive.
        accessPointFileWriter.createFile();
        compositeDisposable.add(
                downloadAccessPointsToFile(walsRequest)
                .subscribe(value -> accessPointObserver.setValue(value),
                        throwable -> Log.e(TAG, "Download failed", throwable))
        );
        return accessPointFileWriter.getAbsoluteFilePath();
    }

    public void requestAccessPointsList(WalsRequest walsRequest) {
        compositeDisposable.add(
                downloadAccessPointsFromApiToList(walsRequest)
                        .subscribe(value -> accessPointObserver.setValue(value),
                                throwable -> Log.e(TAG, "Download failed", throwable))
        );
    }


    /**
     * Format is north,west,south,east. For example, latitude 41.0 and longitude 2.0 give about
     * 41.001,1.999,40.999,2.001.
     */
    public String getBboxFromLocation(Location location) {
        Double lat_north,long_west,lat_south,lon_east;
        lat_north = location.getLatitude() + BBOX_AREA_IN_DEGREES;
        long_west = location.getLongitude() - BBOX_AREA_IN_DEGREES;
        lat_south = location.getLatitude() - BBOX_AREA_IN_DEGREES;
        lon_east = location.getLongitude() + BBOX_AREA_IN_DEGREES;
        return lat_north + "," + long_west + "," + lat_south + "," + lon_east;
    }
}
