/*
 * Wraps one cloud config instance per product, built at construction with the test or release
 * environment, the device channel as area code, bundled default assets matching the product id,
 * and the parser and services from ParserConfig. Subclasses get service proxies via getService,
 * call checkUpdate for a throttled refresh and register themselves in a shared registry keyed by
 * product id, while notifyUpdate forwards a pushed version.
 */
package com.heytap.nearx.track.internal.cloudctrl

import android.app.Application
import com.heytap.log.LogLevel
import com.heytap.nearx.cloudconfig.ApiEnv
import com.heytap.nearx.cloudconfig.CloudConfigInstance
import com.heytap.nearx.cloudconfig.bean.CloudConfigOptions
import com.heytap.nearx.net.NetworkChecker
import com.heytap.nearx.track.CloudConfigAdapter
import com.heytap.nearx.track.internal.base.Environment2
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.device.DeviceInfo
import com.heytap.nearx.track.internal.util.isNetworkAvailable
import com.heytap.nearx.track.internal.util.trackLogger
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

abstract class BaseControlService(
    protected val productId: String,
    parser: ParserConfig
) {
    private val application: Application = GlobalConfig.application
    /**
     * Starts at 0, so the first checkUpdate always passes the interval test; only a successful
     * update moves it forward.
     */
    private var lastCheckTime  = 0L

    /**
     * 云控管理类
     */
    private val configManager = CloudConfigInstance.Builder()
        .setEnvConfig(CloudConfigAdapter)
        .setEnv(BaseControlService.envConfig)
        .setLogLevel(LogLevel.LEVEL_VERBOSE)
        //设置自定义日志
        .setLogHook(logger)
        //设置产品id
        .setProductId(productId)
        .setConfigOptions(
            CloudConfigOptions(
                areaCode = DeviceInfo.getChannel()
            )
        ).registerServices(parser.parser, *parser.service)
        .enableDebugMode().also { builder ->
            // 只使用文件名包含本产品id的本地配置
            val assets = localAssets
                ?.filter { it.contains(productId.removePrefix("compass_")) }
                ?.toTypedArray()
            // The compass_ prefix is stripped before matching, so product compass_42 keeps only
            // asset paths containing 42; with no match or no asset folder, no local config is set.
            if (!assets.isNullOrEmpty()) {
                trackLogger.info("BaseControlService", "productId of [$productId], localAssets is [${assets.contentToString()}]!")
                builder.setLocalConfigs(*assets)
            }
        }
        //开启自定义网络环境检测
        .setNetworkChecker(object : NetworkChecker {
            override fun isNetAllowed() = isNetworkAvailable()
        }).build(application)

    val versionInfo: Pair<String, Int>
        get() = configManager.getProductIdAndVersion()


    protected fun <T> getService(clazz: Class<T>): T {
        return configManager.create(clazz)
    }

    /**
     * Returns true only when the interval has passed and forceUpdateIfNeeded reports true; on a
     * false result lastCheckTime is untouched, so the next call tries again right away.
     */
    protected fun checkUpdate(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // Because of abs, a clock moved back by more than the interval also counts as elapsed.
        val abs = abs(currentTimeMillis - lastCheckTime)
        if (abs > mUpdateInterval) {
            if (configManager.forceUpdateIfNeeded()) {
                trackLogger.info(
                    "BaseControlService",
                    "productId of [$productId], checkUpdate success!"
                )
                lastCheckTime = currentTimeMillis
                return true
            }
        }
        return false
    }

    fun notifyUpdate(version: Int) {
        trackLogger.info("BaseControlService", "productId of [$productId], notifyUpdate version=[$version]")
        configManager.notifyUpdate(version)
    }

    companion object {
        private val serviceRegistry: ConcurrentHashMap<String, BaseControlService> = ConcurrentHashMap()
        val services: ConcurrentHashMap<String, BaseControlService> get() = serviceRegistry

        /**
         * Keeps one service per product id; registering a second with the same id replaces the
         * first.
         */
        fun register(service: BaseControlService) {
            serviceRegistry[service.productId] = service
        }

        private const val mUpdateInterval: Long = 30 * 60 * 1000L

        private val logger = LogHookImpl()

        private val envConfig = when (GlobalConfig.env) {
            Environment2.TEST -> ApiEnv.TEST
            else -> ApiEnv.RELEASE
        }

        /**
         * Read once when the companion initializes; each entry becomes track_default, the
         * separator and the file name, and the value is null if listing returns null.
         */
        private val localAssets: Array<String>? = GlobalConfig.application.assets.list("track_default")
            ?.map { "track_default${File.separator}$it" }?.toTypedArray()
    }
}
