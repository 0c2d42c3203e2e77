/*
 * Output target for leveled log lines tagged with a type, covering error, debug and info entries,
 * the recording of file names, and batches of names, traces and stats.
 */
package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.bean.ConfigData

interface LogSink {

    fun write(
        level: Int, tag: String, type: Int,
        message: String
    )

    fun writeError(level: Int, tag: String, type: Int, throwable: Throwable)

    fun writeDebug(level: Int, tag: String, type: Int)

    fun writeInfo(level: Int, tag: String, type: Int)

    fun recordFile(fileName: String)

    fun reportNames(names: List<String>)

    fun reportTraces(traces: List<ConfigData>)

    fun reportStats(stats: List<ConfigData>)
}
