/*
 * Serves SDK tuning values and per-health-level trouble limits from a cloud-controlled config,
 * with built-in defaults when values are missing. Construction subscribes forever to the
 * GlobalConfigDao stream. Each new SDKConfig replaces the cached one and re-derives the trouble
 * map and the upload host. Getters read the cached config and replace non-positive values with
 * defaults. The fetch methods call checkUpdate, then answer from the cache, or make a one-shot
 * request when nothing has arrived yet and reply from its callback.
 */
package com.heytap.nearx.track.internal.cloudctrl

import android.util.SparseArray
import com.heytap.nearx.cloudconfig.api.ServiceNameProvider
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.track.CloudConfigAdapter
import com.heytap.nearx.track.internal.base.JsonWrapper
import com.heytap.nearx.track.internal.base.TimeoutTask
import com.heytap.nearx.track.internal.health.HealthLevel
import com.heytap.nearx.track.internal.cloudctrl.dao.GlobalConfigDao
import com.heytap.nearx.track.internal.cloudctrl.dao.SDKConfig
import com.heytap.nearx.track.internal.device.DeviceInfo
import com.heytap.nearx.track.internal.device.TrackParseUtil
import com.heytap.nearx.track.internal.util.trackLogger
import com.heytap.nearx.track.internal.util.stackMsg
import java.net.UnknownServiceException
import kotlin.jvm.JvmStatic
import org.json.JSONException

/**
 * The constructor is private, so the only instance comes from the lazy companion property. Its
 * init block therefore runs once.
 */
class SDKConfigService private constructor() : BaseControlService("50351",
    createParserConfig()), ISDKConfigService {
    private var sdkConfig: SDKConfig? = null
    /**
     * Keyed by health level value 1..3. It stays null until parseTroubleConfig gets a non-empty
     * trouble string.
     */
    private var troubleConfigs: SparseArray<TroubleConfig>? = null
    private var uploadHost: String? = null
    private val defaultTroubleConfig = TroubleConfig()
    private val defaultSdkConfig = SDKConfig()
    private val globalConfigService = getService(GlobalConfigDao::class.java)

    init {
        trackLogger.i("SDKConfigService", "init SDKConfigService")
        register(this)
        // The subscription stays alive for the service's lifetime. A config equal to the cached
        // one is ignored, so the trouble map and host are not re-parsed.
        requestSdkConfig(false) {
            if (sdkConfig != it) {
                sdkConfig = it
                parseTroubleConfig(it.troubleMsg)
                parseUploadHost(it.uploadHost)
            }
        }
    }

    private fun requestSdkConfig(
        isSubscribeOnce: Boolean = true,
        callback: ((config: SDKConfig) -> Unit)
    ) {
        val request = globalConfigService.fetchSdkConfig(defaultSdkConfig).subscribeOn(
            Scheduler.io)
        trackLogger.i("SDKConfigService",
            "requestSDKConfig start, isSubscribeOnce=[$isSubscribeOnce]")
        if (isSubscribeOnce) {
            // The one-shot subscription is used by the fetch methods when no config is cached yet.
            request.subscribe { callback(it, isSubscribeOnce, callback) }
        } else {
            request.subscribeForever {
                callback(it, isSubscribeOnce, callback)
            }
        }
    }

    /**
     * Inside this method, the one-argument call resolves to the lambda parameter, not back to this
     * three-argument method. It only adds a log line before forwarding.
     */
    private fun callback(
        it: SDKConfig,
        isSubscribeOnce: Boolean,
        callback: (config: SDKConfig) -> Unit
    ) {
        trackLogger.i("SDKConfigService",
            "isSubscribeOnce=[$isSubscribeOnce], requestSDKConfig result=[$it]")
        callback(it)
    }

    /**
     * These defaults are returned for any level that is absent from the config or rejected while
     * parsing.
     */
    data class TroubleConfig(
        var retryTimeInterval: Long = 300000L,
        var allowRequestCountEach5Minute: Long = 5L,
        var allowUploadCountEach5Minute: Long = 100L,
        var expireTime: Long = 1200000L
    )

    private fun parseTroubleConfig(trouble: String) {
        if (isInvalidValue(trouble)) {
            return
        }
        /**
         * The JSON is expected to hold one object per level, keyed by that level's label. Labels
         * for levels 1 to 3 are looked up in turn.
         */
        val parsedTroubleConfigs: SparseArray<TroubleConfig> = SparseArray(3)
        try {
            JsonWrapper.parse(trouble).run {
                (1..3).forEach { level ->
                    getString(HealthLevel.fromValue(level).toLabel())?.let {
                        TrackParseUtil.parseToInstance(it,
                            TroubleConfig::class.java)?.let {
                            // 缺省的配置项使用默认值
                            if (it.retryTimeInterval > 0
                                && it.allowRequestCountEach5Minute > 0
                                && it.allowUploadCountEach5Minute > 0
                                && it.expireTime > 0
                            ) {
                                // An entry is stored only when all four fields are positive. For
                                // example, an entry with expireTime 0 drops the whole level, and
                                // callers then get defaultTroubleConfig for it.
                                parsedTroubleConfigs.put(level, it)
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            trackLogger.e("SDKConfigService",
                "parseTroubleConfig error=[${e.stackMsg()}]")
        }
        /**
         * This runs even after a JSONException, so a partly filled map replaces the previous one.
         */
        troubleConfigs = parsedTroubleConfigs
    }

    private fun parseUploadHost(uploadHost: String) {
        if (isInvalidValue(uploadHost)) {
            return
        }
        var result: String?
        try {
            JsonWrapper.parse(uploadHost).apply {
                // The device channel key takes priority. If its value is null or empty, the area
                // key is tried. If both are missing, uploadHost is set to null.
                result = getString(DeviceInfo.getChannel())
                if (result.isNullOrEmpty()) {
                    result = getString(CloudConfigAdapter.area.value)
                }
            }
            trackLogger.i("SDKConfigService",
                "parseUploadHost success = [$result]")
            this.uploadHost = result
        } catch (e: JSONException) {
            trackLogger.e("SDKConfigService",
                "parseUploadHost error: ${e.stackMsg()}")
        }
    }

    override fun fetchUploadHost(callback: TimeoutTask<String>) {
        checkUpdate()
        // The host is re-parsed on every call, so a channel or area change takes effect without a
        // new config.
        sdkConfig?.let {
            parseUploadHost(it.uploadHost)
            callback.execute(uploadHost)
        } ?: run {
            // This path stores the config without the equality check used by the init
            // subscription.
            requestSdkConfig {
                sdkConfig = it
                parseUploadHost(it.uploadHost)
                callback.execute(uploadHost)
            }
        }
    }

    override fun getUploadIntervalTime(): Long {
        return sdkConfig?.run {
            valueOrDefault(uploadIntervalTime, 300000L)
        } ?: 300000L
    }

    override fun getUploadIntervalCount(): Int {
        return sdkConfig?.run {
            valueOrDefault(uploadIntervalCount, 100)
        } ?: 100
    }

    override fun getClearNotCoreTimeout(): Long {
        // The config value is in days and is converted to milliseconds. For example, the default 7
        // gives 7 × 86,400,000 = 604,800,000.
        return 24 * 3600 * 1000L * (sdkConfig?.run {
            valueOrDefault(clearNotCoreTimeout, 7)
        } ?: 7)
    }

    override fun getAccountIntervalTime(): Long {
        return sdkConfig?.run {
            valueOrDefault(accountIntervalTime, 7200000L)
        } ?: 7200000L
    }

    override fun fetchTroubleConfig(
        level: HealthLevel,
        callback: TimeoutTask<TroubleConfig>
    ) {
        checkUpdate()
        troubleConfigs?.let {
            callback.execute(
                it[level.value(), defaultTroubleConfig])
        } ?: run {
            requestSdkConfig { config ->
                parseTroubleConfig(config.troubleMsg)
                callback.execute(troubleConfigs?.get(level.value()) ?: defaultTroubleConfig)
            }
        }
    }

    override fun getCwrTimeout(): Long {
        return sdkConfig?.run {
            valueOrDefault(cwrTimeout, 10000L)
        } ?: 10000L
    }

    override fun getExpirationDate(): Int {
        return sdkConfig?.run {
            valueOrDefault(expirationDate, 30)
        } ?: 30
    }

    private fun isInvalidValue(value: String): Boolean {
        // The empty string, a literal pair of quotes, and the word null all count as "not
        // configured".
        return value.isEmpty() || value == "\"\"" || value == "null"
    }

    /**
     * A non-positive value means "unset". For example, an uploadIntervalCount of 0 yields 100.
     */
    private fun valueOrDefault(value: Int, default: Int): Int {
        if (value <= 0) return default
        return value
    }

    private fun valueOrDefault(value: Long, default: Long): Long {
        if (value <= 0) return default
        return value
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized. The first access builds the service and starts
         * the init subscription.
         */
        val instance: SDKConfigService by lazy { SDKConfigService() }

        @JvmStatic
        private fun createParserConfig(): ParserConfig {
            return ParserConfig(object : ServiceNameProvider {
                override fun getServiceNameAndId(service: Class<*>): Pair<String, Int> {
                    // GlobalConfigDao is the only service this parser config supports. Any other
                    // class throws here.
                    if (service != GlobalConfigDao::class.java) {
                        throw UnknownServiceException("Unknown service ${service.simpleName}")
                    }
                    return Pair("TrackGlobalConfig", -1)
                }
            },
                arrayOf(GlobalConfigDao::class.java))
        }
    }
}
