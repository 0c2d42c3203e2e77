/*
 * Holds the H5 page URL and window picture URL.
 */
package com.heytap.lab.ringtone.bean

data class ResponseH5Bean(
    val h5Url: String,
    val windowPicUrl: String
)
