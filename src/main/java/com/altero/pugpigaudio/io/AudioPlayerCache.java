package com.altero.pugpigaudio.io;

import android.content.Context;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;

import java.io.File;

/**
 * The on-disk store of downloaded tracks, in the app's files folder under "audio". Nothing is
 * evicted: a track stays until its download is removed. Playback reads through it, so a
 * downloaded track plays offline.
 */
public class AudioPlayerCache {

    private static final String CACHE_FOLDER = "audio";

    private static DatabaseProvider databaseProvider;
    private static Cache cache;

    /**
     * Opens the cache. Runs from PugpigAudioPlayer.setUp and reads nothing but its context. A
     * process holds one cache for the folder, so later calls keep the first one.
     */
    public static void initialise() {
        if (cache != null) {
            return;
        }
        Context context = PugpigAudioPlayer.getContext();
        databaseProvider = new ExoDatabaseProvider(context);
        cache = new SimpleCache(new File(context.getFilesDir(), CACHE_FOLDER), new NoOpCacheEvictor(), databaseProvider);
    }

    public static Cache getCache() {
        return cache;
    }

    public static DatabaseProvider getDatabaseProvider() {
        return databaseProvider;
    }

    /**
     * Gets the source of data that the network or local files supply, outside the cache.
     * @param context the context of the player or downloader
     * @return the upstream data source factory
     */
    public static DataSource.Factory getUpstreamDataSourceFactory(final Context context) {
        return new DefaultDataSourceFactory(context);
    }

    /**
     * Gets the data source for playback: a downloaded track is read from the cache, any other
     * streams from upstream without being written to the cache. Before initialise, everything
     * streams.
     * @param context the context of the player
     * @return the playback data source factory
     */
    public static DataSource.Factory getDataSourceFactory(final Context context) {
        if (cache == null) {
            return getUpstreamDataSourceFactory(context);
        }
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(getUpstreamDataSourceFactory(context))
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }
}
