/*
 * Gathers diagnostic logs into one timestamped zip. finalizeLogsCollection resolves the logs
 * folder through LogFilesUtils, picks the newest application crash zip and a fresh logcat dump,
 * then zipLogsAndCleanUp archives them, deletes the inputs and trims the folder. Storage checks go
 * to FileUtils, and each step returns null rather than throwing when something is unavailable.
 */
package com.ixrovex.tdv.kcpq.logging;

import android.util.Log;

import com.ixrovex.tdv.kcpq.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * utility class that encapsulates the methods and constants for the logs
 * generation
 */

public class LoggingManager {

    /**
     * Upper bound on the entries LogFilesUtils.maintainLogsDir keeps in the logs folder.
     */
    public static final int INT_MAX_LOGS_COUNT = 10;

    public enum LOGGING_TYPE {
         SERVICE, APPLICATION, MONOLITHIC
    }
    
    public static final String STR_KEY_FOR_CRASH = "#DEBUG#";
    /**
     * Substring a zip's file name must contain to be found by the latest-crash-log searches.
     */
    public static final String STR_CRASH = "Crash";




    /**
     * If the storage is not accessible some other logging utilities need to be
     * used
     *
     * @return
     */
    public static boolean isStorageAccessible() {
        return FileUtils.isStorageAccessible();
    }

    /**
     * Synchronized on the class so two collections cannot zip and delete the same files at once.
     * Returns the new zip's path, or null if storage or the folder is unavailable, nothing was
     * gathered, or a Throwable was caught.
     */
    public static synchronized String finalizeLogsCollection() {
        String pathToTheLogsCollected = null;
        if (!isStorageAccessible()) {
            pathToTheLogsCollected = null;
        } else {
            final String zipFileBeginning = "TDV-NewsPlay";
            final List<String> filesToBeZipped = new ArrayList<String>();
            try {
                String pathToTheLogsDirectory = getThePathToTheLogsDirectory();


                if (pathToTheLogsDirectory != null) {
                    File dirWithLogs = new File(pathToTheLogsDirectory);
                    if (dirWithLogs != null && dirWithLogs.exists() && dirWithLogs.isDirectory()) {

                        // The earlier crash zip is nested into the new archive and then deleted by
                        // cleanUp along with the logcat dump.
                        String latestCrashLog = LogFilesUtils.getTheLatestCrashLog();
                        if (latestCrashLog != null) {
                            filesToBeZipped.add(latestCrashLog);
                        }

                        // logcat dump would always be taken

                        String stringPathForTheLogcatfile = LogcatDumper.dumpLogcatLogOnStorage(pathToTheLogsDirectory);
                        if (stringPathForTheLogcatfile != null) {
                            filesToBeZipped.add(stringPathForTheLogcatfile);
                        }


                        pathToTheLogsCollected = zipLogsAndCleanUp(filesToBeZipped, pathToTheLogsDirectory, zipFileBeginning);
                    } else {

                        Log.e(TAG, " Return, someth. really wrong :( ");

                    }
                } else {

                    Log.e(TAG, " Return, someth. really wrong :( ");
                }

            } catch (Throwable ex) {

                Log.e(TAG, " exception during log finalization ", ex);
            }
        }




        return pathToTheLogsCollected;
    }

    /**
     * Builds <dir>/TDV-NewsPlay.<currentTimeMillis>.zip; for example, dir /logs at 12345 ms gives
     * /logs/TDV-NewsPlay.12345.zip. A null or empty list or a null folder returns null without
     * zipping or deleting anything.
     */
    private static String zipLogsAndCleanUp(List<String> toBeZipped, String pathToTheLogsDirectory, String zipFileBeginning) {
        String pathToTheGeneratedZipFile = null;
        if (toBeZipped != null && 0 < toBeZipped.size() && pathToTheLogsDirectory != null) {

            StringBuilder fullPathToTheFileToBeZipped = new StringBuilder();
            fullPathToTheFileToBeZipped.append(pathToTheLogsDirectory);
            fullPathToTheFileToBeZipped.append("/");
            fullPathToTheFileToBeZipped.append(zipFileBeginning);
            fullPathToTheFileToBeZipped.append(".");
            fullPathToTheFileToBeZipped.append(System.currentTimeMillis());
            fullPathToTheFileToBeZipped.append(".");
            fullPathToTheFileToBeZipped.append("zip");



            // The path is assigned inside the call, so it is returned without any check of what
            // zipLogs produced.
            LogsZipper.zipLogs(pathToTheGeneratedZipFile = fullPathToTheFileToBeZipped.toString(), toBeZipped);



            // Inputs are deleted before the folder is trimmed, so the new zip counts toward
            // INT_MAX_LOGS_COUNT and the oldest entries go.
            LogFilesUtils.cleanUp(toBeZipped);
            // considering also the flaw that there could be stuff other than the
            // properly named log files 

            LogFilesUtils.maintainLogsDir();

        }
        return pathToTheGeneratedZipFile;
    }

    /**
     * Gives out the cleaned up stuff but most importantly the folder for logs.
     *
     * @return the path itself not the tmp dir or anything
     */
    private static String getThePathToTheLogsDirectory(){
        return LogFilesUtils.getThePathToTheLogsDirectory();
    }

    public enum LogsFinalizationReason {

        UNCAUGHT_EXCEPTION,
        USER_INITIATED,
        REMOTE_INITIALIZED_LOG_COLLECTION
    };

    private static final String TAG = LoggingManager.class.getSimpleName();
}
