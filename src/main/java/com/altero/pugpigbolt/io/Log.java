/*
 * Records app messages to a private log file through a background writer thread, and can echo them
 * to the system log together with the caller's file, method and line. The v, d, i and w methods
 * format a message, echo it, and queue it when its level meets the user level stored in
 * UserDefaults. The thread started by the constructor drains the queue; on its first message it
 * opens, rotates and stamps the file. getExportUri builds a share file from a preamble plus the
 * rotated and current logs, and getAsString reads back the current file.
 */
package com.altero.pugpigbolt.io;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Log {
    /**
     * Wraps the four Android log priorities used here; value is compared numerically for filtering
     * and is what gets persisted as the setting.
     */
    public enum LogLevel {
        VERBOSE("Verbose", android.util.Log.VERBOSE),
        DEBUG("Debug", android.util.Log.DEBUG),
        INFO("Info", android.util.Log.INFO),
        WARN("Warning", android.util.Log.WARN);

        private final String name;
        private final int value;
        LogLevel(final String name, final int value) {
            this.name = name;
            this.value = value;
        }
        @Override
        public String toString() {
            return this.name;
        }
        /**
         * Any stored number other than these four priorities, for example Android's ERROR, maps
         * back to DEBUG.
         */
        public static LogLevel fromValue(final int value) {
            switch (value) {
                case android.util.Log.VERBOSE: return VERBOSE;
                case android.util.Log.DEBUG: return DEBUG;
                case android.util.Log.INFO: return INFO;
                case android.util.Log.WARN: return WARN;
                default: return DEBUG;
            }
        }
    }

    private static final String USER_DEFAULT_LOG_LEVEL = "com.altero.pugpigbolt.io.Log.LogLevel";

    private static final byte[] spaceBytes = " ".getBytes();
    private static final byte[] newLineBytes = "\n".getBytes();

    /**
     * Shared by all writes; its time zone is set to UTC on the first write, so every timestamp is
     * in UTC.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private LogLevel userLogLevel;

    private final Context context;
    private final String logName;

    /**
     * Unbounded, so offer never blocks callers; messages wait here until the writer thread takes
     * them in order.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

    private FileOutputStream logFileStream = null;
    private boolean initialised = false;
    private boolean echoToSysLogs;
    private String shareFile = null;

    public Log(Context context, final String logName, final boolean echoToSysLogs) {
        if (logName.isEmpty()) {
            throw new IllegalArgumentException("Log file name cannot be empty");
        }
        this.logName = logName;

        this.context = context;

        this.echoToSysLogs = echoToSysLogs;

        // Defaults to DEBUG when nothing is stored.
        this.userLogLevel = LogLevel.fromValue(UserDefaults.settings.getInt(USER_DEFAULT_LOG_LEVEL, LogLevel.DEBUG.value));
        // Logged at WARN so it passes any user level; it is queued before the writer thread
        // exists, and the queue holds it until the thread starts.
        w("User log level: %s", userLogLevel.toString());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Takes one message at a time for as long as the thread lives; only an interrupt
                // ends the loop, after a final line is written.
                while (true) {
                    try {
                        writeToFile(messages.take());
                    } catch (InterruptedException e) {
                        writeToFile("Logger thread interrupted!");
                        break;
                    }
                }
            }
        }).start();

        i("%s", buildLogPreamble());
    }

    private String logFileName() {
        return this.logName + ".log";
    }

    private void log(final boolean echo, final LogLevel level, String format, Object ...args) {
        // Replaces every non-Number argument in the caller's array with its string, or "(null)"
        // for null, so %s always gets text while %d still receives numbers.
        for (int i=0; i<args.length; i++) {
            if (!(args[i] instanceof Number)) {
                args[i] = (args[i] == null) ? "(null)" : (args[i]).toString();
            }
        }
        final String msg = String.format(format, args);

        if (echo) {
            StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
            // Takes a fixed stack depth, which assumes log is called directly from v, d, i or w;
            // adding another call layer would report a different frame.
            StackTraceElement caller = stackTraces[4];
            String location = String.format("%s.%s:%s - ",
                    caller.getFileName().replace(".java", ""),
                    caller.getMethodName(),
                    caller.getLineNumber());

            switch (level.value) {
                case android.util.Log.VERBOSE: android.util.Log.v("PugpigBolt", location + msg); break;
                case android.util.Log.DEBUG: android.util.Log.d("PugpigBolt", location + msg); break;
                case android.util.Log.INFO: android.util.Log.i("PugpigBolt", location + msg); break;
                case android.util.Log.WARN: android.util.Log.w("PugpigBolt", location + msg); break;
            }
        }

        // Uses the Android priority values (VERBOSE 2, DEBUG 3, INFO 4, WARN 5). With the user
        // level at INFO, a DEBUG message (3 < 4) is still echoed if echo is on, but it is never
        // written to the file.
        if (level.value >= userLogLevel.value) {
            messages.offer(msg);
        }
    }
    public void v(String format, Object ...args) {
        log(echoToSysLogs, LogLevel.VERBOSE, format, args);
    }
    public void d(String format, Object ...args) {
        log(echoToSysLogs, LogLevel.DEBUG, format, args);
    }
    public void i(String format, Object ...args) {
        log(echoToSysLogs, LogLevel.INFO, format, args);
    }
    /**
     * Warnings always echo to the system log, whatever echoToSysLogs says.
     */
    public void w(String format, Object ...args) {
        log(true, LogLevel.WARN, format, args);
    }

    /**
     * Called only on the writer thread, so the lazy setup below runs there before the first line
     * is written.
     */
    private void writeToFile(final String str) {
        if (!initialised) {
            // Set before the setup so the recursive call for the start banner skips straight to
            // writing.
            initialised = true;
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String buildNo = context.getString(R.string.bitrise_build_number);
            if (!buildNo.isEmpty()) {
                buildNo = "-" + buildNo;
            }
            shareFile = FileUtils.appendPath(context.getFilesDir().getAbsolutePath(), "logs-com.altero.pugpigbolt" + buildNo + ".txt");

            // The share file is deleted at each start, so an export always rebuilds it.
            FileUtils.removeItemAtPath(new File(shareFile));

            String msg;
            File logFile = new File(context.getFilesDir(), logFileName());
            if (logFile.exists()) {
                msg = "("+logFile.length()+" bytes)";
                // A file over 512 KiB (524288 bytes) becomes the .1 file, replacing any earlier
                // one, and a fresh file is started, so at most two generations are kept. Example:
                // a 600000-byte file is rotated, while a 400000-byte file is appended to.
                if (logFile.length() > 512 * 1024) {
                    File old = new File(context.getFilesDir(), logFileName() + ".1");
                    if (old.exists()) {
                        old.delete();
                    }
                    logFile.renameTo(old);
                    msg += " (rotated)";
                }
                try {
                    logFileStream = context.openFileOutput(logFileName(), Context.MODE_APPEND);
                } catch (FileNotFoundException e) {}
            }
            else {
                msg = "(created)";
                try {
                    logFileStream = context.openFileOutput(logFileName(), Context.MODE_PRIVATE);
                } catch (FileNotFoundException e) {}
            }

            writeToFile("=== Log started " + msg);
        }
        // If the file could not be opened, messages are dropped here.
        if (logFileStream == null) {
            return;
        }
        try {
            // Each line is a UTC timestamp, a space, the message and a newline; write errors are
            // ignored.
            logFileStream.write(dateFormat.format(new Date()).getBytes());
            logFileStream.write(spaceBytes);
            logFileStream.write(str.getBytes());
            logFileStream.write(newLineBytes);
        } catch (Exception e) {}
    }

    /**
     * Appends a whole log file to the end of the share file; a missing file is skipped because the
     * open error is caught.
     */
    private void appendLogFileToShareFile(final String filename) {
        try {
            FileChannel src = new FileInputStream(FileUtils.appendPath(context.getFilesDir().getAbsolutePath(), filename)).getChannel();
            FileChannel dest = new FileOutputStream(shareFile, true).getChannel();
            try {
                dest.position(dest.size());
                src.transferTo(0, src.size(), dest);
            } finally {
                try {
                    src.close();
                } catch (IOException e) {}
                try {
                    dest.close();
                } catch (IOException e) {}
            }
        } catch(IOException e) {}
    }

    public Uri getExportUri() {
        try {
            String preamble = buildLogPreamble();

            // Truncates the share file and writes a fresh preamble into it; if that fails the file
            // is removed, and the appends below start a new file without a preamble.
            try (FileChannel dest = new FileOutputStream(shareFile, false).getChannel()) {
                dest.write(ByteBuffer.wrap(preamble.getBytes(StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            FileUtils.removeItemAtPath(new File(shareFile));
        }
        // The rotated file goes first, so the share file reads from oldest to newest.
        appendLogFileToShareFile(logFileName() + ".1");
        appendLogFileToShareFile(logFileName());

        return App.getShare().externalUriForURL(FileUtils.fileURLWithPath(shareFile));
    }

    /**
     * Returns only the current file, not the rotated .1 file; an absent file gives an empty
     * string.
     */
    public String getAsString() {
        File logFile = new File(FileUtils.appendPath(context.getFilesDir().getAbsolutePath(), logFileName()));
        TextStore ts = new TextStore(logFile);
        return ts.read();
    }

    public void setEchoToSysLogs(final boolean echo) {
        echoToSysLogs = echo;
    }

    private String buildLogPreamble() {
        String buildNo = context.getString(R.string.bitrise_build_number);
        if (!buildNo.isEmpty()) {
            buildNo = "Build " + buildNo + "\n";
        }
        // The build line is included only when the build number resource is non-empty.
        return String.format("Bolt: %s (%s)\nApp: %s Version: %s (%s) (%s)\n%sDeviceUtils: %s %s %s (%s) [%s]\n%s\n\n",
                "3.0.10", "cbbe57e4",
                context.getString(R.string.app_id),
                context.getString(R.string.app_version_name),
                context.getResources().getInteger(R.integer.app_version_code),
                context.getString(R.string.app_build_type),
                buildNo,
                Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.BOOTLOADER,
                WebViewHelper.getUserAgent(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? osDetails() : osDetailsDeprecated());
    }

    /**
     * Used from API 23 up, where SECURITY_PATCH and BASE_OS exist; older systems get
     * osDetailsDeprecated, which omits them.
     */
    private String osDetails() {
        return String.format(Locale.US, "OS: Android %s API %d (%s) %s %s", Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.VERSION.INCREMENTAL, Build.VERSION.SECURITY_PATCH, Build.VERSION.BASE_OS);
    }
    private String osDetailsDeprecated() {
        return String.format(Locale.US, "OS: Android %s API %d (%s)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.VERSION.INCREMENTAL);
    }

    public void setUserLogLevel(final LogLevel level) {
        // Saves and logs only on a real change; the WARN line always records the new level,
        // because WARN passes every threshold.
        if (userLogLevel != level) {
            userLogLevel = level;
            UserDefaults.settings.edit().putInt(USER_DEFAULT_LOG_LEVEL, userLogLevel.value).apply();
            w("User log level set: %s", userLogLevel.toString());
        }
    }

    public LogLevel getUserLogLevel() {
        return userLogLevel;
    }
}
