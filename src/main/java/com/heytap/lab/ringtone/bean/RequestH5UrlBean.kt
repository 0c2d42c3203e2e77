package com.heytap.lab.ringtone.bean

/**
 * All four fields are non-null strings, including both colors.
 */
data class RequestH5UrlBean(
    val objectKey: String,    //资源唯一标识码
    val setRingUrl: String,   // 手机铃声链接
    val titleColor: String, //标题颜色
    val contentColor: String // 正文颜色
)
