/*
 * Builds user-facing strings and URLs. Localised text comes from Android string resources until
 * localizedOverrides holds any entry, after which named and resource lookups read only that map,
 * so a missing key gives an empty string instead of the resource. Period helpers format the first
 * positive unit with a plurals resource, URL helpers resolve a path against a base and normalise
 * it, and template helpers fill Mustache templates.
 */
package com.altero.pugpigbolt.util;

import android.content.res.Resources;
import android.net.Uri;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.Period;

public class StringUtils
{
    /**
     * Shared mutable map keyed by resource name. Whether it is empty decides if
     * getNamedLocalisableString and getLocalisableString read resources or this map.
     */
    public static Map<String, String> localizedOverrides = new HashMap<>();

    public static String durationStringFromPeriod(final Period period)
    {
        // Days are checked before months and years, so 1 month and 3 days gives the day string for
        // 3. Zero or negative periods reach the fixed text.
        if (period.getDays() > 0)
            return StringUtils.getLocalisableQuantityString(R.plurals.duration_day, period.getDays(), period.getDays());
        if (period.getMonths() > 0)
            return StringUtils.getLocalisableQuantityString(R.plurals.duration_month, period.getMonths(), period.getMonths());
        if (period.getYears() > 0)
            return StringUtils.getLocalisableQuantityString(R.plurals.duration_year, period.getYears(), period.getYears());

        return "non-positive duration";
    }

    public static String cycleStringFromPeriod(final Period period)
    {
        if (period.getDays() > 0)
            return getLocalisableQuantityString(R.plurals.cycle_day, period.getDays(), period.getDays());
        if (period.getMonths() > 0)
            return getLocalisableQuantityString(R.plurals.cycle_month, period.getMonths(), period.getMonths());
        if (period.getYears() > 0)
            return getLocalisableQuantityString(R.plurals.cycle_year, period.getYears(), period.getYears());

        return "non-positive cycle";
    }

    public static String getAbsoluteURLString(String baseURLString, final String URLString)
    {
        // If URLString starts with '/' its host absolute, if relative with anything else
        // If there's no scheme - its old style relative
        if (Uri.parse(URLString).getScheme() == null)
        {
            if (!baseURLString.endsWith("/"))
                baseURLString = baseURLString.substring(0, baseURLString.lastIndexOf('/') + 1);

            return Uri.withAppendedPath(Uri.parse(baseURLString), URLString).toString();
        }
        else
        {
            // A string with its own scheme ignores the base entirely.
            return URLString;
        }
    }

    public static String getNormalisedURLString(final String URLString)
    {
        String normalisedURLString = null;
        try
        {
            normalisedURLString = URI.create(URLString).normalize().toString();
        }
        catch (Exception e)
        {
            App.getLog().w("getNormalisedURLString error: %s %s", e.getLocalizedMessage(), URLString);
        }

        return normalisedURLString;
    }

    public static String getNormalisedURLString(String baseURLString, String URLString)
    {
        final String absoluteURLString = getAbsoluteURLString(baseURLString, URLString);

        return getNormalisedURLString(absoluteURLString);
    }

    /**
     * Compares two version strings to see which is greatest.
     * @param leftVersion the version to compare with
     * @param rightVersion the version to compare to
     * @return -1 if leftVersion < rightVersion, 0 if equal, and 1 if leftVersion > rightVersion
     */
    public static int versionCompare(String leftVersion, String rightVersion)
    {
        // Parts are matched as strings up to the first difference and only that part is compared
        // as an integer, so 1.10 against 1.9 gives 1. A non-numeric differing part throws
        // NumberFormatException.
        String leftVersionParts[] = leftVersion.split("\\.");
        String rightVersionParts[] = rightVersion.split("\\.");
        int position = 0;

        while (position < leftVersionParts.length && position < rightVersionParts.length &&
                leftVersionParts[position].equals(rightVersionParts[position]))
        {
            position++;
        }

        // When one list is a prefix of the other, the longer one is greater, so 1.2 against 1.2.0
        // gives -1. Identical lists give 0.
        if (position < leftVersionParts.length && position < rightVersionParts.length)
            return Integer.signum(Integer.valueOf(leftVersionParts[position]).compareTo(Integer.valueOf(rightVersionParts[position])));
        else
            return Integer.signum(leftVersionParts.length - rightVersionParts.length);
    }

    public static String getNamedString(final String name)
    {
        // getIdentifier returns 0 for an unknown name, which gives an empty string. Unlike the
        // localisable lookup, this one ignores overrides.
        final int resourceId = App.getContext().getResources().getIdentifier(name, "string", App.getContext().getPackageName());
        if (resourceId != 0)
        {
            return App.getContext().getString(resourceId);
        }

        return "";
    }

    public static String getNamedLocalisableString(final String name, Object... formatArgs)
    {
        return String.format(getNamedLocalisableString(name), formatArgs);
    }

    public static String getNamedLocalisableString(final String name)
    {
        // if there's no API info, then use the file localisations
        if (localizedOverrides.isEmpty())
        {
            final int resourceId = App.getContext().getResources().getIdentifier(name, "string", App.getContext().getPackageName());
            if (resourceId != 0)
            {
                return App.getContext().getString(resourceId);
            }

            return "";
        }

        // Once overrides exist, resources are never consulted, and an absent key yields an empty
        // string.
        final String overrideString = localizedOverrides.get(name);

        return ((overrideString != null) ? overrideString : "");
    }

    public static String getNamedLocalisableStringWithSubstitutions(final String name, final ICallableWith<String, String> substitutions)
    {
        // The localised text is compiled as a Mustache template, and each variable name is passed
        // to substitutions to get its value.
        final String localizedFormat = getNamedLocalisableString(name);
        final Mustache.Compiler compiler = Mustache.compiler();
        final Template template = compiler.compile(localizedFormat);
        final Mustache.CustomContext context = substitutions::call;

        return template.execute(context);
    }

    public static String stringWithSubstitutions(final String template, final Mustache.CustomContext substitutions)
    {
        final Mustache.Compiler compiler = Mustache.compiler();
        final Template compiled = compiler.compile(template);

        return compiled.execute(substitutions);
    }

    public static String getLocalisableString(final int resourceId, Object... formatArgs)
    {
        if (localizedOverrides.isEmpty())
        {
            return App.getContext().getString(resourceId, formatArgs);
        }

        // The resource's entry name becomes the override key, and String.format replaces the
        // Resources formatting.
        return String.format(getNamedLocalisableString(stringName(resourceId)), formatArgs);
    }

    public static String getLocalisableQuantityString(final int resourceId, final int quantity, Object... formatArgs)
    {
        // Always reads plurals from resources; localizedOverrides is not consulted.
        return App.getContext().getResources().getQuantityString(resourceId, quantity, formatArgs);
    }

    public static String getNamedLocalisableQuantityString(final String name, final int quantity, Object... formatArgs)
    {
        // The plural_rule plurals resource supplies a suffix for this quantity, and name_suffix is
        // then looked up like any localisable string.
        String ruleExt = getLocalisableQuantityString(R.plurals.plural_rule, quantity);
        String stringName = String.format("%s_%s", name, ruleExt);
        String stringValue = getNamedLocalisableString(stringName);
        List<Object> argList = new ArrayList<>(Arrays.asList(formatArgs));
        // The quantity is prepended as the first format argument, so quantity 3 with argument x
        // formats with (3, x).
        argList.add(0, quantity);

        return String.format(stringValue, argList.toArray());
    }

    private static String stringName(int resourceId) {
        // Returns an empty string when there is no context or the id is unknown, and that name
        // then matches no override.
        if (App.getContext() != null) {
            try {
                return App.getContext().getResources().getResourceEntryName(resourceId);
            } catch (Resources.NotFoundException e) {
                // Ignore
            }
        }
        return "";
    }
}
