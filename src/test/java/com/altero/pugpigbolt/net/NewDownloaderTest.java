/*
 * Checks NewDownloader and its Cache against a loopback HTTP server whose body, max-age and delay
 * each test sets. The server tags each body with an ETag and answers 304 when If-None-Match
 * matches, and requests counts every hit. Each policy decides when a cached copy is used, when the
 * network is asked and what happens on timeout or failure. get starts a download, advances
 * Robolectric's clock while waiting, and turns the callback into a Got.
 */
package com.altero.pugpigbolt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.altero.pugpigbolt.util.IRunnableWith2;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

/** The downloader and its on-disk cache against a local HTTP server whose answers each test sets. */
@RunWith(RobolectricTestRunner.class)
public class NewDownloaderTest {
    private HttpServer server;
    private String url;
    /**
     * Volatile, as the server thread reads these while the test thread changes them.
     */
    private volatile String body = "one";
    private volatile int maxAge = 0;
    private volatile long delayMillis = 0;
    /**
     * Counts every request the server gets, 304s included, so tests can tell cache hits from
     * network hits.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private NewDownloader downloader;

    /** What a callback was handed: the body, the network's status (a 304 included) if it answered, the error. */
    private static final class Got {
        String body;
        Integer networkCode;
        Exception error;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url then reads the real one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try { Thread.sleep(delayMillis); } catch (InterruptedException e) { return; }
            // The ETag derives from the body's hash, so changing body changes the tag and ends 304
            // answers.
            String etag = "\"" + body.hashCode() + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            exchange.getResponseHeaders().set("Cache-Control", "max-age=" + maxAge);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                // -1 tells the server there is no body.
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
            }
            exchange.close();
        });
        server.start();
        // Tests switch latest to culture to start over with a URL the cache has not seen.
        url = "http://localhost:" + server.getAddress().getPort() + "/feeds/latest.json";
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bolt_cache");
        dir.mkdirs();
        // Cache lives in the app's cache folder under bolt_cache.
        downloader = new NewDownloader(new Cache(dir), new Headers.Builder().build());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void standardServesAFreshCopyFromTheCacheAndRevalidatesAStaleOne() throws Exception {
        maxAge = 60;
        assertEquals("one", get(CachePolicy.HTTP_STANDARD).body);
        body = "two";
        Got fresh = get(CachePolicy.HTTP_STANDARD);
        // With max-age 60 the first copy is fresh, so the body stays one and the network is not
        // asked: requests is still 1.
        assertEquals("one", fresh.body);
        assertNull(fresh.networkCode);
        assertEquals(1, requests.get());

        url = url.replace("latest", "culture");
        maxAge = 0;
        get(CachePolicy.HTTP_STANDARD);
        // With max-age 0 the copy from request 2 is stale at once; this revalidation gets a 304
        // (request 3) and gives back the stored two.
        Got notModified = get(CachePolicy.HTTP_STANDARD);
        assertEquals("two", notModified.body);
        assertEquals(Integer.valueOf(304), notModified.networkCode);
        try (Response stored = downloader.getCache().fetch(new Request.Builder().url(url).build())) {
            // After the 304 merges headers into the stored entry, ETag must appear once, not
            // twice.
            assertEquals(1, stored.headers().values("ETag").size());
        }
        body = "three";
        assertEquals("three", get(CachePolicy.HTTP_STANDARD).body);
        // Requests were 1 initial, 1 new URL, 1 304 and 1 for three, so 4.
        assertEquals(4, requests.get());
    }

    @Test
    public void staleWhileRevalidateServesTheStaleCopyAtOnceThenStoresTheNewOne() throws Exception {
        get(CachePolicy.STALE_WHILE_REVALIDATE);
        body = "two";
        CompletableFuture<Got> revalidated = new CompletableFuture<>();
        // The answer callback gets the stale copy, then the revalidated future gets the network's
        // reply once it arrives.
        Got stale = get(CachePolicy.STALE_WHILE_REVALIDATE, Timeout.distantFuture, revalidated);
        assertEquals("one", stale.body);
        assertNull(stale.networkCode);
        assertEquals("two", revalidated.get(10, TimeUnit.SECONDS).body);
        // The revalidation stored two, so the next stale copy served is two.
        assertEquals("two", get(CachePolicy.STALE_WHILE_REVALIDATE).body);
    }

    @Test
    public void aStaleCopyStandsInForASlowOrFailedNetworkOnlyWhereThePolicySays() throws Exception {
        get(CachePolicy.HTTP_STANDARD);
        delayMillis = 3000;
        // The server waits 3 s; this Timeout must expire before that for the stale copy to be
        // served with no network code.
        Got timedOut = get(CachePolicy.HTTP_STANDARD_STALE_FALLBACK, new Timeout(1), null);
        assertEquals("one", timedOut.body);
        assertNull(timedOut.networkCode);

        server.stop(0);
        // With the server stopped, only the fallback policy turns the connection failure into the
        // stale copy.
        Got fallback = get(CachePolicy.HTTP_STANDARD_STALE_FALLBACK);
        assertEquals("one", fallback.body);
        assertNull(fallback.networkCode);
        Got failed = get(CachePolicy.HTTP_STANDARD);
        // HTTP_STANDARD hands on the error with no body.
        assertNull(failed.body);
        assertNotNull(failed.error);
    }

    @Test
    public void aNetworkReplyThatNoCallbackWaitsForIsStillStored() throws Exception {
        // a stale copy served at once, revalidated in the background
        get(CachePolicy.STALE_WHILE_REVALIDATE);
        maxAge = 60;
        // Second call serves the stale one at once with no revalidated callback; the background
        // reply is a 304 carrying max-age 60.
        assertEquals("one", get(CachePolicy.STALE_WHILE_REVALIDATE).body);
        // The copy becomes fresh only if that unawaited reply is still stored.
        assertEquals("one", freshInCache());

        // the network's reply after the timeout handed over the stale copy
        url = url.replace("latest", "culture");
        maxAge = 0;
        get(CachePolicy.HTTP_STANDARD);
        maxAge = 60;
        delayMillis = 3000;
        // Timed out, so the stale one is served; the late network reply carries max-age 60 and
        // should still land in the cache.
        assertEquals("one", get(CachePolicy.HTTP_STANDARD_STALE_FALLBACK, new Timeout(1), null).body);
        assertEquals("one", freshInCache());
    }

    /** Waits for the cache to hold a fresh copy of the URL, and gives its body (null if none comes). */
    private String freshInCache() throws Exception {
        // Checks up to 100 times at 100 ms, about 10 s; a negative wasStaleAt counts as fresh.
        for (int i = 0; i < 100; i++) {
            try (Response cached = downloader.getCache().fetch(new Request.Builder().url(url).build())) {
                if (cached != null && ResponseKt.wasStaleAt(cached, new Date()) < 0) return cached.body().string();
            }
            Thread.sleep(100);
        }
        return null;
    }

    private Got get(CachePolicy policy) throws Exception {
        return get(policy, Timeout.distantFuture, null);
    }

    private Got get(CachePolicy policy, Timeout timeout, CompletableFuture<Got> revalidated) throws Exception {
        CompletableFuture<Got> answered = new CompletableFuture<>();
        // The revalidated callback is passed only when a future is given; otherwise null.
        downloader.download(url, policy, timeout, handTo(answered), revalidated == null ? null : handTo(revalidated));
        // the downloader's timeouts run on Android's clock, which Robolectric moves only when told
        for (int i = 0; i < 100 && !answered.isDone(); i++) {
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        // A zero wait makes get throw at once if no answer came in the loop.
        return answered.get(0, TimeUnit.SECONDS);
    }

    private static IRunnableWith2<Response, Exception> handTo(CompletableFuture<Got> future) {
        return (response, error) -> {
            Got got = new Got();
            got.error = error;
            try {
                if (response != null) {
                    // networkResponse is null when the cache alone answered, so a null code means
                    // no network reply.
                    got.networkCode = response.networkResponse() != null ? response.networkResponse().code() : null;
                    got.body = response.body().string();
                    response.close();
                }
            } catch (Exception e) {
                // An error while reading the body replaces any error the downloader passed.
                got.error = e;
            }
            future.complete(got);
        };
    }
}
