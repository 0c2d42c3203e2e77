/*
 * Settings-screen base over PreferenceFragmentCompat, which still builds the view; initView and
 * initData run after that. Coroutines launched on the fragment belong to a MainScope that is
 * cancelled in onDestroy.
 */
package com.heytap.lab.base.ui

import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceFragmentCompat
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * PreferenceFragment 基类，帮助设置页统一处理生命周期回调与协程取消。
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat(), CoroutineScope {
    private var viewCache: HashMap<Int, View?>? = null
    private val scope: CoroutineScope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super.onViewCreated, so the preference list view already exists when
        // subclasses configure it. Subclasses must still supply onCreatePreferences.
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    /**
     * PreferenceFragment 视图初始化钩子。
     */
    abstract fun initView()

    /**
     * 视图销毁后清理 View 缓存。
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * 可选的数据初始化回调，默认空实现，子类按需覆写。
     */
    open fun initData() {
    }

    /**
     * 清理字典缓存的 View 引用。
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }
}
