/*
 * Builds the content URIs of the tracking config and data providers from the app's package name.
 * Each value is computed lazily on first use, so GlobalConfig.application must be set before then.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.base.context.GlobalConfig

object TrackProviderConfig {


    val ConfigProviderURI: String by lazy {
        "content://" + ConfigProviderName
    }


    val DataProviderURI: String by lazy {
        "content://" + DataProviderName
    }


    private val ConfigProviderName: String by lazy {
        "${GlobalConfig.application.packageName}.Track.ConfigProvider"
    }


    private val DataProviderName: String by lazy {
        "${GlobalConfig.application.packageName}.Track.DataProvider"
    }
}
