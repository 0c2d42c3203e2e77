/*
 * Shows a bottom-sheet share panel and sends the chosen target to WeChat chat, WeChat moments, QQ,
 * Qzone, the clipboard or the system chooser. showShareDialog builds a ShareDialog, sets its
 * layout and shows it. The dialog's onCreate copies the Card's share fields into a ShareCard and
 * wires six buttons. Each button closes the dialog, then either passes its action code 1–6 to
 * callBack when shouldShare is false, or passes the same code to performShare; it then reports
 * analytics with an index one lower than the code. onActivityResult passes activity results on to
 * the Tencent SDK.
 */
package com.heytap.lab.modules.base.helper

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.garberex.appcompat.util.DarkModeUtil
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog
import com.heytap.lab.BaseApp
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.base.R
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.QQListener
import com.heytap.lab.utils.WxShareUtils
import com.heytap.lab.utils.device.DisplayUtil
import com.heytap.lab.utils.device.NetworkUtils
import com.heytap.lab.utils.device.StatusBarUtil
import com.heytap.lab.utils.extensions.showToastResourceWithContext
import com.heytap.lab.utils.track.StaticDcsManager
import com.tencent.tauth.Tencent

object ShareHelper {
    /**
     * All four fields default to empty strings, so a dialog opened without a Card shares empty
     * values, not nulls.
     */
    data class ShareCard(
        var shareUrl: String? = "",
        var shareTitle: String? = "",
        var shareSummary: String? = "",
        var sharePicture: String? = ""
    )

    fun showShareDialog(
        context: Activity,
        viewModel: BaseViewModel,
        card: Card? = null,
        shouldShare: Boolean = true,
        callBack: ((Int) -> Unit)? = null
    ) {
        /**
         * The theme follows the app-wide night-mode state, not the configuration of the passed
         * activity.
         */
        val style = if (DarkModeUtil.isNightMode(BaseApp.INSTANCE)) R.style.BottomSheetDialogDark
        else R.style.BottomSheetDialog
        val dialog =
            ShareDialog(context, style, viewModel, card, shouldShare, callBack)
        /**
         * The view is inflated with no parent, so the dialog window's size is set separately in
         * ShareDialog.onCreate.
         */
        val view = context.layoutInflater.inflate(R.layout.dialog_share, null)
        dialog.setContentView(view)
        /**
         * Hides the panel's built-in drag handle; the layout's own drag_view image, given its
         * drawable below, is shown instead.
         */
        dialog.getPanelView()?.let {
            it.getDragView()?.visibility = View.GONE
        }
        dialog.setCanceledOnTouchOutside(false)
        val dragView = view.findViewById<ImageView>(R.id.drag_view)
        dragView.setImageResource(R.drawable.vector_drawable_drag)
        /**
         * show() runs ShareDialog.onCreate, which fills shareCard and looks up the buttons in the
         * content view set above, so setContentView must come first.
         */
        dialog.show()
    }

    /**
     * The hosting activity must pass its results here for QQ and Qzone shares to reach the Tencent
     * SDK; each call creates a new QQListener.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, QQListener())
    }

    /**
     * Action codes: 1 WeChat chat, 2 WeChat moments, 3 QQ, 4 Qzone, 5 copy link, 6 system chooser;
     * any other code does nothing. If shareCard is null, every field passed on is null.
     */
    fun performShare(
        mContext: Context,
        action: Int,
        viewModel: BaseViewModel,
        shareCard: ShareCard?
    ) {
        when (action) {
            // WeChat scene 0: chat
            1 -> viewModel.launch {
                // The two WeChat paths run in the view model's coroutine scope; the QQ, Qzone,
                // clipboard and chooser paths run at once on the caller's thread.
                WxShareUtils.shareWebpageToWeChat(
                    shareCard?.shareUrl,
                    shareCard?.shareTitle,
                    shareCard?.shareSummary,
                    shareCard?.sharePicture,
                    0
                )
            }

            // WeChat scene 1: moments
            2 -> viewModel.launch {
                WxShareUtils.shareWebpageToWeChat(
                    shareCard?.shareUrl,
                    shareCard?.shareTitle,
                    shareCard?.shareSummary,
                    shareCard?.sharePicture,
                    1
                )
            }

            // Codes 3 and 4 cast mContext to Activity outside any try, so a non-Activity context
            // throws ClassCastException here.
            3 -> WxShareUtils.shareToQq(
                mContext as Activity,
                shareCard?.shareUrl,
                shareCard?.shareTitle,
                shareCard?.shareSummary,
                shareCard?.sharePicture
            )

            4 -> WxShareUtils.shareToQzone(
                mContext as Activity,
                shareCard?.shareUrl,
                shareCard?.shareTitle,
                shareCard?.shareSummary,
                shareCard?.sharePicture
            )

            5 -> {
                // If the clipboard service is missing, nothing is copied and no toast is shown.
                val clipboard =
                    mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                clipboard?.let {
                    val clip =
                        ClipData.newPlainText("Label", shareCard?.shareUrl)
                    it.setPrimaryClip(clip)
                    showToastResourceWithContext(resId = R.string.share_copied_to_clipboard)
                }
            }

            6 -> {
                val shareUrl = shareCard?.shareUrl
                // Only a null URL skips the share; the empty-string default still opens the
                // chooser.
                if (shareUrl != null) {
                    try {
                        // The result of the chooser, request code 10, goes to the hosting
                        // activity's onActivityResult.
                        val intent = Intent("android.intent.action.SEND")
                        intent.addCategory("android.intent.category.DEFAULT")
                        intent.putExtra("android.intent.extra.TEXT", shareUrl)
                        intent.type = "text/plain"
                        (mContext as Activity).startActivityForResult(
                            Intent.createChooser(intent, "Send"),
                            10
                        )
                    } catch (e: Exception) {
                        // Any failure inside the try, including a failed Activity cast or a failed
                        // activity start, is logged and not rethrown.
                        OLabLogger.error("sendShare", e.toString())
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * The dialog owns one ShareCard built from card and wires each button to performShare, or to
     * callBack when shouldShare is false.
     */
    class ShareDialog(
        context: Context,
        themeResId: Int,
        private var viewModel: BaseViewModel,
        val card: Card?,
        private var shouldShare: Boolean,
        val callBack: ((Int) -> Unit)?
    ) : COUIBottomSheetDialog(context, themeResId) {
        /**
         * Stays empty if card is null; otherwise it is replaced in onCreate.
         */
        private var shareCard: ShareCard = ShareCard()
        private val mContext: Context = context

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The window height is the screen minus the status bar, e.g. 2400 − 80 = 2320 px; a
            // result of exactly 0 falls back to MATCH_PARENT.
            val screenHeight = DisplayUtil.getScreenHeight()
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
            val dialogHeight = screenHeight - statusBarHeight
            card?.let {
                shareCard = ShareCard(it.shareUrl, it.shareTitle, it.shareSummary, it.sharePicture)
            }
            // The window may be null, and then the size and gravity are left unchanged.
            window?.let {
                it.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    if (dialogHeight == 0) WindowManager.LayoutParams.MATCH_PARENT else dialogHeight
                )
                it.setGravity(Gravity.BOTTOM)
            }
            initShareButtons()
        }

        private fun initShareButtons() {
            // Each button lookup may return null; a button missing from the layout is simply not
            // wired.
            val wechatButton = findViewById<View>(R.id.share_wechat_friends)
            wechatButton?.setOnClickListener {
                // Only the four social targets check the network, at click time; copy link and
                // share more skip this check.
                if (NetworkUtils.isNetworkAvailable(BaseApp.INSTANCE)) {
                    // dismiss() and the rest run inside the coroutine. With shouldShare false, the
                    // callback gets code 1 and the ringtone report gets index 0.
                    viewModel.launch {
                        dismiss()
                        if (!shouldShare) {
                            callBack?.invoke(1)
                            StaticDcsManager.reportShareRingtone(0)
                            return@launch
                        }
                        performShare(mContext, 1, viewModel, shareCard)
                        card?.let { c ->
                            StaticDcsManager.reportShareHomeCard(
                                0,
                                c.shareTitle,
                                c.cardId
                            )
                        }
                    }
                } else {
                    showToastResourceWithContext(resId = R.string.share_no_network)
                }
            }

            // Same flow as WeChat chat, with action code 2 and report index 1.
            val momentsButton = findViewById<View>(R.id.share_wechat_moments)
            momentsButton?.setOnClickListener {
                if (NetworkUtils.isNetworkAvailable(BaseApp.INSTANCE)) {
                    viewModel.launch {
                        dismiss()
                        if (!shouldShare) {
                            callBack?.invoke(2)
                            StaticDcsManager.reportShareRingtone(1)
                            return@launch
                        }
                        performShare(mContext, 2, viewModel, shareCard)
                        card?.let { c ->
                            StaticDcsManager.reportShareHomeCard(
                                1,
                                c.shareTitle,
                                c.cardId
                            )
                        }
                    }
                } else {
                    showToastResourceWithContext(resId = R.string.share_no_network)
                }
            }

            // The QQ buttons work without a coroutine; return@setOnClickListener leaves only the
            // click lambda, so the card report is skipped.
            val qqButton = findViewById<View>(R.id.share_qq_friends)
            qqButton?.setOnClickListener {
                if (NetworkUtils.isNetworkAvailable(BaseApp.INSTANCE)) {
                    dismiss()
                    if (!shouldShare) {
                        callBack?.invoke(3)
                        StaticDcsManager.reportShareRingtone(2)
                        return@setOnClickListener
                    }
                    performShare(mContext, 3, viewModel, shareCard)
                    card?.let { c ->
                        StaticDcsManager.reportShareHomeCard(
                            2,
                            c.shareTitle,
                            c.cardId
                        )
                    }
                } else {
                    showToastResourceWithContext(resId = R.string.share_no_network)
                }
            }

            // Same flow as QQ, with action code 4 and report index 3.
            val qzoneButton = findViewById<View>(R.id.share_qq_zone)
            qzoneButton?.setOnClickListener {
                if (NetworkUtils.isNetworkAvailable(BaseApp.INSTANCE)) {
                    dismiss()
                    if (!shouldShare) {
                        callBack?.invoke(4)
                        StaticDcsManager.reportShareRingtone(3)
                        return@setOnClickListener
                    }
                    performShare(mContext, 4, viewModel, shareCard)
                    card?.let { c ->
                        StaticDcsManager.reportShareHomeCard(
                            3,
                            c.shareTitle,
                            c.cardId
                        )
                    }
                } else {
                    showToastResourceWithContext(resId = R.string.share_no_network)
                }
            }

            // There is no network check because copying is local; action code 5 and report index
            // 4.
            val copyLinkButton = findViewById<View>(R.id.copy_link)
            copyLinkButton?.setOnClickListener {
                dismiss()
                if (!shouldShare) {
                    callBack?.invoke(5)
                    StaticDcsManager.reportShareRingtone(4)
                    return@setOnClickListener
                }
                performShare(mContext, 5, viewModel, shareCard)
                card?.let { c -> StaticDcsManager.reportShareHomeCard(4, c.shareTitle, c.cardId) }
            }

            // Action code 6 and report index 5. mContext is the context given to the constructor,
            // which showShareDialog always passes as an Activity, so the Activity casts in
            // performShare hold on that path.
            val shareMoreButton = findViewById<View>(R.id.share_more)
            shareMoreButton?.setOnClickListener {
                dismiss()
                if (!shouldShare) {
                    callBack?.invoke(6)
                    StaticDcsManager.reportShareRingtone(5)
                    return@setOnClickListener
                }
                performShare(mContext, 6, viewModel, shareCard)
                card?.let { c -> StaticDcsManager.reportShareHomeCard(5, c.shareTitle, c.cardId) }
            }
        }
    }
}
