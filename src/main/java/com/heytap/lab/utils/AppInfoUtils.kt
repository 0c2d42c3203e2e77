/*
 * Static helpers that read the version name, icon or label of an installed package through
 * PackageManager, compare dotted version strings, and strip unwanted characters from input. Lookup
 * failures do not throw: each is logged and turned into an empty string or null, and
 * compareVersion returns -2 when a part cannot be parsed.
 */
package com.heytap.lab.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import java.util.regex.Pattern

class AppInfoUtils {
    companion object AppInfoHelper {

        fun getAppVersionName(context: Context): String {
            // Stays "" both when the lookup throws and when the package has no versionName.
            var appVersionName = ""
            try {
                val packageInfo =
                    context.applicationContext.packageManager.getPackageInfo(context.packageName,
                        0)
                appVersionName = packageInfo.versionName ?: ""
            } catch (e: Exception) {
                OLabLogger.error("", "" + e)
            }
            return appVersionName
        }

        /**
         * 根据包名，获取对应的版本号
         * [context]
         * [packageName] 包名
         */
        fun getPackageVersionName(context: Context, packageName: String): String? {
            var versionName: String?
            if (packageName.isNotBlank()) {
                try {
                    val packageInfo = context.packageManager.getPackageInfo(packageName,
                        PackageManager.GET_META_DATA)
                    versionName = packageInfo?.versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    versionName = null
                    OLabLogger.logError("AppInfoHelper", "name not found", e)
                }
                // Null here means the package is missing or has no versionName. Both cases fall
                // through to the error log and return null, as does a blank packageName.
                if (versionName != null) {
                    return versionName
                }
            }
            OLabLogger.error("AppInfoHelper", "parameters error :context:$context packageName:$packageName")
            return null
        }

        /**
         * Returns 1, 0 or -1 as v1 is newer than, equal to or older than v2. It splits on '.' or
         * '_' and compares the parts as numbers, so "1.10" beats "1.9". A non-numeric or empty
         * part throws inside and yields -2.
         */
        fun compareVersion(v1: String, v2: String): Int {
            try {
                if (v1 == v2) {
                    return 0
                }

                val version1Array: Array<String> = v1.split("[._]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val version2Array: Array<String> = v2.split("[._]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                var index = 0
                val minLen = Math.min(version1Array.size, version2Array.size)
                // Index 0 is compared before the loop, so a difference in the first part skips the
                // loop with index still 0. When the first parts are equal, the loop compares again
                // from index 0 and stops either one past the first differing part or at minLen.
                var diff: Long = version1Array[index].toLong() - version2Array[index].toLong()
                while (index < minLen && diff == 0L) {
                    diff = version1Array[index].toLong() - version2Array[index].toLong()
                    index++
                }
                // All shared parts are equal, so a nonzero extra part in the longer version
                // decides. For example, "1.2.1" vs "1.2" gives 1, while "1.2.0" vs "1.2" gives 0.
                if (diff == 0L) {
                    for (i in index..<version1Array.size) {
                        if (version1Array[i].toLong() > 0) {
                            return 1
                        }
                    }

                    for (i in index..<version2Array.size) {
                        if (version2Array[i].toLong() > 0) {
                            return -1
                        }
                    }
                    return 0
                } else {
                    return if (diff > 0) 1 else -1
                }
            } catch (e: Exception) {
                OLabLogger.error("compareVersion", "compareVersion:" + e)
                return -2
            }
        }


        /**
         * Returns null for a null name or for any lookup failure, such as an uninstalled package.
         */
        fun getAppIcon(context: Context, pkgName: String?): Drawable? {
            if (pkgName != null) {
                try {
                    val packageManager = context.packageManager
                    return packageManager.getApplicationInfo(pkgName, 0)
                        .loadIcon(packageManager)
                } catch (e: Exception) {
                    OLabLogger.error("AppInfoHelper", "getAppIcon error = $e")
                }
            }
            return null
        }

        /**
         * Same null rules as getAppIcon, but returns the application label as a String.
         */
        fun getAppName(context: Context, pkgName: String?): String? {
            var result: String? = null
            if (pkgName != null) {
                try {
                    val packageManager = context.packageManager
                    result = packageManager.getApplicationInfo(pkgName, 0)
                        .loadLabel(packageManager).toString()
                } catch (e: Exception) {
                    OLabLogger.error("AppInfoHelper", "getAppName error = $e")
                }
            }
            return result
        }

        /**
         * Keeps only ASCII letters, digits and periods, so " v1.2-beta " becomes "v1.2beta". Null
         * gives "".
         */
        fun stripInvalidChars(input: String?): String {
            if (input != null) {
                // 匹配字母、数字、句点以外的字符
                val pattern: Pattern = Pattern.compile("[^a-zA-Z0-9.]")

                // 使用 Matcher 类过滤输入字符串
                val matcher = pattern.matcher(input)
                val cleanedString = matcher.replaceAll("") // 替换掉不合法字符

                // 去除前后空格
                return cleanedString.trim()
            }
            return ""
        }
    }


}
