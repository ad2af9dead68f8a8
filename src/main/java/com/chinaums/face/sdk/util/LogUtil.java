/*
 * Writes SDK log lines to logcat under one fixed tag and, when enabled, appends them to a per-day
 * file on external storage. Each level method checks a static flag derived from LOGCAT_LEVEL and
 * prefixes the caller's tag with the current thread name. It then logs to logcat and hands the
 * entry to write when FILE_LOG_LEVEL is at or below that level's threshold. write opens the file
 * through init and getLogFile, and reopens it when the day changes or the stream fails.
 * setLogDebug and setLocalLogDebug set the shared static flags and thresholds.
 */
package com.chinaums.face.sdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    static final String TAG = "LogUtil";

    /**
     * Each %t conversion consumes its own argument, so write passes the same Date three times, for
     * date, time and milliseconds. Level, full tag and message follow.
     */
    static final String LOG_ENTRY_FORMAT = "[%tF %tT.%tL][%s][%s]%s";

    /**
     * Thresholds grow with severity. A level is on when the configured value is at or below its
     * threshold, so 0 enables all levels and 100 enables none.
     */
    static final int LOG_LEVEL_DEBUG = 2;
    static final int LOG_LEVEL_INFO = 4;
    static final int LOG_LEVEL_WARN = 8;
    static final int LOG_LEVEL_ERROR = 16;

    public static final String V = "V";
    public static final String D = "D";
    public static final String I = "I";
    public static final String W = "W";
    public static final String E = "E";

    static int LOGCAT_LEVEL = LOG_LEVEL_DEBUG;
    static int FILE_LOG_LEVEL = 100;         //100 NOT USE FILE LOG(默认不启用此功能)

    public static boolean DEBUG = true;
    public static boolean INFO = true;
    public static boolean WARN = true;
    public static boolean ERROR = true;

    static boolean initialized = false;
    private static final String LOG_TAG_STRING = "ums.sdk";

    private static final String TAG_COLOMN = ":";
    private static final String TAG_RIGHT_BRICK = ": ";
    private static final String TAG_LEFT_BRICK = "";

    static PrintStream logStream;
    // 当前日志文件的日期 yyyyMMdd
    static String logDay;

    private void enableFileLog() {
        FILE_LOG_LEVEL = LOG_LEVEL_DEBUG;
    }

    /**
     * 是否要保存本地日志
     */
    public static void setLocalLogDebug(boolean localLogDebug) {
        if(localLogDebug){
            // 0 is below the debug threshold, so every level, verbose included, is also written to
            // the file.
            FILE_LOG_LEVEL = 0;
        }else{
            FILE_LOG_LEVEL = 100;
        }
    }

    public static void setLogDebug(boolean isDebug) {
        if(isDebug){
            LOGCAT_LEVEL = 0;
        }else{
            LOGCAT_LEVEL = 100;
        }
        // The flags are recomputed here so the change takes effect at once: with 0 all are true,
        // and with 100 all are false.
        DEBUG = LOGCAT_LEVEL <= LOG_LEVEL_DEBUG;
        INFO = LOGCAT_LEVEL <= LOG_LEVEL_INFO;
        WARN = LOGCAT_LEVEL <= LOG_LEVEL_WARN;
        ERROR = LOGCAT_LEVEL <= LOG_LEVEL_ERROR;
    }

    public static void d(String tag, String msg) {
        if (!DEBUG) {
            return;
        }

        // For a call from thread main with tag Face, fullTag is main:Face, and logcat shows
        // main:Face: msg under ums.sdk.
        String fullTag = getFullTag() + TAG_COLOMN + tag;
        Log.d(LOG_TAG_STRING, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg);
        if (FILE_LOG_LEVEL <= LOG_LEVEL_DEBUG) {
            write(D, fullTag, msg, null);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (!DEBUG) {
            return;
        }
        String fullTag = getFullTag() + TAG_COLOMN + tag;
        Log.d(LOG_TAG_STRING, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg, t);
        if (FILE_LOG_LEVEL <= LOG_LEVEL_DEBUG) {
            write(D, fullTag, msg, t);
        }
    }

    /**
     * Verbose has no flag of its own: it follows DEBUG and the debug file threshold, and it is
     * written with level V.
     */
    public static void v(String tag, String msg) {
        if (!DEBUG) {
            return;
        }
        String fullTag = getFullTag() + TAG_COLOMN + tag;
        Log.v(LOG_TAG_STRING, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg);
        if (FILE_LOG_LEVEL <= LOG_LEVEL_DEBUG) {
            write(V, fullTag, msg, null);
        }
    }

    public static void v(String tag, String msg, Throwable t) {
        if (!DEBUG) {
            return;
        }
        String fullTag = getFullTag() + TAG_COLOMN + tag;
        Log.v(LOG_TAG_STRING, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg, t);
        if (FILE_LOG_LEVEL <= LOG_LEVEL_DEBUG) {
            write(V, fullTag, msg, t);
        }
    }

    public static void i(String tag, String msg) {
        if (!INFO) {
            return;
        }

        String fullTag = getFullTag() + TAG_COLOMN + tag;
        Log.i(LOG_TAG_STRING, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg);
        if (FILE_LOG_LEVEL <= LOG_LEVEL_INFO) {
            write(I, fullTag, msg, null);
        }
    }

    public static void i(String tag, String subTag, String msg) {
        if (!INFO) {
            return;
        }

        String fullTag = getFullTag() + TAG_COLOMN + subTag;
        // Here the caller's tag becomes the logcat tag, and subTag joins the thread name in the
        // full tag.
        Log.i(tag, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg);
        if (FILE_LOG_LEVEL <= LOG_LEVEL_INFO) {
            write(I, fullTag, msg, null);
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        if (!INFO) {
            return;
        }
        String fullTag = getFullTag() + TAG_COLOMN + tag;
        // The logcat message starts with the bare tag, while the file entry below uses the
        // thread-prefixed full tag.
        Log.i(LOG_TAG_STRING, tag + TAG_RIGHT_BRICK + msg, t);
        if (FILE_LOG_LEVEL <= LOG_LEVEL_INFO) {
            write(I, fullTag, msg, t);
        }
    }

    public static void w(String tag, String msg) {
        if (!WARN) {
            return;
        }

        String fullTag = getFullTag() + TAG_COLOMN + tag;
        Log.w(LOG_TAG_STRING, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg);
        if (FILE_LOG_LEVEL <= LOG_LEVEL_WARN) {
            write(W, fullTag, msg, null);
        }

    }

    public static void w(String tag, String msg, Throwable t) {
        if (!WARN) {
            return;
        }
        String fullTag = getFullTag() + TAG_COLOMN + tag;
        Log.w(LOG_TAG_STRING, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg, t);
        if (FILE_LOG_LEVEL <= LOG_LEVEL_WARN) {
            write(W, fullTag, msg, t);
        }

    }

    public static void e(String tag, String msg) {
        if (!ERROR) {
            return;
        }
        String fullTag = getFullTag() + TAG_COLOMN + tag;
        Log.e(LOG_TAG_STRING, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg);
        if (FILE_LOG_LEVEL <= LOG_LEVEL_ERROR) {
            write(E, fullTag, msg, null);
        }

    }

    public static void e(String tag, String msg, Throwable t) {
        if (!ERROR) {
            return;
        }
        String fullTag = getFullTag() + TAG_COLOMN + tag;
        Log.e(LOG_TAG_STRING, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg, t);
        if (FILE_LOG_LEVEL <= LOG_LEVEL_ERROR) {
            write(E, fullTag, msg, t);
        }

    }

    public static void wtf(String tag, String msg) {
        if (!ERROR) {
            return;
        }

        String fullTag = getFullTag() + TAG_COLOMN + tag;
        Log.wtf(LOG_TAG_STRING, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg);

        // wtf entries are written to the file with level E.
        if (FILE_LOG_LEVEL <= LOG_LEVEL_ERROR) {
            write(E, fullTag, msg, null);
        }
    }

    public static void wtf(String tag, String msg, Throwable t) {
        if (!ERROR) {
            return;
        }

        String fullTag = getFullTag() + TAG_COLOMN + tag;
        Log.wtf(LOG_TAG_STRING, TAG_LEFT_BRICK + fullTag + TAG_RIGHT_BRICK + msg, t);

        if (FILE_LOG_LEVEL <= LOG_LEVEL_ERROR) {
            write(E, fullTag, msg, t);
        }

    }

    /**
     * Opens the file lazily on first use, and the next day's file once the date changes; when the
     * stream is missing or has failed, initialized is cleared so the next call tries to open it
     * again.
     */
    private static synchronized void write(final String logLevel, final String tag, final String msg, final Throwable t) {

        // A new date in the yyyyMMdd pattern clears initialized, so init opens that day's file.
        if (!new SimpleDateFormat("yyyyMMdd").format(new Date()).equals(logDay)) {
            initialized = false;
        }
        if (!initialized) {
            init();
        }
        // checkError is true once any write on the stream has failed. A null or failed stream
        // drops this entry and clears initialized, so the next call reopens the file.
        if (logStream != null && !logStream.checkError()) {
            final Date date = new Date();

            logStream.printf(LOG_ENTRY_FORMAT, date, date, date, logLevel, tag, TAG_RIGHT_BRICK + msg);
            logStream.println();

            if (t != null) {
                // The stack trace goes after the entry line and is followed by a blank line.
                t.printStackTrace(logStream);
                logStream.println();
            }


        } else {
            initialized = false;
        }
    }

    public static synchronized void init() {
        // Returns at once while a stream is open; write clears initialized first when it needs a
        // reopen.
        if (initialized) {// should not have been called twice.
            return;
        }

        DEBUG = LOGCAT_LEVEL <= LOG_LEVEL_DEBUG;
        INFO = LOGCAT_LEVEL <= LOG_LEVEL_INFO;
        WARN = LOGCAT_LEVEL <= LOG_LEVEL_WARN;
        ERROR = LOGCAT_LEVEL <= LOG_LEVEL_ERROR;
        // With logcat off, no file stream is opened and initialized stays false.
        if (LOGCAT_LEVEL == 100) {
            return;
        }
        try {
            logDay = new SimpleDateFormat("yyyyMMdd").format(new Date());
            File log = getLogFile();
            // On failure initialized stays false, so the next write retries init.
            if (log == null) {
                Log.e(LOG_TAG_STRING, "getLogFile failed");
                return;
            }
            // The previous stream is closed only after the new file has been obtained.
            if (logStream != null) {
                logStream.close();
            }
            // Append mode keeps earlier entries of the same day across restarts, and autoflush
            // pushes each println to the file.
            logStream = new PrintStream(new FileOutputStream(log, true), true);
            initialized = true;
        } catch (Exception e) {
            Log.e(LOG_TAG_STRING, "init log stream failed", e);
        }
    }

    /**
     * 判断SDCard是否可用
     *
     * @return
     */
    public static boolean isSdCardAvailable() {
        // Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取SD卡根目录文件类对象
     *
     * @return
     */
    public static File getSDRootFile() {
        if (isSdCardAvailable()) {
            return Environment.getExternalStorageDirectory();
        }
        return null;

    }


    private static String getFullTag() {
        return Thread.currentThread().getName();
    }

    public static synchronized File getLogFile() {
        File log, dir;
        String logSuffix;
        try {
            dir = getLogDataDir();
            logSuffix = new SimpleDateFormat("yyyyMMdd").format(new Date());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // There is one file per day, named facesdk plus the yyyyMMdd date plus .log, and an
            // existing file is reused.
            log = new File(dir, "facesdk" + logSuffix + ".log");
            if (!log.exists()) {
                log.createNewFile();
            }

            return log;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    
    public static synchronized File getLogTempFile() {
    	File old, dir;
        String logSuffix;
        try {
            dir = getLogDataDir();
            logSuffix = new SimpleDateFormat("yyyyMMdd").format(new Date());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Any existing temp file for the day is deleted first, so the caller gets an empty
            // file.
            old = new File(dir, logSuffix + "_temp.txt");
            if (old.exists()) {
            	old.delete();
            }

            old.createNewFile();
            return old;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 日志存放路径
     */

    public static File getLogDataDir() {

        // When external storage is not mounted the parent is null, and java.io.File then uses the
        // relative path UmsFaceSDKLog alone.
        return new File(getSDRootFile(), "UmsFaceSDKLog");
    }
}
