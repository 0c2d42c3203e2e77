/*
 * Binds a slide-style card item. It sets position-based transition names, applies the optional
 * font, colors the status chip by card status, and takes the chip's text and visibility from
 * CardStatusResolver. Title, summary and their shared container are then shown or hidden depending
 * on which texts are present. As in the home card holder, a null card leaves only the transition
 * names updated.
 */
package com.heytap.lab.modules.home.adapter

import android.view.View
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.databinding.ItemSlideCardBinding
import com.heytap.lab.modules.home.card.CardStatusResolver
import com.heytap.lab.utils.FontUtils

/**
 * SlideCardViewHolder
 *
 * @PackageName com.heytap.lab.modules.home.adapter
 */
class SlideCardViewHolder(val mBinding: ViewDataBinding) : RecyclerView.ViewHolder(mBinding.root) {

    fun bind(position: Int) {
        // Casts the binding, so only ItemSlideCardBinding works with this holder.
        val binding = mBinding as ItemSlideCardBinding
        val cardData = binding.card
        // The icon gets the "backgroundImage_" prefix, the same as the home card background, so
        // both row types yield matching names for the same position.
        ViewCompat.setTransitionName(
            binding.icon,
            "backgroundImage_" + position
        )
        ViewCompat.setTransitionName(
            binding.contentLayout,
            "layoutContent_" + position
        )
        ViewCompat.setTransitionName(
            binding.titleSummary,
            "titleSummary_" + position
        )

        cardData?.let { data ->


            FontUtils.fontResId?.let {
                binding.title.setTextAppearance(it)
                binding.summary.setTextAppearance(it)
                binding.status.setTextAppearance(it)
            }


            // -1: offline
            val isOffline = data.status == -1
            // 设置卡片状态（离线、在线、体验中，调试中）
            if (isOffline) {
                binding.status.setBackgroundColor(
                    BaseApp.INSTANCE
                        .getColor(R.color.offline_bg_color)
                )
                binding.status.setTextColor(
                    BaseApp.INSTANCE
                        .getColor(R.color.home_offline_label_text_color)
                )
            } else if (data.status == 2
            ) {
                // Status 2 gets the online colors.
                binding.status.setBackgroundColor(
                    BaseApp.INSTANCE
                        .getColor(R.color.home_online_label_bg_color)
                )
                binding.status.setTextColor(
                    BaseApp.INSTANCE
                        .getColor(R.color.home_online_label_text_color)
                )
            } else {
                // Any status other than -1 and 2 shares the neutral colors.
                binding.status.setBackgroundColor(
                    BaseApp.INSTANCE
                        .getColor(R.color.home_other_label_bg_color)
                )
                binding.status.setTextColor(
                    BaseApp.INSTANCE
                        .getColor(R.color.home_other_label_text_color)
                )
            }
            // Colors come from the status alone, while text and visibility come from the resolver,
            // so a hidden chip still keeps its colors.
            val cardStatus = CardStatusResolver.resolveCardStatus(data)
            binding.status.text = cardStatus.statusText
            binding.status.visibility = if (cardStatus.statusVisible) View.VISIBLE
            else View.GONE

            // 设置标题和摘要的显示或隐藏
            if (data.title.isNullOrEmpty()) {
                // Null and empty text both hide the view.
                binding.title.visibility = View.GONE
            } else {
                binding.title.visibility = View.VISIBLE
            }
            if (data.summary.isNullOrEmpty()) {
                binding.summary.visibility = View.GONE
            } else {
                binding.summary.visibility = View.VISIBLE
            }
            // 设置标题和摘要容器的显示或隐藏
            binding.titleSummary.visibility =
                if (binding.title.visibility == View.GONE && binding.summary.visibility == View.GONE) {
                    // The container is gone only when both title and summary are gone. It reads
                    // the visibilities just set above, so those must be assigned first.
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }
    }
}
