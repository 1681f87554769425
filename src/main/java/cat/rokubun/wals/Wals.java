/*
 * Wraps a logging file manager and an upload manager behind one start/stop pair, and fetches
 * access points from the WaLS service on demand. start() launches only the parts whose flags show
 * them idle, while stop() halts both and clears the flags. download() builds a fixed survey
 * request and hands it to an AccessPointProvider pointed at the current service URL, which relays
 * the parsed list to the caller's WapInterface.
 */
package cat.rokubun.wals;

import android.content.Context;
import android.util.Log;

import cat.rokubun.wals.downloader.AccessPointProvider;
import cat.rokubun.wals.downloader.AccessPointService;
import cat.rokubun.wals.downloader.model.WAPS_Provider;
import cat.rokubun.wals.downloader.model.WalsRequest;
import cat.rokubun.wals.downloader.writer.AccessPoint;
import cat.rokubun.wals.downloader.writer.AccessPointFileWriter;
import cat.rokubun.wals.uploader.WalsUploadManager;
import cat.rokubun.wals.uploader.file.WalsFileManager;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

public class Wals {
    private String TAG = "WALS";

    /**
     * Set only by startLogging/stopLogging after the manager call returns, so it tracks calls made
     * through this object, not the manager's own state.
     */
    private boolean isWalsLogging;

    public boolean isWalsLogging() {
        return isWalsLogging;
    }

    private void setWalsLogging(boolean walsLogging) {
        isWalsLogging = walsLogging;
    }

    private boolean isWalsUploading;

    public boolean isWalsUploading() {
        return isWalsUploading;
    }

    private void setWalsUploading(boolean walsUploading) {
        isWalsUploading = walsUploading;
    }

    private Context mContext;

    /**
     * download() calls only onWapPoints.
     */
    public interface WapInterface {
        void onWapPoints(List<AccessPoint> accessPointList);
        void onWapFilename(String filename);
    }
    private WalsFileManager walsFileManager;
    private WalsUploadManager walsUploadManager;
    private String walsServiceUrl = AccessPointService.URL;

    public Wals(Context context) {
        Log.i(TAG,"Wals constructor");
        mContext = context;
        walsFileManager = new WalsFileManager(context);
        walsUploadManager = new WalsUploadManager(context);
    }

    /**
     * A second start() skips both managers because each flag is already true.
     */
    public void start() {
        Log.i(TAG,"start Wals");
        if(!isWalsLogging()) {
            startLogging();
        }
        if(!isWalsUploading()) {
            startUploading();
        }

    }

    public void stop() {
        Log.i(TAG,"stop Wals");
        stopLogging();
        stopUploading();
    }

    public void status() {
        walsFileManager.getStatus();
    }

    public void upload() {
        walsUploadManager.uploadFiles();
    }

    /**
     * Sets the WaLS service URL for downloads and uploads; it must end with '/'.
     */
    public void setWalsServiceUrl(String walsServiceUrl) {
        // The field is read at each download() call, so a new URL applies to later downloads; the
        // upload manager receives its own copy here.
        this.walsServiceUrl = walsServiceUrl;
        walsUploadManager.setWalsServiceUrl(walsServiceUrl);
    }
    public void download(WapInterface wapInterface) {

        requestAccessPoints(mContext,wapInterface);

    }
    public void startUploading() {
        walsUploadManager.startWalsUploading();
        setWalsUploading(true);
    }
    public void startLogging() {
        walsFileManager.startWalsFiles();
        setWalsLogging(true);
    }

    public void stopUploading() {
        walsUploadManager.stopWalsUploader();
        setWalsUploading(false);
    }
    public void stopLogging() {
        walsFileManager.stopWalsFiles();
        setWalsLogging(false);
    }


    private void requestAccessPoints(Context context,WapInterface wapInterface) {
        // Always asks the survey provider with a fixed email; the other request fields are left to
        // the builder.
        WalsRequest request = new WalsRequest.WalsRequestBuilder("test.user@mail.example").provider(WAPS_Provider.SURVEY).build();

        AccessPointFileWriter writer = new AccessPointFileWriter(context);

        AccessPointProvider accessPointProvider = new AccessPointProvider(writer,"",
                new Function<List<AccessPoint>, List<AccessPoint>>() {
            @Override
            public @Nullable ArrayList<AccessPoint> apply(@Nullable List<AccessPoint> accessPointList) {
                // Runs on the Android main thread after the whole response is mapped, because the
                // provider observes on the main scheduler; if the request fails it is not called
                // and the error is only logged.
                wapInterface.onWapPoints(accessPointList);
                return null;
            }

        });

        // Must come before the request, since the provider builds its Retrofit service from this
        // URL when the download starts.
        accessPointProvider.setWalsServiceUrl(walsServiceUrl);
        accessPointProvider.requestAccessPointsList(request);

    }
}
