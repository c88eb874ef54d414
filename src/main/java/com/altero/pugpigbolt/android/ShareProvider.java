package com.altero.pugpigbolt.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.altero.pugpigbolt.App;

import java.io.FileNotFoundException;

/**
 * Serves the files that Share exports (content://&lt;package name&gt;.share/...), such as the log
 * attached to the "Share logs" e-mail. Share decides which files may be read; the provider itself
 * holds nothing, and its URIs are readable only by apps that are granted them.
 */
public class ShareProvider extends ContentProvider {

    /**
     * The authority this provider is registered under in the manifest, which App passes to Share.
     */
    public static String authority(final Context context) {
        return context.getPackageName() + ".share";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Read-only, for URIs that Share has exported in this process; anything else is not found.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Share share = App.getShare();
        ParcelFileDescriptor descriptor = share != null ? share.openFile(uri) : null;
        if (descriptor == null) throw new FileNotFoundException(uri.toString());
        return descriptor;
    }

    @Override
    public String getType(Uri uri) {
        Share share = App.getShare();
        return share != null ? share.getType(uri) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
