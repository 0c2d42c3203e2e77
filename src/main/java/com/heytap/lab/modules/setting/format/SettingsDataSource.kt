/*
 * Formats a byte count as a two-decimal string in B, KB, MB or GB.
 */
package com.heytap.lab.modules.setting.format

import java.text.DecimalFormat

object SettingsDataSource {

    /**
     * 将文件大小格式化为B、KB、MB、GB等格式，文件小于0则返回空字符串
     */
    fun formatSize(size: Long): String {
        if (size < 0) {
            return ""
        }
        val df = DecimalFormat("#.00")
        // Units are chosen by integer division: 1536 gives bytes 1 and kb 0, so the result is
        // 1536/1024 formatted as "1.50 KB".
        val bytes = size / 1024
        if (size == 0L) {
            return "0 B"
        }
        if (bytes < 1) {
            return df.format(size.toDouble()) + " B"
        }
        val kb = bytes / 1024
        if (kb < 1) {
            return df.format(size.toDouble() / 1024) + " KB"
        }
        val mb = kb / 1024
        if (mb < 1) {
            return df.format(size.toDouble() / 1048576) + " MB"
        }
        return df.format(size.toDouble() / 1073741824) + " GB"
    }

}
