/*
 * Appends Wi-Fi scan results to one CSV file per logging session, in the folder WalsUploadManager
 * uploads from. startWalsFiles picks a new file, registers the scan receiver and requests a scan;
 * each later broadcast appends the current results and counts lines until stopWalsFiles
 * unregisters the receiver.
 */
package cat.rokubun.wals.uploader.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logs Wi-Fi scans to files in the folder FOLDER of the app's files folder, one line per access
 * point seen: time,bssid,ssid,level,frequency. The file is opened for each scan only, so that the
 * uploader may take it at any time.
 */
public class WalsFileManager {
    public static final String FOLDER = "wals";
    private String TAG = "WALS WalsFileManager";

    private Context mContext;
    private WifiManager wifiManager;
    private File logFile;
    private int lines;
    private boolean logging;

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so this file write happens there; lines counts
            // over all scans since the last start.
            try (FileWriter writer = new FileWriter(logFile, true)) {
                for (ScanResult result : wifiManager.getScanResults()) {
                    writer.write(System.currentTimeMillis() + "," + result.BSSID + "," + result.SSID + ","
                            + result.level + "," + result.frequency + "\n");
                    lines++;
                }
            } catch (IOException e) {
                Log.e(TAG, "Cannot write " + logFile, e);
            }
        }
    };

    public WalsFileManager(Context context) {
        mContext = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void startWalsFiles() {
        File folder = new File(mContext.getFilesDir(), FOLDER);
        folder.mkdirs();
        // For example, a start at 1000 ms gives wals_1000.csv, so each start begins a new file
        // with a zero count.
        logFile = new File(folder, "wals_" + System.currentTimeMillis() + ".csv");
        lines = 0;
        // Registered before startScan so that scan's result is not missed.
        mContext.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        logging = true;
        wifiManager.startScan();
    }

    public void stopWalsFiles() {
        // The flag keeps a second stop, or a stop before any start, from unregistering a receiver
        // that is not registered, which would throw IllegalArgumentException.
        if (logging) {
            mContext.unregisterReceiver(scanReceiver);
            logging = false;
        }
    }

    public String getStatus() {
        // Before any start logFile is null, so this reads "not logging, file null, 0 lines".
        String status = (logging ? "logging" : "not logging") + ", file " + logFile + ", " + lines + " lines";
        Log.i(TAG, status);
        return status;
    }
}
