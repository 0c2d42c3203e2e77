/*
 * Shows the user's saved recordings in a grid, plays the tapped one, and offers import as
 * ringtone, share and delete through a three-item bottom menu. A tap goes from the adapter's click
 * listener to viewModel.judgeMineUiChange, and the answer comes back on itemLiveData. If the
 * resource exists, it is played and the menu is enabled. If not, the list is fetched again and
 * arrives on listModelLiveData, where setDataAndResetUI submits it, after a 300 ms fade when the
 * reload came from a missing resource. The adapter is created only after the grid's first posted
 * layout, so observers that fire earlier skip their adapter work, and playback in the
 * RingtoneResManager singleton follows the lifecycle and pager selection.
 */
package com.heytap.lab.ringtone.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.heytap.lab.LabConfig
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.modules.base.helper.ShareHelper
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.adapter.RingtoneInfoMineAdapter
import com.heytap.lab.ringtone.bean.MyRingtoneInfo
import com.heytap.lab.ringtone.databinding.FragmentRingtoneMineBinding
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.ringtone.utils.RingtoneCommonUtils
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.AlertDialogUtils
import com.heytap.lab.utils.DoubleClickGuard
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.setHeight
import com.heytap.lab.utils.extensions.setMarginTop
import com.heytap.lab.utils.permission.PrivacyPolicyDialog
import kotlinx.coroutines.delay
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.context.GlobalContext
import java.lang.ref.WeakReference

class RingtoneMineFragment : RingtoneInfoFragment<RingtoneViewModel, FragmentRingtoneMineBinding>() {
    /**
     * Stays null until the posted block in initView builds it, so every use goes through a null
     * check.
     */
    private var adapter: RingtoneInfoMineAdapter? = null
    /**
     * Set only when itemLiveData reports an existing resource; the share, retry and delete actions
     * all act on this value.
     */
    private var selectedInfo: MyRingtoneInfo? = null

    /**
     * Written by gotoSettingRing from the adapter's selection and otherwise only logged.
     */
    private var selectedIndex: Int = 0
    /**
     * -1 means no share channel has been picked yet; applyRingtone stores the picked channel code
     * here so that a retry can reuse it.
     */
    private var pendingIndex: Int = -1

    /**
     * Kept so that onDestroy can cancel a fade that is still running.
     */
    private var fadeAnimator: ValueAnimator? = null

    /**
     * The first resume skips forcing select mode, because createAdapter already copies
     * enterByShare into the adapter.
     */
    private var firstResume = true

    override fun getLayoutResId(): Int = R.layout.fragment_ringtone_mine

    override val viewModel: RingtoneViewModel by sharedViewModel()

    /**
     * When true, the adapter runs in select mode and library-list updates don't trigger a refetch
     * of this list.
     */
    var enterByShare = false

    override fun initView() {
        // Three spans; the lookup below lets a footer cell take the whole row.
        mBinding.ringtoneMineGrid.layoutManager = GridLayoutManager(context, 3)

        // Import: gotoSettingRing(true) reads the adapter's selected position, not selectedInfo.
        mBinding.ringtoneMineNavigationLabel.menu.getItem(0).setOnMenuItemClickListener {
            gotoSettingRing(true)
            true
        }

        mBinding.ringtoneMineNavigationLabel.menu.getItem(1).apply {
            // The share item is hidden in debug builds and gets no listener there.
            if (LabConfig.isDebug){
                isVisible = false
                return@apply
            }
            setOnMenuItemClickListener {
                val userPrefs = GlobalContext.get().koin.get<UserPrefs>()
                // Runs only after the privacy agreement dialog. On first use it shows a notice,
                // and only agreeing sets firstUseRingtoneShare before sharing, so later uses share
                // directly.
                val ownerAction: () -> Unit = {
                    if (userPrefs.firstUseRingtoneShare) {
                        selectedInfo?.let {
                            applyRingtone(it)
                        }
                    } else {
                        mBinding.ringtoneMineNavigationLabel.context?.let {
                            AlertDialogUtils.showConfirmDialog(
                                it,
                                R.string.ringtone_user_notice,
                                getString(R.string.ringtone_user_notice_content2),
                                R.string.cancel,
                                R.string.statement_agree,
                                null
                            ) { _, _ ->
                                userPrefs.firstUseRingtoneShare = true
                                selectedInfo?.let { info ->
                                    applyRingtone(info)
                                }
                            }
                        }
                    }
                }
                PrivacyPolicyDialog(WeakReference(activity)).showAgreementDialog(ownerAction)
                true
            }
        }
        // Delete asks for confirmation in a dark-themed dialog before anything is removed.
        mBinding.ringtoneMineNavigationLabel.menu.getItem(2).setOnMenuItemClickListener {
            mBinding.ringtoneMineNavigationLabel.context?.let {
                COUIAlertDialog.Builder(it, R.style.DialogDarkTheme).setDialogType(1)
                    .setNeutralButton(R.string.ringtone_delete) { _, _ ->
                        mBinding.ringtoneMineGrid.smoothScrollToPosition(if (adapter?.selectedPosition?.takeIf { i -> i > 0 } != null) adapter!!.selectedPosition - 1 else 0)
                        // Stops the current playback before the delete request is sent.
                        RingtoneResManager.getInstance().releaseMusic()
                        adapter?.let {
                            // The adapter is only null-checked here; the deleted item is
                            // selectedInfo, which may be null.
                            viewModel.deleteRingtone(selectedInfo)
                        }
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show()
            }
            true
        }

        // post defers this until the grid has been laid out, so layoutRecordItems can work from
        // its measured size before the adapter is created and attached.
        mBinding.ringtoneMineGrid.post {
            OLabLogger.warn(TAG, "initView ringtoneMineGrid.post")
            layoutRecordItems(mBinding.ringtoneMineGrid) { spanCount, horizontalSpacing, verticalSpacing ->
                createAdapter(spanCount, horizontalSpacing, verticalSpacing)
                mBinding.ringtoneMineGrid.adapter = adapter
            }
            val grid = mBinding.ringtoneMineGrid
            grid.apply {
                // The divider appears on an upward scroll and, when the finger lifts, is hidden
                // again only if the list is back at the top.
                setScrollUpCallBack {
                    mBinding.dividerLine.visibility = View.VISIBLE
                }
                setActionUpCallBack {
                    if (!canScrollVertically(-1)) {
                        mBinding.dividerLine.visibility = View.INVISIBLE
                    }
                }
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        updateDividerVisibility(mBinding.ringtoneMineGrid)
                    }
                })
                (layoutManager as GridLayoutManager).spanSizeLookup =
                    object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            // Footer positions span the full span count; every other position
                            // takes one cell.
                            return if ((adapter as RingtoneInfoMineAdapter).isFooterPosition(position)) (layoutManager as GridLayoutManager).spanCount else 1
                        }
                    }
            }
        }
        // The menu starts disabled until a playable item is selected.
        setMenuItemsEnabled(false)
    }


    companion object {
        private const val TAG = "RingtoneMineFragment"
    }

    override fun observeData() {
        viewModel.apply {
            itemLiveData.observe(viewLifecycleOwner) {
                // The consumed flag stops a click result from being handled again when LiveData
                // redelivers its last value to a new observer.
                if (it.consumed) return@observe
                it.consumed = true
                if (!it.exist) {
                    //如果没有音乐资源，则需要去请求
                    OLabLogger.warn(TAG, "onItemClickListener has no res")
                    // A missing resource locks the grid, hides the menu and shows the loader
                    // halfway down the grid, for example 450 px for a 900 px grid, while selection
                    // is cleared.
                    mBinding.ringtoneMineGrid.isEnabled = false
                    mBinding.ringtoneMineNavigationLabel.visibility = View.INVISIBLE
                    mBinding.ringtoneMineLoading.visibility = View.VISIBLE
                    mBinding.ringtoneMineLoading.setMarginTop(mBinding.ringtoneMineGrid.height / 2)
                    adapter?.resetSelection()
                    // The flag travels with the reloaded list so that the list observer takes the
                    // fade path.
                    viewModel.fetchMyRingtones(isFromClickResNotExist = true)
                } else {
                    OLabLogger.warn(TAG, "onItemClickListener has res")
                    setMenuItemsEnabled(true)
                    selectedInfo = it.ringtoneInfo
                    startRecordedRingtone(it.ringtoneInfo)
                }
            }
            // Any loading event disables the menu, whatever its value.
            loadingLiveData.observe(viewLifecycleOwner) {
                setMenuItemsEnabled(false)
            }
            ringtoneListLiveData.observe(viewLifecycleOwner) {
                OLabLogger.warn(TAG, "mLibraryList mIsEnterByShare=$enterByShare")
                // A change to the library list refreshes this list unless the screen was entered
                // through share.
                if (!enterByShare) {
                    viewModel.fetchMyRingtones()
                }
            }

            shareStateLiveData.observe(viewLifecycleOwner) { shareState ->
                OLabLogger.warn(TAG, "uiDialog.observe = ${shareState.show}")
                // The failure dialog needs both show and networkError.
                if (shareState.show && shareState.networkError) {
                    showUploadFailedDialog()
                }
            }

            listModelLiveData.observe(viewLifecycleOwner) { listModel->
                setMenuItemsEnabled(false)
                val startTime = System.currentTimeMillis()
                adapter?.let { myAdapter ->          // 初始化时为空，这个观察者会执行，此时adapter是空，所以要判断
                    myAdapter.selectMode = enterByShare
                    // Clamped index of the last data item: 5 items give 4, and an empty list gives
                    // 0.
                    myAdapter.lastItemIndex = (if (listModel.datas.size > 0) listModel.datas.size - 1 else 0)
                    OLabLogger.warn(TAG, "mMyRingtoneList myRingtoneInfoListModel.datas.size=${listModel.datas.size} mData.currentList.size=${myAdapter.differ.currentList.size} lastItemIndex=${myAdapter.lastItemIndex}")
                    if (listModel.isFromClickResNotExist == true){
                        // Over 300 ms the menu fades in from 0 to 1 while the loader fades out.
                        val anim = ValueAnimator.ofFloat(0f, 1f)
                        anim.addUpdateListener {
                            val value = it.animatedFraction
                            mBinding.ringtoneMineNavigationLabel.alpha = value
                            mBinding.ringtoneMineLoading.alpha = 1f - value
                        }
                        anim.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                mBinding.ringtoneMineLoading.visibility = View.INVISIBLE
                                mBinding.ringtoneMineGrid.isEnabled = true
                                // Alpha is reset to 1 while the loader is invisible, so the next
                                // show starts opaque.
                                mBinding.ringtoneMineLoading.alpha = 1f
                            }

                            override fun onAnimationStart(animation: Animator) {
                                super.onAnimationStart(animation)
                                mBinding.ringtoneMineNavigationLabel.alpha = 0f
                                mBinding.ringtoneMineLoading.alpha = 1f
                                mBinding.ringtoneMineGrid.visibility = View.VISIBLE
                                mBinding.ringtoneMineNavigationLabel.visibility = View.VISIBLE
                            }
                        })
                        anim.duration = 300
                        anim.start()
                        fadeAnimator = anim
                        // The delay matches the 300 ms fade, so the new list lands once the fade
                        // has finished.
                        viewModel.launch {
                            delay(300)
                            setDataAndResetUI(myAdapter, listModel)
                        }
                    }else{
                        mBinding.ringtoneMineGrid.visibility = View.VISIBLE
                        mBinding.ringtoneMineNavigationLabel.visibility = View.VISIBLE
                        mBinding.ringtoneMineLoading.visibility = View.INVISIBLE
                        setDataAndResetUI(myAdapter, listModel)
                    }
                }
                // On the fade path this times only the scheduling, not the list submission.
                val endTime = System.currentTimeMillis()
                OLabLogger.warn(TAG, "endTime=${endTime-startTime}")
            }

        }
    }

    private fun showUploadFailedDialog() {
        context?.let { context ->
            AlertDialogUtils.showConfirmDialog(
                context,
                R.string.ringtone_upload_failed,
                getString(R.string.ringtone_upload_failed_and_retry),
                R.string.cancel,
                R.string.ringtone_retry,
                null
            ) { _, _ ->
                selectedInfo?.let {
                    // true makes applyRingtone reuse the stored channel instead of opening the
                    // share dialog again.
                    applyRingtone(it, true)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        OLabLogger.warn(TAG, "onResume mIsEnterByShare=$enterByShare")
        // Only on resumes after the first, select mode is forced back on for the share entry.
        if (enterByShare && !firstResume) {
            adapter?.selectMode = true
        }
        firstResume = false
        // Resumes the playback that onPause paused.
        RingtoneResManager.getInstance().resumeMusic()
    }

    override fun onPause() {
        super.onPause()
        OLabLogger.warn(TAG, "onPause")
        RingtoneResManager.getInstance().pauseMusic()
    }

    override fun onDestroy() {
        OLabLogger.warn(TAG, "onDestroy")
        // Stops any running fade before playback is released.
        fadeAnimator?.cancel()
        RingtoneResManager.getInstance().releaseMusic()
        super.onDestroy()
    }

    override fun onViewPagerSelected() {
        OLabLogger.warn(TAG, "selectedInViewPager")
        // Scrolling toward the item count brings the end of the list into view when the page is
        // selected.
        mBinding.ringtoneMineGrid.smoothScrollToPosition(adapter?.itemCount ?: 0)
    }

    override fun onViewPagerUnselected() {
        OLabLogger.warn(TAG, "unselectedInViewPager")
        // Leaving the page restores the start state: no selection, no playback, and a disabled
        // menu.
        adapter?.resetSelection()
        RingtoneResManager.getInstance().releaseMusic()
        setMenuItemsEnabled(false)
    }

    fun updateAfterChanged(
        uriStr: String,
        iconResIdName: String,
        colorStr: String
    ) {
        OLabLogger.warn(TAG, "RingtoneMineFragment updateAfterChanged")
        // The three strings are passed as timbre name, picture and colour to the refetch.
        viewModel.fetchMyRingtones(
            timbreName = uriStr,
            picUrl = iconResIdName,
            color = colorStr
        )
    }

    fun releaseRingtone() {
        RingtoneResManager.getInstance().releaseMusic()
    }

    fun updateLayoutOffset(offset: Float, height: Float) {
        // The grid gets the given height while the menu and mask layer shift by offset; the
        // divider is checked again because a new height can change whether the list scrolls.
        mBinding.ringtoneMineGrid.setHeight((height).toInt())
        mBinding.ringtoneMineNavigationLabel.translationY = offset
        mBinding.ringtoneLibraryMaskLayout.translationY = offset
        updateDividerVisibility(mBinding.ringtoneMineGrid)
    }

    fun calculateTotalHeight(): Float? {
        // One row is the item height plus the grid-to-text padding, the text margin and two text
        // lines. For example, 300 + 12 + 8 + 2 × 40 gives 400.
        val itemHeight = getItemHeight() +
                resources.getDimensionPixelSize(R.dimen.ringtone_library_grid_to_txt_padding) +
                resources.getDimensionPixelSize(R.dimen.ringtone_info_item_txt_margin_img) +
                resources.getDimensionPixelSize(R.dimen.ringtone_info_item_txt_height) * 2
        // Three rows, so 400 gives 1200f; the result is never null despite the nullable return
        // type.
        val totalHeight = (itemHeight * 3).toFloat()
        OLabLogger.warn(TAG, "itemHeight=$itemHeight totalHeight=$totalHeight")
        return totalHeight
    }

    private fun createAdapter(spanCount: Int, horizontalSpacing: Int, verticalSpacing: Int) {
        OLabLogger.warn(TAG, "createAdapter...")
        adapter = RingtoneInfoMineAdapter(spanCount, horizontalSpacing, verticalSpacing,viewModel).also { rimAdapter ->
            rimAdapter.selectMode = enterByShare
            rimAdapter.itemClickListener = { position, ringtoneInfo, isApplyClick ->
                runCatching {
                    OLabLogger.warn(TAG, "onItemClickListener path=${ringtoneInfo.path}")
                    Uri.parse(ringtoneInfo.path)
                }.onSuccess {
                    // The enabled flag is set before the view model is asked whether the item's
                    // resource exists.
                    RingtoneCommonUtils.setEnabledFlag(enterByShare)
                    viewModel.judgeMineUiChange(it, ringtoneInfo)
                    // With isApplyClick false, gotoSettingRing does nothing beyond its
                    // double-click check.
                    gotoSettingRing(isApplyClick)
                }.onFailure {
                    OLabLogger.error(TAG, "onItemClickListener uri error ringtoneInfo.path=${ringtoneInfo.path}")
                }
            }
        }

    }

    private fun gotoSettingRing(isClickApply: Boolean) {
        // A tap that the guard treats as a double click is ignored.
        if (DoubleClickGuard.isDoubleClick()) {
            OLabLogger.warn(TAG, "gotoSettingRing isDoubleClick")
            return
        }
        if (isClickApply) {
            adapter?.let { myAdapter ->
                selectedIndex = myAdapter.selectedPosition
                // Nothing is imported when the selected position has no item or the item has no
                // path.
                myAdapter.getItem(myAdapter.selectedPosition)?.path?.let { path ->
                    OLabLogger.warn(TAG, "gotoSettingRing uriFromInfo=${path} selectedViewIndex=$selectedIndex")
                    activity?.let { fragmentActivity ->
                        viewModel.importRingtone(fragmentActivity, path)
                    }
                }
            }
        }
    }

    private fun setDataAndResetUI(rimAdapter: RingtoneInfoMineAdapter, listModel: RingtoneViewModel.MyRingtoneInfoListModel) {
        OLabLogger.warn(TAG, "setDataAndResetUI")
        // Everything below runs only after the new list has been committed to the adapter.
        rimAdapter.submitList2(listModel.datas) {
            OLabLogger.warn(TAG, "setDataAndResetUI commitCallback")
            // Rebinds the row at lastItemIndex after the commit.
            rimAdapter.notifyItemChanged(rimAdapter.lastItemIndex)
            // After a delete the grid keeps its position; otherwise it scrolls to the end after
            // 500 ms to show the newest item.
            if (listModel.isFromDelete != true){
                viewModel.launch {
                    delay(500)
                    mBinding.ringtoneMineGrid.smoothScrollToPosition(adapter?.itemCount ?: 0)
                }
            }
            // Clears the selection after each list update, so the menu stays disabled until the
            // next tap.
            rimAdapter.resetSelection()
        }
    }



    private fun setMenuItemsEnabled(enabled: Boolean) {
        mBinding.ringtoneMineNavigationLabel.menu.let { menu ->
            for (i in 0 until menu.size()) {
                menu.getItem(i).let { menuItem ->
                    menuItem.isEnabled = enabled
                    // A disabled icon is drawn at 38 of 255, about 15 % opacity.
                    menuItem.icon.alpha = if (enabled) 255 else 38
                }
            }
        }
    }


    private fun startRecordedRingtone(ringtoneInfo: MyRingtoneInfo) {
        // Playback errors are swallowed; if playMusic throws, startFrom keeps its old value.
        runCatching {
            OLabLogger.warn(TAG, "startRecordedRingtone...")
            RingtoneResManager.getInstance().playMusic(ringtoneInfo)
            RingtoneResManager.getInstance().startFrom = RingtoneResManager.StartFrom.SAVE
        }
    }

    private fun applyRingtone(info: MyRingtoneInfo, isFirstShare: Boolean = false) {
        // A repeated tap is ignored.
        if (DoubleClickGuard.isDoubleClick()) return
        activity?.let {
            // 重试时复用上次选择的分享渠道
            if (isFirstShare && pendingIndex != -1) {
                viewModel.shareH5Ringtone(
                    pendingIndex,
                    info.path,
                    info.titleColor,
                    info.contentColor,
                    info.icon
                )
                return
            }
            // On a first share, the channel code chosen in the dialog is stored for a retry before
            // the share request is sent.
            ShareHelper.showShareDialog(it, viewModel, null, false) { code ->
                pendingIndex = code
                viewModel.shareH5Ringtone(
                    code,
                    info.path,
                    info.titleColor,
                    info.contentColor,
                    info.icon
                )
            }
        }
    }

    fun updateDividerVisibility(recyclerView: RecyclerView) {
        // Visible exactly when the list can still scroll up, that is, when it is not at the top.
        mBinding.dividerLine.visibility = if (recyclerView.canScrollVertically(-1)) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
