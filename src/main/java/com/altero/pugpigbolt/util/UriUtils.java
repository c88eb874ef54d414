/*
 * Checks whether any installed activity can view a URI, and builds or starts a view intent for it.
 * canLaunchUri queries the package manager with a guessed MIME type and then with none.
 * getLaunchUriIntent depends on that check and can wrap the intent in a chooser, and launchUri
 * starts the resulting intent.
 */
package com.altero.pugpigbolt.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.altero.pugpigbolt.App;

import java.net.URLConnection;
import java.util.List;

public class UriUtils
{
    public static boolean canLaunchUri(final Uri anUri)
    {
        String mimeType = null;
        try
        {
            // The type is guessed from the extension of the whole URI string, so a name ending in
            // .pdf gives application/pdf. A failed guess leaves it null.
            mimeType = URLConnection.guessContentTypeFromName(anUri.toString());
        }
        catch (Exception e)
        {
            // leave the mime type unknown if it can't be guessed
        }

        Intent externalLaunchIntent = new Intent();
        externalLaunchIntent.setComponent(null);
        externalLaunchIntent.setDataAndType(anUri, mimeType);
        externalLaunchIntent.setAction(Intent.ACTION_VIEW);
        externalLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        List<ResolveInfo> availableApps = App.getContext().getPackageManager().queryIntentActivities(externalLaunchIntent, 0);
        // If nothing handles the typed intent, the query is repeated without a type, so apps that
        // match only the scheme also count.
        if (availableApps == null || availableApps.size() == 0) {
            externalLaunchIntent.setDataAndType(anUri, null);
            availableApps = App.getContext().getPackageManager().queryIntentActivities(externalLaunchIntent, 0);
        }

        return ((availableApps != null) && (availableApps.size() != 0));
    }

    public static boolean launchUri(Context context, final Uri anUri, final boolean useChooser)
    {
        Intent launchIntent = getLaunchUriIntent(anUri, useChooser);
        if (launchIntent != null) {
            // Returns false without starting anything when no app can view the URI.
            context.startActivity(launchIntent);
            return true;
        }

        return false;
    }

    public static Intent getLaunchUriIntent(final Uri anUri, final boolean useChooser)
    {
        if (canLaunchUri(anUri))
        {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, anUri);
            // A chooser is used only when requested and when the untyped intent resolves to an
            // activity; otherwise the plain intent is returned.
            boolean createChooser = launchIntent.resolveActivity(App.getContext().getPackageManager()) != null && useChooser;
            if (createChooser)
            {
                launchIntent = Intent.createChooser(launchIntent, null);
            }

            return launchIntent;
        }
        else
        {
            return null;
        }
    }
}
