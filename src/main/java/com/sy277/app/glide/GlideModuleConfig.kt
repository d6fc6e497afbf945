/*
 * Works out, but does not create, the path of Glide's default disk cache folder under the app's
 * cache directory.
 */
package com.sy277.app.glide

import android.content.Context
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

object GlideModuleConfig {
    /** The folder Glide keeps its disk cache in: its default one under the app's cache folder. */
    @JvmStatic
    fun getGlideDiskCachePath(context: Context): String =
        File(context.cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR).absolutePath
}
