/*
 * Wraps the single presigned URL string for a ring upload.
 */
package com.heytap.lab.ringtone.bean

data class UploadRingBean(
    val presignedUrl: String
)
