/*
 * Runs the settings screen built from a preference XML and handles taps on cache cleaning, update
 * checking, the about page and feedback. initView finds the two LoadingPreference rows, starts an
 * async cache-size load and fills in the version summary. A tap shows a spinner through
 * setLoadingState, and later results come back through updateStatus, which picks the row by a
 * status constant and hands it to showUpdateStatus. An update check races the upgrade callback
 * against a three-second fallback kept in updateJob, and the callback cancels that fallback.
 * Coroutines are started with a bare launch, so their scope comes from BasePreferenceFragment.
 */
package com.heytap.lab.modules.setting.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.base.ui.BasePreferenceFragment
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.modules.setting.format.SettingsDataSource
import com.heytap.lab.modules.setting.view.LoadingPreference
import com.heytap.lab.utils.CacheManager
import com.heytap.lab.utils.DoubleClickGuard
import com.heytap.lab.utils.FeedBackUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.dcs.StaticDcsUtils
import com.heytap.lab.utils.device.NetworkUtils
import com.heytap.lab.utils.extensions.showToastResourceWithContext
import com.heytap.lab.utils.track.StaticDcsManager
import com.heytap.lab.utils.update.UpgradeEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext

/**
 * Listens to shared-preference changes only between onResume and onPause, and its handler is
 * empty.
 */
class SettingFragment : BasePreferenceFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    private var examUpdatePreference: LoadingPreference? = null
    private var cleanCachePreference: LoadingPreference? = null
    /**
     * Resolved from the global Koin container when the fragment is constructed, so Koin must
     * already be started by then.
     */
    private val settingsRepository: UserPrefs = GlobalContext.get().koin.get()

    /**
     * Holds the fallback timer of the latest update check so the upgrade callback can cancel it,
     * and each update tap replaces it.
     */
    private var updateJob: Job? = null

    companion object {
        /**
         * Used by updateStatus to pick the target row; any other value falls through the when and
         * does nothing.
         */
        private val STATUS_CLEANING = 0x00000000
        private val STATUS_UPDATING = 0x00000001
    }

    override fun initView() {
        // The keys must match the XML, and a missing row gives null, so every later use goes
        // through ?. and is skipped.
        examUpdatePreference = findPreference<LoadingPreference>("pref_exam_update")
        cleanCachePreference = findPreference<LoadingPreference>("pref_clean_cache")

        // 去掉滑动回弹效果
        listView.overScrollMode = View.OVER_SCROLL_NEVER
        (activity as SettingActivity).showUserInfo()
        loadCacheSize()
        updateVersionSummary()
    }

    private fun updateStatus(
        status: Int,
        resultCode: Int,
        data: String,
    ) {
        // CLEANING routes to the cache row and UPDATING to the update row, and the resultCode then
        // decides summary or status text.
        when (status) {
            STATUS_CLEANING -> {
                showUpdateStatus(cleanCachePreference, resultCode, data)
            }

            STATUS_UPDATING -> {
                showUpdateStatus(examUpdatePreference, resultCode, data)
            }
        }
    }

    private fun loadCacheSize() {
        // Reads and formats the size on IO, then applies it on Main with resultCode 0 so it lands
        // in the cache row's summary.
        launch(Dispatchers.Main) {
            val cacheSize =
                withContext(Dispatchers.IO) {
                    val cacheSize = CacheManager.cacheSize
                    return@withContext SettingsDataSource.formatSize(cacheSize)
                }
            updateStatus(STATUS_CLEANING, 0, cacheSize)
        }
    }

    private fun updateVersionSummary() {
        // A null context gives an empty summary because getVersionName returns "".
        examUpdatePreference?.summary = getVersionName(context)
    }

    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?,
    ) {
        addPreferencesFromResource(R.xml.preferencescreen_setting_editor)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?,
    ) {
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        // Rapid repeat taps are consumed as handled without doing anything.
        if (DoubleClickGuard.isDoubleClick()) return true

        when (preference?.key) {
            "pref_clean_cache" -> {
                setLoadingState(cleanCachePreference)
                // Clears the old size so only the spinner shows while clearing runs.
                cleanCachePreference?.summary = null

                launch(Dispatchers.Default) {
                    CacheManager.clearCache()
                    withContext(Dispatchers.Main) {
                        // Keeps the spinner visible for at least one second, then shows the fixed
                        // text "0 MB" instead of measuring the cache again.
                        delay(1000L)
                        updateStatus(STATUS_CLEANING, 0, "0 MB")
                    }
                }
                // Reported right away on tap, before clearing has finished.
                StaticDcsUtils.reportEvent(
                    "20242002",
                    "clean_cache",
                )
            }

            "pref_about" -> {
                launch(Dispatchers.Main) {
                    // Waits 300 ms before opening the about screen with a slide-in transition.
                    delay(300L)
                    val intent =
                        Intent(
                            activity,
                            SettingAboutActivity::class.java,
                        )
                    startActivity(intent)
                    (activity as SettingActivity).overridePendingTransition(
                        R.anim.slide_right_in,
                        0,
                    )
                }
            }

            "pref_exam_update" -> {
                // When offline, shows a toast, reports the value 2 and returns without starting
                // the spinner or the check.
                if (!NetworkUtils.isNetworkAvailable(BaseApp.INSTANCE)) {
                    showToastResourceWithContext(resId = R.string.no_network)
                    StaticDcsUtils.reportEventInt(
                        "20242002",
                        "check_version_update",
                        "version_update",
                        2,
                    )
                    return true
                }
                setLoadingState(examUpdatePreference)

                // The check runs on Default while the fallback below shows "no update" after three
                // seconds and sets updateStatus to false, unless the callback cancels it first.
                launch(Dispatchers.Default) {
                    checkForUpdate()
                }
                updateJob =
                    launch(Dispatchers.Main) {
                        delay(3000L)
                        updateStatus(STATUS_UPDATING, 1, getString(R.string.settings_upgrade_no_update))
                        settingsRepository.updateStatus = false
                    }
            }

            "pref_feedback" -> {
                (context as? Activity)?.let {
                    FeedBackUtils.openFeedback(
                        it,
                    )
                }
                StaticDcsUtils.reportEvent(
                    "20242002",
                    "click_feedback",
                )
            }
        }
        return true
    }

    suspend fun checkForUpdate() {
        // Does nothing when the fragment has no context; otherwise the callback stores hasUpdate,
        // cancels the fallback and posts the UI update on Main.
        context?.let {
            UpgradeEntry.checkManually(it) { hasUpdate, resultCode ->
                settingsRepository.updateStatus = hasUpdate
                updateJob?.cancel()
                launch(Dispatchers.Main) {
                    updateStatus(
                        STATUS_UPDATING,
                        1,
                        if (hasUpdate) "" else getString(R.string.settings_upgrade_no_update),
                    )
                    // The status text is the no-update string only when no update exists. When an
                    // update exists, the status text is cleared and the summary is refreshed with the
                    // installed version name.
                    if (hasUpdate) examUpdatePreference?.summary = getVersionName(context)
                    // Reports 0 when an update exists and 1 when none does, together with the
                    // library's resultCode.
                    StaticDcsManager.reportVersionUpdate(if (hasUpdate) 0 else 1, resultCode)
                }
            }
        }
    }

    private fun setLoadingState(preference: LoadingPreference?) {
        // Shows the spinner and hides the arrow; showUpdateStatus with resultCode 1 brings the
        // arrow back.
        preference?.setProgressVisibility(View.VISIBLE)
        preference?.setArrowIconVisibility(View.GONE)
    }

    private fun showUpdateStatus(
        preference: LoadingPreference?,
        resultCode: Int,
        data: String?,
    ) {
        preference?.setProgressVisibility(View.GONE)

        // Code 0 writes the summary, as in the cache path with "0 MB". Code 1 writes the status
        // text and restores the arrow. Any other code only hides the spinner.
        when (resultCode) {
            0 -> {
                preference?.summary = data
            }

            1 -> {
                preference?.setStatusText(data)
                preference?.setArrowIconVisibility(View.VISIBLE)
            }
        }
    }

    /** 获取版本号. */
    private fun getVersionName(context: Context?): String {
        // Stays "" for a null context, a null versionName or any exception, and exceptions are
        // logged at debug level.
        var ret = ""
        try {
            val info: PackageInfo? = context?.packageManager?.getPackageInfo(context.packageName, 0)
            if (info?.versionName != null) {
                ret = info.versionName
            }
        } catch (e: Exception) {
            OLabLogger.debug("SettingFragment", "getVersionName error:${e.message}")
        }
        return ret
    }

    override fun setDivider(divider: Drawable?) {
        // 设置分割线为透明颜色
        super.setDivider(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setDividerHeight(height: Int) {
        // 设置分割线高度为0
        super.setDividerHeight(0)
    }
}
