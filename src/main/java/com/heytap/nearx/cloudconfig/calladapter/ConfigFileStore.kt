/*
 * Keeps currentFile pointing at the file at configTrace.configPath and reports (configId, file) to
 * one optional listener. trace refreshes the file and notifies on a matching id, and queryEntities
 * rereads configPath before returning.
 */
package com.heytap.nearx.cloudconfig.calladapter

import com.heytap.nearx.cloudconfig.api.ConfigTraceReporter
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import com.heytap.nearx.cloudconfig.bean.isInProgressState
import com.heytap.nearx.cloudconfig.bean.isUnmatchedState
import java.io.File

class ConfigFileStore(private val configTrace: ConfigTrace) : ConfigTraceReporter<File> {

    private val configId: String = configTrace.configId
    private var currentFile : File = File(configTrace.configPath)

    private var fileListener: ((String, File) -> Unit)? = null
    fun setFileListener(fileListener: (String, File) -> Unit) {
        // Setting the same listener again does nothing. A new listener is notified at once when
        // the state is unmatched or in progress, so it sees the current file without waiting for
        // trace.
        if (this.fileListener != fileListener) {
            this.fileListener = fileListener
            if (isUnmatchedState(configTrace.state) || isInProgressState(configTrace.state)) {
                notifyListener()
            }
        }
    }

    private fun notifyListener() {
        fileListener?.invoke(configId, currentFile)

    }

    override fun trace(configId: String, configVersion: Int, configName: String) {
        val newFile = File(configTrace.configPath)
        // Both branches need a matching configId. A negative version with no file on disk still
        // notifies with the configPath file, and an existing file is always reported. Any other
        // call changes nothing.
        if (configVersion < 0 && !newFile.exists() && configTrace.configId == configId) {
            currentFile = File(configTrace.configPath)
            notifyListener()
        } else if (configTrace.configId == configId && newFile.exists()) {
            currentFile = newFile
            notifyListener()
        }
        
    }

    override fun queryEntities(queryParams: EntityQueryParams): List<File> {
        // The list always holds exactly one file, which may not exist on disk.
        if(currentFile.absolutePath!=configTrace.configPath){
            // 配置文件路径变化
            currentFile = File(configTrace.configPath)
        }
        return listOf(currentFile)
    }

}
