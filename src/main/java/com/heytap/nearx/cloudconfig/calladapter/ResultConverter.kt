package com.heytap.nearx.cloudconfig.calladapter

interface ResultConverter {

    /**
     * Returns a value of the same type as result; the caller chooses T and R.
     */
    fun <T, R> convert(data: List<T>, result: R, args: Map<String, Any>): R

}
