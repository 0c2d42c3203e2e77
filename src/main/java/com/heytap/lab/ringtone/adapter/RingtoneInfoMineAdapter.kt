/*
 * Binds and handles taps for the user's own ringtone list, where each ringtone row shows its
 * loading circle as finished and one row is auto-selected after loading. onBindViewHolder starts
 * the waveform preview and re-applies selection for the row at selectedPosition. While selectMode
 * is set, it also selects lastItemIndex once and reports that row through itemClickListener.
 * onItemClicked only moves the highlight and the current-selection fields; it requests no download
 * or decode.
 */
package com.heytap.lab.ringtone.adapter

import androidx.recyclerview.widget.RecyclerView
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.bean.MyRingtoneInfo
import com.heytap.lab.ringtone.databinding.ItemRingtoneInfoBinding
import com.heytap.lab.ringtone.utils.RingtoneColorUtils
import com.heytap.lab.ringtone.view.LoadingCircleView
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.OLabLogger

class RingtoneInfoMineAdapter(
    mItemSidePadding: Int,
    mDrawableAreaW: Int,
    mDrawableAreaH: Int,
    private var viewModel: RingtoneViewModel
) : RingtoneInfoAdapter(
    mItemSidePadding,
    mDrawableAreaW,
    mDrawableAreaH,
    viewModel,
    false
) {
    companion object {
        private const val TAG: String = "RingtoneInfoMineAdapter"
    }

    /** 在加载完铃声列表后默认选中最新铃声位置 */
    var lastItemIndex = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Only view type 0 rows are ringtone items; other types get only the base binding.
        if (getItemViewType(position) == 0) {
            holder as RingtoneInfoViewHolder
            val item = holder.binding as ItemRingtoneInfoBinding
            val ringtoneInfo = item.ringtoneInfo
            val itemInfo = differ.currentList[holder.adapterPosition]

            // The icon comes from the item already bound into the binding, while itemInfo comes
            // from the differ list at the holder's position.
            if (selectMode && position == lastItemIndex) {
                viewModel.startPreview(
                    item.itemRingtoneInfoWaveBg,
                    ringtoneInfo?.icon,
                    RingtoneColorUtils.selectedBgColor,
                    false
                )
            } else {
                viewModel.startPreview(
                    item.itemRingtoneInfoWaveBg,
                    ringtoneInfo?.icon,
                    R.color.ringtone_item_bg_color_decoded,
                    true
                )
            }

            item.progress.changeStatus(LoadingCircleView.DownloadStatus.FINISH)

            OLabLogger.warn(
                TAG,
                "onBindViewHolder curSelectedPosition=$selectedPosition curRingtoneInfo=$curRingtoneInfo"
            )
            // Rebinding the selected row re-applies the highlight and points curSelectedBinding at
            // this holder's current binding.
            if (position == this.selectedPosition) {
                onItemClicked(holder, item, position, itemInfo)
            }
            OLabLogger.warn(
                TAG,
                "onBindViewHolder position=$position lastItemIndex=$lastItemIndex mLatestChecked=$selectMode"
            )
            // selectMode is cleared first so the auto-select fires only on the first bind of
            // lastItemIndex; if that row is also selectedPosition, onItemClicked runs twice with
            // the same result.
            if (selectMode && position == lastItemIndex) {
                selectMode = false
                onItemClicked(holder, item, position, itemInfo)
                itemClickListener?.invoke(lastItemIndex, itemInfo, true)
            }
        }
    }

    override fun onItemClicked(
        holder: RingtoneInfoViewHolder,
        adapterItemBinding: ItemRingtoneInfoBinding,
        adapterPosition: Int,
        ringtoneInfo: MyRingtoneInfo
    ) {
        OLabLogger.warn(
            TAG,
            "onRingtoneRootClicked before curSelectedPosition=$selectedPosition curRingtoneInfo=$curRingtoneInfo"
        )
        // The previous row is reset before the fields are overwritten, and only then is the new
        // binding highlighted.
        setItemDefault(curSelectedBinding, curRingtoneInfo)
        this.selectedPosition = adapterPosition
        curSelectedBinding = adapterItemBinding
        curRingtoneInfo = ringtoneInfo
        setItemSelected(curSelectedBinding, curRingtoneInfo)
        OLabLogger.warn(
            TAG,
            "onRingtoneRootClicked after curSelectedPosition=$selectedPosition curRingtoneInfo=$curRingtoneInfo"
        )
    }
}
