/*
 * Lets the data source manager turn an update item into a TaskStat, and also report statistics and
 * errors.
 */
package com.heytap.nearx.cloudconfig.sync

import com.heytap.nearx.cloudconfig.api.ErrorLogger
import com.heytap.nearx.cloudconfig.api.StatisticSink
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.stat.TaskStat

interface ConfigResolver : StatisticSink, ErrorLogger {

    fun resolveConfig(configItem: UpdateConfigItem): TaskStat
}
