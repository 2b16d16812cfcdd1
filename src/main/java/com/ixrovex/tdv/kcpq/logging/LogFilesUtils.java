/*
 * Locates, creates and trims the on-device logs folder and finds crash archives in it.
 * getThePathToTheLogsDirectory resolves the folder from FileUtils and creates it through
 * checkTheFolder if absent. Every other method starts from a path, and returns null or false, or
 * does nothing, when storage is inaccessible or the path cannot be had. The two latest-crash
 * searches scan the folder for the newest matching zip. cleanUp and removeLogFile delete given
 * paths, and maintainLogsDir removes stray subfolders and the oldest entries beyond
 * LoggingManager.INT_MAX_LOGS_COUNT, using smartDelete for trees and a quicksort by modification
 * time.
 */
package com.ixrovex.tdv.kcpq.logging;

import android.util.Log;

import com.ixrovex.tdv.kcpq.utils.FileUtils;

import java.io.File;
import java.util.List;

public class LogFilesUtils {


    //<editor-fold desc="Log files utils">
    /**
     *
     * @return the expected folder for the logs or null
     */
    public static String getThePathToTheLogsDirectory(){
        // Stays null unless the folder already exists as a directory or mkdirs creates it, so
        // callers must handle a null result.
        String pathToTheFolderLogs = null;
        
        if (LoggingManager.isStorageAccessible()){
            String pathForLogs = FileUtils.getSDPathLogs();
            try {
                final File dumpDir = new File(pathForLogs);
                // Existence is checked first because checkTheFolder relies on mkdirs, which
                // returns false for a folder that already exists; a path that exists as a plain
                // file fails both tests and yields null.
                if (dumpDir != null && dumpDir.exists() && dumpDir.isDirectory()) {
                    pathToTheFolderLogs = pathForLogs;
                } else if (checkTheFolder(pathForLogs)) {
                    pathToTheFolderLogs = pathForLogs;
                }

            } catch (Exception ex) {
                Log.e(TAG, " getThePathToTheLogsDirectory " + ex.toString());
            }
        } else {
            Log.e(TAG, " getThePathToTheLogsDirectory " + "The storage is not accessible ");
        }
        return pathToTheFolderLogs;
    }
    /**
     * Deletes a file or directory tree depth-first, each child before its parent, and returns only
     * the result of deleting the top item: false for null, for a missing item, or when a child
     * could not be removed and left the directory non-empty.
     */
    static boolean smartDelete(File directoryToBeDeleted) {
        boolean success = false;
        if (directoryToBeDeleted != null) {
            if (directoryToBeDeleted.exists()) {
                File[] allContents = directoryToBeDeleted.listFiles();
                int len = 0;
                // listFiles returns null for a plain file or on an I/O error; the item itself is
                // still deleted below.
                if (allContents != null && 0 < (len = allContents.length)) {
                    for (int i = len - 1; 0 <= i; --i) {
                        File file = allContents[i];
                        if (file.isDirectory()) {
                            smartDelete(file);
                        } else {

                            file.delete();
                        } // if file is a directory

                    } // for each file
                }
            } // if item exists
            success = directoryToBeDeleted.delete();
        } // if it isn't null
        return success;
    }
    /**
     * Make sure the folder for the future logs is there, before trying to zip
     * stuff use this methods to check for the folder. Handles everything related
     * to the necessary folders checks or ones that need to be made
     */
    public static boolean checkTheFolder(String pathToTheFolderLogs) {

        // True only when mkdirs actually created the folder and any missing parents; false when
        // storage is inaccessible, the path is null, the folder already exists or creation fails.
        boolean result = false;
        if (LoggingManager.isStorageAccessible() && pathToTheFolderLogs != null) {
            File mainFolder = new File(pathToTheFolderLogs);
            result = mainFolder.mkdirs();
        }
        return result;
    }

    public static void cleanUp(List<String> filesToBeDeleted) {

        // A null or empty list does nothing and logs nothing.
        if (filesToBeDeleted != null && 0 < filesToBeDeleted.size()) {

            if (LoggingManager.isStorageAccessible()) {
                try {
                    // Missing paths are skipped; the catch sits outside the loop, so an exception
                    // on one path ends the loop for the paths after it.
                    for (String file : filesToBeDeleted) {
                        File fileToBeDeleted = new File(file);
                        if (fileToBeDeleted.exists()) {
                            fileToBeDeleted.delete();
                        }
                    }


                } catch (Exception ex) {
                    Log.e(TAG, " cleanUp exception : ", ex);
                }
            } else {

                Log.e(TAG, " cleanUp Storage is not accessible");
            }
        }

    }

    public static String getTheLatestCrashLog() {
        String pathToTheLatestCrashLog = null;

        try {
            // If no folder path is found, new File(null) throws a NullPointerException, which the
            // catch below logs, so the method returns null.
            String pathToTheLogsDir = getThePathToTheLogsDirectory();

            File dirFile = new File(pathToTheLogsDir);
            File latestCrashLog = null;
            if (LoggingManager.isStorageAccessible() && dirFile != null && dirFile.isDirectory()) {
                File[] allFiles = dirFile.listFiles();
                if (allFiles != null && 0 < allFiles.length) {
                    // The first pass only seeds the candidate with any zip whose name contains
                    // both STR_CRASH and "Application"; the second pass replaces it with any
                    // strictly newer match.
                    for (File f : allFiles) {

                        if (f != null && f.getAbsolutePath().endsWith(".zip")
                                        && f.getName().contains(LoggingManager.STR_CRASH)
                                        && f.getName().contains("Application")) {
                                latestCrashLog = f;
                                break;
                        }
                    }

                    if (latestCrashLog != null) {
                        for (File file : allFiles) {
                            // Strict > keeps the earliest-listed file on equal timestamps.
                            // Example: matching zips listed as A (modified 100), B (300), C (200)
                            // seed A, then B replaces it and C does not, so B's path is returned.
                            if (file != null && file.lastModified() > latestCrashLog.lastModified()
                                    && file.getAbsolutePath().endsWith(".zip")
                                    && file.getName().contains(LoggingManager.STR_CRASH)
                                    && file.getName().contains("Application")) {
                                latestCrashLog = file;
                            }
                        }

                        // after looking through all files
                        pathToTheLatestCrashLog = latestCrashLog.getAbsolutePath();
                    }
                }

            }

        } catch (Exception ex) {

            Log.e(TAG, " getTheLatestCrashLog ", ex);
        }

        return pathToTheLatestCrashLog;

    }

    /**
     * Subdirectories whose path lacks "tmp" are deleted recursively; then, if the listing holds
     * more than INT_MAX_LOGS_COUNT entries, the oldest surplus entries are removed.
     */
    public static void maintainLogsDir() {

        String pathToTheFolderLogs = getThePathToTheLogsDirectory();

        try {
            if (LoggingManager.isStorageAccessible() && pathToTheFolderLogs != null) {
                File logsFolder = new File(pathToTheFolderLogs);
                if (logsFolder != null && logsFolder.isDirectory()) {
                    // The folder is listed once; entries removed by the first loop stay in the
                    // array and still count toward the limit below.
                    File[] allLogsFiles = logsFolder.listFiles();

                    for (int i = 0; i < allLogsFiles.length; i++) {
                        if (allLogsFiles[i].isDirectory()) {

                            // we know that there is not supposed to be any folder inside :)
                            if (!allLogsFiles[i].getAbsolutePath().contains("tmp")) { // any other folder which has to be kept
                                smartDelete(allLogsFiles[i]);
                            }
                        }
                    } // for each file

                    // Example: with the limit of 10 and 13 entries, the array is sorted oldest
                    // first and its first 3 entries are deleted.
                    if (allLogsFiles != null && LoggingManager.INT_MAX_LOGS_COUNT < allLogsFiles.length) {
                        sortFilesByDate(allLogsFiles);
                        int countOfFilesToBeDeleted = allLogsFiles.length - LoggingManager.INT_MAX_LOGS_COUNT;

                        for (int i = 0; i < countOfFilesToBeDeleted; i++) {
                            // A "tmp" directory among the oldest falls to the else branch, where
                            // File.delete removes a directory only if it is empty.
                            if (allLogsFiles[i].isDirectory() && !allLogsFiles[i].getAbsolutePath().contains("tmp")) {
                                smartDelete(allLogsFiles[i]);
                            } else {
                                allLogsFiles[i].delete();
                            }
                        }
                    }
                }
            }
        } catch (Throwable ex) {

            Log.e(TAG, " ", ex);
        }
    }

    /**
     * Sorts in place by lastModified, ascending, so index 0 is the oldest; null, empty and
     * one-element arrays are left as they are.
     */
    private static void sortFilesByDate(File[] files) {

        if (files != null && 1 < files.length) {
            quickSortForFiles(files, 0, files.length - 1);
        }
    }


    /**
     * Quicksort over the inclusive range leftIndex..rightIndex with the middle element as pivot;
     * cur follows the pivot whenever a swap moves it, so after partitioning nothing left of cur is
     * newer and nothing right of it is older. Example: range 0..1 gives cur = 0 - (0 - 1) / 2 = 0,
     * as integer division truncates toward zero.
     */
    private static void quickSortForFiles(File[] filesToBeSorted, int leftIndex, int rightIndex) {

        if (leftIndex < rightIndex) {
            int j = rightIndex;
            int i = leftIndex;
            int cur = i - (i - j) / 2;
            while (i < j) {
                while (i < cur && filesToBeSorted[i].lastModified() <= filesToBeSorted[cur].lastModified()) {
                    i++;
                }
                while (j > cur && filesToBeSorted[cur].lastModified() <= filesToBeSorted[j].lastModified()) {
                    j--;
                }
                if (i < j) {
                    File tmpFile = filesToBeSorted[i];
                    filesToBeSorted[i] = filesToBeSorted[j];
                    filesToBeSorted[j] = tmpFile;
                    if (i == cur) {
                        cur = j;
                    } else if (j == cur) {
                        cur = i;
                    }
                }
            } // while i < j
            // The pivot stays in the left half; recursion stops once a range has fewer than two
            // elements.
            quickSortForFiles(filesToBeSorted, leftIndex, cur);
            quickSortForFiles(filesToBeSorted, cur + 1, rightIndex);
        } // if indices are acceptable
    }

    /**
     * Deletes a file, or a directory tree via smartDelete, and returns true only if the path no
     * longer exists afterwards; null, a missing path or inaccessible storage give false.
     */
    public static boolean removeLogFile(String pathToTheFileToBeRemoved) {
        boolean result = false;
        boolean isStorageAccessible = LoggingManager.isStorageAccessible();
        try {
            if (isStorageAccessible && pathToTheFileToBeRemoved != null) {
                File fileToBeRemoved = new File(pathToTheFileToBeRemoved);
                if (pathToTheFileToBeRemoved != null && fileToBeRemoved.exists()) {
                    if (fileToBeRemoved.isDirectory()) {
                        smartDelete(fileToBeRemoved);
                    } else {
                        fileToBeRemoved.delete();
                    }
                    result = !fileToBeRemoved.exists();
                }
            }
        } catch (Exception ex) {

            Log.e(TAG, " Ex removeLogFile ", ex);
        }
        return result;
    }

    /**
     * Same two-pass search as getTheLatestCrashLog, but for crash zips whose name contains
     * "Service" instead of "Application"; equal timestamps again keep the earliest-listed file.
     */
    public static String getTheLatestServiceCrashLog() {
        String pathToTheLatestCrashLog = null;

        try {
            String pathToTheLogsDir = getThePathToTheLogsDirectory();

            File dirFile = new File(pathToTheLogsDir);
            File latestCrashLog = null;
            if (LoggingManager.isStorageAccessible() && dirFile != null && dirFile.isDirectory()) {
                File[] allFiles = dirFile.listFiles();
                if (allFiles != null && 0 < allFiles.length) {
                    for (File f : allFiles) {

                        if (f != null && f.getAbsolutePath().endsWith(".zip")
                                && f.getName().contains(LoggingManager.STR_CRASH)
                                && f.getName().contains("Service")) {
                            latestCrashLog = f;
                            break;
                        }
                    }

                    if (latestCrashLog != null) {
                        for (File file : allFiles) {
                            if (file != null && file.lastModified() > latestCrashLog.lastModified()
                                    && file.getAbsolutePath().endsWith(".zip")
                                    && file.getName().contains(LoggingManager.STR_CRASH)
                                    && file.getName().contains("Service")) {
                                latestCrashLog = file;
                            }
                        }

                        pathToTheLatestCrashLog = latestCrashLog.getAbsolutePath();
                    }
                }

            }

        } catch (Exception ex) {

            Log.e(TAG, " getTheLatestServiceCrashLog ", ex);
        }

        return pathToTheLatestCrashLog;

    }
    // </editor-fold>

    private static final String TAG = LogFilesUtils.class.getSimpleName();


}
