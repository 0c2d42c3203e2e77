/*
 * Builds and caches one configuration client per build key, wrapping an Android context with a
 * service registry, converter and call-adapter lookup chains, and a local config source. The
 * nested Builder checks the product id, picks an area host, registers handler services and then
 * calls initInstance. initInstance loads local configs on a background scheduler and, when the
 * network callback allows it, requests a remote update. A still-live instance in the weakly
 * referenced instanceMap is reused instead of building a second one. getModuleInstance caches one
 * data provider per module id, and checkUpdate allows at most one unforced remote fetch per 120
 * seconds.
 */
package com.oplus.nearx.cloudconfig

import android.content.Context
import com.heytap.log.LogLevel
import com.heytap.log.TapLogger as Logger
import com.heytap.nearx.cloudconfig.ApiEnv
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.api.CallAdapter
import com.oplus.nearx.cloudconfig.api.CloudHooks
import com.oplus.nearx.cloudconfig.api.ConfigSource
import com.oplus.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.api.ConfigTraceReporter as DataProvider
import com.heytap.nearx.cloudconfig.api.ConfigParser as EventPolicy
import com.oplus.nearx.cloudconfig.api.ExceptionHandler
import com.heytap.nearx.cloudconfig.api.AreaCode as RegionDefaults
import com.heytap.nearx.cloudconfig.api.areaUrl
import com.heytap.nearx.cloudconfig.api.DefaultStatisticHandler as StatisticFallback
import com.heytap.nearx.cloudconfig.api.EventHandler as StatisticHandler
import com.heytap.nearx.cloudconfig.api.DefaultStatisticHandler as StatisticTracker
import com.oplus.nearx.cloudconfig.area.DefaultAreaHost
import com.heytap.nearx.cloudconfig.bean.isFinishedState as isFailed
import com.heytap.nearx.cloudconfig.bean.isInProgressState as isUpdated
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.sync.DirConfig
import com.oplus.nearx.cloudconfig.update.LocalConfigSource
import com.oplus.nearx.cloudconfig.converter.CloudCallAdapter
import com.oplus.nearx.cloudconfig.converter.EntityConverter
import com.oplus.nearx.cloudconfig.converter.UrlProvider
import com.oplus.nearx.cloudconfig.build.ApkBuildInfo
import com.oplus.nearx.cloudconfig.build.buildCustomParams
import com.oplus.nearx.cloudconfig.build.BuildKey
import com.heytap.nearx.cloudconfig.device.MatchConditions as SignatureConfig
import com.oplus.nearx.cloudconfig.adapter.ParamAdapter as ParameterHandler
import com.oplus.nearx.cloudconfig.proxy.ServiceProxy
import com.oplus.nearx.cloudconfig.receiver.NetStateReceiver
import com.oplus.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.oplus.nearx.cloudconfig.retry.RetryPolicy
import com.oplus.nearx.cloudconfig.reactive.Scheduler
import com.oplus.nearx.cloudconfig.crashreport.DefaultCrashTrack
import com.oplus.nearx.cloudconfig.crashreport.OplusCrashTrack as StatisticsCrashTrack
import com.oplus.nearx.cloudconfig.area.AreaLogger
import com.oplus.nearx.cloudconfig.util.ClassUtils
import com.heytap.nearx.cloudconfig.sync.ConfigManager
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.NetworkChecker as NetworkCallback
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Pair

/**
 * The constructor is private, so instances come only from Builder.build, which registers services
 * before initInstance runs. Constructor parameters without val, such as cacheSize and version, are
 * consumed only by the init block.
 */
@Suppress("TooManyFunctions", "LongParameterList")
class CloudConfig private constructor(
    val context: Context,
    private val apiEnv: ApiEnv,
    val logger: Logger,
    cacheSize: Int,
    private val dataProviderFactory: DataProvider.TraceFactory<*>,
    private val entityConverterFactory: Converter.Factory,
    private val callAdapterFactories: CopyOnWriteArrayList<CallAdapter.Factory>,
    @Suppress("CanBeParameter") private val configSources: MutableList<ConfigSource>,
    @Suppress("CanBeParameter") private val serviceClasses: List<Class<*>>,
    private val productId: String,
    version: String,
    private val signatureConfig: SignatureConfig,
    val isFireUntilFetched: Boolean,
    private val fireOnInit: Boolean
) : CloudHooks {

    /**
     * Epoch milliseconds of the last successful fetchConfigs. It stays 0 until a fetch succeeds,
     * so the first unforced checkUpdate is never throttled, because now minus 0 is far above 120
     * 000.
     */
    private var lastRequestTime: Long = 0

    /**
     * A single-element chain; findConverter walks it in order and the first factory returning a
     * non-null converter wins.
     */
    private val converterFactories = listOf<Converter.Factory>(EntityConverter.converterFactory)

    private val serviceProxy = ServiceProxy(this)

    private val serviceRegistry = ServiceRegistry()

    /**
     * Maps module id to data provider. getModuleInstance returns the cached entry unless
     * autoCheckUpdate is true, in which case a new provider is built and overwrites it.
     */
    private val moduleCache = ConcurrentHashMap<String, DataProvider<*>>()

    private val dataSourceConfig:DirConfig

    private val dataSourceManager: LocalConfigSource

    /**
     * Set from the load callback in initInstance. While it is false, updateConfig returns without
     * doing anything and getModuleInstance skips its update request.
     */
    private val initialized = AtomicBoolean(false)

    val isInitialized get() = initialized.get()

    val isDebugEnabled: Boolean
        get() {
            return apiEnv.isDebug
        }

    /**
     * Returns T?, and every caller in this class treats null as "not registered" and skips the
     * related action.
     */
    fun <T> getService(clazz: Class<T>): T? {
        return serviceRegistry.get(clazz)
    }

    fun <T> registerService(clazz: Class<T>, service: T?) {
        serviceRegistry.register(clazz, service)
    }

    fun <T> createServiceProxy(service: Class<T>): T {
        return serviceProxy.create(service)
    }

    fun getServiceName(service: Class<*>): Pair<String, Int> {
        return serviceProxy.getServiceName(service)
    }

    /**
     * Runs before Builder registers any service, so DirConfig gets a supplier rather than a value.
     * The RetryPolicy interval is read each time DirConfig calls the supplier, and 30 * 1000L is
     * used whenever no policy is registered at that moment.
     */
    init {
        dataSourceConfig = DirConfig(
            context,
            productId,
            version,
            signatureConfig.toString(),
            logger,
            { getService(RetryPolicy::class.java)?.getRetryInterval() ?: 30 * 1000L },
            this.fireOnInit

        )
        // Must come after dataSourceConfig is assigned, because the local source is created from
        // it.
        dataSourceManager = LocalConfigSource.Factory.create(
            this, productId, cacheSize, dataSourceConfig, signatureConfig
        )
    }

    /**
     * Must run only after Builder has registered services, since it reads AreaHost and RetryPolicy
     * here and reads the network callback through isNetworkAvailable.
     */
    private fun initInstance() {
        val areaHost = getService(AreaHost::class.java)
        // The area host is attached on the calling thread, before any scheduled work starts.
        areaHost?.onAttach(this)

        // Everything below runs on the Scheduler, so build returns before local configs have
        // loaded.
        Scheduler.execute(Callable {
            if (fireOnInit) {
                NetStateReceiver.register(context, this,dataSourceConfig)
            }
            // The crash tracker is chosen by whether the named class can be found at runtime.
            if (ClassUtils.classExists("com.oplus.nearx.cloudconfig.statistics.TrackExceptionState"))
                StatisticsCrashTrack.start(context, "3.4.0")
            else
                DefaultCrashTrack.start(context, "3.4.0")

            val retryPolicy = getService(RetryPolicy::class.java)
            retryPolicy?.init(this, context, signatureConfig.toMap())

            // Each service class becomes a config id, taken as the first element of the pair from
            // getServiceName.
            val list = serviceClasses.map { getServiceName(it).first }
            dataSourceManager.loadConfigs(configSources, list) { _, stateListener ->
                if (!isFireUntilFetched)
                    initialized.set(true)
                stateListener()
                // Both branches end with initialized set to true. compareAndSet leaves it
                // unchanged if the earlier step already set it.
                if (isNetworkAvailable()) {
                    val success = fetchConfigs(CopyOnWriteArrayList())
                    initialized.compareAndSet(false, true)
                    logInfo("on ConfigInstance initialized , net checkUpdating " +
                            (if (success) "success" else "failed") + ", and fireUntilFetched[${isFireUntilFetched}]\n")
                    // After a failed fetch, pending requests are failed so that callers waiting on
                    // remote data are released.
                    if (!success)
                        dataSourceManager.failPendingRequests()
                } else {
                    // Offline: the instance is marked initialized and pending requests are failed
                    // at once, without trying a fetch.
                    initialized.compareAndSet(false, true)
                    dataSourceManager.failPendingRequests()
                }
            }
        })
    }

    /**
     * Returns the product id paired with DirConfig's local version number.
     */
    fun getIdentity(): Pair<String, Int> {
        return Pair(productId, dataSourceConfig.localVersion)
    }

    /**
     * Example: the last fetch was at t=1 000 000 ms and the check comes at t=1 100 000. The gap of
     * 100 000 is at most 120 000, so an unforced call logs and returns false. At t=1 130 000 the
     * gap of 130 000 passes. A forced call always passes.
     */
    private fun isUpdateAllowed(fromForceOrBest: Boolean): Boolean = if ((System.currentTimeMillis() - lastRequestTime <= 60 * 2 * 1000) && !fromForceOrBest) {
        logWarning("you has already requested in last 120 seconds " +
                "[Gateway version checker] from CheckUpdate", "Update($productId)")
        false
    } else true

    fun checkUpdate(fromForceOrBest: Boolean): Boolean {
        // Because && short-circuits, the throttle check and its log line run only when the network
        // is available.
        val availableUpdate = isNetworkAvailable() && isUpdateAllowed(fromForceOrBest)
        val success = if (!availableUpdate) false else fetchConfigs(CopyOnWriteArrayList())
        return success
    }

    fun checkUpdateDefault() = checkUpdate(false)

    fun getSdkKey(): String {
        return ConfigManager.SIGNATURE_KEY
    }

    /**
     * Only a successful request updates lastRequestTime, so failed attempts never start the
     * 120-second throttle window.
     */
    private fun fetchConfigs(list: List<String>): Boolean {
        return dataSourceManager.requestUpdate(context, list).also {
            if(it)
                this.lastRequestTime = System.currentTimeMillis()
        }
    }

    /**
     * Returns the cached provider unless autoCheckUpdate is set. Otherwise it gets or creates the
     * trace, fills in a cache size, may request an update, builds a provider, and binds and caches
     * it.
     */
    fun getModuleInstance(moduleId: String, cacheSize: Int, autoCheckUpdate: Boolean = false): DataProvider<*>? {
        val dataProvider =
            if (!autoCheckUpdate && moduleCache.containsKey(moduleId)) moduleCache[moduleId]
            else {
                val configTrace = getConfigTrace(moduleId)
                // A maxCacheSize of 0 counts as unset. A trace with 0 and cacheSize 50 becomes 50,
                // while a trace that already has 20 keeps 20.
                if (configTrace.maxCacheSize == 0)
                    configTrace.maxCacheSize = cacheSize// with max cacheSize
                // An update is requested only after initialization and only for a trace whose
                // isValid check passes.
                if (initialized.get() && configTrace.isValid()) {
                    updateConfig(moduleId)
                }
                val provider = dataProviderFactory.create(context, configTrace)
                // push the trace's data to the provider once it has finished or failed
                configTrace.addListener { _: Int ->
                    if (isUpdated(configTrace.state) || isFailed(configTrace.state)) {
                        // The provider receives the trace's id, version and path every time the
                        // listener fires and either state check passes, not just once.
                        provider.trace(configTrace.configId, configTrace.configVersion, configTrace.configPath)
                    }
                }
                // Binding registers the new provider with the service proxy's registry before it
                // is cached and returned.
                serviceProxy.dataProviderRegistry.bindProvider(provider)
                moduleCache[moduleId] = provider
                provider
            }

        return dataProvider
    }

    fun <H> parseParamsHandler(
        method: Method,
        index: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation): ParameterHandler<H>? {
        // Delegates to the service proxy, which resolves the handler for the parameter at the
        // given index of method.
        return serviceProxy.parseParamsHandler(method, index, type, annotations, annotation)
    }

    fun <IN, OUT> createConverter(inType: Type, outType: Type): Converter<IN, OUT> {
        // Passing null as skipPast makes the search start at the first factory.
        return findConverter<IN, OUT>(null, inType, outType)
    }

    private fun <IN, OUT> findConverter(
        skipPast: Converter.Factory?,
        inType: Type,
        outType: Type): Converter<IN, OUT> {
        // indexOf gives -1 for null or an unknown factory, so start is 0. If skipPast is at index
        // 0, start is 1, and with the single factory here the loop does not run and the error
        // lists that factory as skipped.
        val start = converterFactories.indexOf(skipPast) + 1
        val count = converterFactories.size
        for (i in start until count) {
            val converter = converterFactories[i].findConverter<IN, OUT>(this, inType, outType)
            if (converter != null) {
                @Suppress("UNCHECKED_CAST")
                return converter as Converter<IN, OUT>
            }
        }

        // The message names both types, then lists the factories before start as skipped and the
        // rest as tried.
        val builder = StringBuilder("Could not locate converter from ")
            .append(inType)
            .append(" to ")
            .append(outType)
            .append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(converterFactories[i]::class.java.name)
            }
            builder.append('\n')
        }

        builder.append("  Tried:")
        for (i in start until converterFactories.size) {
            builder.append("\n   * ").append(converterFactories[i]::class.java.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    fun getCallAdapter(returnType: Type, annotations: Array<Annotation>): CallAdapter<*, *> {
        // Always starts the search at the first factory, so the first factory able to create an
        // adapter for this return type wins.
        return findCallAdapter(null, returnType, annotations)
    }

    fun getConfigTrace(configId: String): ConfigTrace {
        // Creates the trace if none exists, so callers such as getModuleInstance always receive a
        // trace.
        return dataSourceManager.configRepository.getOrCreateTrace(configId)
    }

    fun isNetworkAvailable(): Boolean {
        val callback = getService(NetworkCallback::class.java)
        // Returns false when no callback is registered, for example when Builder was given a null
        // networkCallback, or when the callback refuses.
        return callback?.isNetAllowed() == true
    }

    /**
     * Uses the same skip, first-match and error-listing scheme as findConverter, over the list of
     * call-adapter factories passed in at build time.
     */
    private fun findCallAdapter(
        skipPast: CallAdapter.Factory?,
        returnType: Type?,
        annotations: Array<Annotation>?): CallAdapter<*, *> {
        // Both arguments are declared nullable, so they are checked explicitly before the search
        // starts.
        if (returnType == null) throw IllegalArgumentException("returnType == null")
        if (annotations == null) throw IllegalArgumentException("annotations == null")

        val start = callAdapterFactories.indexOf(skipPast) + 1
        val count = callAdapterFactories.size
        for (i in start until count) {
            val adapter = callAdapterFactories[i].create(returnType, annotations, this)
            if (adapter != null) {
                return adapter
            }
        }

        val builder = StringBuilder("Could not locate call adapter for ")
            .append(returnType)
            .append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(callAdapterFactories.get(i).javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until callAdapterFactories.size) {
            builder.append("\n   * ").append(callAdapterFactories.get(i).javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    fun registerPolicy(policy: EventPolicy?, vararg clazz: Class<*>) {
        // A null policy and the default parser are both ignored, so only a custom policy reaches
        // the service proxy.
        if (policy == null || policy == EventPolicy.defaultParser())
            return
        serviceProxy.register(policy, apiEnv, logger, *clazz)
    }

    /**
     * Appends to the same list that initInstance passes to loadConfigs, and returns this instance
     * so calls can be chained.
     */
    fun addSource(iSource: ConfigSource) = apply {
        configSources += iSource
    }

    fun updateConfig(configId: String) {
        if (!initialized.get()) return
        // Passes the current network state, so the local source knows whether a remote check is
        // possible.
        return dataSourceManager.checkUpdate(context, configId, isNetworkAvailable())
    }

    /**
     * A null or empty array does nothing. Otherwise the config list is replaced by the mapped
     * names and an unforced check runs, which the 120-second window can still throttle.
     */
    private fun updateServiceClasses(clazz: Array<out Class<*>>?) {
        if (clazz.isNullOrEmpty()) return
        val newList = ArrayList<String>(clazz.size)
        clazz.mapTo(newList) { getServiceName(it).first }
        dataSourceManager.updateConfigList(newList)
        checkUpdateDefault()
    }

    /**
     * Collects settings for build. Fields without setters keep the defaults shown here.
     */
    class Builder {

        private var apiEnv: ApiEnv = ApiEnv.chosen(ApiEnv.RELEASE)

        private var logLevel: LogLevel = LogLevel.LEVEL_ERROR

        private var logAppender: Logger.LogHook? = null

        /**
         * Starts empty, and build rejects an id that is empty or only whitespace.
         */
        private var productId: String = ""

        private var version: String = ""

        private var assetFiles: Array<String>? = null

        private var sources: CopyOnWriteArrayList<ConfigSource> = CopyOnWriteArrayList()

        private var serviceClasses: Array<out Class<*>>? = null

        /**
         * Default cache size, passed to LocalConfigSource and used by getModuleInstance as the
         * fallback for traces with no size set.
         */
        private var cacheSize: Int = 100

        private var fireUntilFetched: Boolean = false

        private var fireOnInit: Boolean = false

        private var eventPolicy: EventPolicy = EventPolicy.defaultParser()

        private var dataProviderFactory: DataProvider.TraceFactory<*> = DataProvider.traceFactory
        private var entityConverterFactory: Converter.Factory = EntityConverter.defaultFactory
        /**
         * Starts with one CloudCallAdapter factory, which is also the list that validateReuse
         * compares against a cached instance.
         */
        private var callAdapterFactories: CopyOnWriteArrayList<CallAdapter.Factory> =
                CopyOnWriteArrayList<CallAdapter.Factory>().apply { add(CloudCallAdapter.getFactory()) }

        fun setLogLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

        fun setProductId(productId: String) = apply {
            this.productId = productId
        }

        fun setKeyProvider(keyProvider: RegionDefaults?) = apply {
            this.keyProvider = keyProvider
        }

        fun setParams(params: ApkBuildInfo) = apply {
            this.params = params
        }

        fun setServiceClasses(vararg clazz: Class<*>) = apply {
            this.serviceClasses = clazz
        }

        private var httpClient: HttpClient = HttpClient.createDefault()

        private var exceptionHandler: ExceptionHandler? = null

        private var statisticHandler: StatisticHandler? = null

        private var configProvider: AreaHost? = null

        private var keyProvider: RegionDefaults? = null

        private var retryPolicy: RetryPolicy? = null

        /**
         * May be null; isNetworkAvailable then returns false, so no remote fetch happens.
         */
        private var networkCallback: NetworkCallback? = NetworkCallback.createDefault()

        private var params: ApkBuildInfo = ApkBuildInfo()

        /**
         * Throws IllegalArgumentException when the product id is blank. If a live cached instance
         * exists for the build key, it is returned after validateReuse; otherwise a new instance
         * is created, cached, given its services and initialized.
         */
        fun build(context: Context): CloudConfig {
            if (productId.isBlank()) {
                throw IllegalArgumentException("ensure you have set correct product id before use configs!")
            }
            // The logger tag ends in D for a debug environment and R otherwise.
            val logger = Logger(logLevel, "NearX.CloudConfig($productId).${if (apiEnv.isDebug) "D" else "R"}")
            logAppender?.let(logger::setLogHook)
            AreaLogger.setLogger(logger)
            // An explicitly set provider wins. Otherwise a debug environment uses apiEnv.url, and
            // a release environment uses the key provider's area URL, or DefaultAreaHost when no
            // key provider is set.
            if (configProvider == null) {
                configProvider = if (apiEnv.isDebug) {
                    UrlProvider(apiEnv.url)

                } else {
                    keyProvider?.let { UrlProvider(it.areaUrl()) } ?: DefaultAreaHost()
                }
            }

            // Each asset file name becomes a source appended to the builder's source list.
            assetFiles?.also {
                sources.addAll(
                    it.map { file -> AssetSource(file, context) }
                )
            }
            val buildKey = params.toBuildKey(productId)

            // Reuse happens only while the weak reference still holds an instance; the new
            // settings are then compared and partly applied by validateReuse.
            instanceMap[buildKey]?.get()?.run {
                validateReuse(this)
                return this
            }

            // The instance keeps the application context, not the context passed to build.
            val currentContext = context.applicationContext
            val services = serviceClasses?.toMutableList() ?: CopyOnWriteArrayList()
            val signatureConfig = params.buildCustomParams(context, logger)
            val cloudConfig = CloudConfig(
                currentContext,
                apiEnv,
                logger,
                cacheSize,
                dataProviderFactory,
                entityConverterFactory,
                callAdapterFactories,
                sources,
                services,
                productId,
                version,
                signatureConfig,
                fireUntilFetched,
                fireOnInit
            )
            // A weak reference lets an instance that nothing else holds be collected, so a later
            // build with the same key creates a new one.
            instanceMap[buildKey] = WeakReference(cloudConfig)
            // The default handler depends on whether the named class exists at runtime, and an
            // explicitly set statisticHandler overrides it.
            val statisticHandlerReal = if (ClassUtils.classExists("com.oplus.nearx.cloudconfig.statistics.StatisticHandler")) StatisticTracker(context.applicationContext, logger) else StatisticFallback(context.applicationContext, logger)

            cloudConfig.registerService(StatisticHandler::class.java, statisticHandler ?: statisticHandlerReal)
            exceptionHandler?.let { cloudConfig.registerService(ExceptionHandler::class.java, it) }
            cloudConfig.registerService(HttpClient::class.java, httpClient)
            configProvider?.let { cloudConfig.registerService(AreaHost::class.java, it) }
            cloudConfig.registerService(RetryPolicy::class.java, retryPolicy ?: DefaultRetryPolicy())
            cloudConfig.registerService(NetworkCallback::class.java, networkCallback)
            // The event policy is registered only when service classes were given, and
            // registerPolicy itself ignores the default parser.
            if (!serviceClasses.isNullOrEmpty()) {
                cloudConfig.registerPolicy(eventPolicy, *serviceClasses!!)
            }
            // Called last, so that initInstance and its background work can see every service
            // registered above.
            cloudConfig.initInstance()
            return cloudConfig
        }

        @Suppress("ComplexMethod")
        private fun validateReuse(it: CloudConfig) {
            if (apiEnv.ordinal != it.apiEnv.ordinal) {
                it.logDebug("you have set different apiEnv with same cloudInstance[$productId], current env is ${it.apiEnv}")
            }
            if (httpClient != it.getService(HttpClient::class.java)) {
                it.logDebug("you have reset httpClient with cloudInstance[$productId]")
            }
            exceptionHandler?.run {
                if (this != it.getService(ExceptionHandler::class.java)) {
                    it.logDebug("you have reset ExceptionHandler with cloudInstance[$productId]")
                }
            }
            statisticHandler?.run {
                if (this != it.getService(StatisticHandler::class.java)) {
                    it.logDebug("you have reset StatisticHandler with cloudInstance[$productId]")
                }
            }
            retryPolicy?.run {
                if (this != it.getService(RetryPolicy::class.java)) {
                    it.logDebug("you have reset IRetryPolicy with cloudInstance[$productId]")
                }
            }
            networkCallback?.run {
                if (this != it.getService(NetworkCallback::class.java)) {
                    it.logDebug("you have reset INetworkCallback with cloudInstance[$productId]")
                }
            }
            if (dataProviderFactory != it.dataProviderFactory) {
                it.logDebug("you have set different dataProviderFactory with same cloudInstance[$productId]..")
            }
            if (entityConverterFactory != it.entityConverterFactory) {
                it.logDebug("you have set different entityConverterFactory with same cloudInstance[$productId]..")
            }
            if (callAdapterFactories != it.callAdapterFactories) {
                it.logDebug("you have set different entityAdaptFactories with same cloudInstance[$productId]..")
            }
            logAppender?.let(it.logger::setLogHook)
            if (eventPolicy != EventPolicy.defaultParser()) {
                serviceClasses?.run {
                    if (isNotEmpty()) {
                        it.registerPolicy(eventPolicy, *this)
                    }
                }
            }
            // This also triggers an unforced update check, which the 120-second window can
            // throttle.
            it.updateServiceClasses(serviceClasses)
            it.logger.debug("CloudConfig", "use cached cloudConfig Instance...")
        }

        /**
         * Reads the whole asset file into memory every time readBytes is called.
         */
        private class AssetSource(private val fileName: String, private val context: Context) : ConfigSource {
            override fun readBytes(): ByteArray {
                val open = context.applicationContext.assets.open(fileName)
                val bytes = open.readBytes()
                open.close()
                return bytes
            }
        }
    }

    override fun onEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        val statisticHandler = getService(StatisticHandler::class.java)
        // Dropped without notice when no StatisticHandler is registered.
        statisticHandler?.reportEvent(context, 20246, categoryId, eventId, map)
    }

    override fun onError(msg: String, throwable: Throwable) {
        val exceptionHandler = getService(ExceptionHandler::class.java)
        // Dropped without notice when no ExceptionHandler is registered.
        exceptionHandler?.reportError(msg, throwable)
    }

    private fun logInfo(obj: Any?, tag: String = "CloudConfig") {
        logger.info(tag, obj.toString())
    }

    private fun logWarning(obj: Any?, tag: String) {
        // Warnings are written at debug level under the caller's tag.
        logger.debug(tag, obj.toString())
    }

    private fun logDebug(msg: String) {
        logger.debug("CloudConfig", msg)
    }

    companion object {
        /**
         * Created lazily and shared by all builders; the key comes from ApkBuildInfo and the
         * product id, and the values are weak references to instances.
         */
        val instanceMap: ConcurrentHashMap<BuildKey, WeakReference<CloudConfig>> by lazy {
            ConcurrentHashMap<BuildKey, WeakReference<CloudConfig>>()
        }
        val initializingFlag = AtomicBoolean(false)
    }
}
