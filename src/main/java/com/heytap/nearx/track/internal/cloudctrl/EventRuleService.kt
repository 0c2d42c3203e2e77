/*
 * Applies per-module blacklist rules from cloud config to batches of tracked events. On creation
 * the service registers itself under compass_<moduleId> and subscribes permanently to the event
 * config list, keeping the latest set as a map in eventConfigs. filterEvents first asks the base
 * class for a throttled update, then drops events whose rule forbids them and sets the data level
 * of the rest before handing the list to the TimeoutTask. If no config has arrived yet, it makes a
 * one-shot request and filters in that request's callback.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.cloudconfig.api.CloudConfigParser
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.track.internal.base.JsonWrapper
import com.heytap.nearx.track.internal.base.TimeoutTask
import com.heytap.nearx.track.internal.cloudctrl.dao.BlackListDao
import com.heytap.nearx.track.internal.cloudctrl.dao.EventConfig
import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListDao
import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListEntity
import com.heytap.nearx.track.internal.device.DeviceInfo
import com.heytap.nearx.track.internal.event.TrackEvent
import com.heytap.nearx.track.internal.util.printLogForAnalysis
import com.heytap.nearx.track.internal.util.stackMsg
import com.heytap.nearx.track.internal.util.trackLogger
import org.json.JSONException
import java.net.UnknownServiceException

class EventRuleService(private val moduleId: Long) : BaseControlService(String.format("compass_%s", moduleId), buildParser(moduleId)) {

    private val blackListDao: BlackListDao = getService(BlackListDao::class.java)
    private val whiteListDao: WhiteListDao = getService(WhiteListDao::class.java)

    private var eventConfigs: Map<String, EventConfig>? = null
    /**
     * 缓存队列
     */
    private val cachedEvents = listOf<EventConfig>()
    private val whiteListEntity = WhiteListEntity()

    init {
        register(this)
    }

    /**
     * Runs after the DAO properties are initialized; every later delivery replaces eventConfigs,
     * so filterEvents sees the newest rules.
     */
    init {
        requestEventConfig(false) {
            eventConfigs = it
        }
    }

    fun filterEvents(observer: TimeoutTask<MutableList<TrackEvent>>) {
        //每发起一轮检测都去检测是否需要去更新云控配置
        checkUpdate()
        trackLogger.info("EventRuleService", "filter event rule start")
        val list = observer.getDefaultData()
        val _eventConfigs = eventConfigs

        // Before the first delivery _eventConfigs is null, and the batch waits for a one-shot
        // request, reaching the observer only when that callback fires.
        if (_eventConfigs != null) {
            applyBlackList(list, _eventConfigs)
            observer.execute(list)
        } else {
            requestEventConfig { filter ->
                applyBlackList(list, filter)
                observer.execute(list)
            }
        }
    }

    private fun applyBlackList(list: MutableList<TrackEvent>?, map: Map<String, EventConfig?>) {
        if (null != list) {
            // Locks the list so code synchronizing on the same list cannot change it while the
            // iterator removes entries.
            synchronized(list) {
                val operator = DeviceInfo.getNetworkOperator()
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val event = iterator.next()
                    // Rules are keyed as eventType_eventId, e.g. type 1 and id abc give 1_abc;
                    // events without a rule stay in the list and keep their level.
                    val config = map["${event.eventType}_${event.eventId}"]
                    config?.let {
                        if (!isOperationAllowed(it.blackListMsg, operator)) {
                            "moduleId=[$moduleId], eventType=[${event.eventType}, eventId=[${event.eventId}]".printLogForAnalysis(
                                "DataFilterBlackList"
                            )
                            iterator.remove()
                        } else {
                            event.eventLevel = DataLevel.fromValue(it.eventLevel)
                        }
                    }
                }
            }
        }
    }

    private fun requestEventConfig(isSubscribeOnce: Boolean = true, function: (Map<String, EventConfig>) -> Unit) {
        val observable = blackListDao.getEventConfigs(cachedEvents).subscribeOn(Scheduler.io)
        if (isSubscribeOnce) {
            observable.subscribe { dispatchConfigs(it, isSubscribeOnce, function) }
        } else {
            observable.subscribeForever { dispatchConfigs(it, isSubscribeOnce, function) }
        }
    }

    private fun dispatchConfigs(
        list: List<EventConfig>,
        isSubscribeOnce: Boolean,
        function: (Map<String, EventConfig>) -> Unit,
    ) {
        trackLogger.info(
            "EventRuleService",
            "isSubscribeOnce=[$isSubscribeOnce], requestEventConfig result=[$list]"
        )
        // A later config with the same type and id overwrites an earlier one, and insertion order
        // is kept.
        val map = LinkedHashMap<String, EventConfig>()
        list.forEach {
            map["${it.eventType}_${it.eventId}"] = it
        }
        function(map)
    }

    /**
     * Operation is allow.
     * 操作是否被允许
     *
     * @return true if the operation is allowed
     */
    private fun isOperationAllowed(jsonStr: String?, operator: String?): Boolean {
        var bList = true
        return try {
            // Null, empty, a quoted empty string or the text null all mean no rule, so the event
            // is allowed.
            if (jsonStr.isNullOrEmpty()) return true
            if (jsonStr == "\"\"" || jsonStr == "null") return true
            val json = JsonWrapper.parse(jsonStr)
            // An eventBlackList of true blocks the event regardless of operator.
            bList = !json.getBoolean("eventBlackList")
            val otherBackList = json.getString("operationBlackList")
            // This is a substring check: an operationBlackList of A1,B2 with operator A1 blocks
            // the event, while an empty operator never matches.
            if (bList && !operator.isNullOrEmpty() && otherBackList?.contains(operator) == true) {
                false
            } else bList
        } catch (e: JSONException) {
            trackLogger.error(
                "EventRuleService",
                "generate cacheEventRuleMap error=[${e.stackMsg()}]"
            )
            // Returns the last value of bList, which is still true when parsing fails before
            // eventBlackList is read.
            bList
        }
    }

    companion object {

        @JvmStatic
        private fun buildParser(moduleId: Long) = ParserConfig(
            CacheKeyParser(moduleId), arrayOf(BlackListDao::class.java, WhiteListDao::class.java)
        )

        /**
         * Maps each service to a module-specific storage key, e.g. module 42 gives
         * BUSINESS_42_BLACK and BUSINESS_42_WHITE; any other class throws UnknownServiceException.
         */
        private class CacheKeyParser(private val moduleId: Long) : CloudConfigParser {
            override fun getStorageKey(service: Class<*>): Pair<String, Int> {
                return when (service) {
                    BlackListDao::class.java -> {
                        String.format("BUSINESS_%s_BLACK", moduleId) to -1
                    }
                    WhiteListDao::class.java -> {
                        String.format("BUSINESS_%s_WHITE", moduleId) to -1
                    }
                    else -> throw UnknownServiceException("Unknown service ${service.simpleName}")
                }
            }
        }
    }
}
