@file:JvmName("CacheKt")

package com.altero.pugpigbolt.net

import java.io.File
import java.util.Date

import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.internal.http.StatusLine
import okhttp3.internal.http1.HeadersReader

import okio.buffer
import okio.source

/**
 * Generate a [Response] from a HTTP response file stored in the cache on disk.
 *
 * Return the result of this action in a [Result], as it's possible that we can't
 * open the file for reading, say.
 */
fun responseFromHTTPResponseFile(file: File, request: Request) : Result<Response> {
    // Only opening the file is caught. A parse failure inside map propagates as a thrown exception
    // instead of a failed Result.
    return runCatching {
           file.source().buffer() to Date(file.lastModified())
    }.map { (inputFromCache, fileLastModifiedDate) ->

        val headersReader = HeadersReader(inputFromCache)
        // HeadersReader consumes the status line and headers up to the blank line. This leaves the
        // source at the body, so the body is the rest of the file, with unknown length and no
        // content type.
        val statusLine = StatusLine.parse(headersReader.readLine())
        val headersWritten: Headers = headersReader.readHeaders()
        // Generate a [Response] from the HTTP response file.
        Response.Builder()
            .request(request)
            .protocol(statusLine.protocol)
            .code(statusLine.code)
            .message(statusLine.message)
            .headers(headersWritten)
            .receivedResponseAtMillis(fileLastModifiedDate.time)
            .body(inputFromCache.asResponseBody(null))
            .build()
            .setLastModified(fileLastModifiedDate)
    }
}
