package com.oplus.nearx.cloudconfig.update

import com.oplus.nearx.cloudconfig.api.ConfigListener
import com.oplus.nearx.cloudconfig.api.ExceptionHandler
import com.oplus.nearx.cloudconfig.checkupdate.ConfigItem
import com.oplus.nearx.cloudconfig.report.TaskStat

/**
 * Builds a TaskStat per config item, and also handles errors and events.
 */
interface ConfigTaskCreator : ExceptionHandler, ConfigListener {
    fun createTask(configItem: ConfigItem): TaskStat
}
