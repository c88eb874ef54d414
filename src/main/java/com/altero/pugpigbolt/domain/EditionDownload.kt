/*
 * A WorkManager worker that downloads every asset of one edition, given the edition identifier as
 * input by EditionLibrary.download. It resolves the feed, asks the edition library for the asset
 * URLs, then fetches them all at the same time through the library's shared downloader. It reports
 * success only when no download throws.
 */
package com.altero.pugpigbolt.domain

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.altero.pugpigbolt.App
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import okhttp3.internal.closeQuietly

class EditionDownload(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * Resolved when the worker is built. The identifier input is required, since the !! throws if
     * it is absent, but the lookup may still give null, which doWork turns into failure.
     */
    private val ref = workerParams.inputData.getString("identifier")!!.let(App::getFeedByFeedId)

    override suspend fun doWork(): Result = coroutineScope {
        val ref = ref ?: return@coroutineScope Result.failure()

        val assets = App.getEditionLibrary().assetsFor(identifier = ref.identifier)
        // An edition with no assets counts as a failure. This includes an unknown feed, for which
        // assetsFor returns an empty set.
        if (assets.isEmpty())
            return@coroutineScope Result.failure()

        return@coroutineScope try {
            assets.map {
                async {
                    // Each URL is fetched in its own child coroutine, and any value returned is
                    // closed without being read.
                    App.getEditionLibrary().downloader.download(it)?.closeQuietly()
                }
            }.awaitAll()

            Result.success()
        } catch (e: Exception) {
            // TODO: Result.retry()? on error
            Result.failure()
        }
    }
}
