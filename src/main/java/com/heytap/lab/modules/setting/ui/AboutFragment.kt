/*
 * Shows the about screen's preferences, loaded from an XML resource, and handles taps on them. The
 * open-source item opens a bundled HTML page in the in-app web view. The privacy-policy item
 * launches an external statement page, choosing its action and target package from a device check
 * and a resolve check. A guard drops repeated taps before any launch. The fragment listens for
 * shared-preference changes only between onResume and onPause, and it always hides list dividers.
 */
package com.heytap.lab.modules.setting.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.preference.Preference
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.base.ui.BasePreferenceFragment
import com.heytap.lab.ui.WebViewActivity
import com.heytap.lab.utils.DoubleClickGuard
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.dcs.StaticDcsUtils
import com.heytap.lab.utils.device.ApplicationUtil

class AboutFragment : BasePreferenceFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferencescreen_about_editor)
    }

    override fun initView() {
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so change callbacks are only delivered while the
        // fragment is resumed.
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        // A tap that the guard treats as a double click is reported as handled without launching
        // anything, so one gesture cannot start a screen twice.
        if (DoubleClickGuard.isDoubleClick()) {
            return true
        }
        when (preference?.key) {
            "pref_open_source" -> {
                val itent = Intent(activity, WebViewActivity::class.java).apply {
                    putExtra("url", "file:///android_asset/safe.html")
                    putExtra("tittle", resources.getString(R.string.settings_open_source_license))
                }
                startActivity(itent)
            }

            "pref_privacy_policy" -> {
                // Both branches start from this package and flag and differ only in the action.
                // The first branch may also swap the package when nothing resolves.
                val intent = Intent().apply {
                    setPackage("com.coloros.bootreg")
                    putExtra("statement_intent_flag", 2)
                }
                if (ApplicationUtil.isValbeRen()) {
                    intent.apply {
                        action = "com.oplus.bootreg.activity.statementpage"
                        // If no activity matches the first package with this action, the intent is
                        // retargeted to the second package. It is not checked again, so a failure
                        // there surfaces as the exception caught below.
                        if (!ApplicationUtil
                                .canResolveIntent(BaseApp.INSTANCE.applicationContext, this)
                        ) {
                            setPackage("com.oplus.bootreg")
                        }
                    }
                } else {
                    OLabLogger
                        .warn("AboutFragment", "pref_privacy_policy is not oplus version")
                    intent.action = "com.coloros.bootreg.activity.statementpage"
                }
                try {
                    // The event is reported only after startActivity returns, so a missing
                    // activity skips both the launch and the report.
                    startActivity(intent)
                    StaticDcsUtils.reportEvent("20242002", "privacy_policy")
                } catch (e: ActivityNotFoundException) {
                    OLabLogger.warn("AboutFragment", "pref_privacy_policy no activity found")
                }
            }

            else -> {}
        }
        // Returns true for every key, unknown ones included, marking the click as consumed.
        return true
    }

    /**
     * Ignores the given drawable here and the given height below, so the list never shows visible
     * dividers.
     */
    override fun setDivider(divider: Drawable?) {
        super.setDivider(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setDividerHeight(height: Int) {
        super.setDividerHeight(0)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}

    companion object
}
