/*
 * Binds one home card item: gives its shared views position-based transition names, applies the
 * optional font, and switches the operation bar between a disabled and an enabled look by card
 * status. addStatusLabels rebuilds the row of status chips on every bind. It combines a per-status
 * label with an optional label from CardStatusResolver and inflates one TextView per label.
 * LabelBean carries each chip's text and colors from the label list to the inflation loop. The
 * binding's card variable must be set before bind runs, because a null card leaves only the
 * transition names updated.
 */
package com.heytap.lab.modules.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.databinding.ItemHomeCardBinding
import com.heytap.lab.modules.home.card.CardStatusResolver
import com.heytap.lab.utils.device.DisplayUtil
import com.heytap.lab.utils.FontUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.setMarginStart
import com.heytap.lab.utils.extensions.setMarginTop
import java.security.SecureRandom

/**
 * HomeCardViewHolder
 *
 * @PackageName com.heytap.lab.modules.home.adapter
 */
class HomeCardViewHolder(val mBinding: ViewDataBinding) : RecyclerView.ViewHolder(mBinding.root) {

    companion object {
        /**
         * One generator shared by all holders, used only to pick a random searching message.
         */
        private val secureRandom = SecureRandom.getInstance("SHA1PRNG")
    }

    /**
     * Casts the binding, so this holder works only with ItemHomeCardBinding; any other binding
     * type throws ClassCastException here.
     */
    fun bind(position: Int) {
        val binding = mBinding as ItemHomeCardBinding
        val cardData = binding.card

        // Each name ends with the adapter position, so position 4 gives "backgroundImage_4" and
        // every row has unique shared-element names. SlideCardViewHolder uses the same prefixes.
        ViewCompat.setTransitionName(
            binding.backgroundImage,
            "backgroundImage_" + position
        )
        ViewCompat.setTransitionName(
            binding.titleSummary,
            "titleSummary_" + position
        )
        ViewCompat.setTransitionName(
            binding.layoutContent,
            "layoutContent_" + position
        )

        // With no card, only the transition names change, and every other view keeps the values
        // from this recycled view's previous bind.
        cardData?.let { data ->

            FontUtils.fontResId?.let {
                // Applied only when a font resource id is set; otherwise the layout's own text
                // appearance stays.
                binding.labelText.setTextAppearance(it)
                binding.description.setTextAppearance(it)
                binding.valueText.setTextAppearance(it)
                binding.subtitleText.setTextAppearance(it)
            }

            // Labels are rebuilt for every status, including those for which the bar below is
            // enabled.
            addStatusLabels(data, binding)
            // -1: offline, 3: searching
            if (cardData.status == -1 || cardData.status == 3) {
                // Each branch resets the bar color, the button backgrounds and the enabled flags,
                // so a recycled row never keeps the other branch's state.
                binding.tagLayout.setBackgroundColor(
                    BaseApp.INSTANCE
                        .getColor(R.color.home_oper_bar_disable_bg)
                )
                binding.like.apply {
                    setBackgroundColor(
                        BaseApp.INSTANCE
                            .getColor(R.color.home_oper_bar_disable_bg)
                    )
                    background = null
                    isEnabled = false
                }
                binding.share.apply {
                    setBackgroundColor(
                        BaseApp.INSTANCE
                            .getColor(R.color.home_oper_bar_disable_bg)
                    )
                    background = null
                    isEnabled = false
                }
                binding.more.apply {
                    setBackgroundColor(
                        BaseApp.INSTANCE
                            .getColor(R.color.home_oper_bar_disable_bg)
                    )
                    background = null
                    isEnabled = false
                }
                binding.description.visibility = View.GONE
                // Progress is zeroed so that a recycled row does not show another card's value.
                binding.progressBar.setPercentage(0f)
            } else {
                // Any status other than -1 and 3 gets the normal bar color and clickable like,
                // share and more buttons with the selector background.
                binding.tagLayout.setBackgroundColor(
                    BaseApp.INSTANCE
                        .getColor(R.color.home_oper_bar_bg)
                )
                binding.like.apply {
                    background = BaseApp.INSTANCE
                        .getDrawable(R.drawable.sel_bg_operation_bar_btn)
                    isEnabled = true
                }
                binding.share.apply {
                    background = BaseApp.INSTANCE
                        .getDrawable(R.drawable.sel_bg_operation_bar_btn)
                    isEnabled = true
                }
                binding.more.apply {
                    background = BaseApp.INSTANCE
                        .getDrawable(R.drawable.sel_bg_operation_bar_btn)
                    isEnabled = true
                }
                binding.description.visibility = View.VISIBLE
                // usagePercent is scaled from a percentage to a fraction, so 75 becomes 0.75. A
                // null value leaves the bar at whatever it showed before.
                cardData.usagePercent?.let {
                    // Any exception from setPercentage is logged and swallowed, so one bad value
                    // does not stop the rest of binding.
                    kotlin.runCatching {
                        binding.progressBar.setPercentage(it.toFloat() * 0.01f)
                    }.exceptionOrNull()?.let {
                        OLabLogger.error("onBindViewHolder", "$it")
                    }
                }
            }
        }
    }

    private fun addStatusLabels(card: Card, binding: ItemHomeCardBinding) {
        // Clears the chips from a previous bind first, because the container is reused across
        // cards.
        binding.statusContainer.removeAllViews()
        val cardStatus = CardStatusResolver.resolveCardStatus(card)


        OLabLogger.warn("HomeCardViewHolder", cardStatus.toString())
        // When the card is not to be shown, the container stays empty and its visibility is left
        // as it was.
        if (!cardStatus.showCard) return

        var statusLabelList: MutableList<LabelBean> = arrayListOf<LabelBean>()

        // Statuses 2, 1, -1 and 3 each add one colored label; any other status adds none in this
        // step.
        when (card.status) {
            // online
            2 -> {
                statusLabelList.add(
                    LabelBean(
                        text = BaseApp.INSTANCE.getString(R.string.home_card_status_type_msg1),
                        bgColor = BaseApp.INSTANCE
                            .getColor(R.color.home_online_label_bg_color),
                        textColor = BaseApp.INSTANCE
                            .getColor(R.color.home_online_label_text_color)
                    )
                )
            }

            // testing
            1 -> {
                statusLabelList.add(
                    LabelBean(
                        text = BaseApp.INSTANCE.getString(R.string.home_card_status_type_msg2),
                        bgColor = BaseApp.INSTANCE
                            .getColor(R.color.home_testing_label_bg_color),
                        textColor = BaseApp.INSTANCE
                            .getColor(R.color.home_testing_label_text_color)
                    )
                )
            }

            // offline
            -1 -> {
                statusLabelList.add(
                    LabelBean(
                        text = BaseApp.INSTANCE.getString(R.string.home_card_status_type_msg4),
                        bgColor = BaseApp.INSTANCE
                            .getColor(R.color.home_offline_label_bg_color),
                        textColor = BaseApp.INSTANCE
                            .getColor(R.color.home_offline_label_text_color)
                    )
                )
            }

            // searching
            3 -> {

                // One of three messages is picked at random on every bind, so the text can change
                // when the same row is rebound.
                var randomSummary: MutableList<Int> = arrayListOf(
                    R.string.home_card_status_text_msg1,
                    R.string.home_card_status_text_msg2,
                    R.string.home_card_status_text_msg3
                )

                statusLabelList.add(
                    LabelBean(
                        text = BaseApp.INSTANCE.getString(
                            randomSummary[secureRandom.nextInt(randomSummary.size)]
                        ),
                        bgColor = BaseApp.INSTANCE
                            .getColor(R.color.home_searching_label_bg_color),
                        textColor = BaseApp.INSTANCE
                            .getColor(R.color.home_searching_label_text_color)
                    )
                )
            }
        }

        // A second, neutral-colored label from the resolver can follow, so the row holds zero, one
        // or two chips.
        if (cardStatus.statusVisible) {
            statusLabelList.add(
                LabelBean(
                    text = cardStatus.statusText,
                    bgColor = BaseApp.INSTANCE
                        .getColor(R.color.home_other_label_bg_color),
                    textColor = BaseApp.INSTANCE
                        .getColor(R.color.home_other_label_text_color)
                )
            )
        }
        // These dimensions are read once per call and shared by every chip.
        val verticalPadding =
            BaseApp.INSTANCE.resources.getDimensionPixelOffset(R.dimen.home_status_padding)
        val horizontalPadding =
            BaseApp.INSTANCE.resources.getDimensionPixelOffset(R.dimen.home_status_padding_start)
        val margin =
            BaseApp.INSTANCE.resources.getDimensionPixelOffset(R.dimen.home_status_margin_start)
        // Minus one dp in pixels, added to the top padding to lift the text slightly. For example,
        // with 2 px per dp and 6 px padding, the top padding becomes 4 px.
        val topOffset = -DisplayUtil.instance.dpToPx(1f)
        // Inflated without attaching, so the TextView is styled first and then added explicitly at
        // the end of the loop.
        statusLabelList.forEach { labelBean ->
            val textView = LayoutInflater
                .from(binding.statusContainer.context)
                .inflate(
                    R.layout.textview_home_label,
                    binding.statusContainer,
                    false
                ) as TextView

            FontUtils.fontResId?.let { textView.setTextAppearance(it) }

            textView.apply {
                text = labelBean.text
                setPadding(
                    horizontalPadding,
                    verticalPadding + topOffset,
                    horizontalPadding,
                    verticalPadding
                )
                // Replaces the params from inflation with fresh wrap-content margin params before
                // the margin helpers run.
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setBackgroundColor(labelBean.bgColor)
                setTextColor(labelBean.textColor)
                setMarginStart(margin)
                setMarginTop(margin)
            }
            binding.statusContainer.addView(textView)
        }
        // Made visible even when the list is empty, for example when the status matches no case
        // and statusVisible is false.
        binding.statusContainer.visibility = View.VISIBLE
    }

    /**
     * When a color is not given, the online pair is used, read from app resources each time an
     * instance is built.
     */
    data class LabelBean(
        var text: String = "",
        var bgColor: Int = BaseApp.INSTANCE
            .getColor(R.color.home_online_label_bg_color),
        var textColor: Int = BaseApp.INSTANCE
            .getColor(R.color.home_online_label_text_color)
    )

}
