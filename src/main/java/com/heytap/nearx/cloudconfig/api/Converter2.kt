package com.heytap.nearx.cloudconfig.api

/**
 * In is used only as a type parameter; getResult takes no input.
 */
interface Converter2<in In, out Out> {

    /**
     *  The type converted
     *
     * @return  The converted object
     */
    fun getResult(): Out
}
