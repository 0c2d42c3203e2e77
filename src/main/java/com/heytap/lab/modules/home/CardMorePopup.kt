/*
 * Shows the overflow menu for a home-screen card, offering feedback and, where the card allows it,
 * pinning a launcher shortcut. showPopup picks one of three prebuilt item lists from the card's
 * status and supportShortCut flag, then routes clicks by item title. Pinning goes through
 * requestShortcut, which checks permission, existing shortcuts and the card's router, then adds a
 * shortcut with a bundled icon. A ShortcutIconCallback registered just before that loads the
 * remote icon with Glide. ShortcutIconTarget then writes it into the same builder and updates the
 * shortcut if it is still pinned.
 */
package com.heytap.lab.modules.home

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.graphics.drawable.IconCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garberex.appcompat.widget.popupwindow.PopupListWindow
import com.garberex.appcompat.widget.popupwindow.PopupListItem
import com.heytap.lab.BaseApp
import com.heytap.lab.LabConfig
import com.heytap.lab.R
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.utils.AlertDialogUtils
import com.heytap.lab.utils.AppInfoUtils
import com.heytap.lab.utils.DesktopUtils
import com.heytap.lab.utils.FeedBackUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.ResourceUtils
import com.heytap.lab.utils.extensions.showToastResourceWithContext
import com.heytap.lab.utils.router.LabRouter
import com.heytap.lab.utils.router.checkHttpScheme
import com.heytap.lab.utils.track.StaticDcsManager

/**
 * Keeps one lazily created PopupListWindow, reused across showPopup calls, and the three menu
 * lists built once at construction.
 */
class CardMorePopup {
    companion object {
    }

    private lateinit var strAddToDesktop: String
    private lateinit var strINeedFeedback: String
    private var popupWindow: PopupListWindow? = null

    /**
     * In debug builds the feedback and status lists are empty, so the shortcut list holds only the
     * add-to-desktop entry.
     */
    private var shortcutMenuItems: List<PopupListItem> = ArrayList()
    private var feedbackMenuItems: List<PopupListItem> = ArrayList()
    private var statusMenuItems: List<PopupListItem> = ArrayList()

    init {
        initMenuItems()
    }

    private fun initMenuItems() {
        strAddToDesktop = BaseApp.INSTANCE.getString(R.string.add_to_desktop)
        strINeedFeedback = BaseApp.INSTANCE.getString(R.string.i_need_feedback)

        statusMenuItems = if (LabConfig.isDebug) {
            listOf<PopupListItem>()
        } else {
            listOf(PopupListItem(strINeedFeedback, true))
        }

        feedbackMenuItems = if (LabConfig.isDebug) {
            listOf<PopupListItem>()
        }else{
            listOf(PopupListItem(strINeedFeedback, true))
        }

        // The shortcut menu is the feedback menu plus "add to desktop" at the end
        shortcutMenuItems = feedbackMenuItems +
                PopupListItem(strAddToDesktop, true)
    }


    /**
     * The window is created from the first anchor's context and kept, so later calls reuse it even
     * for another view.
     */
    fun showPopup(view: View, currentCard: Card) {
        if (popupWindow == null) {
            val context = view.context
            popupWindow = PopupListWindow(context)
            popupWindow?.setDismissTouchOutside(true)
        }

        // The listener is replaced on every call so it captures the current card. Position i is
        // looked up in shortcutMenuItems whichever list is shown; the status and feedback lists
        // equal its leading entries, so a position gives the same title in each.
        popupWindow?.setOnItemClickListener { _, _, i, _ ->
            popupWindow?.dismiss()
            when (shortcutMenuItems[i].title) {
                strAddToDesktop -> {
                    StaticDcsManager.reportHomeCardClick(4, currentCard)
                    requestShortcut(view, currentCard)
                }

                strINeedFeedback -> {
                    val context = view.context
                    // Feedback opens only when the anchor's context is an Activity, but the click
                    // is reported either way.
                    if (context is Activity) {
                        FeedBackUtils.openFeedbackRedirect(context, currentCard, AppInfoUtils.getAppVersionName(BaseApp.INSTANCE))
                    }
                    StaticDcsManager.reportHomeCardClick(5, currentCard)
                }
            }
        }

        // A status of -1 shows only the status list, even for a card that supports shortcuts.
        if (-1 == currentCard.status) {
            popupWindow?.setItemList(statusMenuItems)
        } else {
            popupWindow?.setItemList(if (currentCard.supportShortCut) shortcutMenuItems else feedbackMenuItems)
        }
        popupWindow?.setWindowFocusable(true)
        popupWindow?.show(view)
    }

    /**
     * Each check returns early on failure, in this order. Missing permission shows a dialog
     * leading to settings, and an already pinned shortcut with this cardId shows a toast. An empty
     * router, or one LabRouter cannot resolve, is only logged. For example, a card with a router
     * but a null title passes every check and still adds nothing.
     */
    private fun requestShortcut(view: View, card: Card) {
        val context = view.context
        val hasPermission = DesktopUtils.hasShortcutPermission(context)
        if (!hasPermission) {
            AlertDialogUtils.showConfirmDialog(context, R.string.permission_request,
                context.getString(R.string.add_short_cut_permission_tips), R.string.cancel,
                R.string.go_settings, null, PermissionSettingsListener(context))
            return
        }
        val hasShortcut = DesktopUtils.hasPinnedShortcut(BaseApp.INSTANCE, card.cardId)
        if (hasShortcut) {
            showToastResourceWithContext(resId = R.string.shortcut_exists)
            return
        }
        if (card.router.isNullOrEmpty()) {
            OLabLogger.error("PopupMoreActionWindow", "Url is null")
            return
        }
        val routerNonNull = card.router ?: return
        var intent = LabRouter.getInstance(BaseApp.INSTANCE).resolveIntent(routerNonNull, card.packageName ?: "")
        if (intent == null) {
            OLabLogger.error("PopupMoreActionWindow", "Intent is not support routerNonNull=$routerNonNull")
            return
        }
        intent.putExtra("short_cut", true)
        val title = card.title ?: return
        // The card id is the shortcut id, which hasPinnedShortcut and the later icon update look
        // up.
        val shortcutBuilder = ShortcutInfoCompat.Builder(BaseApp.INSTANCE, card.cardId)
            .setIcon(createShortcutIcon(BaseApp.INSTANCE, card))
            .setShortLabel(title)
            .setIntent(intent)
        // Replaces the default icon with the remote one once the shortcut exists
        DesktopUtils.addListener(ShortcutIconCallback(card, shortcutBuilder))
        DesktopUtils.addShortcut(BaseApp.INSTANCE, shortcutBuilder.build())
    }

    /**
     * A bundled resource icon lets the shortcut be added without waiting for a download;
     * R.mipmap.ic_launcher is passed as the fallback resource.
     */
    private fun createShortcutIcon(context: Context, card: Card): IconCompat {
        val defIcon = ResourceUtils.getResourceId(card.defShortcutIcon, R.mipmap.ic_launcher)
        return IconCompat.createWithResource(context, defIcon)
    }

    /**
     * Holds the builder used to add the shortcut, so only the icon changes later while label and
     * intent stay.
     */
    class ShortcutIconCallback(private val currentCard: Card,
        private var shortcutInfoBuilder: ShortcutInfoCompat.Builder) : DesktopUtils.ShortcutCallback {
        override fun onChanged() {
            // A null or blank defShortcutIcon keeps the bundled icon; otherwise the URI is loaded
            // only if checkHttpScheme returns it, with all disk caching on.
            val icon = currentCard.defShortcutIcon ?: return
            if (icon.isBlank()) {
                return
            }
            Uri.parse(icon)?.checkHttpScheme()?.let { uri ->
                Glide.with(BaseApp.INSTANCE)
                    .asBitmap()
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ShortcutIconTarget<Bitmap>(shortcutInfoBuilder, currentCard.cardId, currentCard.title))
            }
        }
    }

    /**
     * Receives the Glide result; the other load callbacks only log with the card title.
     */
    class ShortcutIconTarget<T>(private var shortcutInfoBuilder: ShortcutInfoCompat.Builder,
        private val cardId: String,
        private val title: String?) : CustomTarget<T>() {
        override fun onLoadStarted(placeholder: Drawable?) {
            super.onLoadStarted(placeholder)
            OLabLogger.warn("PopupMoreActionWindow", "title=$title onLoadStarted")
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            OLabLogger.error("PopupMoreActionWindow", "title=$title onLoadFailed")
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            OLabLogger.warn("PopupMoreActionWindow", "title=$title onLoadCleared")
        }

        /**
         * Non-bitmap results are ignored. The shared builder is mutated, and an update is sent
         * only if the shortcut is still pinned, so a shortcut removed before the download ends
         * gets no update.
         */
        override fun onResourceReady(resource: T & Any, transition: Transition<in T>?) {
            if (resource is Bitmap) {
                OLabLogger.warn("PopupMoreActionWindow", "onResourceReady title=$title")
                shortcutInfoBuilder.setIcon(IconCompat.createWithBitmap(resource))
                if (DesktopUtils.hasPinnedShortcut(BaseApp.INSTANCE, cardId)) {
                    DesktopUtils.updateShortcut(BaseApp.INSTANCE, shortcutInfoBuilder.build())
				}
            }
        }
    }

    /**
     * Opens the shortcut settings for whichever button the dialog reports; it is passed after the
     * cancel and go-settings labels.
     */
    private class PermissionSettingsListener(private val context: Context) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            DesktopUtils.openShortcutSettings(context)
        }
    }
}
