/*
 * Wraps an inflated data-binding layout as a RecyclerView row holder that binds no data.
 */
package com.heytap.lab.ringtone.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class FooterViewHolder(private var mBinding: ViewDataBinding) : RecyclerView.ViewHolder(mBinding.root) {

}
