/*
 * Measures and clears the app's internal and external cache directories, whose locations are read
 * once from BaseApp.INSTANCE when the object is first used. cacheSize walks both trees with
 * getFolderSize and adds up the file lengths. clearCache deletes every entry under each directory
 * and also clears Glide's disk cache.
 */
package com.heytap.lab.utils

import android.util.Log
import com.heytap.lab.BaseApp
import com.heytap.lab.utils.glide.GlideHelper
import com.platform.usercenter.tools.io.FileUtils
import java.io.File

object CacheManager {
    private val TAG: String = CacheManager::class.java.simpleName

    private val cachePath: String = BaseApp.INSTANCE.cacheDir.path
    private val externalCacheDir: File? = BaseApp.INSTANCE.externalCacheDir

    /**
     * 计算缓存大小
     */
    val cacheSize: Long
        get() {
            // 获取内部缓存大小
            var length = getFolderSize(File(cachePath)) + 0
            // 获取外部缓存大小
            if (externalCacheDir != null) {
                length += getFolderSize(externalCacheDir)
            }
            return length
        }

    /**
     * 清除缓存
     */
    fun clearCache() {
        // If the internal listing is null, the method returns without clearing Glide or the
        // external cache either. The directories themselves are kept, and only their contents are
        // deleted.
        val internalFileList = File(cachePath).listFiles()
        if (internalFileList != null) {
            for (item in internalFileList) {
                FileUtils.deleteDir(item)
            }
            //清除glide缓存
            GlideHelper.with(BaseApp.INSTANCE).clearDiskCache()
            if (externalCacheDir != null) {
                val externalFileList = externalCacheDir.listFiles()
                if (externalFileList != null) {
                    for (item in externalFileList) {
                        FileUtils.deleteDir(item)
                    }
                }
            }
        }
    }

    /**
     * Adds up file lengths recursively. A null listing, such as for a non-directory, counts as 0.
     * An exception is logged, and the size summed so far for that folder is returned.
     */
    private fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            val fileList = file.listFiles()
            if (fileList != null) {
                for (i in fileList.indices) {
                    // 如果下面还有文件
                    size += if (fileList[i].isDirectory) {
                        getFolderSize(fileList[i])
                    } else {
                        fileList[i].length()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getFolderSize error")
        }
        return size
    }
}
