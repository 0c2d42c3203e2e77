/*
 * Launches screens: a WebView activity, OAPS requests through the Instant platform, and plain or
 * deep-link intents, plus helpers that turn a path's query string into intent extras and flags.
 * startInstant checks the platform, URI and version before startOaps, whose outcome reaches the
 * caller's runnables via OapsCallback. Most launch methods log failures and return false instead
 * of throwing.
 */
package com.heytap.lab.utils.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.heytap.lab.ui.WebViewActivity
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.device.ActivityManagerProxy
import com.nearme.instant.router.Instant
import com.nearme.instant.router.callback.Callback
import java.net.URLDecoder
import java.util.HashMap

object InstantRouter {
    fun openWebView(context: Context, uriString: String): Boolean {
        return try {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", uriString)
            // NEW_TASK lets a non-Activity context, such as an application context, start the
            // activity without throwing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            OLabLogger.warn("Utils", e.toString())
            false
        }
    }

    fun isInstantInstalled(context: Context): Boolean {
        return Instant.isInstantPlatformInstalled(context)
    }

    fun startInstant(
        context: Context, oaps: String, failure: Runnable, success: Runnable
    ): Boolean {
        // Each failed check logs and returns false before any request; true means only that
        // startOaps issued the request, and the runnables report the outcome.
        if (!isInstantInstalled(context)) {
            OLabLogger.warn("Utils", "have not install instant platform")
            return false
        }
        if (!isOapsUri(oaps)) {
            OLabLogger.warn("Utils", "invalid instant oaps uri")
            return false
        }
        if (!isFitPlatform(context, oaps)) {
            OLabLogger.warn("Utils", "not fit platform")
            return false
        }
        return startOaps(context, oaps, failure, success)
    }

    fun isOapsUri(oaps: String): Boolean {
        return Instant.isInstantOapsUri(oaps)
    }

    private fun isFitPlatform(context: Context, oapsUri: String): Boolean {
        return Instant.isFitPltVersion(context, oapsUri)
    }

    fun startOaps(
        context: Context,
        oaps: String,
        customFailed: Runnable?,
        customSuccess: Runnable?
    ): Boolean {
        OLabLogger.warn("Utils", "startOaps oaps $oaps")
        Instant.createBuilder("16", "ed967eb95c3c4134a180f13f1d88d7ac").setRequestUrl(oaps)
            .setCallback(com.heytap.lab.utils.router.OapsCallback(customFailed, customSuccess))
            .build().request(context)
        return true
    }

    fun startActivitySafe(context: Context, intent: Intent?): Boolean {
        var result = false
        OLabLogger.error("Utils", "startActivitySafe: $context, $intent")
        if (intent == null) return false
        // A non-Activity context without NEW_TASK would throw on startActivity, so it is rejected
        // early; e.g. an application context with flags 0 gives false.
        if (context !is Activity && intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK == 0) {
            OLabLogger.error(
                "Utils",
                "Calling startActivity() from outside of an Activity" + " context requires the FLAG_ACTIVITY_NEW_TASK flag"
            )
            return false
        }
        // Every intent that passes gets CLEAR_TASK with NEW_TASK, so the target starts as the root
        // of a cleared task even from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // The caller's package and uid go to ActivityManagerProxy before starting; an
            // exception from that also lands in the catch and yields false.
            recordCallerPackage(context)
            context.startActivity(intent)
            result = true
        } catch (e: Exception) {
            OLabLogger.error("Utils", e.message + ", " + intent)
        }
        return result
    }

    private fun recordCallerPackage(context: Context) {
        val callerPkgName = context.packageName
        recordPackageUid(context, callerPkgName)
    }

    private fun recordPackageUid(context: Context, pkg: String) {
        if (pkg.isNotBlank()) {
            val uid = getUidFromPkg(context, pkg)
            ActivityManagerProxy.instance.handleControlCenterApp(pkg, uid)
        }
    }

    //处理DeepLink跳转
    fun startDeeplink(context: Context, intent: Intent?): Boolean {
        // A null intent gives false without starting anything; unlike startActivitySafe, no flags
        // are added or checked.
        return intent?.let {
            try {
                context.startActivity(it)
                true
            } catch (e: Exception) {
                OLabLogger.error("Utils", "startWithDeeplink error ：$e.toString()")
                false
            }
        } ?: false
    }

    fun getUidFromPkg(context: Context, packageName: String): Int {
        return try {
            context.packageManager.getApplicationInfo(packageName, 0).uid
        } catch (e: PackageManager.NameNotFoundException) {
            OLabLogger.error("Utils", "getUidFromPkg nameNotFoundException = $packageName")
            // 0 marks a package that is not installed; apart from the log, callers cannot tell it
            // from a real uid.
            0
        }
    }

    fun parseQuery(queryString: String?): Map<String, String> {
        // Null or blank input gives an empty map.
        val map = HashMap<String, String>()
        if (!queryString.isNullOrBlank()) {
            val queryList = queryString.split("&")
            for (pair in queryList) {
                // A pair without '=' is skipped. It splits at the first one, so "a=b=c" gives a ->
                // "b=c". Only values are URL-decoded, and a repeated key keeps its last value.
                if (!pair.contains("=")) continue
                val k = pair.substring(0, pair.indexOf("="))
                val v =
                    URLDecoder.decode(pair.substring(pair.indexOf("=") + 1, pair.length), "utf8")
                map[k] = v
            }
        }
        return map
    }

    fun stripQuery(path: String): String {
        var ret = path
        // Cuts at the first "?": "/a?b=1?c" gives "/a"; a path without "?" comes back unchanged.
        val queryMark = ret.indexOf("?")
        if (queryMark >= 0) {
            ret = ret.substring(0, queryMark)
        }
        return ret
    }

    fun getQueryString(path: String): String {
        val queryMark = path.indexOf("?")
        // Takes everything after the first "?": "/a?x=1" gives "x=1", while "/a?" and "/a" both
        // give "".
        return if (queryMark < 0) "" else path.substring(queryMark + 1)
    }

    fun applyOapsParams(intent: Intent, packageName: String, path: String) {
        val query = getQueryString(path)
        val queryMap = parseQuery(query)

        // Every pair is applied in turn; CompentType and TaskFlag are consumed here, and TaskFlag
        // values other than ClearTask or ClearTop are dropped rather than stored as extras.
        for (query in queryMap) {
            val key = query.key
            val value = query.value
            // Splitting on "#" matters only for CompentType: "target#com.x.Main" puts extra
            // "target" as ComponentName(packageName, "com.x.Main"); no "#", more than one, or a
            // blank package adds nothing.
            val values = value.split("#")
            when (key) {
                "CompentType" -> {
                    if (values.size == 2 && packageName.isNotBlank())
                        intent.putExtra(values[0], ComponentName(packageName, values[1]))
                }
                "TaskFlag" -> when (value) {
                    "ClearTask" -> intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    "ClearTop" -> intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                else -> intent.putExtra(key, value)
            }
        }
    }
}

/**
 * Instant request callback holding the failure and success actions.
 */
private class OapsCallback(
    private val customFailed: Runnable?,
    private val customSuccess: Runnable?
) : Callback() {
    /**
     * Runs the success or failure runnable for the reported result; a null runnable for that
     * result means nothing happens.
     */
    override fun onResponse(success: Boolean) {
        (if (success) customSuccess else customFailed)?.run()
    }
}
