/*
 * Configures Glide for the app: images are cached in memory in an LRU cache sized from screen
 * dimensions, and on disk in a 100 MB LRU cache. The disk cache lives under the external cache
 * directory when one exists, otherwise under the internal one. Manifest module scanning is turned
 * off.
 */
package com.heytap.lab.utils.glide

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideConfigure : AppGlideModule() {

    private lateinit var appRootPath: String

    override fun applyOptions(context: Context, builder: GlideBuilder) {

        // The external cache directory is null when external storage is not available, so the
        // internal cache directory is the fallback.
        appRootPath =
            if (context.externalCacheDir != null) context.externalCacheDir!!.path else context.cacheDir.path

        // The memory cache holds about two screens' worth of pixels. Only memoryCacheSize is read
        // below.
        val calculator = MemorySizeCalculator.Builder(context)
            .setMemoryCacheScreens(2F)
            .setBitmapPoolScreens(3F)
            .build()

        builder.apply {
            setMemoryCache(LruResourceCache(calculator.memoryCacheSize.toLong()))
            // 100 MB disk cache under the app's cache directory
            setDiskCache(DiskLruCacheFactory("$appRootPath/GlideDisk", 100 * 1024 * 1024L))
        }
    }

    /**
     * Returning false stops Glide from scanning the manifest for legacy GlideModule entries.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
