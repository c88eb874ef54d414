package com.altero.pugpig.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends a {@link URLRequest} on OkHttp's threads and answers its completion handler once, on the
 * main thread: with the reply and its body for any HTTP status (a 4xx or 5xx is a reply, not an
 * error), or with the exception when no reply came (no connection, timeout).
 */
public class AsynchronousDownloader {
    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    /** Starts the request at once and returns this downloader. */
    public AsynchronousDownloader initWithRequest(final URLRequest request, final AsynchronousDownloadCompletionHandler handler) {
        final Request.Builder builder = new Request.Builder().url(request.getURL());
        String contentType = "application/x-www-form-urlencoded";
        for (Map.Entry<String, String> field : request.getHTTPHeaderFields().entrySet()) {
            builder.header(field.getKey(), field.getValue());
            if (field.getKey().equalsIgnoreCase("Content-Type")) {
                contentType = field.getValue();
            }
        }
        if (!request.usesCache()) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        final RequestBody body = (request.getHTTPBody() != null)
                ? RequestBody.create(request.getHTTPBody(), MediaType.parse(contentType)) : null;
        builder.method(request.getHTTPMethod(), body);

        client.newBuilder()
                .callTimeout((long) (request.getTimeoutSeconds() * 1000), TimeUnit.MILLISECONDS)
                .build()
                .newCall(builder.build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mainThread.post(() -> handler.run(null, null, e));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        final URLResponse urlResponse = new URLResponse(response.request().url().url(),
                                response.code(), response.headers());
                        try (ResponseBody responseBody = response.body()) {
                            final byte[] data = responseBody.bytes();
                            mainThread.post(() -> handler.run(urlResponse, (data.length > 0) ? data : null, null));
                        } catch (IOException e) { // the connection broke while the body was read
                            mainThread.post(() -> handler.run(urlResponse, null, e));
                        }
                    }
                });
        return this;
    }
}
