/*
 * Maps files under the app's files directory to content Uris under one authority, and sends share
 * and calendar intents. externalUriForURL turns a file URL into a content Uri and records that URL
 * in a whitelist. openFile rebuilds the file URL from the Uri and opens it read-only only if the
 * whitelist holds that URL, so a Uri must first come from externalUriForURL on this same instance.
 */
package com.altero.pugpigbolt.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CalendarContract;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.FileUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

/**
 * Exports files to other apps by building an external content Uri and returning a file descriptor
 * so it can be shared using {@link Intent#ACTION_SEND}
 * <p>
 * Implements some methods directly from {@link android.content.ContentProvider}.
 */
public class Share {
    private final Context context;
    private final String authority, basePath;
    /**
     * Held only in memory, so URLs exported by another Share instance or an earlier process cannot
     * be opened here.
     */
    private final Set<URL> whiteList = new HashSet<>();

    public Share(Context context, String authority) {
        this.context = context;
        this.authority = authority;
        this.basePath = context.getFilesDir().getAbsolutePath();
    }

    public Uri externalUriForURL(URL url) {
        if (basePath == null) return null;
        String path = url.getPath();
        // A file outside the files directory is never exported.
        if (!path.startsWith(basePath)) return null;
        String partialUri = path.substring(basePath.length());
        Uri contentUri = Uri.parse("content://" + authority() + partialUri);
        // If nothing can handle the Uri, it is neither whitelisted nor returned.
        if (!UriUtils.canLaunchUri(contentUri)) return null;
        whiteList.add(url);
        return contentUri;
    }

    public ParcelFileDescriptor openFile(Uri uri) {
        URL url = internalURLForUri(uri);
        // Returns null for Uris of another scheme or authority, and for URLs that were never
        // exported.
        if (url == null || !canShareURL(url)) return null;
        String path = url.getPath();
        File file = new File(path);
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            App.getLog().w("openFile error: %s", e.getLocalizedMessage());
            return null;
        }
    }

    public String getType(Uri uri) {
        // Guessed from the file name's extension in the Uri string; returns null when the
        // extension is not recognised.
        return URLConnection.guessContentTypeFromName(uri.toString());
    }

    public void sendShareIntent(String title, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        // The chooser asks the user to pick the target app each time.
        intent = Intent.createChooser(intent, StringUtils.getLocalisableString(R.string.sharing_send_to));
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void sendCalendarIntent(String title, String location, String notes, String url, boolean isAllDay, long startDate, long endDate) {
        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate);
        // Each optional field is added only when it is given, and the all-day flag only when it is
        // true.
        if (title != null) intent.putExtra(CalendarContract.Events.TITLE, title);
        if (location != null) intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        if (notes != null) intent.putExtra(CalendarContract.Events.DESCRIPTION, notes);
        if (url != null) intent.putExtra("url", url);
        if (isAllDay) intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        intent = Intent.createChooser(intent, StringUtils.getLocalisableString(R.string.add_to_calendar));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private URL internalURLForUri(Uri uri) {
        if (basePath == null) return null;
        // Rejects other schemes and other authorities before the path is used.
        if (!uri.getScheme().equals("content")) return null;
        if (!uri.getHost().equals(authority())) return null;
        // Reverses externalUriForURL: appending the Uri path to the base path rebuilds the
        // original file path.
        return FileUtils.fileURLWithPath(basePath+uri.getPath());
    }

    private boolean canShareURL(URL url) {
        return whiteList.contains(url);
    }

    private String authority() {
        return authority;
    }
}
