/*
 * Maps a labrouter URL to a handler chosen by its authority and hands that handler the path after
 * the leading slash. navigateAll tries URL/package pairs in order through ChainCallback: the first
 * success reports true, and exhausting the list reports false. resolveIntent uses the same lookup
 * but only builds an intent.
 */
package com.heytap.lab.utils.router

import android.content.Context
import android.content.Intent
import com.heytap.lab.utils.LazyWithArg
import com.heytap.lab.utils.OLabLogger

class LabRouter private constructor(context: Context) {
    // 可以扩展支持的路由协议
    private val routers = hashMapOf<String, RouteHandler>(
        "h5" to H5Router(context),
        "deeplink" to DeepLinkRouter(context),
        "action" to ActionRouter(context),
        "native" to NativeRouter(context),
        "hap" to HapRouter(context),
    )

    companion object {
        fun getInstance(context: Context): LabRouter {
            val instance = LazyWithArg(::LabRouter)
            return instance.get(context.applicationContext)
        }
    }


    // 核心跳转方法
    fun navigate(url: String, packageName: String?, action: (Boolean) -> Unit) {
        // A null package becomes an empty string; the action and deeplink handlers then set no
        // package on the intent.
        navigateAll(listOf(url to (packageName ?: "")), action)
    }

    // 核心跳转方法
    fun navigateAll(urlList: List<Pair<String, String>>, action: (Boolean) -> Unit) {
        OLabLogger.warn("LabRouter", "go $urlList")
        if (urlList.isEmpty()) {
            action(false)
            return
        }
        // The chain starts at index 1 because urlList[0] is tried right here. With three pairs,
        // failures move on to indexes 1 and 2, and a third failure reports false because index 3
        // equals the size.
        val chainCallback = ChainCallback(action, this, urlList, 1)
        navigateOne(urlList[0], chainCallback)
    }

    // 解析 Intent 的方法
    fun resolveIntent(url: String, packageName: String): Intent? {
        return findRouter(url)?.let { (handler, realPath) ->
            handler.buildIntent(realPath, packageName)
        }
    }

    fun navigateOne(uri: Pair<String, String>, callback: (Boolean) -> Unit) {
        OLabLogger.warn("LabRouter", "go $uri")
        findRouter(uri.first)?.let { route ->
            OLabLogger.warn("LabRouter", " go --------- $route.second")
            route.first.navigate(route.second, uri.second, callback)
        } ?: run {
            callback(false)
        }
    }

    /**
     * Holds the index of the next pair to try; each failure creates a new ChainCallback with index
     * + 1 rather than changing this one.
     */
    class ChainCallback(
        private val action: (Boolean) -> Unit,
        private val router: LabRouter,
        private val urlList: List<Pair<String, String>>,
        private val index: Int
    ) : (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {
            onResult(p1)
        }

        fun onResult(result: Boolean) {
            if (result) {
                action(true)
            } else if (index < urlList.size) {
                val nextCallback = ChainCallback(action, router, urlList, index + 1)
                router.navigateOne(urlList[index], nextCallback)
            } else {
                action(false)
            }
        }
    }

    private fun findRouter(url: String): Pair<RouteHandler, String>? {
        val uri = url.toUri()
        val labRouterUri = uri?.checkLabRouterScheme()
        val pathUri = labRouterUri?.checkPath()
        val routerHandler = routers[pathUri?.authority]
        if (routerHandler != null) {
            val realPath = pathUri?.getRealPath()
            return if (realPath != null && routerHandler.isAvailable() && routerHandler.isPathValid(
                    realPath
                )
            ) {
                routerHandler to realPath
            } else {
                null
            }
        } else {
            return null
        }
    }
    
    /**
     * Looks up by authority only, without the scheme, path, availability or validity checks that
     * findRouter applies.
     */
    fun getRouter(uri: String): RouteHandler? {
        val labRouterScheme = uri.toUri()?.authority
        val routerHandler = routers[labRouterScheme]
        return routerHandler
    }
}
