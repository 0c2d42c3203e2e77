package com.heytap.lab.ringtone.adapter

import androidx.recyclerview.widget.DiffUtil
import com.heytap.lab.ringtone.bean.MyRingtoneInfo

/**
 * Ringtones are the same item when they have the same path, and unchanged only when equal.
 */
class AsyncDiffCallback : DiffUtil.ItemCallback<MyRingtoneInfo>() {
    override fun areItemsTheSame(oldItem: MyRingtoneInfo, newItem: MyRingtoneInfo): Boolean =
        oldItem.path == newItem.path

    override fun areContentsTheSame(oldItem: MyRingtoneInfo, newItem: MyRingtoneInfo): Boolean =
        oldItem == newItem
}
