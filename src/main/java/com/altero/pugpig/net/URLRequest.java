package com.altero.pugpig.net;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an {@link AsynchronousDownloader} sends, in the style of NSMutableURLRequest: URL, HTTP
 * method (GET unless set), header fields, body and timeout.
 */
public class URLRequest {
    private final URL url;
    private final boolean useCache;
    private final float timeoutSeconds;
    private String httpMethod = "GET";
    private final Map<String, String> headerFields = new LinkedHashMap<>();
    private byte[] httpBody;

    /** A request that may be answered from caches on the way, with a 60-second timeout. */
    public URLRequest(final URL url) {
        this(url, true, 60f);
    }

    /**
     * @param useCache       false to have caches on the way fetch a fresh reply (no-cache)
     * @param timeoutSeconds how long the whole request may take
     */
    public URLRequest(final URL url, final boolean useCache, final float timeoutSeconds) {
        this.url = url;
        this.useCache = useCache;
        this.timeoutSeconds = timeoutSeconds;
    }

    public URL getURL() {
        return url;
    }

    public boolean usesCache() {
        return useCache;
    }

    public float getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public String getHTTPMethod() {
        return httpMethod;
    }

    public void setHTTPMethod(final String method) {
        this.httpMethod = method;
    }

    public Map<String, String> getHTTPHeaderFields() {
        return headerFields;
    }

    /** Sets (replaces) a header field. */
    public void setHTTPHeaderField(final String name, final String value) {
        headerFields.put(name, value);
    }

    public byte[] getHTTPBody() {
        return httpBody;
    }

    /** The body; without a Content-Type field it is sent as application/x-www-form-urlencoded. */
    public void setHTTPBody(final byte[] body) {
        this.httpBody = body;
    }
}
