/*
 * Keeps the saved set of edition identifiers chosen for offline download, and drives their
 * downloading and cache cleanup. The set is loaded from a JSON array file at construction and
 * written back after every change. download enqueues an EditionDownload worker, which calls
 * assetsFor to list the URLs to fetch through the shared downloader. runGarbageCollection uses the
 * same listing for every stored identifier when it trims the cache.
 */
package com.altero.pugpigbolt.domain

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.net.Cache
import com.altero.pugpigbolt.net.NewDownloader
import com.altero.pugpigbolt.net.Timeout
import com.altero.pugpigbolt.util.IRunnableWith
import com.altero.pugpigbolt.util.JSONUtils
import com.altero.pugpigbolt.util.writeAtomically
import java.io.File
import java.io.FileNotFoundException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONArray
import android.os.Bundle

/**
 * Add/remove stories to a download the toc.
 */
class EditionLibrary(private val db: File, val cache: Cache, additionalHeaders: Headers) {

    /**
     * Shared with the EditionDownload workers, which fetch each asset through it.
     */
    val downloader: NewDownloader = NewDownloader(cache, additionalHeaders)

    /**
     * In-memory copy of the db file; every change to it is followed by writeToDisk.
     */
    private val downloadedIdentifiers: MutableSet<String> = mutableSetOf()

    init {
        // A missing file means nothing has been stored yet, so it reads as an empty array; other
        // read errors leave the constructor.
        val stored = try {
            db.readBytes().decodeToString()
        } catch (e: FileNotFoundException) {
            "[]"
        }

        // A null parse result is treated as an empty list.
        val identifiers = JSONUtils.parseArray(stored) ?: JSONArray()
        for (i in 0 until identifiers.length()) {
            identifiers.optString(i)?.let {
                downloadedIdentifiers.add(it)
            }
        }
    }

    /**
     * True once the identifier has been passed to download and until it is removed by undownload
     * or undownloadAll.
     */
    fun shouldDownload(identifier: String): Boolean {
        return identifier in downloadedIdentifiers
    }

    fun download(identifier: String, context: Context) {
        val inputData = Data.Builder().apply {
            putString("identifier", identifier)
        }.build()

        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequestBuilder<EditionDownload>()
                .setInputData(inputData)
                .build()
        )

        // The identifier is recorded and saved right after enqueueing, without waiting for the
        // worker, so it stays in the set even if the download fails.
        downloadedIdentifiers.add(identifier)
        writeToDisk()
    }

    suspend fun assetsFor(identifier: String): Set<HttpUrl> {
        // Wraps the callback-based feed download in a suspend call. After the content arrives, it
        // gathers every story's prefetch URLs, mapped through the feed's URL rewriter to their
        // source form. A set is used, so repeated URLs appear once.
        return suspendCoroutine { continuation ->
            val feed = App.getTimelineByFeedId(identifier)

            if (feed != null) {
                feed.downloadContent(Timeout.distantFuture, object : IRunnableWith<Bundle> {
                    override fun run(value: Bundle?) {
                        val stories = feed.getStories(feed.cache)

                        val urls = mutableSetOf<HttpUrl>()
                        for (i in 0 until stories.length()) {
                            stories.optJSONObject(i)?.let { json ->
                                val story = Story(json)
                                story.prefetchURLs.forEach { url ->
                                    val sourceUrl = feed.urlRewriter.sourceURL(url)
                                    urls.add(sourceUrl.toHttpUrl())
                                }
                            }
                        }
                        continuation.resume(urls)
                    }
                })
            } else {
                // An unknown identifier resumes at once with no URLs.
                continuation.resume(setOf())
            }
        }
    }

    fun undownload(identifier: String) {
        downloadedIdentifiers.remove(identifier)
        writeToDisk()
    }

    fun undownloadAll() {
        // The set is cleared and saved before collection, so no edition's assets are gathered to
        // pass to the cache.
        downloadedIdentifiers.clear()
        writeToDisk()
        runGarbageCollection()
    }

    private fun writeToDisk() {
        // Writes the whole set as a JSON array of strings, replacing the file each time.
        val json = JSONArray()

        for (identifier in downloadedIdentifiers) {
            json.put(identifier)
        }

        val contents = json.toString().encodeToByteArray()
        db.writeAtomically(contents)
    }

    fun runGarbageCollection() {
        // Runs on a new thread, which it blocks while the asset list of each stored edition is
        // gathered. It then passes those URLs to the cache's oldest-first reduction with a limit
        // of 200 MiB, which is 209,715,200 bytes.
        Thread {
            runBlocking {
                val maxCacheSize: Long = 200 /* MiB */ * 1024 * 1024
                downloader.cache.reduceCacheSizeByRemovingOldestItems(maxCacheSize, mutableListOf<HttpUrl>().also {urls ->
                    // A copy, as download and undownload change the set while assetsFor suspends.
                    for (identifier in downloadedIdentifiers.toList()) {
                        urls.addAll(assetsFor(identifier))
                    }
                }.toSet())
            }
        }.start()
    }
}
