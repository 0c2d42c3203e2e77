/*
 * Builds a path from config code, version, optional productId and filePath.
 */
package com.heytap.nearx.cloudconfig.api

interface FilePathProvider {

    fun filePath(
        configCode: String,
        version: Int,
        productId: Int = 0,
        filePath: String = ""
    ): String
}
