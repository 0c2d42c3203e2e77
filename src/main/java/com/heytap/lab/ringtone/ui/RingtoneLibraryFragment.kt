/*
 * Shows the ringtone library as a three-column grid and lets the user confirm a picked ringtone
 * through the custom button. Each emission of ringtoneListLiveData waits for the grid to be laid
 * out, builds a new adapter and then re-highlights the stored selectedIndex. It also creates one
 * download-state LiveData per position, which triggers decoding when there is enough free space
 * and pushes progress into the matching view holder via holderCache. The divider line is hidden
 * only while the grid sits at its top. Panel and pager callbacks keep libraryVisible and the
 * button's enabled state in step with what the user sees.
 */
package com.heytap.lab.ringtone.ui

import android.content.res.Configuration
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.adapter.RingtoneInfoLibraryAdapter
import com.heytap.lab.ringtone.adapter.RingtoneInfoViewHolder
import com.heytap.lab.ringtone.bean.MyRingtoneInfo
import com.heytap.lab.ringtone.bean.RingtoneUiModel
import com.heytap.lab.ringtone.callback.NoSpaceDialogCallback
import com.heytap.lab.ringtone.callback.RingtoneInfoCallback
import com.heytap.lab.ringtone.databinding.FragmentRingtoneLibraryBinding
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.ringtone.utils.DownloadWorker
import com.heytap.lab.ringtone.utils.RingtoneStorage
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.setHeight
import com.heytap.lab.utils.extensions.showToastResourceWithContext
import com.heytap.lab.utils.track.StaticDcsManager
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class RingtoneLibraryFragment :
    RingtoneInfoFragment<RingtoneViewModel, FragmentRingtoneLibraryBinding>() {
    companion object {
        private const val TAG = "RingtoneLibraryFragment"
    }

    override val viewModel by sharedViewModel<RingtoneViewModel>()
    private var nightMode = false
    /**
     * Called from the custom button's click handler with the adapter's current ringtone, and
     * cleared in onDestroy.
     */
    var selectionListener: RingtoneInfoCallback? = null
    /**
     * Only read when an adapter is built, so it must be set before the list emits; changing it
     * later does not reach the existing adapter.
     */
    var adapterCallback: NoSpaceDialogCallback? = null
    /**
     * Stays null until the first list emission and is replaced on every later emission.
     */
    private var adapter: RingtoneInfoLibraryAdapter? = null
    /**
     * Decides whether the no-space toast is shown. It is set by the panel callbacks and
     * mineUiChangeLiveData, and posted back in onDestroy.
     */
    private var libraryVisible = false
    /**
     * Adapter position of the last confirmed ringtone. It keeps the button disabled when that same
     * item is tapped again and is re-highlighted after each list refresh.
     */
    private var selectedIndex = 0
    override fun getLayoutResId(): Int {
        return R.layout.fragment_ringtone_library
    }
    override fun initView() {
        val cur = resources.configuration.uiMode
        nightMode = cur and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        // The span count of 3 must match the fixed column count used in calculateRowsHeight.
        mBinding.ringtoneLibraryGrid.layoutManager = GridLayoutManager(context, 3)
        mBinding.ringtoneLibraryGrid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateDividerVisibility(mBinding.ringtoneLibraryGrid)
            }
        })
        mBinding.ringtoneLibraryGrid.setScrollUpCallBack {
            mBinding.dividerLine.visibility = View.VISIBLE
        }
        // Action-up hides the divider only when the grid cannot scroll up any further, meaning it
        // is at the top.
        mBinding.ringtoneLibraryGrid.setActionUpCallBack {
            if (!mBinding.ringtoneLibraryGrid.canScrollVertically(-1)) {
                mBinding.dividerLine.visibility = View.INVISIBLE
            }
        }
        // Does nothing when there is no adapter or no selection (-1). Otherwise it notifies the
        // listener and records the position, so re-tapping that item later leaves the button
        // disabled.
        mBinding.ringtoneLibraryCustom.setOnClickListener {
            adapter?.run {
                OLabLogger.warn(TAG, "curSelectedPosition=$selectedPosition")
                if (selectedPosition == -1) return@setOnClickListener
                curRingtoneInfo?.run {
                    selectionListener?.onRingtoneInfo(this)
                }
                StaticDcsManager.reportSelectRingtone(selectedPosition)
                selectedIndex = selectedPosition
            }
        }
    }

    override fun observeData() {
        viewModel.mineUiChangeLiveData.observe(viewLifecycleOwner) {
            libraryVisible = it
        }

        viewModel.apply {
            ringtoneListLiveData.observe(viewLifecycleOwner) { libList ->
                mBinding.ringtoneLibraryGrid.post {
                    // A fresh adapter drops any selection the old one held, which is why
                    // resetSelection and highlightItem follow.
                    layoutRecordItems(mBinding.ringtoneLibraryGrid) { sameLineCount, itemWidth, itemSpace ->
                        createAdapter(sameLineCount, itemWidth, itemSpace)
                        mBinding.ringtoneLibraryGrid.adapter = adapter
                        adapter?.run {
                            // The scroll to the top runs only after the diffed list has been
                            // applied.
                            submitList2(libList) {
                                mBinding.ringtoneLibraryGrid.smoothScrollToPosition(0)
                            }
                            resetSelection()
                        }
                        (mBinding.ringtoneLibraryGrid.layoutManager as GridLayoutManager).spanSizeLookup =
                            object : GridLayoutManager.SpanSizeLookup() {
                                // Footers span the whole row, so with 3 spans a footer takes 3 and
                                // every other item takes 1.
                                override fun getSpanSize(position: Int): Int {
                                    val mAdapter =
                                        mBinding.ringtoneLibraryGrid.adapter as RingtoneInfoLibraryAdapter
                                    return if (mAdapter.isFooterPosition(position)) {
                                        (mBinding.ringtoneLibraryGrid.layoutManager as GridLayoutManager).spanCount
                                    } else {
                                        1
                                    }
                                }
                            }
                    }
                    // This only takes effect if the holder at selectedIndex is bound by the time
                    // the posted block runs.
                    highlightItem(selectedIndex)
                }

                // Each emission puts a new LiveData into every index of the map. Later updates
                // posted through the map reach only that newest instance.
                for (index in libList.indices) {
                    DownloadWorker.liveDataByPosition[index] = MutableLiveData<RingtoneUiModel>()
                    val uiDownloadState =
                        DownloadWorker.liveDataByPosition[index]
                    uiDownloadState?.observe(viewLifecycleOwner) { model: RingtoneUiModel ->
                        OLabLogger.warn(
                            TAG,
                            "library fragment uiStateMap mIsRingtoneLibraryCanBeSeen=$libraryVisible model.decoded=${model.decoded} model.process=${model.process} model.uiClicked=${model.uiClicked} model.name=${model.name}"
                        )
                        if (model.readyToDecode == true) {
                            val ret = RingtoneStorage.availableInternalBytes()
                            // The threshold is 400 * 1024 * 1024 = 419,430,400 bytes. Below it,
                            // decoding is skipped and the spinner flags are cleared. The toast
                            // appears only if the panel is visible.
                            if (ret < 400 * 1024 * 1024) {
                                if (libraryVisible) {
                                    showToastResourceWithContext(
                                        resId = R.string.ringtone_no_space
                                    )
                                    OLabLogger.warn(TAG, "res name=${model.name} has no space to decode")
                                }
                                model.showProgress = false
                                model.showLoading = false
                            } else {
                                OLabLogger.warn(TAG, "decodeRes when library fragment")
                                viewModel.decodeRingtoneRes(model.name, model.position)
                            }

                        }
                        // A cached holder counts only if its adapterPosition still equals the
                        // model's position, because recycled holders may now show another item.
                        // The fallback lookup returns null for items that are off-screen, in which
                        // case the update is skipped.
                        var tagHolder: RingtoneInfoViewHolder? = holderCache[model.position]
                            ?.takeIf { it.adapterPosition == model.position }
                        if (tagHolder == null) {
                            val tempHolder =
                                mBinding.ringtoneLibraryGrid.findViewHolderForAdapterPosition(model.position)
                            OLabLogger.warn(
                                TAG, "tempHolder tempHolder.hashCode()=" + tempHolder.hashCode()
                                        + " model.name=" + model.name
                            )
                            if (tempHolder is RingtoneInfoViewHolder) {
                                tagHolder = tempHolder as RingtoneInfoViewHolder
                                holderCache[model.position] = tagHolder
                            }
                        }
                        OLabLogger.warn(
                            TAG, "uiDownloadState tagHolder.hashCode() = " + tagHolder.hashCode()
                        )
                        tagHolder?.updateDownloadState(model, viewModel.viewModelScope)
                    }
                }
            }

        }
    }

    /**
     * Builds a new adapter with the measured item geometry.
     */
    private fun createAdapter(sameLineCount: Int, itemWidth: Int, itemSpace: Int) {
        adapter = RingtoneInfoLibraryAdapter(
            sameLineCount,
            itemWidth,
            itemSpace,
            viewModel,
            adapterCallback
        ).apply {
            // The button is enabled only when an item is bound, decoded and different from
            // selectedIndex. For example, with selectedIndex 2, tapping 2 disables it and tapping
            // 5 enables it.
            itemClickListener = { _, _, _ ->
                if (curSelectedBinding != null) {
                    if (legalRingtoneInfo?.uiHasDecoded == true) {
                        mBinding.run {
                            ringtoneLibraryCustom.isEnabled = selectedPosition != -1
                                    && selectedPosition != selectedIndex
                        }
                    }
                }
            }
            onUpdateFinished = {
                mBinding.run {
                    ringtoneLibraryCustom.isEnabled = false
                }
            }
        }
    }

    /** 按名称重置选中的铃声 */
    fun resetSelection(curRingtoneInfo: MyRingtoneInfo?) {
        var index = 0
        curRingtoneInfo?.run {
            adapter?.run {
                differ.currentList.let { currentList ->
                    for (ringtoneInfo in currentList) {
                        OLabLogger.warn(TAG, "resetSelected ringtoneInfo.name=${ringtoneInfo.name} curRingtoneInfo.name=${curRingtoneInfo.name} index=$index")
                        if (ringtoneInfo.name == curRingtoneInfo.name)
                            break
                        index++
                    }
                }
            }
        }
        selectedIndex = index
        OLabLogger.warn(
            TAG,
            "resetSelected curRingtoneInfo=$curRingtoneInfo" + " selectedIndex=$selectedIndex"
        )
        highlightItem(selectedIndex)
    }

    /**
     * Acts only when the holder for the index is currently bound. The button is disabled because
     * the highlighted item is the one already applied.
     */
    private fun highlightItem(index: Int) {
        val tempHolder = mBinding.ringtoneLibraryGrid.findViewHolderForAdapterPosition(index)
        if (tempHolder is RingtoneInfoViewHolder) {
            adapter?.resetSelected(tempHolder as RingtoneInfoViewHolder, index)
            mBinding.ringtoneLibraryCustom.isEnabled = false
        }
    }

    /** 复原某个适配器下标的View状态 */
    fun updateItemState(index: Int, needClearSelection: Boolean = false) {
        // -1 means there is no selection, so there is nothing to restore.
        if (index == -1) return
        val tempHolder = mBinding.ringtoneLibraryGrid.findViewHolderForAdapterPosition(index)
        if (tempHolder is RingtoneInfoViewHolder) {
            adapter?.recoverState(tempHolder, needClearSelection)
        }
    }

    override fun onResume() {
        super.onResume()
        OLabLogger.warn(TAG, "onResume")
    }

    override fun onPause() {
        super.onPause()
        OLabLogger.warn(TAG, "onPause")
    }

    override fun onViewPagerSelected() {
        OLabLogger.warn(TAG, "selectedInViewPager")
    }

    /**
     * Leaving the pager page clears the selection, stops playback and disables the button so no
     * stale choice can be confirmed.
     */
    override fun onViewPagerUnselected() {
        OLabLogger.warn(TAG, "unselectedInViewPager")
        adapter?.resetSelection()
        RingtoneResManager.instance.stopRingtone()
        mBinding.run {
            ringtoneLibraryCustom.isEnabled = false
        }
    }

    fun onPanelOpened() {
        OLabLogger.warn(TAG, "onPanelOpen")
        libraryVisible = true
    }

    fun onPanelClosed() {
        OLabLogger.warn(TAG, "onPanelClose")
        libraryVisible = false
    }

    override fun onDestroy() {
        // Posting the visibility lets the observer in a recreated fragment restore libraryVisible.
        // Holders and callbacks are then released.
        viewModel.mineUiChangeLiveData.postValue(libraryVisible)
        holderCache.clear()
        adapterCallback = null
        selectionListener = null
        adapter?.clearNoSpaceListener()
        super.onDestroy()
    }

    /**
     * Keyed by adapter position. Entries can go stale after recycling, which is why they are
     * re-validated before use.
     */
    private val holderCache = mutableMapOf<Int, RingtoneInfoViewHolder>()

    /**
     * The occupyHeight float is truncated to whole pixels. Because a height change can change
     * scrollability, the divider is re-evaluated.
     */
    fun applyPanelOffset(offsetY: Float, occupyHeight: Float) {
        mBinding.run {
            ringtoneLibraryGrid.setHeight(occupyHeight.toInt())
            ringtoneLibraryCustomLayout.translationY = offsetY
            updateDividerVisibility(ringtoneLibraryGrid)
        }
    }

    /**
     * Sums the tallest measured child in each of the first three rows of attached children, so at
     * most 9 views are read. Missing rows add 0. Heights 100/120/110, 100/100/100 and one 90 give
     * 310. Children are attached views rather than adapter positions, and the result is never
     * null.
     */
    fun calculateRowsHeight(): Float? {
        val count: Int = mBinding.ringtoneLibraryGrid.childCount
        val column = 3
        var totalHeight = 0f
        for (i in 0 until column) {
            var sameLineMaxItemHeight = 0f
            for (j in 0 until column) {
                val index = i * 3 + j
                if (index < count) {
                    val item = mBinding.ringtoneLibraryGrid.getChildAt(index)
                    val height = item.measuredHeight.toFloat()
                    sameLineMaxItemHeight = sameLineMaxItemHeight.coerceAtLeast(height)
                }
            }
            totalHeight += sameLineMaxItemHeight
            OLabLogger.warn(
                TAG,
                "sameLineMaxItemHeight=$sameLineMaxItemHeight totalHeight=$totalHeight"
            )
        }
        return totalHeight
    }

    fun updateDividerVisibility(recyclerView: RecyclerView) {
        // canScrollVertically(-1) is false only at the top, so the divider is hidden there and
        // shown everywhere else.
        val topReached = !recyclerView.canScrollVertically(-1)
        mBinding.dividerLine.visibility = if (topReached) View.INVISIBLE else View.VISIBLE
    }
}
