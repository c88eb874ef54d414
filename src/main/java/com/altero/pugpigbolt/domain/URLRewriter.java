package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import java.net.URI;

/**
 * Rewrites URLs between the source base URL and the noxy base URL.
 */
public class URLRewriter {
    private final String sourceBaseURL; // i.e., feed baseURL
    private final String noxyBaseURL;
    private final String feedPath; // Used for timeline content with relative pathnames.

    public URLRewriter(String sourceBaseURL, String noxyBaseURL, String sourceFeedURL) {
        this.sourceBaseURL = sourceBaseURL;
        this.noxyBaseURL = noxyBaseURL;
        // Keep the feed path up to and including its last slash,
        // unless the slash is at the start or among the last two characters.
        String feedPath = sourceFeedURL;
        if (!TextUtils.isEmpty(feedPath))
        {
            int lastSlash = feedPath.lastIndexOf('/');
            // For "/feeds/a/feed.json" this keeps "/feeds/a/". Both "/feeds/a/" and a value
            // without a slash stay as given.
            if (lastSlash > 0 && lastSlash < feedPath.length()-2) feedPath = feedPath.substring(0, lastSlash+1);
        }
        this.feedPath = feedPath;
    }

    /*
     * url can be an absolute URL, relative URL to noxy or an old noxy absolute URL
     */
    private String deriveURL(String baseURL, String replaceURL, String url) {
        // Order matters. Site-relative and dot paths are checked before the base-URL prefix, and
        // anything containing ':' that is not under the base is returned unchanged. The prefix
        // test ignores case, but the remainder keeps its own case.
        String result;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("/")) {
                // Relative to site
                result = replaceURL + url;
            } else if (url.startsWith(".")) {
                // Relative to feed
                result = replaceURL + feedPath + url;
            } else if (url.toLowerCase().startsWith(baseURL.toLowerCase())) {
                // Absolute URL under the base URL: swap the base
                result = replaceURL + url.substring(baseURL.length());
            } else if (url.indexOf(':') == -1) {
                // Relative to feed
                result = replaceURL + feedPath + url;
            } else {
                result = url;
            }
        } else {
            result = url;
        }
        return result;
    }

    private String makeCanonicalURL(final String url)
    {
        String result = url;

        if(!TextUtils.isEmpty(result))
        {
            try
            {
                final URI uri = URI.create(result);
                if(uri != null)
                {
                    // Resolves "." and ".." segments, so "/a/./b/../c" becomes "/a/c". Text that
                    // is not valid URI syntax is returned as is.
                    result = uri.normalize().toString();
                }
            } catch(IllegalArgumentException e) { }
        }
        return result;
    }

    public String noxyURL(String articleURL) {
        return makeCanonicalURL(deriveURL(sourceBaseURL, noxyBaseURL, articleURL));
    }

    /**
     * The reverse of noxyURL: noxy-based or relative URLs become source URLs.
     */
    public String sourceURL(final String urlWithPlaceholders) {
        return makeCanonicalURL(deriveURL(noxyBaseURL, sourceBaseURL, urlWithPlaceholders));
    }
}
