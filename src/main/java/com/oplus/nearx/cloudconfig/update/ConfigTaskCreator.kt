/*
 * Combines exception handling and config listening with building a TaskStat that tracks one update
 * config item.
 */
package com.oplus.nearx.cloudconfig.update

import com.oplus.nearx.cloudconfig.api.ConfigListener
import com.oplus.nearx.cloudconfig.api.ExceptionHandler
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem as ConfigItem
import com.heytap.nearx.cloudconfig.stat.TaskStat

interface ConfigTaskCreator : ExceptionHandler, ConfigListener {
    fun createTask(configItem: ConfigItem): TaskStat
}
