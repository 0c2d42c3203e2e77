/*
 * Base activity that sets the theme and window layout mode, then runs subclass hooks in a fixed
 * order: preInit, the content view from getLayoutResId, initView, then initData. The activity is
 * also a coroutine scope backed by a MainScope that onDestroy cancels. It keeps findViewById
 * results for the whole activity lifetime.
 */
package com.heytap.lab.base.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.garberex.appcompat.util.ThemeOverlayUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity: AppCompatActivity(), CoroutineScope {
    private var viewCache: HashMap<Int, View?>? = null
    private val scope = MainScope()

    /**
     * Because this getter delegates to scope, a launch on the activity creates a child of the
     * MainScope job, and the cancel() in onDestroy ends that job.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeOverlayUtil.getInstance().applyThemeOverlay(this)
        // 强制使用浅色（非夜间）主题
        if (isForceLightMode()) {
            // This runs before setContentView, so the layout is inflated under the forced day
            // mode.
            delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        preInit()
        applyUiVisibility()
        setContentView(getLayoutResId())
        initView()
        initData()
    }

    private fun applyUiVisibility() {
        // 保持内容延伸到状态栏与导航栏区域
        if (isFullscreen()) {
            // In fullscreen both the status and navigation bars are hidden and come back only
            // briefly after a swipe. The else branch only lays content out behind bars that stay
            // visible.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * 页面完全退出时释放协程作用域，防止资源泄漏。
     */
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    /**
     * 返回是否启用全屏布局。
     */
    open fun isFullscreen(): Boolean = false

    /**
     * 返回是否强制使用浅色（非夜间）主题。
     */
    open fun isForceLightMode(): Boolean = false

    open fun preInit() {}

    /**
     * 查找并缓存 View，避免重复调用 findViewById。
     */
    open fun findCachedView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A missing id is stored as null. On the next call the lookup finds null, falls through
        // the elvis and searches again.
        return viewCache!![id] ?: findViewById<View>(id).also { viewCache!![id] = it }
    }

    /**
     * 子类提供的布局资源 ID。
     */
    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * 页面视图初始化入口。
     */
    abstract fun initView()

    /**
     * 页面数据初始化默认实现。
     */
    open fun initData() {}
}
