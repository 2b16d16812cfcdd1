/*
 * Writes the current logcat buffer to a fixed file in an existing logs folder by running logcat as
 * a child process, and returns that file's path, or null when the folder is missing, storage is
 * inaccessible or any step throws.
 */
package com.ixrovex.tdv.kcpq.logging;

import android.util.Log;

import java.io.File;

public class LogcatDumper {

    /**
     *
     * @param logsFolderPath
     *
     * @return null or valid path if the file is successfully made in targeted
     * directory
     */
    public static String dumpLogcatLogOnStorage(String logsFolderPath) {
        String pathToTheGeneratedFile = null;
        if (logsFolderPath != null) {
            try {
                if (LoggingManager.isStorageAccessible()) {
                    final File dumpDir = new File(logsFolderPath);
                    if (dumpDir != null && dumpDir.exists() && dumpDir.isDirectory()) {

                        // The fixed name logcatdump.logcat means each dump replaces the previous
                        // one.
                        File logcatFile = new File(logsFolderPath +/*If we use more separators they don't have any negative consequences*/"/"+ "logcat" + "dump." + "logcat");

                        if (logcatFile.exists()) {
                            logcatFile.delete();
                        }
                        logcatFile.createNewFile();

                        // -d makes logcat dump the buffer and exit, -v time adds timestamps, and
                        // the absolute path is appended straight after -f.
                        String cmd = dumpCommand + logcatFile.getAbsolutePath();

                        Process dumpProcess = null;
                        Runtime myRuntime;

                        if (null != (myRuntime = Runtime.getRuntime())
                                && LoggingManager.isStorageAccessible()) {
                            dumpProcess = myRuntime.exec(cmd);

                            if (dumpProcess != null) {
                                // Blocks until logcat exits, so the file is complete before its
                                // path is returned.
                                dumpProcess.waitFor();
                                dumpProcess.destroy();
                                pathToTheGeneratedFile = logcatFile.getAbsolutePath();
                            }
                        }
                    }
                }
            } catch (Exception ex) {

                Log.e(TAG, "dumpLogcatLogOnStorage: " + ex.toString());
            }
        }

        return pathToTheGeneratedFile;
    }

    private static final String TAG = LogcatDumper.class.getSimpleName();

    private static final String dumpCommand = "logcat -d -v time -f";
}
