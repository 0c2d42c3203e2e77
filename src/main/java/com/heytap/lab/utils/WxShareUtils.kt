/*
 * Sends web-page shares to WeChat (chat or timeline), QQ and Qzone, and limits a daily
 * share-success toast. Each share call builds a fresh SDK instance, checks that the client app is
 * installed, and shows the share_uninstalled toast when it is not. The WeChat path is suspend: it
 * fetches the thumbnail from imageUrl on the IO dispatcher, keeps a bundled drawable on failure,
 * and shrinks it for thumbData through bmpToByteArray. rewardDailyShare keeps a per-day counter in
 * UserPrefs, which is resolved from Koin when the object first initialises.
 */
package com.heytap.lab.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.bumptech.glide.Glide
import com.heytap.lab.BaseApp
import com.heytap.lab.base.R
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.utils.extensions.showToast
import com.heytap.lab.utils.extensions.showToastResourceWithContext
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext

@SuppressLint("SimpleDateFormat")
object WxShareUtils {
    private val wechatAppId: String =
        BaseApp.INSTANCE.getString(R.string.wechat_appId)
    private val qqAppId: String =
        BaseApp.INSTANCE.getString(R.string.qq_appId)
    private val appName: String =
        BaseApp.INSTANCE.getString(R.string.app_name)

    /**
     * Resolved from the global Koin container during object init, so Koin must be started before
     * WxShareUtils is first accessed.
     */
    private val shareRecord: UserPrefs = GlobalContext.get().koin.get()

    /**
     * 微信发送网页
     * title := NULL 时使用默认标题
     * description := NULL 时使用默认简介
     * scene 为1分享到朋友圈，否则分享给好友
     */
    suspend fun shareWebpageToWeChat(
        webpageUrl: String?,
        title: String?,
        description: String?,
        imageUrl: String?,
        scene: Int
    ) {
        // takeIf yields null when WeChat is not installed, which drives the early-return toast
        // below.
        val wxApi = WXAPIFactory.createWXAPI(BaseApp.INSTANCE, wechatAppId, true)
            .takeIf { it.isWXAppInstalled }
        if (wxApi == null) {
            showToastResourceWithContext(
                resId = R.string.share_uninstalled
            )
            return
        }
        val req = SendMessageToWX.Req()
        val webpage = WXWebpageObject()
        webpageUrl.let { webpage.webpageUrl = it }
        val msg = WXMediaMessage(webpage)
        //分享标题
        msg.title = title ?: BaseApp.INSTANCE.getString(R.string.share_default_title1)
        //分享简介
        msg.description = description ?: BaseApp.INSTANCE.getString(R.string.share_default_summary)
        // The default thumbnail is decoded up front, so a null imageUrl or a failed Glide load
        // still leaves a bitmap to send.
        var thumb = BitmapFactory.decodeResource(BaseApp.INSTANCE.resources, R.drawable.ic_share_default)
        //加载失败时保留默认图标
        runCatching {
            withContext(Dispatchers.IO) {
                imageUrl?.let {
                    thumb = Glide.with(BaseApp.INSTANCE)
                        .asBitmap()
                        .load(it)
                        .placeholder(R.drawable.ic_share_default)
                        .error(R.drawable.ic_share_default)
                        .submit()
                        .get(200L, TimeUnit.SECONDS)
                }
            }
        }.onFailure {
            OLabLogger.error("WxShareUtils", it.toString())
        }
        //分享图标
        msg.thumbData = bmpToByteArray(thumb)
        //构建一个请求对象
        req.message = msg
        //分享场景：1为朋友圈，否则为好友会话
        req.scene = if (scene == 1) {
            SendMessageToWX.Req.WXSceneTimeline
        } else {
            SendMessageToWX.Req.WXSceneSession
        }
        //发送的请求是否成功
        if (!wxApi.sendReq(req)) {
            showToastResourceWithContext(resId = R.string.share_uninstalled)
        }
    }
    /**
     * Encodes as lossless PNG first; while the result exceeds 32768 bytes it re-encodes as JPEG at
     * quality 100, 90, down to 20, and once options reaches 10 the loop stops and the last
     * encoding is returned as is.
     */
    private fun bmpToByteArray(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        val size = bitmap.byteCount
        output.use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            var options = 100
            while (it.toByteArray().size > 32768) {//32kb
                if (options != 10) {
                    // reset discards the previous attempt so toByteArray reflects only the newest
                    // encode.
                    it.reset()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, it)
                    options -= 10
                } else {
                    break
                }
            }
            return it.toByteArray()
        }
    }

    fun shareToQq(
        activity: Activity,
        targetUrl: String?,
        title: String?,
        summary: String?,
        imageUrl: String?
    ) {
        // As on the WeChat path, a missing QQ client leaves tencent null, which skips the apply
        // block and shows the toast below.
        val tencent = Tencent.createInstance(qqAppId, BaseApp.INSTANCE)
            .takeIf { it.isQQInstalled(BaseApp.INSTANCE) }
        tencent?.apply {
            val params = Bundle()
            params.putInt("req_type", 1)
            params.putString("targetUrl", targetUrl)
            params.putString(
                "title",
                title ?: BaseApp.INSTANCE.getString(R.string.share_default_title1)
            )
            params.putString(
                "summary",
                summary ?: BaseApp.INSTANCE.getString(R.string.share_default_summary)
            )
            params.putString(
                "imageUrl",
                imageUrl ?: "https://cdn.example/share/ic-share-default.png"
            )
            params.putString("appName", appName)
            tencent.shareToQQ(activity, params, QQListener())
        }
        if (tencent == null) {
            showToastResourceWithContext(resId = R.string.share_uninstalled)
        }
    }

    fun shareToQzone(
        activity: Activity,
        targetUrl: String?,
        title: String?,
        summary: String?,
        imageUrl: String?
    ) {
        val tencent = Tencent.createInstance(qqAppId, BaseApp.INSTANCE)
            .takeIf { it.isQQInstalled(BaseApp.INSTANCE) }
        tencent?.apply {
            val params = Bundle()
            //分享类型
            params.putInt("req_type", 1)
            //点击后的跳转的链接
            params.putString("targetUrl", targetUrl)
            params.putString(
                "title",
                title ?: BaseApp.INSTANCE.getString(R.string.share_default_title1)
            )      //标题
            params.putString(
                "summary",
                summary ?: BaseApp.INSTANCE.getString(R.string.share_default_summary)
            )//简介
            // Here imageUrl is stored as a one-element string list, unlike the plain string used
            // by shareToQq.
            val images = arrayListOf(
                imageUrl ?: "https://cdn.example/share/ic-share-default.png"
            )//图片链接列表
            params.putStringArrayList("imageUrl", images)
            // Inside apply this resolves to the Tencent member taking a Bundle, not to this
            // object's five-argument shareToQzone.
            shareToQzone(activity, params, QQListener())
        }
        if (tencent == null) {
            showToastResourceWithContext(resId = R.string.share_uninstalled)
        }
    }

    /**
     * The date string uses the device's default time zone; the first call on a new day resets
     * shareCount to 0.
     */
    fun rewardDailyShare() {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        if (shareRecord.lastUseShareTime != today) {
            shareRecord.lastUseShareTime = today
            shareRecord.shareCount = 0
        }
        // Only the first two calls per day show the toast; for example, a third call finds
        // shareCount at 2 and does nothing.
        if (shareRecord.shareCount < 2) {
            BaseApp.INSTANCE.showToast(
                BaseApp.INSTANCE.getString(R.string.share_success, "")
            )
            shareRecord.shareCount++
        }
    }
}
