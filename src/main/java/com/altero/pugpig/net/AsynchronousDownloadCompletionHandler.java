package com.altero.pugpig.net;

/** Answer of an {@link AsynchronousDownloader}, called once per request. */
public interface AsynchronousDownloadCompletionHandler {
    /**
     * @param response the status, headers and URL of the reply; null when no reply came
     * @param data     the body of the reply, or null when it was empty or no reply came
     * @param error    null when a reply came (whatever its HTTP status), else why none came
     */
    void run(URLResponse response, byte[] data, Exception error);
}
