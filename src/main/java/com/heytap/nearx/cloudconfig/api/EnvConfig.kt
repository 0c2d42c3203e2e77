/*
 * Supplies the base URL and receives the CloudConfigInstance it is attached to.
 */
package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfigInstance

interface EnvConfig {

    fun getBaseUrl(): String

    fun attach(cloudConfig: CloudConfigInstance)

}
