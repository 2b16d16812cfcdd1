/*
 * Writes the given files into a new zip at zipFilePath, copying each one through a single 8 KB
 * buffer into an entry named after the file alone. Two files with the same name in different
 * folders make putNextEntry throw, which ends the zip at that point.
 */
package com.ixrovex.tdv.kcpq.logging;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the collected log files into one zip, an entry per file under its own name.
 */
public class LogsZipper {

    private static final String TAG = "[TDV]LogsZipper";

    /** A missing file is left out. */
    public static void zipLogs(String zipFilePath, List<String> filePaths) {
        byte[] buffer = new byte[8192];
        try {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFilePath));
            try {
                for (String path : filePaths) {
                    File file = new File(path);
                    // A path that is missing or names a directory is skipped.
                    if (!file.isFile()) {
                        continue;
                    }
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    InputStream in = new FileInputStream(file);
                    try {
                        // Copies until read returns -1 at the end of the file.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            zip.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    zip.closeEntry();
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            // An I/O failure is only logged; the caller gets no signal, and the zip may be left
            // incomplete.
            Log.e(TAG, "zipping the logs failed", e);
        }
    }
}
