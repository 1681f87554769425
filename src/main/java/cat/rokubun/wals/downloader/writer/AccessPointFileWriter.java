/*
 * Writes access points as CSV lines to a new file. createFile must run first, since it opens the
 * file and writer that appendAccessPoint, cleanUp and getAbsoluteFilePath use; cleanUp closes the
 * writer, which flushes what was appended.
 */
package cat.rokubun.wals.downloader.writer;

import android.content.Context;

import cat.rokubun.core.data.location.Location;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

/**
 * Writes access points to a file in the app's files folder, one line each:
 * bssid,latitude,longitude,altitude,error,hw bias,hw bias error.
 */
public class AccessPointFileWriter {
    private Context context;
    private File file;
    private PrintWriter writer;

    public AccessPointFileWriter(Context context) {
        this.context = context;
    }

    public void createFile() {
        // The name carries the current time in milliseconds, for example waps_1000.csv at 1000;
        // FileWriter creates the file or truncates it.
        file = new File(context.getFilesDir(), "waps_" + System.currentTimeMillis() + ".csv");
        try {
            writer = new PrintWriter(new FileWriter(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void appendAccessPoint(AccessPoint ap) {
        Location location = ap.getLocation();
        // PrintWriter does not throw on write errors, so a failed write shows only through
        // checkError.
        writer.println(ap.getBssid() + "," + location.getLatitude() + "," + location.getLongitude() + ","
                + location.getAltitude() + "," + ap.getError() + "," + ap.getHwBias() + "," + ap.getHwBiasError());
    }

    public void cleanUp() {
        writer.close();
    }

    public String getAbsoluteFilePath() {
        return file.getAbsolutePath();
    }
}
