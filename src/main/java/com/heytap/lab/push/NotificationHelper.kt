/*
 * Registers notification channels and posts push notifications. createNotificationChannel2 does
 * nothing below Android 8.0, where channels don't exist. showNotification always posts on channel
 * "0", with notification id 256 and request code 0. As a result, each new notification replaces
 * the previous one. FLAG_UPDATE_CURRENT makes the shared PendingIntent carry the extras of the
 * latest intent.
 */
package com.heytap.lab.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.heytap.lab.BaseApp
import com.heytap.lab.base.R
import com.heytap.lab.utils.SdkVersion

object NotificationHelper {

    fun createNotificationChannel2(
        name: String,
        description: String?,
        importance: Int,
        channelID: String
    ) {
        // 验证系统版本，如果大于等于 8.0，则创建新的通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelID, name, importance)
            if (description != null) {
                channel.description = description
            }

            val notificationManager =
                BaseApp.INSTANCE.getSystemService(Context.NOTIFICATION_SERVICE)
            // The type check both casts the service and skips registration if the lookup returns
            // null or some other object.
            if (notificationManager is NotificationManager) {
                // 注册通知渠道
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    fun showNotification(context: Context, title: String, text: String, intent: Intent) {
        // FLAG_IMMUTABLE is added when SdkVersion.isAtLeastS is true, since Android 12 requires
        // every PendingIntent to state its mutability.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context, 0, intent, if (SdkVersion.isAtLeastS())
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Channel "0" must already exist, as PushUtils.init creates it. On Android 8.0 and later,
        // a notification posted to an unregistered channel is not shown.
        val builder = NotificationCompat.Builder(context, "0")
            .setSmallIcon(R.drawable.ic_notification)

            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            // Set the intent that will fire when the user taps the notification
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
        val notificationManager = context.let {
            NotificationManagerCompat.from(it)
        }

        val id: Int = 256
        notificationManager.notify(id, builder.build())
    }
}
