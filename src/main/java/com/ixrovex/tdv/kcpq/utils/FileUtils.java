/*
 * Manages the app's cached audio files on external storage. It builds the audio and image folder
 * paths under the external cache directory, writes files there from an InputStream or from an HTTP
 * download, and clears out audio files last modified on an earlier calendar day. Both writers
 * follow one rule: an existing file of the same name is deleted first, and a failed delete aborts
 * the write. Old-file cleanup runs on a shared single-thread executor, while copying and
 * downloading run on the caller's thread. encryption produces MD5-based file names, and two more
 * getters give the push notification file path and the log folder path.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.playbackcontrol.OnGreetingDownLoad;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUtils {

    public static final String DOT = ".";
    public static final String AUDIO_FOLDER = "tdv_audio";
    public static final String IMG_FOLDER = "tdv_image";
    private static final String TAG = "[TDV]FileUtils";
    public static final int ONE_DAY = 1;
    /**
     * One worker thread runs every deletion pass submitted by deleteOldFiles, so passes run one at
     * a time, in submission order, off the calling thread.
     */
    private static final ExecutorService mExecutorService = Executors
            .newSingleThreadExecutor();

    /**
     * True only when the primary external storage state is MEDIA_MOUNTED; copyFile checks it
     * before writing, but downloadAndSave does not.
     */
    public static boolean isStorageAccessible() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * Ends with a separator so callers can append a bare file name, as copyFile does with savePath
     * + fileName.
     */
    public static String getAudioPath(Context mContext) {
        return mContext.getExternalCacheDir() + File.separator + AUDIO_FOLDER
                + File.separator;
    }

    public static String getImagePath(Context mContext) {
        return mContext.getExternalCacheDir() + File.separator + IMG_FOLDER
                + File.separator;
    }

    /**
     * Returns at once, and the scan runs later on the worker thread. Only entries directly inside
     * the audio folder are checked, and the results of delete are ignored.
     */
    public static void deleteOldFiles(final Context context) {
        Log.i(TAG, "deleteOldFiles()");
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final String file_path = getAudioPath(context);
                File fileDir = new File(file_path);
                if (fileDir.exists() && fileDir.isDirectory()) {
                    File[] files = fileDir.listFiles();
                    if (files != null && files.length > 0) {
                        Calendar cal = Calendar.getInstance();
                        Calendar calNow = Calendar.getInstance();
                        Date date = null;
                        Date dateNow = null;
                        for (File f : files) {
                            date = new Date(f.lastModified());
                            dateNow = new Date();
                            cal.setTime(date);
                            calNow.setTime(dateNow);
                            // Difference in day-of-year, not in elapsed hours: a file modified at
                            // 23:59 on day 100 and checked at 00:01 on day 101 gives 1 and is
                            // deleted, while one modified earlier the same day gives 0 and is
                            // kept.
                            int g = calNow.get(Calendar.DAY_OF_YEAR)
                                    - cal.get(Calendar.DAY_OF_YEAR);
                            // files from an earlier year are always old
                            if (calNow.get(Calendar.YEAR) > cal.get(Calendar.YEAR)
                                    || g >= ONE_DAY) {
                                f.delete();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the named file in the audio folder with the stream's contents. It returns true
     * unless storage is unmounted, the stream is null, the old file cannot be deleted or an
     * exception is thrown. Once the stream passes the null check, it is always closed here, so the
     * caller must not reuse it.
     */
    public static boolean copyFile(Context context, InputStream in,
                                   String fileName) {
        boolean isSuccess = true;
        if (!isStorageAccessible()) {
            Log.w(TAG, "copyFile() -> SDcard not accessable");
            return false;
        }

        if (in == null) {
            return false;
        }

        FileOutputStream fosOpened = null;
        try {

            String savePath = FileUtils.getAudioPath(context);
            File pathFile = new File(savePath);
            if (!pathFile.exists()) {
                // mkdir makes only the final folder, not any missing parents.
                pathFile.mkdir();
            }

            File f = new File(savePath + fileName);
            if (f.isFile() && f.exists()) {
                if (!f.delete()) {
                    return false;
                }
            }
            if (!f.exists()) {
                f.createNewFile();

                // write the inputStream to a FileOutputStream
                fosOpened = new FileOutputStream(f);

                int read = 0;
                byte[] bytes = new byte[1024];

                while ((read = in.read(bytes)) != -1) {
                    fosOpened.write(bytes, 0, read);
                }

                fosOpened.flush();
            }

        } catch (Exception e) {
            isSuccess = false;
        } finally {
            if (fosOpened != null) {
                try {
                    fosOpened.close();
                } catch (Exception e) {

                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {

                }
            }
        }
        return isSuccess;
    }

    /**
     * Builds a file name from the MD5 of the URL's bytes in the default charset. Each digest byte
     * is appended as a signed decimal number rather than hex, so a byte of -1 adds "-1" and the
     * name length varies. A non-empty extension is added after a dot.
     */
    public static String encryption(String url, String extension)
            throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(url.getBytes());
        byte[] hash = md5.digest();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            hexString.append(hash[i]);
        }

        if (!TextUtils.isEmpty(extension)) {
            hexString.append(DOT).append(extension);
        }
        return hexString.toString();
    }

    /**
     * Blocks the calling thread for the whole transfer and reports the outcome only through the
     * callback, as Done or Error with the file name. A null callback is allowed, and the outcome
     * is then only logged.
     */
    public static void downloadAndSave(Context context, String savePath,
                                       String fileName, String urlstr, OnGreetingDownLoad callBack) {


        if (TextUtils.isEmpty(urlstr)) {
            Log.e(TAG, "download file failed ,as url is null! fileName="
                    + fileName);
            if (callBack != null) {
                callBack.OnGreetingDownLoadError(fileName);
            }
            return;
        }

        URL url = null;
        HttpURLConnection urlConn = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            url = new URL(urlstr);

            Log.d(TAG, "openConnection!" + fileName);
            urlConn = (HttpURLConnection) url.openConnection();
            // Connecting gets 5000 ms and each read 15000 ms, so a stalled body ends in the error
            // callback.
            urlConn.setConnectTimeout(5000);
            urlConn.setReadTimeout(15000);
            urlConn.setRequestProperty("Connection", "Keep-Alive");

            // HttpURLConnection throws here for an HTTP error status, which sends control to the
            // catch block and the error callback.
            inputStream = urlConn.getInputStream();

            if (inputStream == null) {
                if (callBack != null) {
                    callBack.OnGreetingDownLoadError(fileName);
                }
                return;
            }
            byte[] buf = new byte[1024];
            int len;

            File pathFile = new File(savePath);
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }

            // savePath is joined directly to fileName, so it must end in a separator, as the value
            // from getAudioPath does.
            File f = new File(savePath + fileName);
            if (f.isFile() && f.exists()) {
                boolean deleteSucc = f.delete();
                if (!deleteSucc) {
                    Log.e(TAG, "file delete failed = " + fileName);
                    Log.e(TAG, "save file failed = " + fileName);
                    if (callBack != null) {
                        callBack.OnGreetingDownLoadError(fileName);
                    }
                    return;
                }
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            fos = new FileOutputStream(f, false);
            bos = new BufferedOutputStream(fos);

            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            Log.d(TAG, "downLoad  done =========!" + fileName);
            if (callBack != null) {
                callBack.OnGreetingDownLoadDone(fileName);
            }
            System.gc();

        } catch (Exception e) {
            Log.e(TAG, "down file error ,e =" + e.getMessage());
            // An empty URL, a null stream, a file that cannot be replaced and any exception,
            // including one thrown by the done callback, are all reported through the error
            // callback.
            if (callBack != null) {
                callBack.OnGreetingDownLoadError(fileName);
            }
        } finally {
            // Closing bos also closes fos beneath it, so the second close on fos has no further
            // effect.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            } catch (IOException e1) {
                Log.e(TAG, "close output steam or input steam error");
            }
        }
    }

    /**
     * Sits in the audio folder, so deleteOldFiles also removes it once it was last modified on an
     * earlier day.
     */
    public static String getPushNotificationFilePath(Context context) {
        return context.getExternalCacheDir() + File.separator + AUDIO_FOLDER
                + File.separator + "pushFile.mp3";
    }

    /**
     * Under the external storage root rather than the app cache, named after the brand package
     * name, and with no trailing separator, unlike the cache paths.
     */
    public static String getSDPathLogs() {
        return Environment.getExternalStorageDirectory()
                + "/"
                + NewsPlayApplication.getInstance()
                .getBrandPackageName() + "/logs";
    }
}
