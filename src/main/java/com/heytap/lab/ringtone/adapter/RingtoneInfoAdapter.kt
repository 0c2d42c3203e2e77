/*
 * Shows the ringtone entries held by the base adapter's differ, followed by one trailing footer
 * row, and tracks a single selected entry. Each bind sets a row's data and its click handler. A
 * click on any entry other than the current one goes first to the subclass's onItemClicked and
 * then to itemClickListener. Selection lives in selectedPosition, curSelectedBinding and
 * curRingtoneInfo, which this class only clears, in resetSelection. The setItem helpers change
 * both an entry's uiSelected flag and its row's background tint.
 */
package com.heytap.lab.ringtone.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.heytap.lab.base.BaseBindAdapter
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.bean.MyRingtoneInfo
import com.heytap.lab.ringtone.databinding.ItemRingtoneInfoBinding
import com.heytap.lab.ringtone.utils.RingtoneColorUtils
import com.heytap.lab.ringtone.utils.RingtoneCommonUtils
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.OLabLogger

/**
 * The padding and drawable area sizes go to each row's bindItem on every bind, and mUseResName and
 * mViewModel go to each new row holder.
 */
abstract class RingtoneInfoAdapter(
    private var mItemSidePadding: Int,
    private var mDrawableAreaW: Int,
    private var mDrawableAreaH: Int,
    private var mViewModel: RingtoneViewModel,
    private var mUseResName: Boolean
) : BaseBindAdapter<MyRingtoneInfo>() {

    companion object {
        private const val TAG = "RingtoneInfoAdapter"
        private const val ITEM_VIEW_RINGTONE = 0
        private const val ITEM_VIEW_FOOTER = 1
    }

    /**
     * A value of -1 means nothing is selected, and resetSelection puts it back to -1.
     */
    var selectedPosition: Int = -1
    var curSelectedBinding: ItemRingtoneInfoBinding? = null
    var selectMode: Boolean = false
    var onUpdateFinished: (() -> Unit)? = null
    var itemClickListener: ((index: Int, ringtoneInfo: MyRingtoneInfo, resourceReady: Boolean) -> Unit)? =
        null

    /**
     * A click on a row whose path equals this entry's path is ignored.
     */
    var curRingtoneInfo: MyRingtoneInfo? = null

    var legalRingtoneInfo: MyRingtoneInfo? = null
    var legalBinding: ItemRingtoneInfoBinding? = null

    override val adapter: BaseBindAdapter<MyRingtoneInfo> get() = this

    // One extra item for the footer
    override fun getItemCount(): Int {
        // With three entries the count is 4, and position 3 is the footer.
        return differ.currentList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is always the footer, so an empty list still yields one footer row, at
        // position 0.
        return if (position == itemCount - 1) {
            ITEM_VIEW_FOOTER
        } else {
            ITEM_VIEW_RINGTONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_VIEW_RINGTONE) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_ringtone_info,
                parent,
                false
            )
            RingtoneInfoViewHolder(binding, mUseResName, mViewModel)
        } else {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_ringtone_blank,
                parent,
                false
            )
            FooterViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Footer rows have no data to bind.
        if (holder !is RingtoneInfoViewHolder) {
            return
        }
        val binding = holder.binding as ItemRingtoneInfoBinding

        val ringtoneInfo = differ.currentList[holder.adapterPosition]
        binding.ringtoneInfo = ringtoneInfo
        holder.bindItem(mItemSidePadding, mDrawableAreaW, mDrawableAreaH)

        OLabLogger.warn(
            TAG,
            "onBindViewHolder position=$position itemCount=$itemCount holder=$holder ringtoneInfo.selected=${ringtoneInfo.uiSelected}"
        )

        binding.itemRingtoneRoot.setOnClickListener {
            OLabLogger.warn(
                TAG,
                "curSelectedPosition=$selectedPosition position=$position ringtoneInfo.path=${ringtoneInfo.path} curRingtoneInfo?.path=${curRingtoneInfo?.path}"
            )
            // Clicking the entry that is already current does nothing, so neither onItemClicked
            // nor itemClickListener runs.
            if (curRingtoneInfo?.path == ringtoneInfo.path) {
                return@setOnClickListener
            }

            onItemClicked(holder, binding, position, ringtoneInfo)

            // This is the row's index among the parent's attached child views, which can differ
            // from the adapter position once the list has scrolled.
            val index = (it.parent as ViewGroup).indexOfChild(it)
            OLabLogger.warn(TAG, "setOnClickListener index=$index")
            // From a click, resourceReady is always passed as false.
            itemClickListener?.invoke(index, ringtoneInfo, false)
        }
    }

    abstract fun onItemClicked(
        holder: RingtoneInfoViewHolder,
        binding: ItemRingtoneInfoBinding,
        position: Int,
        ringtoneInfo: MyRingtoneInfo
    )

    override fun getDiffCallback(): DiffUtil.ItemCallback<MyRingtoneInfo> {
        return AsyncDiffCallback()
    }

    /**
     * This matches getItemViewType: any position at or past the list size, such as 3 for three
     * entries, counts as the footer.
     */
    open fun isFooterPosition(position: Int): Boolean {
        return position >= differ.currentList.size
    }

    fun resetSelection() {
        OLabLogger.warn(TAG, "updateData")

        // This must run before the fields are cleared, because it needs the old binding and entry;
        // with nothing selected, both are null.
        setItemDefault(curSelectedBinding, curRingtoneInfo)

        selectedPosition = -1
        curSelectedBinding = null
        curRingtoneInfo = null
        onUpdateFinished?.invoke()
    }

    fun setItemSelected(binding: ItemRingtoneInfoBinding?, ringtoneInfo: MyRingtoneInfo?) {
        // This changes both the entry's uiSelected flag and its row's look; a null entry only
        // skips the flag.
        ringtoneInfo?.uiSelected = true

        val drawable = binding?.itemRingtoneInfoWaveBg?.background
            RingtoneCommonUtils.setDrawableTint(
                drawable,
                RingtoneColorUtils.selectedBgColor,
                compation = false
            )

        // The selected and default states also switch the progress view, which
        // setItemNotDownloaded leaves unchanged.
        binding?.progress?.setSelected()
    }

    fun setItemDefault(binding: ItemRingtoneInfoBinding?, ringtoneInfo: MyRingtoneInfo?) {
        ringtoneInfo?.uiSelected = false

        val drawable = binding?.itemRingtoneInfoWaveBg?.background
            RingtoneCommonUtils.setDrawableTint(
                drawable,
                R.color.ringtone_item_bg_color_decoded
            )
        binding?.progress?.setUnselected()
    }

    fun setItemNotDownloaded(binding: ItemRingtoneInfoBinding?, ringtoneInfo: MyRingtoneInfo?) {
        // This clears the selected flag and applies the not-downloaded tint but does not touch the
        // progress view.
        ringtoneInfo?.uiSelected = false

        val drawable = binding?.itemRingtoneInfoWaveBg?.background
            RingtoneCommonUtils.setDrawableTint(
                drawable,
                R.color.ringtone_item_bg_color_not_downloaded
            )
    }


}
