/*
 * Tests the library under Robolectric against a local MockWebServer. Downloads are checked for the
 * query sent, the points delivered, the CSV written, and failures that must not reach RxJava's
 * error handler. Logging is checked by faking a scan broadcast, and uploads by running the io
 * scheduler on the test thread.
 */
package cat.rokubun.wals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import cat.rokubun.core.data.location.Location;
import cat.rokubun.wals.downloader.AccessPointProvider;
import cat.rokubun.wals.downloader.AccessPointService;
import cat.rokubun.wals.downloader.model.WalsRequest;
import cat.rokubun.wals.downloader.writer.AccessPoint;
import cat.rokubun.wals.downloader.writer.AccessPointFileWriter;
import cat.rokubun.wals.uploader.file.WalsFileManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class WalsTest {
    /**
     * As a JUnit rule, the server starts before each test and shuts down after it, so each test
     * has its own queue of answers and its own request log.
     */
    @Rule
    public MockWebServer server = new MockWebServer();
    private Context context;
    private Wals wals;
    /**
     * A one-slot array lets the callback lambda store the handed path; it stays null if no file is
     * handed on.
     */
    private String[] handedPath = new String[1];
    private List<Throwable> crashes = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        wals = new Wals(context);
        wals.setWalsServiceUrl(server.url("/v1/").toString());
        // Errors that RxJava cannot deliver are collected here instead of thrown, so a test can
        // assert there were none.
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Queues a node array with one node per coordinate string, whose bssid is aa:0 plus its index:
     * two strings give aa:00 and aa:01, and none gives [].
     */
    private void serve(String... coordinates) {
        List<String> nodes = new ArrayList<>();
        for (String c : coordinates) {
            nodes.add("{\"geometry\":{\"coordinates\":[" + c + "]},\"properties\":{\"bssid\":\"aa:0" + nodes.size()
                    + "\",\"error\":1.5,\"hw_bias\":0.5,\"hw_bias_error\":0.25}}");
        }
        server.enqueue(new MockResponse().setBody("[" + String.join(",", nodes) + "]"));
    }

    /** Runs the main looper until done, for five seconds at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Requests a file through AccessPointProvider with a request holding only an email, and
     * returns what requestAccessPointsFile returns, which the file test expects to equal the
     * handed path.
     */
    private String requestFile() {
        AccessPointProvider provider = new AccessPointProvider(new AccessPointFileWriter(context),
                path -> handedPath[0] = path);
        provider.setWalsServiceUrl(server.url("/v1/").toString());
        return provider.requestAccessPointsFile(new WalsRequest.WalsRequestBuilder("a@b.example").build());
    }

    private File scanFile() throws Exception {
        File folder = new File(context.getFilesDir(), WalsFileManager.FOLDER);
        folder.mkdirs();
        return Files.writeString(folder.toPath().resolve("scan.csv"), "1,aa:01,home,-50,2412\n").toFile();
    }

    @Test
    public void downloadDeliversServedPoints() throws Exception {
        serve("41.0,2.0,10.0");
        List<AccessPoint> points = new ArrayList<>();
        wals.download(new Wals.WapInterface() {
            @Override
            public void onWapPoints(List<AccessPoint> accessPointList) {
                points.addAll(accessPointList);
            }

            @Override
            public void onWapFilename(String filename) {
                fail("download hands on no file");
            }
        });
        await(() -> !points.isEmpty());
        assertEquals(1, points.size());
        assertEquals(2.0, points.get(0).getLocation().getLongitude(), 0);
        // Default fields are sent too, and the @ of the email is percent-encoded as %40.
        assertEquals("/v1/nodes?n_samples=0&provider=SURVEY&latitude=0.0&longitude=0.0&radius=0"
                + "&email=test.user%40mail.example", server.takeRequest().getPath());
        serve();
        // Calls the service interface directly to check that a node id list is sent as node_ids;
        // serve() gives an empty array for blockingFirst to wait on.
        AccessPointProvider.createService(AccessPointService.class, server.url("/v1/").toString())
                .getAccessPoints(null, 0, List.of("n1"), null, null, 0, 0, 0, null).blockingFirst();
        assertTrue(server.takeRequest().getPath().contains("node_ids=n1"));
    }

    @Test
    public void requestAccessPointsFileWritesALinePerPoint() throws Exception {
        serve("41.0,2.0,10.0", "42.0,3.0,20.0");
        String path = requestFile();
        await(() -> handedPath[0] != null);
        // The first node, 41.0,2.0,10.0, becomes aa:00,41.0,2.0,10.0,1.5,0.5,0.25: bssid,
        // coordinates, then error, hw bias and hw bias error.
        assertEquals(path, handedPath[0]);
        assertEquals(List.of("aa:00,41.0,2.0,10.0,1.5,0.5,0.25", "aa:01,42.0,3.0,20.0,1.5,0.5,0.25"),
                Files.readAllLines(Path.of(path)));
    }

    @Test
    public void failedDownloadsEndTheStreamWithoutCrashing() throws Exception {
        serve("41.0,2.0");
        // HAS_WAPS is static and outlives tests; clearing it lets the wait below see this download
        // set it back, with no path handed on for the two-coordinate node.
        AccessPointProvider.HAS_WAPS = false;
        requestFile();
        await(() -> AccessPointProvider.HAS_WAPS);
        assertTrue(AccessPointProvider.HAS_WAPS);
        assertNull(handedPath[0]);
        server.enqueue(new MockResponse().setResponseCode(500));
        // A 500 answer and no callback; the wait expects one "Finally" log per download stream,
        // two in all, and then no error in crashes.
        wals.download(null);
        await(() -> ShadowLog.getLogsForTag("WALS AccessPointProvider").stream()
                .filter(log -> log.msg.equals("Finally")).count() == 2);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void bboxIsNorthWestSouthEast() {
        // The box is the location plus and minus 0.001 degrees: 41.0, 2.0 gives north 41.001, west
        // 1.999, south 40.999, east 2.001.
        assertEquals("41.001,1.999,40.999,2.001", new AccessPointProvider(null, path -> path)
                .getBboxFromLocation(new Location(41.0, 2.0, 0.0, 0.0)));
    }

    @Test
    public void startLogsEachScanResultAndStatusReportsIt() throws Exception {
        wals.start();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(
                ShadowScanResult.newInstance("home", "aa:01", "", -50, 2412),
                ShadowScanResult.newInstance("work", "aa:02", "", -70, 5180)));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(context.getFilesDir(), WalsFileManager.FOLDER).listFiles()[0];
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        // Lines begin with the time, so only their ends are compared.
        assertTrue(lines.get(1).endsWith(",aa:02,work,-70,5180"));
        wals.status();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WALS WalsFileManager");
        assertEquals("logging, file " + file + ", 2 lines", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void stopDoesNoHarmWhenNotRunning() {
        // A stop before any start must not throw, and a start then stop must leave neither logging
        // nor uploading on.
        wals.stop();
        wals.start();
        wals.stop();
        assertFalse(wals.isWalsLogging() || wals.isWalsUploading());
    }

    @Test
    public void uploadSendsEachFileAndDeletesIt() throws Exception {
        // The trampoline scheduler runs io work on the calling thread, so upload finishes before
        // the next line and the request and file can be checked at once.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        File file = scanFile();
        server.enqueue(new MockResponse());
        wals.upload();
        assertEquals("1,aa:01,home,-50,2412\n", server.takeRequest().getBody().readUtf8());
        assertFalse(file.exists());
    }

    @Test
    public void failedUploadKeepsTheFile() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        File file = scanFile();
        server.enqueue(new MockResponse().setResponseCode(500));
        wals.upload();
        // The 500 answer leads to a single request and leaves the file for a later round.
        assertEquals(1, server.getRequestCount());
        assertTrue(file.exists());
    }
}
