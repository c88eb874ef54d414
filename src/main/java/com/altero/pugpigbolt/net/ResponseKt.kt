@file:JvmName("ResponseKt")

package com.altero.pugpigbolt.net

import okhttp3.Response
import java.util.Date

/**
 * How stale [response] is at [date], in whole seconds: the seconds since it stopped being fresh (0
 * from that moment on), or a negative number while it is still fresh. This is the "oldness" a
 * [CachePolicy] takes.
 *
 * Its age is the time since it was received ([Response.receivedResponseAtMillis]; for a cached
 * file, when the file was stored) plus its `Age` header. It is fresh for `Cache-Control: max-age`,
 * else for `Expires` minus `Date` (or minus the receipt), else not at all; `no-cache` and
 * `no-store` also make it stale at once.
 */
fun wasStaleAt(response: Response, date: Date): Long {
    val headers = response.headers
    val receivedAt = response.receivedResponseAtMillis
    val ageMillis = maxOf(0L, date.time - receivedAt) + (headers["Age"]?.trim()?.toLongOrNull() ?: 0L) * 1000L

    val cacheControl = response.cacheControl
    val lifetimeMillis = when {
        cacheControl.noCache || cacheControl.noStore -> 0L
        cacheControl.maxAgeSeconds >= 0 -> cacheControl.maxAgeSeconds * 1000L
        // An Expires that is not a date (e.g. "0") means already expired.
        else -> headers.getDate("Expires")?.let { maxOf(0L, it.time - (headers.getDate("Date")?.time ?: receivedAt)) } ?: 0L
    }
    return Math.floorDiv(ageMillis - lifetimeMillis, 1000L)
}

/**
 * This response with a `Last-Modified` header of [date] if it has none (one it has is kept), so
 * that revalidating a cached copy can send `If-Modified-Since` even when the server sent no
 * `Last-Modified`.
 */
fun Response.setLastModified(date: Date): Response =
    if (headers["Last-Modified"] != null) this
    else newBuilder().headers(headers.newBuilder().set("Last-Modified", date).build()).build()
