/*
 * Builds and runs a per-product cloud configuration client that turns annotated service interfaces
 * into dynamic proxies, keeps one trace reporter per config id, and schedules network update
 * checks. The nested Builder gathers options, derives device match conditions, and either returns
 * a cached instance for the same build key or constructs a new one. Construction schedules
 * background work that loads local configs and then runs the first update check. Proxy calls go
 * through loadServiceMethod, which caches per-method handlers built from the converter and call
 * adapter factories. All update paths share lastRequestTime, which throttles both polled and
 * gateway-pushed updates.
 */
package com.heytap.nearx.cloudconfig

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import com.heytap.log.LogLevel
import com.heytap.log.TapLogger
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.NetworkChecker
import com.heytap.nearx.cloudconfig.annotation.ParamHandlerFactory
import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.cloudconfig.api.CallAdapter
import com.heytap.nearx.cloudconfig.api.ConfigEnv
import com.heytap.nearx.cloudconfig.api.ConfigMarker
import com.heytap.nearx.cloudconfig.api.ConfigServiceRegistry
import com.heytap.nearx.cloudconfig.api.ConfigStreamSource
import com.heytap.nearx.cloudconfig.api.ConfigTraceReporter
import com.heytap.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.api.DefaultStatisticHandler
import com.heytap.nearx.cloudconfig.api.EnvConfig
import com.heytap.nearx.cloudconfig.api.ErrorLogger
import com.heytap.nearx.cloudconfig.api.EventHandler
import com.heytap.nearx.cloudconfig.api.ConfigParser as ParserFactory
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.isFinishedState as isFinalState
import com.heytap.nearx.cloudconfig.bean.isInProgressState as isUpdateState
import com.heytap.nearx.cloudconfig.calladapter.ConfigFileStore
import com.heytap.nearx.cloudconfig.calladapter.ConfigManifestStore
import com.heytap.nearx.cloudconfig.calladapter.ConfigResult
import com.heytap.nearx.cloudconfig.calladapter.CoreEntityConverter
import com.heytap.nearx.cloudconfig.calladapter.CoreEntityStore
import com.heytap.nearx.cloudconfig.calladapter.ConfigUrl as DebugWrapConfig
import com.heytap.nearx.cloudconfig.calladapter.FileCacheManager
import com.heytap.nearx.cloudconfig.calladapter.ObservableCallAdapter
import com.heytap.nearx.cloudconfig.device.MatchConditions
import com.heytap.nearx.cloudconfig.util.NetworkStateUtil
import com.oplus.nearx.cloudconfig.area.ProcessNameResolver as ProcessUtil
import com.oplus.nearx.cloudconfig.build.ApkBuildInfo as ConfigParams
import com.oplus.nearx.cloudconfig.build.BuildKey as ConfigKey
import com.heytap.nearx.cloudconfig.util.TypeUtils
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.receiver.NetStateChangeReceiver
import com.heytap.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.cloudconfig.retry.RetryPolicy
import com.heytap.nearx.cloudconfig.stat.CrashMonitor
import com.heytap.nearx.cloudconfig.sync.ConfigManager
import com.heytap.nearx.cloudconfig.sync.DirConfig
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Private constructor: instances come from Builder.build, which also records them in
 * instanceCache. Implements ConfigEnv so the config manager and env config can call back into
 * onConfigChanged, onEvent and log.
 */
open class CloudConfigInstance private constructor(
    val context: Context,
    private val env: ApiEnv,
    override val logger: TapLogger,
    private val eventHandler: EventHandler?,
    cacheSize: Int,
    private val errorLogger: ErrorLogger?,
    override val httpClient: HttpClient,
    private val traceFactory: ConfigTraceReporter.TraceFactory<*>,
    private val converterFactory: Converter.Factory,
    private val adaptFactories: List<CallAdapter.Factory>,
    private val localConfigSources: List<ConfigStreamSource>,
    serviceClasses: List<Class<*>>,
    private val serviceRegistry: ConfigServiceRegistry,
    private val productId: String,
    dirName: String,
    override val envConfig: EnvConfig,
    private val matchConditions: MatchConditions,
    private val debugMode: Boolean,
    private val networkChecker: NetworkChecker,
    retryPolicy: RetryPolicy,
    private val gatewayCheck: Boolean
) : ConfigEnv {

    /**
     * Per-method cache so that parsing a service method by reflection happens once; reads and
     * writes go through the synchronized loadServiceMethod.
     */
    private val serviceMethodCache = ConcurrentHashMap<Method, ServiceMethodBase<*>>()

    /**
     * Consulted in order by getAdapter; the first factory whose supports accepts the parameter
     * annotation builds the handler.
     */
    private val paramHandlerFactories = arrayListOf<ParamHandlerFactory>()

    /**
     * Pairs the product id with the version recorded in the storage directory, so the result
     * changes after a newer config set is stored.
     */
    open fun getProductIdAndVersion(): Pair<String, Int> =
        productId to dirConfig.localVersion

    /**
     * Maps a config id to its trace reporter; newEntityProvider fills it, and onConfigChanged
     * replaces entries whose store kind no longer matches the reported config type.
     */
    private val entityProviders = ConcurrentHashMap<String, ConfigTraceReporter<*>>()

    // 实际存储的目录
    private val dirConfig = DirConfig(
        context,
        productId,
        dirName,
        matchConditions.toString(),
        logger,
        retryPolicy::getRetryDelay,
        gatewayCheck
    )

    /**
     * The manager receives this instance as its environment, so it can call onConfigChanged when a
     * fetched config announces its type.
     */
    private val configManager = ConfigManager.create(
        this, productId, cacheSize, dirConfig, matchConditions
    )


    /**
     * Set only when gatewayCheck is on, from the background init task.
     */
    private var netStateReceiver: NetStateChangeReceiver? = null
    /**
     * Becomes true either right after local configs load in non-debug mode, or after the first
     * update attempt; newEntityProvider triggers a per-config check only once it is true.
     */
    private val initialized = AtomicBoolean(false)
    override val isDebuggable: Boolean
        get() = env.isDebug

    /**
     * Comes from Builder.enableDebugMode and is independent of the API environment's debug flag
     * used by isDebuggable.
     */
    val isEnvDebug
        get() = debugMode

    val isInitialized: Boolean
        get() = initialized.get()

    /**
     * Created on first use and shared: create returns it for every ConfigMarker interface, and
     * every provider made by newEntityProvider is subscribed to it.
     */
    private val serviceProxy by lazy {
        FileCacheManager(this, logger)
    }

    /**
     * 查询网络是否可用
     *
     */
    val isNetworkAvailable
        get() = networkChecker.isNetAllowed()

    /**
     * Validates that the class is an interface, then hands marker interfaces the shared file cache
     * manager instead of a proxy.
     */
    open fun <T> create(service: Class<T>): T {
        TypeUtils.validateInterface(service)
        // Checked with isAssignableFrom, so any interface extending ConfigMarker also gets the
        // shared manager, not only ConfigMarker itself.
        if (ConfigMarker::class.java.isAssignableFrom(service)) {
            @Suppress("UNCHECKED_CAST")
            return serviceProxy as T
        }
        return createProxy(service)
    }

    /**
     * Each call creates a new JDK dynamic proxy; the per-method work is cached in
     * serviceMethodCache, not per proxy.
     */
    private fun <T> createProxy(c: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(
            c.classLoader,
            arrayOf<Class<*>>(c),
            object : InvocationHandler {
                private val emptyArgs = emptyArray<Any?>()

                override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {
                    // Methods declared by Object (equals, hashCode, toString) are answered by the
                    // handler object itself rather than parsed as config calls.
                    if (method.declaringClass == Any::class.java) {
                        return method.invoke(this, *(args ?: emptyArgs))
                    }
                    val serviceMethod = loadServiceMethod(method)
                    // A null argument array, as with no-arg methods, is replaced by an empty
                    // array, so service methods always receive a non-null array.
                    return serviceMethod.invoke(args ?: emptyArgs)
                }
            }) as T
    }


    /**
     * Synchronized so that two threads calling the same method for the first time build and store
     * only one handler.
     */
    @Synchronized
    private fun loadServiceMethod(
        method: Method
    ): ServiceMethodBase<*> {
        // Builds the bean-level ServiceMethod description first, then wraps it in the call-adapter
        // ServiceMethod, which is what gets cached and invoked.
        return serviceMethodCache[method] ?: com.heytap.nearx.cloudconfig.calladapter.ServiceMethod.create<Any?, Any?>(
            this, method, com.heytap.nearx.cloudconfig.bean.ServiceMethod.create(this, method)).also {
            serviceMethodCache[method] = it
        }
    }


    /**
     * Short-circuits in order: without network the interval is not checked, and a throttled
     * interval means configManager is never asked. The result is true only when checkConfigs
     * returns true.
     */
    fun checkUpdate(force: Boolean): Boolean {
        return isNetworkAvailable && checkRequestInterval(force) && forceUpdate()
    }

    open fun forceUpdateIfNeeded(): Boolean {
        return checkUpdate(force = false)
    }

    /**
     * An empty list is passed by default. lastRequestTime moves only when checkConfigs reports
     * success, so a failed attempt does not start a new throttle window.
     */
    private fun forceUpdate(services: List<String> = arrayListOf()): Boolean {
        val result = configManager.checkConfigs(context, services)
        if (result) lastRequestTime = System.currentTimeMillis()
        return result
    }

    /**
     * Returns the cached reporter for moduleId unless force is set; a forced call builds a new
     * reporter and overwrites the map entry.
     */
    fun newEntityProvider(
        moduleId: String,
        configType: Int,
        force: Boolean = false
    ): ConfigTraceReporter<*>? {
        if (!force && entityProviders.containsKey(moduleId)) {
            return entityProviders[moduleId]
        }
        val dataSourceTrace = getDataSourceTrace(moduleId)
        // A stored configType of 0 is treated as unset and filled from the caller, so an already
        // known type is kept.
        if (dataSourceTrace.configType == 0) {
            dataSourceTrace.configType = configType
        }
        // Before initialization finishes, the init task's own update run covers this config, so
        // only later calls trigger a single-config check.
        if (isInitialized && dataSourceTrace.isValid()) {
            checkConfigUpdate(moduleId)
        }
        val provider = traceFactory.create(context, dataSourceTrace)
        // The listener reports id, version and path only while the trace is updating or has
        // finished, so other state changes are ignored.
        dataSourceTrace.addListener {
            if (isUpdateState(dataSourceTrace.state) || isFinalState(dataSourceTrace.state)) {
                provider.trace(
                    dataSourceTrace.configId,
                    dataSourceTrace.configVersion,
                    dataSourceTrace.configPath
                )
            }
        }
        serviceProxy.subscribe(provider)
        entityProviders[moduleId] = provider
        return provider
    }

    internal fun <T> adaptType(
        type: Type,
        annotations: Array<Annotation>
    ): Converter<CoreEntity, T> {
        // Delegates wholly to the configured converter factory, passing this instance as the
        // environment.
        return converterFactory.create(type, annotations, this)
    }

    internal fun <H> getAdapter(
        method: Method,
        index: Int,
        type: Type,
        annotations: Array<Annotation>,
        paramAnnotation: Annotation
    ): ConfigResult<H>? {
        // With factories [A, B] where both support the annotation, A's handler is returned; if
        // none supports it, the result is null.
        for (factory in paramHandlerFactories) {
            if (factory.supports(paramAnnotation)) {
                return factory.createHandler<H>(
                    this,
                    method,
                    index,
                    type,
                    annotations,
                    paramAnnotation
                )
            }
        }
        return null
    }

    internal fun getCallAdapter(
        returnType: Type,
        annotations: Array<Annotation>
    ): CallAdapter<*, *> {
        // Always searches from the first factory, because skipPast is null.
        return findCallAdapter(null, returnType, annotations)
    }

    internal fun getDataSourceTrace(configId: String): ConfigTrace {
        // Creates the trace on first access, so callers get a trace object even for ids never seen
        // before.
        return configManager.configStore.getOrCreateTrace(configId)
    }

    /**
     * Passes the current network permission along instead of returning early, leaving the decision
     * to the config manager.
     */
    fun checkConfigUpdate(configId: String) {
        configManager.checkUpdate(context, configId, networkChecker.isNetAllowed())
    }

    private fun findCallAdapter(
        skipPast: CallAdapter.Factory?,
        type: Type?,
        annotations: Array<Annotation>?
    ): CallAdapter<*, *> {
        if (type == null) throw IllegalArgumentException("returnType == null")
        if (annotations == null) throw IllegalArgumentException("annotations == null")

        // indexOf returns -1 when skipPast is null or absent, so start becomes 0 and every factory
        // is tried; a skipPast at index 1 gives start 2.
        var start = adaptFactories.indexOf(skipPast) + 1
        // The first non-null adapter wins, so factory order in the builder's list decides
        // precedence; ObservableCallAdapter.factory is the default first entry.
        for (i in start until adaptFactories.size) {
            val adapter = adaptFactories[i].get(type, annotations, this)
            if (adapter != null) {
                return adapter
            }
        }

        // When nothing matches, the message lists the skipped factories (only when skipPast is
        // set) and the tried ones, then IllegalArgumentException is thrown.
        val builder = StringBuilder("Could not locate call adapter for ")
        builder.append(type)
        builder.append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(adaptFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until adaptFactories.size) {
            builder.append("\n   * ").append(adaptFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * The first element of the pair is used elsewhere as the config id for the service class.
     */
    fun getServiceName(service: Class<*>): Pair<String, Int> {
        return serviceRegistry.resolveConfig(service)
    }

    override fun onConfigChanged(configType: Int, configId: String, version: Int) {
        logInfo(
            "NetWork configType:$configType,configId:$configId,version:$version"
            , TAG_CONFIG_CHECK
        )
        // Types 1, 2 and 3 map to CoreEntityStore, ConfigFileStore and ConfigManifestStore. A
        // missing entry also fails the is-check, so it gets created. For example, a cached
        // ConfigFileStore for an id now reported as type 1 is replaced with a forced new provider
        // of type 1.
        when (configType) {
            1 -> {
                if (entityProviders[configId] !is CoreEntityStore) {
                    newEntityProvider(configId, 1, true)
                }
            }
            2 -> {
                if (entityProviders[configId] !is ConfigFileStore) {
                    newEntityProvider(configId, 2, true)
                }
            }
            3 -> {
                if (entityProviders[configId] !is ConfigManifestStore) {
                    newEntityProvider(configId, 3, true)
                }
            }
            else -> {
                // Unknown types are only logged; no provider is created or changed.
                logInfo("NewWork excation configType：$configType,configId:$configId,version:$version"
                    , TAG_CONFIG_CHECK
                )
            }
        }
    }

    /**
     * Starts at 0, so the first interval check always passes. It is shared by checkRequestInterval
     * and checkGatewayInterval and written only by forceUpdate.
     */
    private var lastRequestTime = 0L

    /**
     * Gateway push path: it requires network, a 90-second gap since the last successful request,
     * and a version newer than the stored one. With local version 5, a push of 6 triggers
     * forceUpdate and a push of 5 does nothing. It skips the 120-second check used by checkUpdate.
     */
    @Synchronized
    open fun notifyUpdate(newVersion: Int) {
        logInfo("notify Update :productId $productId, new version $newVersion")
        if (isNetworkAvailable && checkGatewayInterval()) {
            if (newVersion > dirConfig.localVersion) forceUpdate()
        }
    }

    private fun checkGatewayInterval(): Boolean {
        val curTime = System.currentTimeMillis()
        // With the last success at 100000 ms and now at 180000 ms, the gap of 80000 is not above
        // 90000, so the push is ignored.
        if (curTime - lastRequestTime > 90 * 1000) {
            return true
        } else {
            logWarning(
                "you has already requested in last 90 seconds [Gateway version checker]",
                "Update($productId)"
            )
            return false
        }
    }

    private fun checkRequestInterval(force: Boolean): Boolean {
        val curTime = System.currentTimeMillis()
        // force bypasses the 120000 ms window; a gap of 100000 ms passes only when force is true.
        return if (curTime - lastRequestTime > 120 * 1000 || force) {
            true
        } else {
            logWarning(
                "you has already requested in last 90 seconds [Gateway version checker]",
                "Update($productId)"
            )
            false
        }
    }

    /**
     * Used when a cached instance is reused with new services. It replaces the config list with
     * the services' config ids and runs a non-forced update, which the request interval may still
     * block.
     */
    private fun updateServices(services: Array<out Class<*>>?) {
        if (services.isNullOrEmpty()) return
        services.map { getServiceName(it).first }.let {
            configManager.setConfigList(it)
        }
        forceUpdateIfNeeded()
    }

    override fun onEvent(
        context: Context,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        // Forwards to the optional handler with a fixed constant as the first numeric argument;
        // nothing happens when no handler was set.
        eventHandler?.reportEvent(context, 20246, categoryId, eventId, map)
    }

    /**
     * Dropped silently when no ErrorLogger was supplied.
     */
    override fun log(msg: String, t: Throwable) {
        errorLogger?.log(msg, t)
    }

    /**
     * Tags include the product id, so logs of several instances in one process can be told apart.
     */
    private fun logInfo(msg: Any?, tag: String = "CloudConfig") {
        logger.debug("$tag($productId)", msg.toString())
    }

    private fun logWarning(msg: Any?, tag: String) {
        logger.warn("$tag($productId)", msg.toString())
    }

    /**
     * Logs at warn level under the instance tag; the builder uses it to report mismatched settings
     * on reuse.
     */
    private fun printTag(tag: String) {
        logger.warn("CloudConfig($productId)", tag)
    }

    /**
     * Placed after all property declarations, so every field used by the task is initialized
     * before the task is scheduled.
     */
    init {
        // The setup runs through Scheduler rather than inline in the constructor. Order inside
        // matters: the env config attaches first, and the receiver and retry policy are ready
        // before configs load.
        Scheduler.execute {
            envConfig.attach(this)
            if (gatewayCheck) {
                // Network change broadcasts reach the receiver together with the directory config,
                // and only when gateway checks are enabled.
                netStateReceiver = NetStateChangeReceiver(this, dirConfig).also {
                    context.registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                }
            }
            CrashMonitor.init(context, "2.2.1")
            // Receives the match conditions as a map, so the retry policy can use the device
            // attributes.
            retryPolicy.init(this@CloudConfigInstance, context, matchConditions.toMap())
            // Local sources are loaded with the config ids of the services registered at build
            // time; the callback runs once loading is done.
            configManager.loadConfigs(
                context,
                localConfigSources,
                serviceClasses.map { getServiceName(it).first }) { _, finishFetch ->
                if (!isEnvDebug) {
                    // In non-debug mode the instance counts as initialized before any network
                    // check, so newEntityProvider may start per-config checks early.
                    initialized.set(true)
                    logInfo("on instance initialized before net check")
                }
                // Completes the loader's fetch step before starting the network update.
                finishFetch()

                // compareAndSet marks debug-mode instances initialized after the first update
                // attempt and leaves an already set flag alone.
                forceUpdateIfNeeded().also {
                    initialized.compareAndSet(false, true)
                }.let {
                    // A false result means no network, a throttled interval or a failed check, so
                    // pending checks are retried through the config manager.
                    if (!it) {
                        configManager.retryPendingChecks()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Keyed by the build key derived from options and product id. Weak references let unused
         * instances be collected, after which build makes a new one.
         */
        val instanceCache
                by lazy {
                    mutableMapOf<ConfigKey, WeakReference<CloudConfigInstance>>()
                }

        const val TAG_CONFIG_CHECK = "ConfigCheck"
    }

    /**
     * Mutable option holder: every setter returns the builder for chaining, and build validates
     * and assembles the instance.
     */
    class Builder {
        private var env = ApiEnv.RELEASE
        private var logLevel = LogLevel.LEVEL_WARNING
        private var hook: TapLogger.LogHook? = null
        private var areaCode = AreaCode.CN
        private var productId: String = ""
        private var dirName: String = ""
        private var localConfigs: Array<out String>? = null
        private var debugMode: Boolean = false
        private var serviceClasses: Array<out Class<*>>? = null
        private val localConfigSources = arrayListOf<ConfigStreamSource>()
        /**
         * Passed as cacheSize to ConfigManager.create.
         */
        private var cacheSize = 100
        private var parserFactory: ParserFactory =
            ParserFactory.defaultParser()
        private var eventHandler: EventHandler? = null
        private var traceFactory: ConfigTraceReporter.TraceFactory<*> = ConfigTraceReporter.traceFactory
        private var converterFactory: Converter.Factory = CoreEntityConverter.instance
        /**
         * ObservableCallAdapter.factory is the only default call adapter factory, so it is first
         * in the list that findCallAdapter walks.
         */
        private var adaptFactories = mutableListOf<CallAdapter.Factory>(
            ObservableCallAdapter.factory
        )
        private var matchParams: ConfigParams = ConfigParams()
        private var httpClient: HttpClient = HttpClient.createDefault()
        private var networkChecker: NetworkChecker = NetworkChecker.createDefault()
        private var errorLogger: ErrorLogger? = null
        private var envConfig: EnvConfig? = null
        private var retryPolicy: RetryPolicy? = null
        private var gatewayCheck:Boolean = false

        fun setEnv(apiEnv: ApiEnv): Builder {
            // The given env goes through ApiEnv.chosen before being stored. A debug env raises
            // logging to verbose, but a later setLogLevel call still overrides it.
            this.env = ApiEnv.chosen(apiEnv)
            if (env.isDebug) {
                setLogLevel(LogLevel.LEVEL_VERBOSE)
            }
            return this
        }


        fun setLogLevel(level: LogLevel): Builder {
            this.logLevel = level
            return this
        }

        fun setLogHook(hook: TapLogger.LogHook): Builder {
            this.hook = hook
            return this
        }

        fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        /**
         * Each name is opened later from the application's assets in build, not read here.
         */
        fun setLocalConfigs(vararg assets: String): Builder {
            this.localConfigs = assets
            return this
        }

        fun setEnvConfig(areaHost: EnvConfig): Builder {
            this.envConfig = areaHost
            return this
        }

        fun enableDebugMode(): Builder {
            this.debugMode = true
            return this
        }

        fun setConfigOptions(params: ConfigParams): Builder {
            this.matchParams = params
            return this
        }

        /**
         * Replaces any previously registered classes; a null parser keeps the current parser
         * factory.
         */
        fun registerServices(parser: ParserFactory?, vararg clazz: Class<*>): Builder {
            this.serviceClasses = clazz
            if (parser != null) {
                this.parserFactory = parser
            }
            return this
        }

        fun setNetworkChecker(networkCallback: NetworkChecker): Builder {
            this.networkChecker = networkCallback
            return this
        }

        private fun createMatchConditions(
            params: ConfigParams,
            context: Context
        ): MatchConditions {
            var netUtil = NetworkStateUtil(context)
            // A missing process name becomes an empty string, as does a null Build.BRAND.
            val processName: String = ProcessUtil.getProcessName(context) ?: ""
            val packageName: String = netUtil.packageName
            val versionCode = netUtil.versionCode
            val romVersion = netUtil.romVersion
            // The region is trimmed and upper-cased, so " cn " becomes "CN".
            var country = params.region.trim().toUpperCase()
            val channelId = params.channelId
            val brand = Build.BRAND ?: ""
            // Keeps the last four decimal digits, so 1020304 becomes 304.
            val appVersion = params.adg % 10000
            val extras = params.customParams

            return MatchConditions(
                processName,
                country,
                packageName,
                versionCode,
                brand,
                channelId,
                romVersion = romVersion,
                appVersion = appVersion,
                extras = extras.toMutableMap()
            )
        }

        /**
         * Fails fast on a blank product id such as "  ", before any other setup.
         */
        fun build(context: Context): CloudConfigInstance {
            if (productId.isBlank()) {
                throw IllegalArgumentException("ensure you have set correct product id before use configs!")
            }

            // init area host
            if (envConfig == null) {
                // Without an explicit env config, a debug env points at env.url, and others use
                // the area code's wrapped url (CN by default).
                envConfig = if (env.isDebug) DebugWrapConfig(env.url) else areaCode.wrapUrl()
            }

            localConfigs?.let { assets ->
                localConfigSources.addAll(assets.map { asset ->
                    object : ConfigStreamSource {
                        // The asset is opened on each openStream call, so each read gets a fresh
                        // stream.
                        override fun openStream() = context.applicationContext.assets.open(asset)
                    }
                })
            }

            // init logger
            val logger = TapLogger(logLevel, "TapHttp.CloudConfig($productId)")
            hook?.let { logger.setLogHook(it) }

            // cache
            // Notice: we cache instance by productId as main key,if more than one instance
            // were created by with same productId, only the first will be take effect.
            val key = matchParams.toBuildKey(productId)
            // A live cached instance for the same key is returned after checkExistingInstance. Of
            // the new builder's options, only the hook, parsers and services are applied to it.
            instanceCache[key]?.get()?.let {
                checkExistingInstance(it)
                return it
            }

            // init default stats handler
            val appContext = context.applicationContext
            // Falls back to the default statistics handler built on the application context.
            val eventHandler = this.eventHandler ?: DefaultStatisticHandler(context.applicationContext, logger)

            // prepare service classes
            val classes =
                serviceClasses?.let { mutableListOf(*it) } ?: mutableListOf<Class<*>>()

            // init parser
            val serviceRegister = ConfigServiceRegistry()
            // Parsers are registered for the service classes only when a parser other than the
            // default was set.
            if (parserFactory != ParserFactory.defaultParser()) {
                serviceRegister.registerParsers(parserFactory, env, logger, *serviceClasses!!)
            }
            // init diff match conditions
            val matchConditions = createMatchConditions(matchParams, context)

            // DefaultRetryPolicy is used when none was given.
            val retryPolicy = this.retryPolicy ?: DefaultRetryPolicy()

            return CloudConfigInstance(
                appContext,
                env,
                logger,
                eventHandler,
                cacheSize,
                errorLogger,
                httpClient,
                traceFactory,
                converterFactory,
                adaptFactories,
                localConfigSources,
                classes,
                serviceRegister,
                productId,
                dirName,
                envConfig ?: AreaCode.CN.wrapUrl(),
                matchConditions,
                debugMode,
                networkChecker,
                retryPolicy,
                gatewayCheck
            ).also {
                // Stored after construction, by which time the instance's background init has
                // already been scheduled.
                instanceCache[key] = WeakReference(it)
            }
        }

        /**
         * Compares the new builder's settings to the cached instance and only logs differences;
         * the cached instance keeps its env, http client and factories.
         */
        private fun checkExistingInstance(instance: CloudConfigInstance) {
            if (env.ordinal != instance.env.ordinal)
                instance.printTag("you have set different apiEnv with same cloudInstance[$productId], current env is ${instance.env}")
            if (httpClient != instance.httpClient)
                instance.printTag("you have set different httpClient with same cloudInstance[$productId], current httpClient is ${instance.httpClient}")
            if (traceFactory != instance.traceFactory)
                instance.printTag("you have set different dataProviderFactory with same cloudInstance[$productId]..")
            if (converterFactory != instance.converterFactory)
                instance.printTag("you have set different entityConverterFactory with same cloudInstance[$productId]..")
            if (adaptFactories != instance.adaptFactories)
                instance.printTag("you have set different entityAdaptFactories with same cloudInstance[$productId]..")
            // Unlike the other settings, a new log hook is applied to the cached instance.
            hook?.let { instance.logger.setLogHook(it) }
            if (parserFactory != ParserFactory.defaultParser()) {
                val cls = serviceClasses
                if (cls != null && cls.isNotEmpty()) {
                    instance.serviceRegistry.registerParsers(
                        parserFactory,
                        env,
                        instance.logger,
                        *cls
                    )
                }
            }
            // Passing null or an empty array leaves the cached instance's config list untouched.
            instance.updateServices(serviceClasses)
            instance.logger.info("CloudConfig", "use cached cloudConfig Instance...")
        }
    }

}
