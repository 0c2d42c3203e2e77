/*
 * Acts as a pass-through screen for push taps: it reads the package name and router string from
 * the launching intent, runs the privacy-policy check, and then forwards to a destination. When
 * isAgreed() returns true, the background turns black and navigation waits for the
 * PrivacyPolicyDialog callback. Otherwise the background is transparent and navigation happens at
 * once. navigateToRouter asks LabRouter for the router type, builds an Intent to match it, starts
 * it, and always finishes this activity.
 */
package com.heytap.lab.ui

import android.content.Intent
import android.widget.RelativeLayout
import com.heytap.lab.BaseApp
import com.heytap.lab.base.R
import com.heytap.lab.base.ui.BaseActivity
import com.heytap.lab.utils.FeedBackUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.permission.PrivacyPolicyDialog
import com.heytap.lab.utils.router.ActionRouter
import com.heytap.lab.utils.router.DeepLinkRouter
import com.heytap.lab.utils.router.H5Router
import com.heytap.lab.utils.router.LabRouter
import com.heytap.lab.utils.router.NativeRouter
import com.heytap.lab.utils.router.stripLeadingSlash
import com.heytap.lab.utils.router.toUri
import com.heytap.nearx.track.TrackManager
import java.lang.ref.WeakReference

class PushTransitionActivity : BaseActivity() {
    private lateinit var privacyPolicyAlert: PrivacyPolicyDialog
    private var pkgName: String? = null
    private var router: String? = null
    private lateinit var rootView: RelativeLayout
    override fun getLayoutResId() = R.layout.activity_push_transition
    override fun initView() {
        rootView = findViewById(R.id.root_view)
    }

    override fun initData() {
        super.initData()
        try {
            pkgName = intent.getStringExtra("pkgName")
            router = intent.getStringExtra("router")
        } catch (ex: Exception) {
            OLabLogger.logException("PushTransitionActivity", ex)
        }

        checkPrivacyPolicy()
    }

    private fun checkPrivacyPolicy() {
        privacyPolicyAlert = PrivacyPolicyDialog(
            WeakReference(this)
        )
        if (privacyPolicyAlert.isAgreed()) {
            rootView.setBackgroundColor(BaseApp.INSTANCE.getColor(R.color.black))
            // Inside this callback, tracking debug mode is switched on before navigating.
            privacyPolicyAlert.setCallbackAndShow {
                TrackManager.setDebug(true)
                navigateToRouter()
            }
        } else {
            rootView.setBackgroundColor(BaseApp.INSTANCE.getColor(R.color.coui_transparence))
            navigateToRouter()
        }
    }

    companion object {
        private const val FEEDBACK_ACTIVITY = "com.customer.feedback.sdk.activity.FeedbackActivity"
        private const val HOME_ACTION = "com.heytap.lab.action.home"
    }

    private fun navigateToRouter() {
        router?.let {
            // This local shadows the router field. It holds the router object LabRouter resolved,
            // or null, in which case no Intent is built.
            val router = LabRouter.getInstance(BaseApp.INSTANCE).getRouter(it)
            var intent: Intent? = null
            if (router != null) {
                when (router) {
                    is H5Router -> {
                        intent = Intent(this, WebViewActivity::class.java)
                        // For a router string whose URI path is "/x", the WebView receives "x" as
                        // its url extra; a URI that cannot be parsed gives null.
                        intent.putExtra("url", it.toUri()?.path?.stripLeadingSlash())
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    is ActionRouter, is DeepLinkRouter -> {
                        intent = LabRouter.getInstance(BaseApp.INSTANCE).resolveIntent(it, pkgName.orEmpty())
                    }

                    is NativeRouter -> {
                        val routerPath = it.toUri()?.path?.stripLeadingSlash()
                        // The feedback screen is opened through FeedBackUtils and not through an
                        // Intent. Because that branch finishes and returns early, it skips the
                        // shared startActivity and finish below.
                        if (FEEDBACK_ACTIVITY == routerPath) {
                            FeedBackUtils.openFeedback(this)
                            finish()
                            return
                        } else {
                            intent = LabRouter.getInstance(BaseApp.INSTANCE).resolveIntent(it, pkgName.orEmpty())
                        }
                    }

                    else -> {
                        // Any other router type falls back to the home action.
                        // FLAG_ACTIVITY_CLEAR_TASK clears the task that this activity belongs to.
                        intent = Intent().setAction(HOME_ACTION)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                }
            }
            // resolveIntent may return null, in which case nothing is started.
            intent?.let { startActivity(intent) }
        }
        // The activity finishes whether or not a destination was started, including when the
        // router extra is missing.
        finish()
    }
}
