package com.altero.pugpig.net;

import java.net.URL;

import okhttp3.Headers;

/** The status, header fields and URL of a reply to a {@link URLRequest}. */
public class URLResponse {
    private final URL url;
    private final int statusCode;
    private final Headers headerFields;

    URLResponse(final URL url, final int statusCode, final Headers headerFields) {
        this.url = url;
        this.statusCode = statusCode;
        this.headerFields = headerFields;
    }

    /** The URL that answered, after any redirects. */
    public URL getURL() {
        return url;
    }

    /** The HTTP status code, e.g. 200. */
    public int getStatusCode() {
        return statusCode;
    }

    /** The (last) value of the named header field, matched ignoring case, or null. */
    public String getHeaderField(final String name) {
        return headerFields.get(name);
    }
}
