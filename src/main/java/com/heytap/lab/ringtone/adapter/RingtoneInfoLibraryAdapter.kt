/*
 * Handles taps on rows of the ringtone library list by deciding, per item, whether to apply an
 * already decoded ringtone, start decoding an unzipped one, or start a download. onItemClicked
 * records the tapped position and item in the inherited selection fields. It then either hands off
 * to onDecodedResClick or asks RingtoneViewModel to select and decode or download, gated by free
 * storage and network checks. resetSelected and recoverState let callers restyle a specific
 * holder, and clearNoSpaceListener drops the storage callback.
 */
package com.heytap.lab.ringtone.adapter

import com.heytap.lab.BaseApp
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.bean.MyRingtoneInfo
import com.heytap.lab.ringtone.bean.NoSpaceDialogType
import com.heytap.lab.ringtone.callback.NoSpaceDialogCallback
import com.heytap.lab.ringtone.databinding.ItemRingtoneInfoBinding
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.ringtone.utils.RingtoneStorage
import com.heytap.lab.ringtone.viewmodel.RingtoneViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.device.NetworkUtils
import com.heytap.lab.utils.extensions.showToastResourceWithContext

class RingtoneInfoLibraryAdapter(
    mItemSidePadding: Int,
    mDrawableAreaW: Int,
    mDrawableAreaH: Int,
    private val viewModel: RingtoneViewModel,
    private var noSpaceListener: NoSpaceDialogCallback?
) : RingtoneInfoAdapter(
    mItemSidePadding,
    mDrawableAreaW,
    mDrawableAreaH,
    viewModel,
    true
) {

    /**
     * Only from values 0 and 1 start any work; any other value still updates selectedPosition,
     * uiClicked and the legal fields but does nothing more.
     */
    override fun onItemClicked(
        holder: RingtoneInfoViewHolder,
        adapterItemBinding: ItemRingtoneInfoBinding,
        adapterPosition: Int,
        ringtoneInfo: MyRingtoneInfo
    ) {
        selectedPosition = adapterPosition
        // The item is read from the adapter at the position, not taken from the ringtoneInfo
        // argument; a null item leaves everything but selectedPosition unchanged.
        val info = getItem(adapterPosition)
        if (info != null) {
            info.uiClicked = true
            legalBinding = adapterItemBinding
            legalRingtoneInfo = info
            when (info.from) {
                0 -> {
                    onDecodedResClick(adapterItemBinding, info)
                }

                1 -> {
                    // Decoded state is checked first, so an item that is both decoded and unzipped
                    // goes straight to the selection path without any storage check.
                    val isDecoded = RingtoneResManager.instance.hasAudioEditInfo(info.path)
                    val isUnzipped = RingtoneResManager.instance.hasSuccessMarker(info.path)
                    OLabLogger.warn(
                        "RingtoneInfoAdapter",
                        "path=${info.path}  isDecoded=$isDecoded isUnzipped=$isUnzipped "
                    )
                    if (isDecoded) {
                        onDecodedResClick(adapterItemBinding, info)
                    } else if (isUnzipped) {
                        // decoding needs at least 400 MB of free storage
                        if (RingtoneStorage.availableInternalBytes() < 419430400L) {
                            // Returns before the view model is asked to select or decode, although
                            // the legal fields and uiClicked were already updated above.
                            noSpaceListener?.onNoSpaceDialog(NoSpaceDialogType.CLICK_DECODE)
                            return
                        }
                        OLabLogger.warn("RingtoneInfoAdapter", "decodeRes from library adapter")
                        viewModel.selectRingtone(info.path, adapterPosition, true)
                        viewModel.decodeRingtoneRes(info.path, adapterPosition)
                    } else {
                        // Without a network the tap only shows a toast and returns; no selection
                        // or download is requested.
                        if (!NetworkUtils.isNetworkAvailable(BaseApp.INSTANCE)){
                            info.showToastResourceWithContext(resId = R.string.no_network)
                            return
                        }
                        viewModel.selectRingtone(info.path, adapterPosition, false)
                        viewModel.downloadRingtone(info.path, adapterPosition, true)
                    }
                }
            }
        }
        return
    }

    /**
     * The previous row is reset to default before curSelectedBinding is overwritten; after that
     * the old binding is no longer reachable for restyling.
     */
    private fun onDecodedResClick(
        binding: ItemRingtoneInfoBinding,
        ringtoneInfo: MyRingtoneInfo
    ) {
        OLabLogger.warn("RingtoneInfoAdapter", "onDecodedResClick ringtoneInfo=$ringtoneInfo")
        setItemDefault(curSelectedBinding, curRingtoneInfo)
        setItemSelected(binding, ringtoneInfo)
        ringtoneInfo.uiProgressShow = false
        ringtoneInfo.uiLoadingShow = false
        curSelectedBinding = binding
        curRingtoneInfo = ringtoneInfo
        legalRingtoneInfo = ringtoneInfo
        legalBinding = binding
        // Any loaded music is released before the save is launched asynchronously in the view
        // model's scope.
        RingtoneResManager.instance.releaseMusic()
        viewModel.launch {
            viewModel.saveRingtoneInfo(ringtoneInfo)
        }
    }

    /**
     * The item is read at the holder's own adapterPosition, while the stored selectedPosition
     * comes from the argument.
     */
    fun resetSelected(tagHolder: RingtoneInfoViewHolder, selectedPosition: Int) {
        OLabLogger.warn("RingtoneInfoAdapter", "resetSelected index=$selectedPosition")
        val binding = tagHolder.binding as ItemRingtoneInfoBinding
        setItemDefault(curSelectedBinding, curRingtoneInfo)
        val info = differ.currentList[tagHolder.adapterPosition]
        setItemSelected(binding, info)
        curSelectedBinding = binding
        curRingtoneInfo = info
        legalRingtoneInfo = curRingtoneInfo
        legalBinding = binding
        this.selectedPosition = selectedPosition
    }

    fun recoverState(tagHolder: RingtoneInfoViewHolder, selected: Boolean) {
        OLabLogger.warn("RingtoneInfoAdapter", "recoverState")
        val binding = tagHolder.binding as ItemRingtoneInfoBinding
        if (selected) {
            // The holder is restyled with curRingtoneInfo, not with its own list item.
            setItemDefault(binding, curRingtoneInfo)
        } else {
            // Unselected restores also style the holder with curRingtoneInfo rather than its own
            // list item.
            setItemNotDownloaded(binding, curRingtoneInfo)
        }
    }

    /**
     * After this, decode taps with too little storage return without any dialog.
     */
    fun clearNoSpaceListener(){
        noSpaceListener = null
    }
}
