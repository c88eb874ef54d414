/*
 * Path-based file-system helpers: joining path strings, recursive delete, directory creation,
 * existence checks and writing a byte array to a file. writeToFile turns the path into a file URL,
 * opens a buffered stream for it and writes the bytes. Along that chain each failure is reported
 * as false rather than thrown.
 */
package com.altero.pugpigbolt.util;

import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUtils {

    public static String appendPath(@Nullable String path1, @Nullable String path2) {
        if (path1 == null) {
            return null;
        }

        if (path2 == null) {
            return path1;
        }

        boolean trailing = path1.endsWith("/");
        boolean leading = path2.startsWith("/");

        // Examples: "a/" + "/b" and "a" + "b" both give "a/b". Only one leading slash is dropped,
        // so "a/" + "//b" gives "a//b".
        if (trailing && leading) {
            /* both have slash - drop one of them */
            path2 = path2.substring(1);
        } else if (!trailing && !leading) {
            /* neither has a slash - add one */
            path1 = path1 + "/";
        }
        /* otherwise one slash exists (in the right place) - just append */

        return path1 + path2;
    }

    public static boolean removeItemAtPath(File path) {

        // Deletion is depth-first: children go before their directory, because a non-empty
        // directory cannot be deleted. The first failure stops the walk and leaves the remaining
        // entries in place.
        if(path.isDirectory()) {
            for (File each : path.listFiles()) {
                if (!removeItemAtPath(each)) {
                    return false;
                }
            }
        }
        return path.delete();
    }

    public static URL fileURLWithPath(final String path) {

        if (path == null) {
            throw new IllegalArgumentException();
        }

        String displayPath = path;
        // A relative path is made absolute with a leading slash, so "tmp/x" refers to /tmp/x.
        if (!displayPath.startsWith("/")) {
            displayPath = "/" + displayPath;
        }

        URL fullUrl = null;
        try {
            fullUrl = new URL("file", "", displayPath);
        } catch (MalformedURLException exception) {
            return null;
        }
        return fullUrl;
    }

    public static boolean fileExistsAtPath(final String path) {
        return (new File(path)).exists();
    }

    public static void removeItemAtPath(final String path) {
        // The success result is discarded here.
        removeItemAtPath(new File(path));
    }

    public static boolean writeToFile(byte[] data, String path) {
        return (data != null && path != null && writeToURL(data, fileURLWithPath(path)));
    }

    private static boolean writeToURL(byte[] data, URL path) {
        if (data == null || path == null) {
            return false;
        }

        // A null stream covers both a non-file URL and an open failure, such as a missing parent
        // directory.
        OutputStream outputStream = outputStreamWithURL(path);
        if (outputStream == null) {
            return false;
        }

        boolean written;
        try {
            outputStream.write(data);
            written = true;
        } catch (IOException e) {
            written = false;
        } finally {
            try {
                outputStream.close();
            } catch (IOException exception) {
                return false;
            }
        }
        return written;
    }

    private static OutputStream outputStreamWithURL(URL path) {
        try {
            if (path.getProtocol().equals("file")) {
                // FileOutputStream creates the file, or truncates an existing one, before anything
                // is written.
                return new BufferedOutputStream(new FileOutputStream(path.getPath()), 8 * 1024);
            }
        } catch (IOException e) {}
        return null;
    }

    public static boolean createDirectoryAtPath(String path, boolean createIntermediateDirectories) {
        File pathDir = new File(path);
        // A plain file at the path is not a directory, so mkdir or mkdirs then fails and false is
        // returned.
        if (pathDir.exists() && pathDir.isDirectory()) {
            return true;
        } else if (createIntermediateDirectories) {
            return pathDir.mkdirs();
        } else {
            return pathDir.mkdir();
        }
    }
}
