/*
 * Hosts the about screen. It sets up a toolbar with a white title and an up arrow, places one
 * lazily created AboutFragment in the settings container, and turns the up arrow into a back
 * press.
 */
package com.heytap.lab.modules.setting.ui

import android.graphics.Color
import android.view.MenuItem
import com.garberex.appcompat.widget.toolbar.COUIToolbar
import com.heytap.lab.R
import com.heytap.lab.base.ui.BaseActivity

class SettingAboutActivity : BaseActivity() {

    override fun getLayoutResId(): Int =
        R.layout.activity_setting

    override fun initView() {
        // 初始化标题 并返回
        val toolbar: COUIToolbar = findViewById(R.id.toolbar_settings)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // commitAllowingStateLoss does not throw if the activity state was already saved. The
        // fragment is tagged with its class name.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.setting_container,
                aboutFragment,
                AboutFragment::class.java.name
            )
            .commitAllowingStateLoss()
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private val aboutFragment: AboutFragment by lazy { AboutFragment() }


}
