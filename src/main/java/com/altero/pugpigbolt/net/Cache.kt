package com.altero.pugpigbolt.net

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.util.createDirectoriesWithIntermediatesAndFileReplacement
import com.altero.pugpigbolt.util.getLastAccessed

import java.io.File
import java.io.IOException

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.StatusLine

import okio.buffer
import okio.sink

/**
 * Class for storing and retrieving Bolt's network requests'
 * cached data.
 *
 * @property baseDir the base directory for files in the cache. This
 * is not managed by the [Cache]; its user has to ensure that it exists.
 */
class Cache(private val baseDir: File) {

    /**
     * Return the file used to store the given [url], which
     * must include a `host` (kept with a port other than the scheme's default, so that
     * [remoteURLForCacheFile] gives the URL back). Does not actually _create_ the file
     * - it's just a handle for future work.
     */
    private fun cacheFileFor(url: HttpUrl) = File(baseDir, url.toUrl().authority + url.pathSegments.joinToString(File.separator, File.separator))

    private fun remoteURLForCacheFile(cacheFile: File) : HttpUrl? {
        // Formed by joining together the subpath to the cache file
        // from the cache root with the uri scheme.
        return "https://${baseDir.toURI().relativize(cacheFile.toURI()).rawPath}".toHttpUrlOrNull()
    }

    /**
     * Fetch a [Response] for the given [Request] or return `null`.
     */
    fun fetch(request: Request) =
        responseFromHTTPResponseFile(cacheFileFor(request.url), request).getOrNull()

    /**
     * Store a [Response] and return a [Response] reconstituted from the stored file.
     *
     * @throws IOException if the response couldn't be stored.
     */
    fun store(response: Response, request: Request) : Response {
        // This replaces any previously-cached version of the content entirely.

        // Write into a tempfile in the cache dir first and then move that to the destination.
        val tempCacheFileForWriting = File.createTempFile("bolt_cache_response", null, baseDir)

        // The file layout is the status line, then "name: value" header lines, a blank line and
        // the raw body, each line ending in CRLF. responseFromHTTPResponseFile parses this same
        // layout. The temp file lives in baseDir so the later rename stays within one directory
        // tree.
        tempCacheFileForWriting.sink().buffer().use { outputToCache ->
            val responseHeaders = response.headers
            outputToCache
                .writeUtf8(StatusLine.get(response).toString())
                .writeUtf8("\r\n")

            for (i in 0 until responseHeaders.size) {
                outputToCache
                    .writeUtf8(responseHeaders.name(i))
                    .writeUtf8(": ")
                    .writeUtf8(responseHeaders.value(i))
                    .writeUtf8("\r\n")
            }
            outputToCache.writeUtf8("\r\n")
            // The incoming body is consumed and closed here, so callers must use the returned
            // response. A null body leaves a headers-only file.
            response.body?.use { body -> body.source().readAll(outputToCache) }
        }

        // Now build a response from the written file.
        val reconstitutedResponse = responseFromHTTPResponseFile(tempCacheFileForWriting, request)
            .getOrThrow()

        // Try and atomically write the new stored file from the freshly retrieved data.
        if (!prepareDestinationAndStoreAtomically(tempCacheFileForWriting, cacheFileFor(response.request.url))) {
            throw IOException("failed to prepare or store atomically")
        }
        // Attach a body-less copy of the response as the network response.
        val justHeaders = reconstitutedResponse.newBuilder()
            .body(null)
            .networkResponse(null)
            .cacheResponse(null)
            .priorResponse(null)
            .build()

        // OkHttp rejects a network response that still has a body or nested responses, hence the
        // stripped copy.
        return reconstitutedResponse.newBuilder()
            .networkResponse(justHeaders)
            .build()
    }

    /**
     * Reconstruct a complete HTTP response file from a stale cached one plus
     * the 304 - not-modified - response which was used for a revalidation. And then store that
     * file - atomically and only if everything works - and then return the now-fresh reconstituted
     * [Response].
     *
     * @throws IOException if the file couldn't be updated on disk.
     */
    fun update(staleResponse: Response, notModifiedResponse: Response, request: Request) : Response {
        val tempDataFile = File.createTempFile("bolt_cache_response", null, baseDir)

        // A header sent in both responses takes the 304's values in place of the stale ones.
        tempDataFile.sink().buffer().use { dataSink ->

            // Merge the headers returned with the 304 into the stale response's headers.
            val mergedHeaders = staleResponse.headers.newBuilder()
                .apply { notModifiedResponse.headers.names().forEach { removeAll(it) } }
                .addAll(notModifiedResponse.headers)
                .build()

            // The stored status line is the stale one, never the 304's.
            dataSink
                .writeUtf8(StatusLine.get(staleResponse).toString())
                .writeUtf8("\r\n")

            for (i in 0 until mergedHeaders.size) {
                dataSink
                    .writeUtf8(mergedHeaders.name(i))
                    .writeUtf8(": ")
                    .writeUtf8(mergedHeaders.value(i))
                    .writeUtf8("\r\n")
            }
            dataSink.writeUtf8("\r\n")
            // The body is read again from the stored file: the stale response's own body may
            // already have been read and closed by the caller it was handed to.
            fetch(staleResponse.request)?.body?.use { body -> body.source().readAll(dataSink) }
        }

        // Parsing before the rename means a malformed temp file throws while the previous cache
        // file is still in place.
        val reconstitutedCacheResponse = responseFromHTTPResponseFile(tempDataFile, request).getOrThrow()

        if (!prepareDestinationAndStoreAtomically(tempDataFile, cacheFileFor(staleResponse.request.url))) {
            throw IOException("failed to prepare or store atomically")
        }

        // Attach a body-less copy of the not-modified response as the network response.
        val justHeaders = notModifiedResponse.newBuilder()
            .body(null)
            .networkResponse(null)
            .cacheResponse(null)
            .priorResponse(null)
            .build()

        return reconstitutedCacheResponse.newBuilder()
            .networkResponse(justHeaders)
            .build()
    }

    private fun prepareDestinationAndStoreAtomically(item: File, destination: File) : Boolean {
        // Only directory creation is serialised, so concurrent stores can't interleave while
        // preparing shared parents. The rename runs outside the lock.
        synchronized(this) {
            val dir = destination.parentFile
            if (dir != null) {
                createDirectoriesWithIntermediatesAndFileReplacement(dir)
            }
        }

        // Right, now, atomically rename the file into the permanent cache.
        return item.renameTo(destination)
    }

    /**
     * Recursively enumerate through all the files in the cache dir and generate
     * a list of their [File]s and last-accessed dates. The newest files are kept
     * while they fit within the [targetSize]; the older rest is deleted.
     */
    fun reduceCacheSizeByRemovingOldestItems(targetSize: Long, preservingRemoteURLs: Set<HttpUrl>) {
        // Iterate through all the _files_ in the cache directory and all subdirectories
        // getting their accessed datetime's, sort descending and then remove the oldest
        // entries from the cache beyond the target size. This saves having to
        // think about the subdirectory structure in the cache.
        val oldestItems = baseDir.walkTopDown()                    // Recursively traverse...
            .mapNotNull { file ->                                  // ...mapping each file being traversed...
                val url = remoteURLForCacheFile(file)
                // The directory, and any file whose path gives no URL, is never a deletion
                // candidate.
                if (file.isFile && url != null                     // ...which is a cached file (not a directory)...
                    && url !in preservingRemoteURLs) {             // ...which needn't be preserved...
                    file to file.getLastAccessed()                     // ...into <File, Last Accessed Date> used
                } else null                                            // ...or null to discard.
            }.sortedByDescending { it.second }                     // Sort so that the oldest last...

        // Find the items which should be retained, which is the set of newest items (files) which fit
        // the size allowance; the remaining ones should be discarded.
        var retained = 0L           // Total number of bytes retained.
        // This keeps the newest files while the running total is within targetSize and deletes
        // everything from the first file that doesn't fit. For example, with a target of 100 and
        // sizes 60, 50, 10 (newest first), 60 is kept and both 50 and 10 go. Preserved files don't
        // count towards the total.
        val itemsForDeletion = oldestItems.dropWhile { file ->  // Drop the set of items (files) matching..
            val retainedWithFile = retained + file.first.length()
            if (retainedWithFile <= targetSize) {   // ... until we exceed the target size.
                retained = retainedWithFile     // Update our contribution to tracking the remaining
                true                            // bytes in the cache and keep this contributing
            }                                   // file if the target hasn't been exceeded.
            else false                          // We satisfy the target and should start deleting files.
        }                                       // We're left with `itemsForDeletion`: those files that
                                                // need to be cleared from the cache.

        // Now actually do the deletions!
        var deleted = 0
        // The result of delete() is ignored, so deleted counts attempts.
        itemsForDeletion.forEach() {item ->
            item.first.delete()
            deleted += 1
        }
        // retained covers only non-preserved files, not the whole directory.
        App.getLog().i("Cleared %d files, cache now %d bytes (target %d bytes)", deleted, retained, targetSize)
    }
}
