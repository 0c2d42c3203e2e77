package com.oplus.nearx.cloudconfig.proxy

import com.heytap.log.TapLogger
import com.heytap.nearx.cloudconfig.ApiEnv
import com.heytap.nearx.cloudconfig.api.ConfigParser as EventPolicy
import com.heytap.nearx.cloudconfig.api.ConfigServiceRegistry
import com.heytap.nearx.cloudconfig.util.TypeUtils
import com.oplus.nearx.cloudconfig.CloudConfig
import com.oplus.nearx.cloudconfig.adapter.ParamAdapter
import com.oplus.nearx.cloudconfig.api.CallAdapter
import com.oplus.nearx.cloudconfig.checkupdate.ServiceMethod
import com.oplus.nearx.cloudconfig.converter.FileService
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * Answers the service interfaces of a CloudConfig: each method is parsed once (its config key and
 * parameter adapters) and its calls go to the call adapter of its return type. Also knows which
 * config (code, type) each service reads, and keeps the file providers.
 */
class ServiceProxy(private val cloudConfig: CloudConfig) {

    private val serviceRegistry = ConfigServiceRegistry()

    private val methods = ConcurrentHashMap<Method, Pair<ServiceMethod, CallAdapter<Any, Any>>>()

    val dataProviderRegistry = FileService(cloudConfig, cloudConfig.logger)

    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T {
        TypeUtils.validateInterface(service)
        return Proxy.newProxyInstance(service.classLoader, arrayOf<Class<*>>(service), object : InvocationHandler {
            override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {
                // Methods declared on Any run on the handler itself.
                if (method.declaringClass == Any::class.java) {
                    return method.invoke(this, *(args ?: emptyArray()))
                }
                val (serviceMethod, adapter) = loadMethod(method)
                return adapter.call(null, serviceMethod, args ?: emptyArray())
            }
        }) as T
    }

    @Suppress("UNCHECKED_CAST")
    private fun loadMethod(method: Method) = methods.getOrPut(method) {
        ServiceMethod.create(cloudConfig, method) to
                cloudConfig.getCallAdapter(method.genericReturnType, method.annotations) as CallAdapter<Any, Any>
    }

    fun getServiceName(service: Class<*>): Pair<String, Int> = serviceRegistry.resolveConfig(service)

    fun register(policy: EventPolicy, apiEnv: ApiEnv, logger: TapLogger, vararg clazz: Class<*>) {
        serviceRegistry.registerParsers(policy, apiEnv, logger, *clazz)
    }

    /**
     * No parameter annotations beyond the four that ServiceMethod knows are registered, so any
     * other annotation passes (null).
     */
    fun <H> parseParamsHandler(
        method: Method,
        index: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParamAdapter<H>? = null
}
