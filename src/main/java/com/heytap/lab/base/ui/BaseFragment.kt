/*
 * Fragment base that inflates the subclass layout and calls initView then initData once the view
 * exists. It acts as a coroutine scope through a MainScope that is cancelled in onDestroy.
 */
package com.heytap.lab.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Fragment 基类，统一布局加载、生命周期与协程作用域。
 */
abstract class BaseFragment: Fragment(), CoroutineScope {
    private var viewCache: HashMap<Int, View?>? = null
    private val scope: CoroutineScope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancellation waits until the fragment is destroyed. Coroutines started in initView
        // therefore keep running across onDestroyView while the fragment is on the back stack.
        cancel()
    }

    /**
     * 返回 Fragment 的布局资源 ID。
     */
    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * Fragment 视图初始化钩子。
     */
    abstract fun initView()

    /**
     * 数据初始化默认实现。
     */
    open fun initData() {}

    /**
     * Fragment 销毁视图后清理 View 缓存。
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * 清理字典缓存的 View 引用。
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }
}
