package com.altero.pugpigaudio.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;

/**
 * Resolves resource identifiers and resources from the app context.
 */

public class ResourceUtil {

    /**
     * Gets the layout identifier with the given name.
     * @param name the name of the layout identifier
     * @return the resolved layout identifier
     */
    public static int getLayoutId(final String name) {
        return getIdentifier(name, "layout");
    }

    /**
     * Gets the identifier with the given identifier name.
     * @param name the name of the resource identifier
     * @return the resolved resource identifier
     */
    public static int getId(final String name) {
        return getIdentifier(name, "id");
    }

    /**
     * Resources are looked up by name in the host app's package at runtime. The result is 0 when
     * no context is set or no resource of that name and type exists.
     */
    private static int getIdentifier(final String name, final String type) {
        Context context = PugpigAudioPlayer.getContext();
        if (context != null) {
            return context.getResources().getIdentifier(
                    name,
                    type,
                    context.getPackageName()
            );
        }
        return 0;
    }

    /**
     * Resolves the {@link Drawable} with the given name
     * @param name name of the resource
     * @return the resolved {@link Drawable}
     */
    public static Drawable getDrawable(final String name) {
        int resId = getIdentifier(name, "drawable");
        Drawable drawable = null;
        if (resId != 0) {
            Resources resources = PugpigAudioPlayer.getContext().getResources();
            // The drawable is resolved against a new theme built from the app resources, not
            // against an activity theme.
            drawable = ResourcesCompat.getDrawable(resources, resId, resources.newTheme());
        }
        return drawable;
    }

    /**
     * Gets a String from the app context resources if it exists.
     * @param stringId String resource identifier.
     * @return the String if found, null otherwise.
     */
    public static String getString(int stringId) {
        Context context = PugpigAudioPlayer.getContext();
        if (context != null) {
            // Returns null only when no context is set.
            return context.getResources().getString(stringId);
        }
        return null;
    }


    /**
     * Gets the app context resources.
     * @return the app context resources, or null if there is no context.
     */
    public static Resources getResources() {
        return (PugpigAudioPlayer.getContext() != null)
                ? PugpigAudioPlayer.getContext().getResources()
                : null;
    }
}
