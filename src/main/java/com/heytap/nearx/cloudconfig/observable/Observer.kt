package com.heytap.nearx.cloudconfig.observable

/**
 * Receives the values of an Observable, and its errors as an ErrorListener.
 */
interface Observer<T> : (T) -> Unit, ErrorListener
