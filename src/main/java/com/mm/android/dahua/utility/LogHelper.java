package com.mm.android.dahua.utility;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Log output of the whole app: every line goes to android.util.Log; with the file mode on it is
 * also appended to log.txt under the save path.
 */
public class LogHelper {
    private static boolean mSaveFile;
    private static boolean mShowThread;
    private static boolean mShowTime;
    private static String mSavePath;

    /**
     * saveFile: also append to the log file; showThread: prefix the thread name;
     * showTime: prefix the time.
     */
    public static void setLogMode(boolean saveFile, boolean showThread, boolean showTime) {
        mSaveFile = saveFile;
        mShowThread = showThread;
        mShowTime = showTime;
    }

    public static void setLogSavePath(String path) {
        mSavePath = path;
    }

    public static void d(String tag, Object msg, StackTraceElement ste) {
        // String.valueOf lets a null tag reach Log as "null"; the file line then starts with
        // "null: " as well.
        Log.d(String.valueOf(tag), write(tag, msg, ste));
    }

    public static void i(String tag, Object msg, StackTraceElement ste) {
        Log.i(String.valueOf(tag), write(tag, msg, ste));
    }

    /** Builds the line (with the caller's place when one is given) and saves it if asked. */
    private static String write(String tag, Object msg, StackTraceElement ste) {
        StringBuilder line = new StringBuilder();
        if (mShowTime) {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
            // lines come from any thread.
            line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ", Locale.US).format(new Date()));
        }
        if (mShowThread) {
            line.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        if (ste != null) {
            line.append(ste.getFileName()).append(':').append(ste.getLineNumber()).append(' ');
        }
        // Object arrays are printed element by element, since String.valueOf would give only type
        // and hash; a null msg prints "null".
        line.append(msg instanceof Object[] ? Arrays.toString((Object[]) msg) : String.valueOf(msg));
        String text = line.toString();
        if (mSaveFile && mSavePath != null) {
            // Class lock so that lines written from several threads of this process do not
            // interleave in the file.
            synchronized (LogHelper.class) {
                File dir = new File(mSavePath);
                // The result of mkdirs is ignored; if the folder cannot be made, FileWriter throws
                // and the failure is only logged.
                dir.mkdirs();
                // Append mode: the file only grows and is never cut here.
                try (FileWriter writer = new FileWriter(new File(dir, "log.txt"), true)) {
                    writer.write(tag + ": " + text + "\n");
                } catch (IOException e) {
                    Log.w("LogHelper", "log file not written: " + e);
                }
            }
        }
        return text;
    }
}
