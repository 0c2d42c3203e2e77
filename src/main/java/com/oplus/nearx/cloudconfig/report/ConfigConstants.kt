/*
 * Shared constants: two property-style keys whose middle segment is decoded from UTF-8 byte arrays
 * when the object loads, and a regex for matching URL-like text.
 */
package com.oplus.nearx.cloudconfig.report

object ConfigConstants {

    private val heytapBytes = byteArrayOf(
        0x68, 0x65, 0x79, 0x74, 0x61, 0x70
    )

    val previewKey = "debug.${heytapBytes.toString(charset("UTF-8"))}.cloudconfig.preview"


    private val oppoBytes = byteArrayOf(
        0x6F, 0x70, 0x70, 0x6F
    )

    val regionProp = "persist.sys.${oppoBytes.toString(charset("UTF-8"))}.region"

    val regionMarkProp = "ro.${oppoBytes.toString(charset("UTF-8"))}.regionmark"


    /**
     * Scheme is optional; the host needs at least two dot-separated word segments, and an optional
     * tail cannot end in '.', ',' or ':'.
     */
    val urlRegex = Regex("((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?")

}
