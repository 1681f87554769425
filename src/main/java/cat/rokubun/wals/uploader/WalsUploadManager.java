/*
 * Uploads every file of the logger's wals folder to the WaLS files endpoint, on a repeating
 * schedule or once on demand. Both paths run uploadRound on the io scheduler and keep their
 * subscriptions in one CompositeDisposable, which stopWalsUploader clears. The URL is read at each
 * round, so a URL set later applies from the next round.
 */
package cat.rokubun.wals.uploader;

import android.content.Context;
import android.util.Log;

import cat.rokubun.wals.downloader.AccessPointProvider;
import cat.rokubun.wals.downloader.AccessPointService;
import cat.rokubun.wals.uploader.file.WalsFileManager;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Sends the logger's files to WaLS, one round at start and then every UPLOAD_PERIOD_MINUTES. A file
 * is deleted once the service takes it; a failed one stays for the next round.
 */
public class WalsUploadManager {
    private String TAG = "WALS WalsUploadManager";
    private static final long UPLOAD_PERIOD_MINUTES = 5;

    private File folder;
    private String walsServiceUrl = AccessPointService.URL;
    /**
     * clear disposes the held subscriptions but, unlike dispose, leaves the container usable, so
     * uploading can start again after a stop.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public WalsUploadManager(Context context) {
        folder = new File(context.getFilesDir(), WalsFileManager.FOLDER);
    }

    public void setWalsServiceUrl(String walsServiceUrl) {
        this.walsServiceUrl = walsServiceUrl;
    }

    public void startWalsUploading() {
        // The first tick comes at once, then one every five minutes; observeOn hands ticks to the
        // io scheduler in order, so the rounds of this schedule never overlap.
        compositeDisposable.add(Observable.interval(0, UPLOAD_PERIOD_MINUTES, TimeUnit.MINUTES)
                .observeOn(Schedulers.io())
                .subscribe(tick -> uploadRound()));
    }

    public void stopWalsUploader() {
        compositeDisposable.clear();
    }

    /**
     * Runs one round now, off the caller's thread.
     */
    public void uploadFiles() {
        compositeDisposable.add(Completable.fromAction(this::uploadRound).subscribeOn(Schedulers.io()).subscribe());
    }

    private void uploadRound() {
        // listFiles gives null when the folder does not exist, as before the logger's first start,
        // and then the round does nothing.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        WalsUploadService service = AccessPointProvider.createService(WalsUploadService.class, walsServiceUrl);
        for (File file : files) {
            try {
                // execute blocks this io thread until the answer comes; the file's bytes are the
                // body, typed text/csv, and its name goes as the name query.
                Response<?> response = service.uploadFile(file.getName(),
                        RequestBody.create(MediaType.parse("text/csv"), file)).execute();
                // isSuccessful means a 2xx code; any other code, such as 500, only logs a warning.
                if (response.isSuccessful()) {
                    file.delete();
                } else {
                    Log.w(TAG, "Upload of " + file + " refused: " + response.code());
                }
            } catch (IOException e) {
                Log.w(TAG, "Upload of " + file + " failed", e);
            }
        }
    }
}
