/*
 * Binds one ringtone grid cell in a RecyclerView and drives its download and decode progress
 * display. bindItem sizes the cell and reads the ui flags on the bound ringtoneInfo. From them it
 * picks a background color, asks the view model for a preview, and sets the progress circle state.
 * updateDownloadState receives partial RingtoneUiModel updates and merges them into one model kept
 * in the root view's tag. It normalizes that model's flags, maps download and decode percentages
 * onto one progress circle, and copies the flags back onto ringtoneInfo so that a later bindItem
 * shows the same state.
 */
package com.heytap.lab.ringtone.adapter

import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.heytap.lab.BaseApp
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.bean.RingtoneUiModel
import com.heytap.lab.ringtone.databinding.ItemRingtoneInfoBinding
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.ringtone.utils.RingtoneColorUtils
import com.heytap.lab.ringtone.utils.RingtoneCommonUtils
import com.heytap.lab.ringtone.view.LoadingCircleView
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.setHeight
import com.heytap.lab.utils.extensions.setWidth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every method casts binding to ItemRingtoneInfoBinding, so a binding of any other type fails with
 * a ClassCastException on the first call.
 */
class RingtoneInfoViewHolder(
    val binding: ViewDataBinding,
    private val useResName: Boolean,
    private val viewModel: RingtoneViewModel
) :
    RecyclerView.ViewHolder(binding.root) {

    companion object {
        private const val TAG = "RingtoneInfoViewHolder"
    }

    /**
     * The padding value pads the root left and right, while width and height size the name label
     * and the preview area; the rest of the method reads the status flags of the bound ringtone.
     */
    fun bindItem(padding: Int, width: Int, height: Int) {
        (binding as ItemRingtoneInfoBinding).run {
            val context = BaseApp.INSTANCE
            val topPadding = context.resources
                .getDimensionPixelSize(R.dimen.ringtone_library_grid_to_txt_padding)
            itemRingtoneRoot.setPadding(padding, topPadding, padding, 0)
            itemRingtoneInfoName.setPadding(-padding, 0, -padding, 0)
            val nameLayoutParams = itemRingtoneInfoName.layoutParams
            nameLayoutParams?.width = width
            itemRingtoneInfoName.layoutParams = nameLayoutParams
            itemRingtoneInfoShow.setWidth(width)
            itemRingtoneInfoShow.setHeight(height)

            val ringtoneInfo = ringtoneInfo
            // A null ringtone or a path starting with "content" skips the color, preview and
            // progress steps, but the name is still set, since return@run only leaves this first
            // block.
            if (ringtoneInfo == null || ringtoneInfo.path.startsWith("content")
            ) {
                // content paths get no status update
                return@run
            }
            // The branches are checked in order, so a ringtone that is both selected and decoded
            // gets the selected color, and a decoded one still showing progress gets the
            // not-downloaded color.
            val colorId = when {
                ringtoneInfo.uiSelected -> RingtoneColorUtils.selectedBgColor

                ringtoneInfo.uiProgressShow -> R.color.ringtone_item_bg_color_not_downloaded

                ringtoneInfo.uiLoadingShow -> {
                    R.color.ringtone_item_bg_color_not_downloaded
                }

                ringtoneInfo.uiHasDecoded -> R.color.ringtone_item_bg_color_decoded

                else -> R.color.ringtone_item_bg_color_not_downloaded
            }
            OLabLogger.warn(TAG, "updateStatus ${ringtoneInfo.path}")

            // The ringtone's own icon is shown only when edit info exists for its path or the path
            // is "Ease"; otherwise the default icon is used and the circle goes back to NORMAL;
            // the last preview argument is true exactly when the item is not selected.
            if (RingtoneResManager.getInstance()
                    .hasAudioEditInfo(ringtoneInfo.path) || ringtoneInfo.path == "Ease"
            ) {
                OLabLogger.warn(
                    TAG,
                    "updateStatus ${ringtoneInfo.path} is finished"
                )
                viewModel.startPreview(
                    binding.itemRingtoneInfoWaveBg, ringtoneInfo.icon,
                    colorId,
                    !ringtoneInfo.uiSelected
                )
                if (ringtoneInfo.uiSelected) {
                    progress.setSelected()
                } else {
                    progress.changeStatus(LoadingCircleView.DownloadStatus.FINISH)
                }
            } else {
                OLabLogger.warn(
                    TAG,
                    "updateStatus ${ringtoneInfo.path} notDecoded"
                )
                viewModel.startPreview(
                    binding.itemRingtoneInfoWaveBg, "ic_ringtone_default", colorId,
                    !ringtoneInfo.uiSelected
                )
                progress.changeStatus(LoadingCircleView.DownloadStatus.NORMAL)
            }
        }
        (binding as ItemRingtoneInfoBinding).run {
            // With useResName the name is mapped through getStringId, with ringtone_ease as the
            // fallback id; otherwise the raw name is used, and the elvis falls back to the
            // ringtone_ease string when it is null.
            itemRingtoneInfoName.text = if (useResName) BaseApp.INSTANCE.resources.getString(
                RingtoneCommonUtils.getStringId(
                    this.ringtoneInfo?.name,
                    R.string.ringtone_ease
                )
            ) else this.ringtoneInfo?.name
                ?: BaseApp.INSTANCE.getString(R.string.ringtone_ease)
        }
    }

    /**
     * The model may carry only some fields, and copyValidValueTo merges them into the accumulated
     * model held in the root view's tag.
     */
    fun updateDownloadState(
        model: RingtoneUiModel,
        coroutineScope: CoroutineScope,
    ) {
        OLabLogger.warn(TAG, " updateDownLoadState RingtoneDownloadModel=$model")

        (binding as ItemRingtoneInfoBinding).apply {
            val ringtoneInfo = ringtoneInfo
            // The first update for a view becomes the tag itself, and later updates merge into it;
            // a tag of another type aborts the update.
            var tag = itemRingtoneRoot.tag
            if (tag == null) {
                tag = model
                binding.itemRingtoneRoot.tag = tag
            }
            if (tag !is RingtoneUiModel) {
                OLabLogger.error(TAG, "updateDownLoadState model is not RingtoneUiModel")
                return
            }

            val uiModel = tag as RingtoneUiModel
            val tempUiClicked = uiModel.uiClicked
            model.copyValidValueTo(uiModel)

            // Once uiDecoded has been set by the decoded branch below, later updates only mark the
            // ringtone as decoded and return, so the finish animation and the preview run once.
            if (uiModel.uiDecoded == true) {
                ringtoneInfo?.uiHasDecoded = true
                OLabLogger.error(
                    TAG,
                    "updateDownLoadState model.name=${uiModel.name} model.uiDecoded == true: " +
                            "no need update ui any more"
                )
                return
            }
            if (tempUiClicked != true && uiModel.uiClicked == true
                && uiModel.uiDecoded == true
            ) {
                ringtoneInfo?.uiHasDecoded = true
                OLabLogger.error(
                    TAG,
                    "updateDownLoadState model.name=${uiModel.name} res is already decoded before click"
                )
                return
            }

            // An item that has not been clicked only records the decoded flag here; there is no
            // return, so the steps below still run.
            if (uiModel.uiClicked != true) {
                if (uiModel.decoded == true) {
                    ringtoneInfo?.uiHasDecoded = true
                }
                OLabLogger.error(
                    TAG,
                    "updateDownLoadState ringtoneInfo?.hashCode()=${ringtoneInfo?.hashCode()}" +
                            " model.name=${uiModel.name} model.decoded=${uiModel.decoded}" +
                            " model.uiClicked != true: no need update ui"
                )
            }

            // A click that carries no status yet is taken as the start of a download, so the
            // progress circle is shown.
            if (uiModel.uiClicked == true && uiModel.showProgress == null &&
                uiModel.showLoading == null && uiModel.decoded == null
                && uiModel.readyToDecode == null
            ) {
                OLabLogger.error(
                    TAG,
                    "updateDownLoadState model.name=${uiModel.name}" +
                            " model.showProgress = true when uiClicked=true but others is null."
                )
                uiModel.showProgress = true
            }

            // These two steps make the state consistent: showing progress hides loading, and
            // decoded hides both.
            if (uiModel.showProgress == true) {
                uiModel.showLoading = false
            }

            if (uiModel.decoded == true) {
                uiModel.showLoading = false
                uiModel.showProgress = false
            }

            itemRingtoneRoot.tag = tag

            // Loading is checked before decoded and before failure, so only the first matching
            // state updates the view.
            when {
                uiModel.showLoading == true -> {
                    model.decodeProcess?.let {
                        OLabLogger.warn(TAG, "updateDownLoadState: $it ")
                        val showDecodeProcess = it.toInt()
                        // The decode percent fills the last 30 points of the circle, for example 0
                        // gives 70, 50 gives 85 and 100 gives 100.
                        progress.setProgress((showDecodeProcess * 0.3).toInt() + 70)
                    }
                }

                uiModel.decoded == true -> {
                    // animate the progress up to 100
                    animateProgress(this, coroutineScope)
                    progress.changeStatus(
                        LoadingCircleView.DownloadStatus.FINISH
                    )
                    OLabLogger.warn(TAG, " uiDownloadState decoded")
                    viewModel.startPreview(
                        binding.itemRingtoneInfoWaveBg, ringtoneInfo?.icon,
                        R.color.ringtone_item_bg_color_decoded,
                        true
                    )
                    // scale-in animation of the wave background
                    startScaleAnimation(binding.itemRingtoneInfoWaveBg, 500)
                    uiModel.uiDecoded = true
                }

                uiModel.isDownloadFailed == true -> {
                    OLabLogger.warn(TAG, "uiDownloadState isDownloadFailed=true")
                    RingtoneCommonUtils.setDrawableTint(
                        binding.itemRingtoneInfoWaveBg.background,
                        R.color.ringtone_item_bg_color_not_downloaded
                    )
                }
            }
            // The download percent fills the first 70 points, for example 50 gives 35; after
            // decoding, showProgress is false, so this step does nothing.
            if (uiModel.showProgress == true) {
                // download progress fills the first 70 percent
                model.process?.let { progressInt ->
                    progress.setProgress(progressInt.toInt() * 70 / 100)
                }
            }
            // Only non-null flags are copied back, so that bindItem chooses the color and progress
            // state from them when the view is rebound.
            uiModel.uiClicked?.let {
                ringtoneInfo?.uiClicked = it
            }
            uiModel.showProgress?.let {
                ringtoneInfo?.uiProgressShow = it
            }
            uiModel.showLoading?.let {
                ringtoneInfo?.uiLoadingShow = it
            }
            uiModel.uiDecoded?.let {
                ringtoneInfo?.uiHasDecoded = it
            }
        }
    }

    /**
     * Launches on the main dispatcher and returns at once; the loop sets 99 and then 100, with 20
     * ms before each step, so the caller's FINISH status change happens before these steps.
     */
    private fun animateProgress(
        binding: ItemRingtoneInfoBinding,
        coroutineScope: CoroutineScope
    ) {
        coroutineScope.launch(Dispatchers.Main) {
            val startProgress = 98
            val endProgress = 100
            for (i in startProgress until endProgress) {
                delay(20)
                binding.progress.setProgress(i + 1)
            }
        }
    }

    /**
     * play animation by scaleY change
     */
    private fun startScaleAnimation(view: View, duration: Long) {
        // The "ScaleY" property name reaches the view's scaleY through the property animator, so
        // the view grows vertically from nothing to its full height.
        val animator = ObjectAnimator.ofFloat(view, "ScaleY", 0.0f, 1.0f)
        animator.duration = duration
        animator.repeatMode = ObjectAnimator.RESTART
        animator.interpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.33f, 1f)
        animator.start()
    }
}
