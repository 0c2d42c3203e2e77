/*
 * Hosts the main settings screen. It applies the default font scale to its context, sets up a
 * toolbar with a white title and icon, and fills two containers with a user-info fragment and a
 * settings fragment, each created lazily on first use. A configuration change asks UpgradeChecker
 * to dismiss what it shows. showUserInfo lets callers reveal the user-info container again and
 * reset the title.
 */
package com.heytap.lab.modules.setting.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.garberex.appcompat.widget.toolbar.COUIToolbar
import com.heytap.lab.R
import com.heytap.lab.base.ui.BaseActivity
import com.heytap.lab.utils.device.ConfigurationUtil
import com.heytap.lab.utils.update.UpgradeChecker

class SettingActivity : BaseActivity() {

    override fun getLayoutResId(): Int =
        R.layout.activity_setting

    override fun attachBaseContext(newBase: Context) {
        // Wraps the context before any view is inflated, so whatever withDefaultFontScale adjusts
        // applies to every layout of this activity.
        super.attachBaseContext(ConfigurationUtil.withDefaultFontScale(newBase))
    }

    override fun initView() {
        setupToolbar()
        setupFragments()
        // Looked up after the fragments are queued. showUserInfo uses a safe call, so it does
        // nothing if called before initView.
        userInfoContainer = findViewById(R.id.user_info_container)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed() // 执行返回操作
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        UpgradeChecker.dismiss()
    }

    //toolbar 设置
    private fun setupToolbar() {
        val toolbar: COUIToolbar = findViewById(R.id.toolbar_settings)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        // Only the first toolbar child is tinted, and only when it is an ImageView. Other toolbar
        // layouts are left as they are.
        if (toolbar.childCount != 0 && toolbar.getChildAt(0) != null && toolbar.getChildAt(0) is ImageView) {
            (toolbar.getChildAt(0) as ImageView).setColorFilter(getColor(R.color.couiWhite))
        }
        supportActionBar?.title = resources.getString(R.string.settings_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    //初始化配置界面
    private fun setupFragments() {
        // These are two separate transactions committed in this order. Unlike
        // commitAllowingStateLoss on the about screen, commit throws if the activity state has
        // already been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.user_info_container, userInfoFragment)
            .commit()

        supportFragmentManager.beginTransaction()
            .replace(R.id.setting_container, settingFragment)
            .commit()
    }


    fun showUserInfo() {
        userInfoContainer?.visibility = View.VISIBLE // 显示 userInfo Fragment
        supportActionBar?.title = resources.getString(R.string.settings_title)
    }

    private var userInfoContainer: FrameLayout? = null


    private val userInfoFragment: UserInfoFragment by lazy { UserInfoFragment() }

    private val settingFragment: SettingFragment by lazy { SettingFragment() }


}
