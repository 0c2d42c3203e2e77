package com.heytap.lab.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.heytap.lab.base.BaseViewModel

/**
 * Fragment 基类，统一 DataBinding 与生命周期。
 */
abstract class BaseVMFragment<VM : BaseViewModel, BD : ViewDataBinding> : Fragment() {
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * 持有当前 Fragment 对应的 DataBinding 实例。
     */
    protected lateinit var mBinding: BD

    /**
     * 当前 Fragment 的 ViewModel，由子类提供。
     */
    protected abstract val viewModel: VM

    /**
     * 创建 DataBinding 并返回其根 View。
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new binding is created with each view; attachToParent is false because the fragment
        // manager adds the root to the container.
        mBinding = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false)
        return mBinding.root
    }

    /**
     * 视图创建后依次执行各初始化钩子。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        // Subscriptions run last, after views and initial data are set up.
        observeData()
    }

    /**
     * Fragment 销毁时释放 Binding。
     */
    override fun onDestroy() {
        super.onDestroy()
        // 直接检查binding是否已初始化
        if (hasBinding()) {
            mBinding.unbind()
        }
    }

    /**
     * 返回 Binding 是否已初始化。
     */
    protected fun hasBinding() = ::mBinding.isInitialized

    /**
     * 返回 Fragment 的布局资源 ID。
     */
    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * 数据初始化默认实现。
     */
    open fun initData() {}

    /**
     * Fragment 视图初始化钩子。
     */
    abstract fun initView()

    /**
     * ViewModel 数据订阅钩子，由子类实现。
     */
    abstract fun observeData()

    /**
     * 查询并缓存普通 View，根 View 不存在时返回 null。
     */
    open fun findCachedView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // With no view, before onCreateView or after onDestroyView, this returns null without
        // caching; a null findViewById result is stored but searched again next call.
        return viewCache!![id] ?: (view ?: return null).findViewById<View>(id).also { viewCache!![id] = it }
    }

    /**
     * Fragment 销毁视图后清理 View 缓存。
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps views from a destroyed hierarchy from being returned after the view
        // is recreated.
        clearViewCache()
    }

    /**
     * 清理字典缓存的 View 引用。
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }
}
