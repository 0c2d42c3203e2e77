/*
 * Decides whether a home-screen card is shown, whether its status line is visible and what it
 * says, and runs the click-time side effect for the card's state. resolveCardStatus is the only
 * entry point. It checks the required system features, returns early for web or hap routed cards,
 * and works out whether the card's app is installed or treated as default. It then branches on
 * card.status and card.extraStatus. The private version helpers compare versions against the
 * card's debug or release ranges and end in applyUpgradeResult. Besides returning a CardStatus,
 * the resolver writes card.jumpSoftStoreToUpdate, so the Card passed in is mutated.
 */
package com.heytap.lab.modules.home.card

import android.content.Context
import android.net.Uri
import android.os.Build
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.garberex.appcompat.dialog.app.COUIRotatingSpinnerDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.databinding.ItemHomeCardBinding
import com.heytap.lab.utils.AppInfoUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.OtaHelper
import com.heytap.lab.utils.UpgradeChecker
import com.heytap.lab.utils.device.ApplicationUtil
import com.heytap.lab.utils.device.NetworkUtils
import com.heytap.lab.utils.extensions.showToastResourceWithContext
import com.heytap.lab.utils.router.H5Router
import com.heytap.lab.utils.router.HapRouter
import com.heytap.lab.utils.router.LabRouter
import com.heytap.lab.utils.router.RouteHandler
import com.heytap.lab.utils.track.StaticDcsManager
import com.heytap.lab.utils.update.UpgradeEntry
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/**
 * Holds no state of its own; each resolveCardStatus call starts from a fresh CardStatus, whose
 * defaults are empty text, visible status and shown card.
 */
object CardStatusResolver {

    /**
     * 一个卡片的状态
     *
     * @property [statusText] 状态文字
     * @property [statusVisible] 状态文字是否可见
     * @property [showCard] 卡片是否可见
     */
    data class CardStatus(
        var statusText: String = "",
        var statusVisible: Boolean = true,
        var showCard: Boolean = true
    )

    /**
     * 获取卡片的状态
     *
     * @param card 待处理的卡片
     * @param context 上下文，用于检查升级与弹窗
     * @param isCardClicked 是否点击
     * @param binding viewBinding
     * @param checkVersion 检查版本函数
     * @return 卡片的状态
     */
    fun resolveCardStatus(
        card: Card,
        context: WeakReference<Context>? = null,
        isCardClicked: Boolean = false,
        binding: ItemHomeCardBinding? = null,
        checkVersion: ((Card, ItemHomeCardBinding) -> Unit)? = null,
    ): CardStatus {
        //默认显示卡片
        val cardStatus = CardStatus()

        /**
         * The feature check runs before any routing or version logic, so a card that fails it is
         * hidden with no click side effects at all.
         */
        if (!checkDependFeatures(card)) {
            cardStatus.showCard = false
            return cardStatus
        }

        /**
         * The router is looked up from card.router on the application instance; a null router
         * string or an unknown router leaves this null and skips the routed branch.
         */
        var routeHandler: RouteHandler? = null

        card.router?.let {
            routeHandler =
                LabRouter.getInstance(BaseApp.INSTANCE).getRouter(it)
        }
        routeHandler?.let {
            // Web and hap routed cards never reach the package and version checks below: both
            // sub-branches return here.
            if (it is H5Router || it is HapRouter) {
                // status 为 -1 表示已下线
                if (card.status != -1) {
                    cardStatus.statusVisible = false
                    cardStatus.showCard = true
                    // The checkVersion callback fires only on a click with a live context, a
                    // binding and a callback all supplied; the extraStatus 0 path uses the same
                    // guard.
                    if (context?.get() != null && isCardClicked && checkVersion != null && binding != null) {
                        checkVersion(card, binding)
                    }
                } else {
                    // An offline routed card stays shown with the offline text visible, unlike the
                    // non-routed offline path below, where the status stays hidden.
                    cardStatus.statusVisible = true
                    cardStatus.statusText =
                        buildStatusMessage(-1, card.title)
                    cardStatus.showCard = true
                    if (isCardClicked) {
                        showToastResourceWithContext(
                            resId = R.string.app_was_offlined
                        )
                    }
                }

                return@resolveCardStatus cardStatus
            }
        }

        val releasePkgName = card.packageName
        val defaultAppVersionName: String?
        val cardIsDefault: Boolean

        /**
         * With a package name, the card counts as default only when that package is installed with
         * a non-empty version name, and that name is later compared against the version ranges.
         */
        if (releasePkgName != null) {
            defaultAppVersionName =
                AppInfoUtils.getPackageVersionName(BaseApp.INSTANCE, releasePkgName)
            cardIsDefault = !defaultAppVersionName.isNullOrEmpty()
            OLabLogger.warn("StatusHelper", "localAppVersion = $defaultAppVersionName   isAppExist = $cardIsDefault")
        } else {
            // Without a package name, default-ness comes from UserPrefs.cachedDefaultBg, parsed as
            // a JSON string-to-string map; the card is default when its cardId is a key. An empty
            // cache, or JSON that parses to null, also counts as default, and the local version
            // becomes an empty string.
            val type = object : TypeToken<Map<String, String>>() {}.type
            val userPrefs = GlobalContext.get().koin.get<UserPrefs>()
            cardIsDefault = if (userPrefs.cachedDefaultBg.isNotEmpty()) {
                Gson().fromJson<Map<String, String>>(userPrefs.cachedDefaultBg, type)
                    ?.containsKey(card.cardId) ?: true
            } else {
                true
            }
            defaultAppVersionName = ""
        }
        OLabLogger.warn("StatusHelper", "1 cardid = " + card.cardId)
        /**
         * A status of -1 marks the card offline, per the comment in the routed branch; every other
         * status goes on to the extraStatus switch.
         */
        when (card.status) {
            -1   -> {
                cardStatus.statusVisible = false
                cardStatus.showCard = true
                if (isCardClicked) {
                    showToastResourceWithContext(resId = R.string.app_was_offlined)
                }
                OLabLogger.warn("StatusHelper", "2 cardid = " + card.cardId + " show = " + cardStatus.showCard)
            }

            else -> {
                when (card.extraStatus) {
                    0    -> {
                        // This first visibility comes from the match flags, but the version
                        // branches below may override it.
                        cardStatus.showCard = card.matchDebugVersion || card.matchReleaseVersion
                        cardStatus.statusVisible = false
                        if (cardIsDefault) {
                            // The store-jump flag is reset before the comparison; only
                            // applyUpgradeResult or the needsUpgrade branch set it back to true.
                            card.jumpSoftStoreToUpdate = false
                            // Status 2 compares against the release range, any other status
                            // against the debug range. Example: debugVersions ["1.0","2.0"] with
                            // local "1.5" gives 0, "2.3" gives 1, and "0.8" gives -1.
                            val versionState = compareVersionState(
                                defaultAppVersionName, card,
                                card.status == 2
                            )
                            // Inside the range, status 2 shows the online message; otherwise
                            // upgradeType 1 may set an update prompt. The line after this branch
                            // forces showCard true, so a no-update result from applyUpgradeStatus
                            // only hides the status text.
                            if (versionState == 0) {
                                if (card.status == 2) {
                                    cardStatus.statusVisible = true
                                    cardStatus.statusText =
                                        buildStatusMessage(card.status, card.title)
                                } else if (card.upgradeType == 1) {
                                    applyUpgradeStatus(card, cardStatus, defaultAppVersionName)
                                }
                                cardStatus.showCard = true
                                OLabLogger.warn("StatusHelper", "3.1 cardid = " + card.cardId + " show = " + cardStatus.showCard)
                            } else if (versionState > 0) {
                                applyCompatibleStatus(card, cardStatus, defaultAppVersionName)
                                OLabLogger.warn("StatusHelper", "3.2 cardid = " + card.cardId + " show = " + cardStatus.showCard)
                            } else if (versionState < 0) {
                                if (card.upgradeType == 1) {
                                    applyVersionStatus(card, cardStatus)
                                }
                                OLabLogger.warn("StatusHelper", "3.3 cardid = " + card.cardId + " show = " + cardStatus.showCard)
                            }
                        } else {
                            // A non-default card without a package, meaning a package-less card
                            // missing from the cache, is shown with no status.
                            if (card.packageName.isNullOrEmpty()) {
                                cardStatus.statusVisible = false
                                cardStatus.showCard = true
                            } else {
                                // The package is named but has no installed version name here;
                                // UpgradeChecker decides between an update prompt with a store
                                // jump and hiding the card.
                                if (UpgradeChecker.needsUpgrade(card)) {
                                    OLabLogger.warn("StatusHelper", "3.3 cardid = " + card.cardId)
                                    cardStatus.statusText =
                                        BaseApp.INSTANCE.getString(R.string.status_msg4)
                                    cardStatus.statusVisible = true
                                    cardStatus.showCard = true
                                    card.jumpSoftStoreToUpdate = true
                                } else {
                                    OLabLogger.warn("StatusHelper", "3.4 cardid = " + card.cardId)
                                    cardStatus.showCard = false
                                }
                            }
                        }
                        OLabLogger.warn(
                            "StatusHelper",
                            "3 cardid = " + card.cardId +
                                    " show = " + cardStatus.showCard +
                                    " statusVisible = " + cardStatus.statusVisible +
                                    "  statusText = " + cardStatus.statusText +
                                    "  debug = " + card.matchDebugVersion +
                                    " release = " + card.matchReleaseVersion
                        )
                        if (context?.get() != null && isCardClicked && checkVersion != null && binding != null) {
                            checkVersion(card, binding)
                        }
                    }

                    // extraStatus 1, 2 and 4, and any unknown value in the else branch, hide the
                    // card with no click handling.
                    1    -> {
                        cardStatus.showCard = false
                        OLabLogger.warn("StatusHelper", "5 cardid = " + card.cardId + " show = " + cardStatus.showCard)
                    }

                    2    -> {
                        cardStatus.showCard = false
                        OLabLogger.warn("StatusHelper", "4 cardid = " + card.cardId + " show = " + cardStatus.showCard)
                    }

                    4    -> {
                        cardStatus.showCard = false
                        OLabLogger.warn("StatusHelper", "6 cardid = " + card.cardId + " show = " + cardStatus.showCard)
                    }

                    // On click, this navigates to the OTA entry router, passing the last path
                    // segment of the OTA router URI; a false navigation result opens the error
                    // dialog.
                    3    -> {
                        cardStatus.showCard = true
                        showPendingStatus(card, cardStatus)
                        context?.get()?.let {
                            if (isCardClicked) {
                                LabRouter.getInstance(it)
                                    .navigate(OtaHelper.getEntryRouter(), Uri.parse(OtaHelper.getOtaRouter()).lastPathSegment) { result ->
                                    if (!result) {
                                        showErrorDialog(it)
                                    }
                                }
                            }
                        }
                        OLabLogger.warn("StatusHelper", "7 cardid = " + card.cardId + " show = " + cardStatus.showCard)
                    }

                    // On click, the manual upgrade check runs only when the network is available;
                    // otherwise a no_network toast is shown.
                    5    -> {
                        cardStatus.showCard = true
                        showAppNameStatus(card, cardStatus)
                        context?.get()?.let {
                            if (isCardClicked) {
                                if (NetworkUtils.isNetworkAvailable(BaseApp.INSTANCE)) {
                                    checkUpgradeManual(context)
                                } else {
                                    showToastResourceWithContext(resId = R.string.no_network)
                                }
                            }
                        }
                        OLabLogger.warn("StatusHelper", "8 cardid = " + card.cardId + " show = " + cardStatus.showCard)
                    }

                    else -> {
                        cardStatus.showCard = false
                    }
                }
            }
        }
        return cardStatus
    }

    /**
     * For status 1 or 2 this fills status_msg3 with this app's own name; other statuses leave the
     * text empty. statusVisible keeps its default of true.
     */
    private fun showAppNameStatus(card: Card, cardStatus: CardStatus) {
        if (card.status == 1) {
            cardStatus.statusText = BaseApp.INSTANCE
                .getString(R.string.status_msg3, BaseApp.INSTANCE.getString(R.string.app_name))
        } else if (card.status == 2) {
            cardStatus.statusText = BaseApp.INSTANCE
                .getString(R.string.status_msg3, BaseApp.INSTANCE.getString(R.string.app_name))
        }
    }

    /**
     * Sets the pending text status_msg2 for status 1 or 2; other statuses leave the text empty and
     * the status line visible by default.
     */
    private fun showPendingStatus(card: Card, cardStatus: CardStatus) {
        if (card.status == 1) {
            cardStatus.statusText = BaseApp.INSTANCE.getString(R.string.status_msg2)
        } else if (card.status == 2) {
            cardStatus.statusText = BaseApp.INSTANCE.getString(R.string.status_msg2)
        }
    }

    /**
     * With compatible equal to 1 the card is shown; the forced showCard after applyUpgradeStatus
     * means a no-update result still shows the card, only without status. Any other compatible
     * value hides both the card and the text.
     */
    private fun applyCompatibleStatus(card: Card, cardStatus: CardStatus, defaultAppVersionName: String?) {
        if (card.compatible == 1) {
            if (card.status == 2) {
                cardStatus.statusVisible = true
                cardStatus.statusText = buildStatusMessage(card.status, card.title)
            } else if (card.upgradeType == 1) {
                applyUpgradeStatus(card, cardStatus, defaultAppVersionName)
            }
            cardStatus.showCard = true
        } else {
            cardStatus.showCard = false
            cardStatus.statusVisible = false
        }
    }

    /**
     * 设置卡片卡片状态
     * 总之，这段代码的目的在于确定是否应该更新卡片，并相应地设置卡片的状态信息
     *
     * @param card
     * @param cardStatus
     */
    private fun applyUpgradeStatus(card: Card, cardStatus: CardStatus, defaultAppVersionName: String?) {
        val latestVersion = card.latestVersion
        val debugVersions = card.debugVersions
        var needUpdate = false
        // Any missing input returns without touching cardStatus, so the caller's visibility
        // stands.
        if (latestVersion == null || debugVersions == null || defaultAppVersionName == null) return
        // A single-entry debug list requires compatible 1: an update is needed when latest is at
        // or above that entry and the local version is older than latest. Example: ["2.0"], latest
        // "2.1", local "2.0" gives needUpdate true.
        if (debugVersions.size == 1 && card.compatible == 1) {
            if (AppInfoUtils.compareVersion(latestVersion, debugVersions[0]) >= 0 && AppInfoUtils.compareVersion(
                    defaultAppVersionName, latestVersion
                ) < 0
            ) {
                needUpdate = true
            }
        } else if (debugVersions.size == 2) {
            if (AppInfoUtils.compareVersion(latestVersion, debugVersions[0]) >= 0 && AppInfoUtils.compareVersion(
                    latestVersion, debugVersions[1]
                ) <= 0 && AppInfoUtils.compareVersion(defaultAppVersionName, latestVersion) < 0
            ) {
                needUpdate = true
            }
        }
        applyUpgradeResult(needUpdate, cardStatus, card)
    }

    /**
     * Compares only latestVersion against the range, with no local version involved. Status 1 uses
     * the debug list and status 2 the release list; other statuses or null lists leave cardStatus
     * unchanged.
     */
    private fun applyVersionStatus(card: Card, cardStatus: CardStatus) {
        val latestVersion = card.latestVersion ?: return
        when (card.status) {
            1 -> {
                val debugVersions = card.debugVersions
                debugVersions?.let { applyVersionRange(it, latestVersion, cardStatus, card) }
            }

            2 -> {
                val releaseVersions = card.releaseVersions
                releaseVersions?.let { applyVersionRange(it, latestVersion, cardStatus, card) }
            }
        }
    }

    private fun applyVersionRange(versions: List<String>, latestVersion: String, cardStatus: CardStatus, card: Card) {
        // With one entry, compatible 1 accepts latest at or above it and any other compatible
        // value needs an exact match. With two entries the range is inclusive: ["1.0","3.0"]
        // accepts latest "3.0" but rejects "3.1", which hides the card.
        val needUpdate = when (versions.size) {
            1 -> if (card.compatible == 1) {
                AppInfoUtils.compareVersion(latestVersion, versions[0]) >= 0
            } else {
                AppInfoUtils.compareVersion(latestVersion, versions[0]) == 0
            }

            2 -> AppInfoUtils.compareVersion(latestVersion, versions[0]) >= 0 &&
                    AppInfoUtils.compareVersion(latestVersion, versions[1]) <= 0

            else -> false
        }
        applyUpgradeResult(needUpdate, cardStatus, card)
    }

    /**
     * Shared outcome for both upgrade paths. True shows the card with status_msg3 naming the
     * installed app, falling back to the card title when no name is found, and marks the card for
     * a store jump. False hides both the card and its status.
     */
    private fun applyUpgradeResult(needUpdate: Boolean, cardStatus: CardStatus, card: Card) {
        if (needUpdate) {
            cardStatus.showCard = true
            cardStatus.statusVisible = true
            cardStatus.statusText = BaseApp.INSTANCE.getString(
                R.string.status_msg3,
                resolveAppPackage(card)?.let { AppInfoUtils.getAppName(BaseApp.INSTANCE, it) } ?: card.title
            )
            card.jumpSoftStoreToUpdate = true
        } else {
            cardStatus.showCard = false
            cardStatus.statusVisible = false
        }
    }

    /**
     * A non-blank transitionName takes precedence over packageName; a null card yields null.
     */
    private fun resolveAppPackage(card: Card?): String? =
        card?.transitionName?.takeIf(String::isNotBlank) ?: card?.packageName

    /**
     * 检查升级
     */
    private fun checkUpgradeManual(context: WeakReference<Context>?, justUpdate: String = "") {
        // Only a weak reference is held. The spinner cannot be cancelled by the user, and the
        // check runs on the IO dispatcher in GlobalScope, so it is not tied to any screen's
        // lifecycle. The callback dismisses the spinner only while the context is still
        // referenced, and shows the already-updated toast when no update is reported.
        if (context == null) return
        val contextNonNull = context.get() ?: return
        val dialog = COUIRotatingSpinnerDialog(contextNonNull, R.style.DialogDarkTheme)
        dialog.setTitle(R.string.settings_checking_upgrade)
        dialog.setCancelable(false)
        dialog.show()
        GlobalScope.launch(Dispatchers.IO) {
            OLabLogger.warn("StatusHelper", "start checkUpgradeManual")
            UpgradeEntry.checkManually(
                contextNonNull, justUpdate
            ) { update: Boolean, _: Int ->
                OLabLogger.warn("StatusHelper", "checkUpgradeManual callback update = $update")
                if (context.get() == null) return@checkManually
                dialog.dismiss()
                if (!update) {
                    showToastResourceWithContext(
                        resId = com.heytap.lab.R.string.settings_upgrade_update_already
                    )
                }
            }
        }
    }

    /**
     * 比较版本状态
     *
     * @param localVersion 本地APP的版本
     * @param card 要比较的版本数据卡，不可为null
     * @param isRealPost 为 true 时按正式版本区间比较，否则按灰度版本区间比较
     * @return int 0 本地APP的版本在区间内, 1 本地APP的版本高于区间上限, -1 其他情况
     */
    private fun compareVersionState(
        localVersion: String?, card: Card, isRealPost: Boolean
    ): Int {
        var minAppVersionName = ""
        var maxAppVersionName: String? = ""

        // A one-entry list yields a single-point range; with more than two entries, only the first
        // two are used as min and max.
        if (isRealPost) {
            card.releaseVersions?.let { releaseVersions ->
                if (releaseVersions.size == 1) {
                    minAppVersionName = releaseVersions[0]
                    maxAppVersionName = releaseVersions[0]
                } else if (releaseVersions.size > 1) {
                    minAppVersionName = releaseVersions[0]
                    maxAppVersionName = releaseVersions[1]
                }
            }
        } else {
            card.debugVersions?.let { debugVersion ->
                if (debugVersion.size == 1) {
                    minAppVersionName = debugVersion[0]
                    maxAppVersionName = debugVersion[0]
                } else if (debugVersion.size > 1) {
                    minAppVersionName = debugVersion[0]
                    maxAppVersionName = debugVersion[1]
                }
            }
        }

        // A null local version always yields -1.
        if (localVersion == null || minAppVersionName == null || maxAppVersionName == null) return -1

        // Reads compareVersion results by sign, as a comparator; within the inclusive range gives
        // 0, above the max gives 1, and everything else falls to -1.
        if (AppInfoUtils.compareVersion(localVersion, minAppVersionName) >= 0 && AppInfoUtils.compareVersion(
                localVersion, maxAppVersionName!!
            ) <= 0
        ) {
            return 0
        } else if (AppInfoUtils.compareVersion(localVersion, maxAppVersionName!!) > 0) {
            // 本地版本高于区间上限
            return 1
        } else if (AppInfoUtils.compareVersion(localVersion, minAppVersionName) < 0) {
            return -1
        }
        return -1
    }

    /**
     * 显示错误提示窗口
     *
     * @param context
     */
    private fun showErrorDialog(context: Context) {
        // Shows a single-button error dialog using the caller's context for the theme, then
        // reports the toast way to the tracking manager.
        COUIAlertDialog.Builder(context, R.style.DialogDarkTheme)
            .setTitle(BaseApp.INSTANCE.resources.getString(R.string.error_dialog_title))
            .setMessage(BaseApp.INSTANCE.resources.getString(R.string.error_dialog_message))
            .setPositiveButton(BaseApp.INSTANCE.resources.getString(R.string.error_dialog_button), null).create()
            .show()
        StaticDcsManager.reportToastWay(5)
    }

    /**
     * -1 maps to the offline string. 2 maps to status_msg1 with the title, or to app_is_online
     * when the title is null or empty. Any other state returns an empty string.
     */
    private fun buildStatusMessage(projectState: Int, title: String?): String {
        var message = ""

        when (projectState) {
            -1 -> message = BaseApp.INSTANCE.getString(R.string.app_was_offlined)

            2  -> {
                message = if (title.isNullOrEmpty()) {
                    BaseApp.INSTANCE.getString(R.string.app_is_online)
                } else {
                    BaseApp.INSTANCE.getString(R.string.status_msg1, title)
                }
            }
        }

        return message
    }

    private fun checkDependFeatures(card: Card): Boolean {
        // Spaces are stripped and the list is split on commas. A null field means no requirement;
        // an empty field splits to one blank entry, which both loops skip, so it also passes.
        val featureNames = card.dependFeature?.replace(" ", "")?.split(",")
        if (featureNames.isNullOrEmpty()) return true
        // Up to Android Q, each non-blank feature must be reported by
        // PackageManager.hasSystemFeature, and the first missing one hides the card. On later
        // releases any non-blank entry hides the card, whatever the device supports.
        if (ApplicationUtil.isAtMostAndroidQ()) {
            featureNames.forEach {
                it.takeIf { it.isNotBlank() && !BaseApp.INSTANCE.packageManager.hasSystemFeature(it) }
                    ?.let {
                    OLabLogger.warn("StatusHelper", "${card.cardId}: feature $it is not supported")
                    return false
                }
            }
        } else {
            featureNames.forEach {
                it.takeIf(String::isNotBlank)?.let {
                    OLabLogger.warn("StatusHelper", "SDK version is ${Build.VERSION.SDK_INT}")
                    return false
                }
            }
        }
        return true
    }
}
