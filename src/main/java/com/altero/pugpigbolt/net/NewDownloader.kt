package com.altero.pugpigbolt.net

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import com.altero.pugpigbolt.util.IRunnableWith2
import okhttp3.Call
import okhttp3.Callback
import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class NewDownloader(val cache: Cache, val additionalHeaders: Headers) {
    companion object {
        /**
         * One shared thread for every downloader, started when the class loads; all timeout
         * runnables are posted to its looper, so a slow callback delays other downloads' timeouts.
         */
        private val handlerThread = HandlerThread("DownloaderTimeoutsHandlerThread").apply { start() }
    }

    private val client = OkHttpClient.Builder()
            // this disables okhttp's own cache completely, cached responses are served by the interceptor below
            .cache(null)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                if (request.cacheControl.onlyIfCached) {
                    // FORCE_CACHE requests never reach the network: a cache miss becomes an
                    // IOException, which fetchFromCache callers see as a null response.
                    return@addInterceptor cache.fetch(request) ?: throw IOException("not in cache")
                }
                chain.proceed(request)
            }
            .build().also {
                // Raises OkHttp's dispatcher limits (64 in total and 5 per host by default) so
                // many downloads from the same host can run at once.
                it.dispatcher.maxRequestsPerHost = 100
                it.dispatcher.maxRequests = 100
            }

    @JvmOverloads
    fun download(uri: Uri, cachePolicy: CachePolicy = CachePolicy.HTTP_STANDARD, timeout: Timeout = Timeout.distantFuture, callback: IRunnableWith2<Response?, Exception?>, asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>? = null) {
        // Non-HTTP(S) input yields null, and the callback then runs synchronously on the caller's
        // thread.
        val httpUrl = uri.toString().toHttpUrlOrNull()
        if (httpUrl != null) {
            download(httpUrl, cachePolicy, timeout, callback, asyncRevalidationCallback)
            return
        }
        callback.run(null, IllegalArgumentException("Uri failed to convert to HTTP URL"))
    }

    @JvmOverloads
    fun download(uri: URI, cachePolicy: CachePolicy = CachePolicy.HTTP_STANDARD, timeout: Timeout = Timeout.distantFuture, callback: IRunnableWith2<Response?, Exception?>, asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>? = null) {
      val httpUrl = uri.toHttpUrlOrNull()
      if (httpUrl != null) {
          download(httpUrl, cachePolicy, timeout, callback, asyncRevalidationCallback)
          return
      }
        callback.run(null, IllegalArgumentException("URI failed to convert to HTTP URL"))
    }

    @JvmOverloads
    fun download(url: URL, cachePolicy: CachePolicy = CachePolicy.HTTP_STANDARD, timeout: Timeout = Timeout.distantFuture, callback: IRunnableWith2<Response?, Exception?>, asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>? = null) {
        val httpUrl = url.toHttpUrlOrNull()
        if (httpUrl != null) {
            download(httpUrl, cachePolicy, timeout, callback, asyncRevalidationCallback)
            return
        }
        callback.run(null, IllegalArgumentException("URL failed to convert to HTTP URL"))
    }

    @JvmOverloads
    fun download(urlString: String, cachePolicy: CachePolicy = CachePolicy.HTTP_STANDARD, timeout: Timeout = Timeout.distantFuture, callback: IRunnableWith2<Response?, Exception?>, asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>? = null) {
        val httpUrl = urlString.toHttpUrlOrNull()
        if (httpUrl != null) {
            download(httpUrl, cachePolicy, timeout, callback, asyncRevalidationCallback)
            return
        }
        callback.run(null, IllegalArgumentException("String failed to convert to HTTP URL"))
    }

    fun download(url: HttpUrl, cachePolicy: CachePolicy = CachePolicy.HTTP_STANDARD, timeout: Timeout = Timeout.distantFuture, callback: IRunnableWith2<Response?, Exception?>, asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>? = null) {
        // The cache error is ignored, so any failed lookup is treated as "nothing cached".
        fetchFromCache(url) { cachedResponse, _ ->
            if (cachedResponse != null) {
                val oldness = wasStaleAt(cachedResponse, Date())
                if (cachePolicy.canServe(oldness)) {
                    // great, our cached response is usable, use it instead of doing a network request!
                    callback.run(cachedResponse, null)
                    // The caller already has the cached copy, so this refresh has no timeout and
                    // reports only to asyncRevalidationCallback.
                    if (cachePolicy.shouldRevalidate(oldness)) {
                        // where our cached response is stale but usable, of course still reach
                        // out to the network
                        fetchFromNetwork(url, Timeout.distantFuture, asyncRevalidationCallback, cachedResponse)
                    }
                    return@fetchFromCache
                }
                // The cached copy is not servable as is, so wait for the network up to the
                // timeout, after which the stale copy is handed over instead.
                fetchFromNetwork(url, timeout, { networkResponse, networkError ->
                    if (networkResponse != null) {
                        // When the timeout passes first, the answer is the stale copy itself,
                        // which must stay open for the callback.
                        if (networkResponse !== cachedResponse) cachedResponse.closeQuietly()
                        callback.run(networkResponse, null)
                    } else {
                        // If the network fails, the policy decides whether the cached copy stands
                        // in for the error.
                        if (cachePolicy.canServeIfError) {
                            callback.run(cachedResponse, null)
                        } else {
                            cachedResponse.closeQuietly()
                            callback.run(null, networkError!!)
                        }
                    }
                }, cachedResponse, asyncRevalidationCallback)
            } else {
                // nothing cached, go to network for content!
                fetchFromNetwork(url, Timeout.distantFuture, callback, null)
            }
        }
    }

    /**
     * No revalidation callback is passed, so any background refresh only updates the cache. An
     * error resumes the coroutine by throwing.
     */
    suspend fun download(url: HttpUrl, cachePolicy: CachePolicy = CachePolicy.HTTP_STANDARD, timeout: Timeout = Timeout.distantFuture): Response? =
            suspendCoroutine { continuation ->
                download(url, cachePolicy, timeout, object : IRunnableWith2<Response?, Exception?> {
                    override fun run(response: Response?, error: Exception?) {
                        if (error != null) {
                            continuation.resumeWithException(error)
                        } else {
                            continuation.resume(response)
                        }
                    }
                })
            }

    /** Queries the cache for responses matching the [url]. returns the cached entries via [callback] */
    private fun fetchFromCache(url: HttpUrl, callback: IRunnableWith2<Response?, Exception?>?) {
        val request = Request.Builder()
                .url(url)
                .cacheControl(CacheControl.FORCE_CACHE)
                .build()

        enqueueCall(request, callback)
    }

    /**
     * Performs the [url] request using the network.
     * If a [staleResponse] is supplied and [timeout] is not distant, the stale response is handed to [callback]
     * once the timeout elapses without a network response; a later network result then goes to [asyncRevalidationCallback].
     * If supplied, the [staleResponse] will be used for if-none-match and if-modified-since headers
     * which allow the server to just confirm the file is the same as last time.
     */
    private fun fetchFromNetwork(url: HttpUrl, timeout: Timeout, callback: IRunnableWith2<Response?, Exception?>?, staleResponse: Response?, asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>? = null) {
        // there are two threads, *network* is managed by okhttp, and *timeout*, which is ours, here.
        // we synchronize on the *timeout* handler and set a one shot flag to indicate if
        // we proceed (calling callback) on the *timeout*, or *network* threads
        var responded = false

        // A timer is only armed when there is a stale response to fall back on; otherwise the
        // network result is the only answer.
        val handler = if (timeout != Timeout.distantFuture && staleResponse != null) {
            Handler(handlerThread.looper)
        } else null
        if (handler != null) {
            handler.postDelayed({
                synchronized(handler) {
                    if (responded) {
                        return@postDelayed
                    }
                    responded = true
                }
                if (staleResponse != null) {
                    callback?.run(staleResponse, null)
                } else {
                    callback?.run(null, IOException("timed-out"))
                }
            }, timeout.millis)
        }

        val requestBuilder = Request.Builder().url(url)
        // Etag wins over Last-Modified; only one conditional header is sent.
        val etag = staleResponse?.headers?.get("Etag")
        val lastModified = staleResponse?.headers?.get("Last-Modified")
        // make the request conditional so the server can confirm the stale copy is still current
        if (!etag.isNullOrEmpty()) {
            requestBuilder.header("If-None-Match", etag)
        } else if (!lastModified.isNullOrEmpty()) {
            requestBuilder.header("If-Modified-Since", lastModified)
        }
        enqueueCall(requestBuilder.build()) { networkResponse, networkError ->
            handler?.run {
                // if the timeout already answered with the stale response, the callback has been
                // called by the timeout handler, so the result goes to the async revalidation callback.
                removeCallbacksAndMessages(null)
                // Whichever of the timeout or the network reply flips the flag first answers the
                // callback; the other sees it already set.
                val wasResponded = synchronized(handler!!) {
                    val wasResponded = responded
                    responded = true
                    wasResponded
                }
                if (wasResponded) {
                    // The late network result is still stored in the cache even if no revalidation
                    // callback is supplied, and then closed here.
                    val freshResponse = networkResponse?.storeOrUpdateAndReturnFreshResponse(staleResponse)
                    if (asyncRevalidationCallback != null) asyncRevalidationCallback.run(freshResponse, networkError) else freshResponse?.closeQuietly()
                    return@enqueueCall // bail
                }
            }
            // Stored (and then closed) also when no callback is supplied, as for a background refresh.
            val freshResponse = networkResponse?.storeOrUpdateAndReturnFreshResponse(staleResponse)
            if (callback != null) callback.run(freshResponse, networkError) else freshResponse?.closeQuietly()
        }
    }

    /**
     * A 304 is only expected for a conditional request, which is sent only when a stale response
     * exists, so cachedResponse is non-null there.
     */
    private fun Response.storeOrUpdateAndReturnFreshResponse(cachedResponse: Response?) =
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                cache.update(cachedResponse!!, this, this.request)
            } else {
                cache.store(this, this.request)
            }

    private fun enqueueCall(request: Request, callback: IRunnableWith2<Response?, Exception?>?) {
        // additionalHeaders are appended to every request, including cache lookups. Existing
        // headers with the same name are kept, not replaced.
        val augmentedRequest = request.newBuilder()
                .headers(request.headers.newBuilder().addAll(additionalHeaders).build())
                .build()
        client.newCall(augmentedRequest).enqueue(object : Callback {
            // Callbacks run on OkHttp's dispatcher threads, not the caller's.
            override fun onFailure(call: Call, e: IOException) {
                callback?.run(null, e)
            }

            override fun onResponse(call: Call, response: Response) {
                callback?.run(response, null)
            }
        })
    }
}
