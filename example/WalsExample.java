/*
 * Runs the library end to end under Robolectric, against the WaLS service named by the wals.url
 * system property. It starts scan logging, feeds the logger one fake scan of two access points,
 * reports status, stops logging, uploads the logged files, and then downloads access points and
 * prints each one.
 */
package cat.rokubun.wals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import cat.rokubun.wals.downloader.writer.AccessPoint;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class WalsExample {
    /**
     * Set from the download callback; it is a field because the anonymous class cannot assign a
     * local variable.
     */
    private boolean downloaded;

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Wals wals = new Wals(context);
        wals.setWalsServiceUrl(System.getProperty("wals.url", "http://localhost:8089/v1/"));
        wals.start();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(
                ShadowScanResult.newInstance("home", "aa:bb:cc:00:00:01", "", -48, 2412),
                ShadowScanResult.newInstance("office", "aa:bb:cc:00:00:02", "", -71, 5180)));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Runs the main looper so the queued broadcast reaches the logger's receiver, which reads
        // the scan results set just above.
        shadowOf(Looper.getMainLooper()).idle();
        wals.status();
        wals.stop();
        wals.upload();
        wals.download(new Wals.WapInterface() {
            @Override
            public void onWapPoints(List<AccessPoint> accessPointList) {
                for (AccessPoint ap : accessPointList) {
                    System.out.println("Access point " + ap.getBssid() + " at " + ap.getLocation().getLatitude()
                            + ", " + ap.getLocation().getLongitude());
                }
                downloaded = true;
            }

            @Override
            public void onWapFilename(String filename) {
                System.out.println(filename);
            }
        });
        // Polls at most 100 times 100 ms, about ten seconds, idling the main looper each time so
        // callbacks posted to it can run; it stops early once downloaded is set.
        for (int i = 0; i < 100 && !downloaded; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
