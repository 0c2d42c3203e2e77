package com.heytap.nearx.cloudconfig

/**
 * A parsed service method that answers calls with the method's arguments.
 */
abstract class ServiceMethodBase<T> {

    abstract fun invoke(args: Array<Any?>): T?
}
