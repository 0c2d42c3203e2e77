package com.heytap.nearx.cloudconfig.api

import java.io.IOException
import java.io.InputStream

interface ConfigStreamSource {

    @Throws(IOException::class)
    fun openStream(): InputStream
}
