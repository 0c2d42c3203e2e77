/*
 * Turns push data messages into notifications. Each message's content is JSON with content,
 * pkgName and router fields. If the router's query has a cardId, a coroutine finds that card's
 * index in the card table and builds an intent whose action is the router path, with pkgName as
 * the target package and the index as the position extra. Otherwise the notification opens
 * PushTransitionActivity with pkgName and router as extras. When handling is done, the service
 * stops itself and kills the process if no activity is in the foreground.
 */
package com.heytap.lab.push

import android.content.Context
import android.content.Intent
import android.os.Process
import com.heytap.lab.ActivityTracker
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.ui.PushTransitionActivity
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.router.InstantRouter
import com.heytap.lab.utils.router.stripLeadingSlash
import com.heytap.lab.utils.router.toUri
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 接收推送数据消息并以通知的形式展示
 */
class AppPushMessageService : DataMessageCallbackService() {

    companion object

    private val contentKey = "content"
    private val cardIdKey = "cardId"

    override fun processMessage(context: Context?, dataMessage: DataMessage?) {
        super.processMessage(context, dataMessage)
        OLabLogger.warn("AppPushMessageService", "  processMessage  ")
        if (context != null && dataMessage != null) {
            dataMessage.content?.let {
                // getString throws JSONException if a key is absent, so the content must carry all
                // three fields.
                val jsonObject = JSONObject(it)
                val content = jsonObject.getString(contentKey)
                val pkgName = jsonObject.getString("pkgName")
                val router = jsonObject.getString("router")
                // The '?' must come after at least one character. For "card/detail?cardId=7",
                // queryStr is "cardId=7". A router with no '?', or one that starts with '?', takes
                // the PushTransitionActivity branch.
                if (router.indexOf("?") > 0) {
                    val queryStr = router.substring(router.indexOf("?") + 1)
                    val queryParams = InstantRouter.parseQuery(queryStr)
                    if (queryParams.containsKey(cardIdKey)) {
                        val cardId = queryParams[cardIdKey]
                        // position stays 0 when no stored card has a matching cardId.
                        var position = 0
                        // The database query runs on the IO dispatcher. The notification, stopSelf
                        // and the possible kill all happen inside the coroutine, after the lookup.
                        GlobalScope.launch(Dispatchers.IO) {
                            val dbRepository = org.koin.core.context.GlobalContext.get().koin
                                .get<AppDataBase>().cardDao()
                            val allCardList = dbRepository.getCards()
                            for ((index, value) in allCardList.withIndex()) {
                                //遍历cardList，判断cardId和当前访问cardId相同则赋值给position，跳转时带上position
                                if (value.cardId == cardId) {
                                    position = index
                                    break
                                }
                            }
                            val uri = router.toUri()
                            // The router's path, without its leading slash, becomes the intent
                            // action. A null uri or path gives a null action.
                            val action = uri?.path?.stripLeadingSlash()
                            val intent = Intent(action)
                                .apply {
                                    setPackage(pkgName)
                                    putExtra("position", position)
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                            NotificationHelper.showNotification(
                                context,
                                dataMessage.description,
                                content,
                                intent
                            )
                            stopSelf()
                            if (!ActivityTracker.isForeground()) {
                                Process.killProcess(Process.myPid())
                            }
                        }
                        // Returning here skips the stopSelf and kill at the end of the method.
                        // Otherwise they could end the process before the coroutine posts its
                        // notification.
                        return
                    } else {
                        // Without a cardId, the whole router string is handed to
                        // PushTransitionActivity unchanged.
                        val intent = Intent(context, PushTransitionActivity::class.java).apply {
                            action = "com.heytap.lab.action.push.transition"
                            putExtra("pkgName", pkgName)
                            putExtra("router", router)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        OLabLogger.warn("AppPushMessageService", "contextNotNull = $context")
                        NotificationHelper.showNotification(
                            context,
                            dataMessage.description,
                            content,
                            intent
                        )
                    }
                } else {
                    val intent = Intent(context, PushTransitionActivity::class.java).apply {
                        action = "com.heytap.lab.action.push.transition"
                        putExtra("pkgName", pkgName)
                        putExtra("router", router)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    OLabLogger.warn("AppPushMessageService", "contextNotNull = $context")
                    NotificationHelper.showNotification(
                        context,
                        dataMessage.description,
                        content,
                        intent
                    )
                }
            }
        }
        // This is also reached when the context, the message or its content is null, so the
        // service stops even when nothing is shown.
        stopSelf()
        // The process is killed only when ActivityTracker reports no foreground activity, so a
        // visible app keeps running.
        if (!ActivityTracker.isForeground()) {
            Process.killProcess(Process.myPid())
        }
    }
}
