/*
 * Configures and opens the feedback SDK screens once the DUID from AccountHelper has been passed
 * to the SDK. init, and every open call made before that point, start a background poll for the
 * DUID. An open call in that state runs the caller's fallback instead of showing anything, so the
 * user has to try again once duidReady is set. When ready, the region, the network consent and,
 * for redirects, the app version are set before the screen opens.
 */
package com.heytap.lab.utils

import android.app.Activity
import android.content.Context
import com.customer.feedback.sdk.FeedbackHelper
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.utils.account.AccountHelper
import com.heytap.lab.utils.device.SystemPropertiesProxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

object FeedBackUtils {

    /**
     * Set only by syncDuid after a non-empty DUID reaches the SDK; it gates both open methods.
     */
    private var duidReady = false

    fun setDuidReady(duidReady: Boolean) {
        FeedBackUtils.duidReady = duidReady
    }

    fun openFeedback(context: Activity, function: (() -> Unit)? = null) {
        try {
            if (!duidReady) {
                OLabLogger.warn("FeedBackUtils","openFeedBack ERROR: no DUID")
                syncDuid()
                function?.invoke()
            } else {
                FeedbackHelper.setDataSavedCountry(getRegion(SystemPropertiesProxy.region))

                // Network use counts as agreed when the CTA status in UserPrefs is false.
                FeedbackHelper.setNetworkUserAgree(
                    !GlobalContext.get().koin.get<UserPrefs>().ctaStatus
                )

                FeedbackHelper.getInstance(context).openFeedback(context)
            }
        } catch (t: Throwable) {
            OLabLogger.error("FeedBackUtils", "openFeedBack error + $t")
        }
    }

    fun openFeedbackRedirect(
        context: Activity,
        card: Card,
        versionName: String,
        function: (() -> Unit)? = null
    ) {
        try {
            if (!duidReady) {
                OLabLogger.warn("FeedBackUtils","openFeedbackRedirect ERROR: no DUID")
                syncDuid()
                function?.invoke()
            } else {
                FeedbackHelper.setDataSavedCountry(getRegion(SystemPropertiesProxy.region))
                // Tags the version with the card: version 1.2 and card id 42 give 1.2#42.
                FeedbackHelper.setAppVersion("$versionName#${card.cardId}")
                FeedbackHelper.setNetworkUserAgree(
                    !GlobalContext.get().koin.get<UserPrefs>().ctaStatus
                )

                FeedbackHelper.getInstance(context).openFeedbackRedirect(context, true, null)
                OLabLogger.warn("FeedBackUtils","openFeedbackRedirect     $versionName#${card.cardId}")
            }
        } catch (t: Throwable) {
            OLabLogger.error("FeedBackUtils", "openFeedBack error + $t")
        }
    }

    private fun getRegion(region: String): FeedbackHelper.FbAreaCode {
        // Only CN, IN and VN map to their own area; any other region, including an empty one, goes
        // to SG.
        return when (region) {
            "CN" -> FeedbackHelper.FbAreaCode.CN
            "IN" -> FeedbackHelper.FbAreaCode.IN
            "VN" -> FeedbackHelper.FbAreaCode.VN
            else -> FeedbackHelper.FbAreaCode.SG
        }
    }

    fun setUserAccount(userName: String, userID: String) {
        try {
            FeedbackHelper.setUserAccountName(userName)
            FeedbackHelper.setUserAccountID(userID)
        } catch (t: Throwable) {
            OLabLogger.error("FeedBackUtils", "setUserAccount error + ${t.message}")
        }
    }

    /** 初始化：同步DUID. */
    fun init(context: Context) {
        try {
            syncDuid()
        } catch (t: Throwable) {
            OLabLogger.error("FeedBackUtils", "init error + ${t.message}")
        }
    }

    private fun syncDuid() {
        // Each call starts its own poll on the IO dispatcher. It reads the DUID every 100 ms and
        // gives up after 20 retries, about two seconds, leaving duidReady false.
        GlobalScope.launch(Dispatchers.IO) {
            var retry = 0
            var duid = AccountHelper.getDUID()
            while (true) {
                if (duid.isNotEmpty()) {
                    FeedbackHelper.setId(duid)
                    setDuidReady(true)
                    break
                } else {
                    duid = AccountHelper.getDUID()
                    delay(100)
                    retry++
                    if (retry == 20) {
                        return@launch
                    }
                }
            }
        }
    }
}
