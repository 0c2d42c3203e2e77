/*
 * Activity base built on DataBinding and a view model supplied by the subclass. onCreate applies
 * the theme overlay and optional day mode, sets the window flags and inflates the layout through
 * DataBindingUtil into mBinding. It then calls initView, initData and observeData in that order.
 * mBinding can be used in all three hooks but not in preInit. onDestroy unbinds the binding and
 * cancels the protected scope that subclasses use to launch work.
 */
package com.heytap.lab.base.ui

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.garberex.appcompat.util.ThemeOverlayUtil
import com.heytap.lab.base.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * Activity 基类，统一 DataBinding 与协程生命周期管理。
 */
abstract class BaseVMActivity<VM: BaseViewModel, BD: ViewDataBinding>: AppCompatActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 当前 Activity 对应的 DataBinding 实例。
     */
    protected lateinit var mBinding: BD

    /**
     * 当前 Activity 的 ViewModel，由子类提供。
     */
    protected abstract val viewModel: VM

    /**
     * 单一协程作用域，防止在 Activity 销毁后继续执行任务。
     */
    protected val scope = CoroutineScope(Dispatchers.Main)

    /**
     * 应用主题与窗口配置，并依次执行各初始化钩子。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeOverlayUtil.getInstance().applyThemeOverlay(this)
        // 强制使用浅色（非夜间）主题
        if (isForceLightMode()) {
            delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        preInit()
        applyUiVisibility()
        // DataBindingUtil.setContentView installs the layout and also returns its generated
        // binding, so this assignment must come before any hook that reads mBinding.
        mBinding = DataBindingUtil.setContentView(this, getLayoutResId())
        initView()
        initData()
        observeData()
    }

    private fun applyUiVisibility() {
        // 保持内容延伸到状态栏与导航栏区域
        if (isFullscreen()) {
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
     * 销毁时取消协程并释放 Binding 引用，避免泄漏。
     */
    override fun onDestroy() {
        super.onDestroy()
        mBinding.unbind()
        // The scope is cancelled after unbind. Once it is cancelled, any further launch on scope
        // is cancelled at once and never runs.
        scope.cancel()
    }

    /**
     * 返回是否启用全屏沉浸式布局。
     */
    open fun isFullscreen():Boolean = false

    /**
     * 返回是否强制使用浅色（非夜间）主题。
     */
    open fun isForceLightMode(): Boolean = false

    /**
     * 返回 Binding 对应的布局 ID，供子类扩展定制。
     */
    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * 预初始化钩子，在设置布局前调用。
     */
    open fun preInit() {}

    /**
     * 结束并移除当前应用的全部任务。
     */
    protected fun finishAllTasks() {
        // appTasks lists only this app's tasks. finishAndRemoveTask closes every activity in each
        // task and removes the task from the recents screen.
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = am.appTasks
        for (task in tasks) {
            task.finishAndRemoveTask()
        }
    }

    /**
     * 查找并缓存普通 View。
     */
    open fun findCachedView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // This uses the same caching as BaseActivity: a null result is stored, but the next call
        // searches again.
        return viewCache!![id] ?: findViewById<View>(id).also { viewCache!![id] = it }
    }

    /**
     * Activity 视图初始化逻辑，由子类实现。
     */
    abstract fun initView()

    /**
     * 可选的布局加载后的数据初始化钩子。
     */
    open fun initData() {}

    /**
     * ViewModel 数据订阅方法，由子类实现。
     */
    abstract fun observeData()
}
