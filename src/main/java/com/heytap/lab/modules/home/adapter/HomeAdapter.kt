/*
 * Binds a list of Card entries into RecyclerView rows, with one layout for every row chosen by the
 * type set through setViewType: type 2 gives slide cards and any other type gives home cards. Rows
 * read their card from the base class's differ list, which compares cards with AsyncDiffCallback.
 * Each bind stores the row's binding in a map keyed by position, so callers can later fetch a
 * row's binding or animate every slide card at once. Home rows send taps to click reporting and
 * status resolution, and send like, share and more taps to the listeners the caller assigns.
 */
package com.heytap.lab.modules.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.heytap.lab.BaseApp
import com.heytap.lab.LabConfig
import com.heytap.lab.R
import com.heytap.lab.base.BaseBindAdapter
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.databinding.ItemHomeCardBinding
import com.heytap.lab.databinding.ItemSlideCardBinding
import com.heytap.lab.modules.home.card.CardStatusResolver
import com.heytap.lab.modules.home.card.ScoreEmojiHelper
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.track.StaticDcsManager
import com.heytap.lab.widget.FullWithImageView
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * A like, share or more tap does nothing while its listener is null.
 */
class HomeAdapter : BaseBindAdapter<Card>() {
    var likeListener: ((card: Card, view: View) -> Unit)? = null
    var shareListener: ((card: Card, view: View) -> Unit)? = null
    var moreListener: ((card: Card, view: View) -> Unit)? = null
    var cardBindListener: ((card: Card, binding: ItemHomeCardBinding) -> Unit)? = null
    /**
     * Returned for every position, so all rows share one layout.
     */
    private var mType = 0
    /**
     * An entry is overwritten when its position is bound again and is not removed when the row is
     * recycled.
     */
    private val mHomeCards = HashMap<Int, ItemHomeCardBinding>()
    private val mSlideCards = HashMap<Int, ItemSlideCardBinding>()
    var firstItemListener: ((contentView: View, position: Int) -> Unit)? = null

    companion object {}

    override val adapter: BaseBindAdapter<Card>
        get() = this

    override fun getDiffCallback(): DiffUtil.ItemCallback<Card> = AsyncDiffCallback()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 2 uses the slide card layout, every other type the home card layout
        val binding: ViewDataBinding = if (viewType == 2) {
            DataBindingUtil.inflate<ItemSlideCardBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_slide_card,
                parent,
                false
            )
        } else {
            DataBindingUtil.inflate<ItemHomeCardBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_home_card,
                parent,
                false
            )
        }
        // The holder class follows the same viewType check, so the mBinding casts in
        // onBindViewHolder match the inflated binding.
        return if (viewType == 2) {
            SlideCardViewHolder(binding)
        } else {
            HomeCardViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SlideCardViewHolder) {
            val slideCard = holder.mBinding as ItemSlideCardBinding
            // The item is read by holder.adapterPosition, while the map key and the first-item
            // check use the position argument.
            slideCard.card = differ.currentList[holder.adapterPosition]
            slideCard.executePendingBindings()
            holder.bind(position)
            // Only the row at position 0 hands its content layout to firstItemListener.
            if (position == 0) {
                firstItemListener?.let {
                    it(slideCard.layoutContent, position)
                }
            }
            if (mSlideCards.containsKey(position)) {
                mSlideCards.remove(position)
            }
            mSlideCards[position] = slideCard
        } else if (holder is HomeCardViewHolder) {
            val homeCard = holder.mBinding as ItemHomeCardBinding
            // The click listeners below capture this card, so their taps act on it until the row
            // is bound again.
            val card = differ.currentList[holder.adapterPosition]
            homeCard.card = card
            homeCard.executePendingBindings()
            if (mHomeCards.containsKey(position)) {
                mHomeCards.remove(position)
            }
            mHomeCards[position] = homeCard
            if (position == 0) {
                firstItemListener?.let {
                    it(homeCard.layoutContent, position)
                }
            }
            holder.bind(holder.adapterPosition)
            // A tap on the content counts as a first click, so bindCard reports code 0 before
            // resolving the status.
            homeCard.layoutContent.setOnClickListener {
                bindCard(card, homeCard, true)
            }
            // A description tap reports code 3 and then resolves the status without the
            // first-click report.
            homeCard.description.setOnClickListener {
                onCardTap(it, card, homeCard)
            }
            bindDescription(homeCard, card)
            updateActionVisibility(homeCard, card)

            homeCard.like.setOnClickListener {
                likeListener?.let { listener ->
                    listener(card, it)
                }
            }

            homeCard.share.setOnClickListener {
                shareListener?.let { listener ->
                    listener(card, it)
                }
            }

            homeCard.more.setOnClickListener {
                moreListener?.let { listener ->
                    listener(card, it)
                }
            }

            // Both title layouts contain a view with the id nextTitle, so each lookup is scoped to
            // its own layout: the top one shows card.title and the bottom one shows
            // card.nextTitle.
            val topTitleTextView: TextView =
                homeCard.layoutNextTitle.findViewById(R.id.nextTitle) as TextView
            topTitleTextView.setText(card.title)
            val bottomTitleTextView: TextView =
                homeCard.layoutNextTitleBottom.findViewById(R.id.nextTitle) as TextView
            bottomTitleTextView.setText(card.nextTitle)
            // A hidden top title keeps its space (INVISIBLE), while a hidden bottom title
            // collapses (GONE).
            homeCard.layoutNextTitle.visibility = if (card.showTopTitle) View.VISIBLE else View.INVISIBLE
            homeCard.layoutNextTitleBottom.visibility =
                if (card.showBottomTitle) View.VISIBLE else View.GONE
            // This overrides the value updateActionVisibility just set. The button shows when
            // status is not -1 and shortcuts are supported, or whenever LabConfig.isDebug is
            // false. It is INVISIBLE only in debug when status is -1 or shortcuts are unsupported.
            homeCard.more.visibility =
                if (-1 != card.status && card.supportShortCut) {
                    View.VISIBLE
                } else if (!LabConfig.isDebug) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            ScoreEmojiHelper.bindLikeIcon(card, homeCard.like, false)
        }
    }

    /**
     * The text is the plural usage-count string, followed by a separator and the percentage string
     * only when usagePercent is non-null. In English, usageCount 1 picks the singular form, and a
     * null usagePercent leaves just the count.
     */
    private fun bindDescription(homeCard: ItemHomeCardBinding, card: Card) {
        val desc = StringBuilder()
        desc.append(
            BaseApp.INSTANCE.resources.getQuantityString(R.plurals.usage_count, card.usageCount, card.usageCount)
        )
        card.usagePercent?.let {
            desc.append("   |   ")
            desc.append(BaseApp.INSTANCE.resources.getString(R.string.usage_percentage, it))
        }

        homeCard.description.setText(desc)
    }

    /**
     * The report is sent before bindCard runs, so it is sent even for status 3 cards, which
     * bindCard then skips.
     */
    private fun onCardTap(view: View?, card: Card, binding: ItemHomeCardBinding) {
        StaticDcsManager.reportHomeCardClick(3, card)
        view?.let {
            bindCard(card, binding, false)
        }
    }

    /**
     * A status 3 card returns before any report or resolution. The cardview's context is passed
     * inside a WeakReference, together with the binding and cardBindListener.
     */
    private fun bindCard(card: Card, binding: ItemHomeCardBinding, firstClick: Boolean) {
        if (card.status == 3) {
            return
        }

        if (firstClick) {
            StaticDcsManager.reportHomeCardClick(0, card)
        }

        val context = binding.cardview.context
        CardStatusResolver.resolveCardStatus(
            card,
            WeakReference<Context>(context),
            true,
            binding,
            cardBindListener
        )
    }

    /**
     * The position is ignored, and the value stays 0 until setViewType is called.
     */
    override fun getItemViewType(position: Int): Int {
        return mType
    }

    fun setViewType(type: Int) {
        mType = type
    }

    /**
     * Slide rows have their content deactivated, and rows of type 1 have their background image
     * cleared, before the base class handles recycling.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is SlideCardViewHolder) {
            OLabLogger.warn("HomeAdapter", "onViewRecycled....")
            val binding: ItemSlideCardBinding = holder.mBinding as ItemSlideCardBinding
            binding.layoutContent.isActivated = false
        }
        if (holder.itemViewType == 1) {
            val backgroundImage: FullWithImageView =
                holder.itemView.findViewById<FullWithImageView>(R.id.backgroundImage)
            backgroundImage.setImageDrawable(null)
        }
        super.onViewRecycled(holder)
    }

    /**
     * Returns the binding last stored for this position, or null if no home row has been bound
     * there.
     */
    fun getHomeCardBinding(position: Int): ItemHomeCardBinding? {
        return mHomeCards[position]
    }

    fun getSlideCardBinding(position: Int): ItemSlideCardBinding? {
        return mSlideCards[position]
    }

    /**
     * Animates the container of every stored slide binding, whether or not its row is still on
     * screen.
     */
    fun updateSlideState(isActivated: Boolean, duration: Long) {
        mSlideCards.entries.forEach {
            it.value.container.animateShow(isActivated, duration)
        }
    }

    /**
     * Status -1 hides like, share and more but keeps their space, and any other status shows all
     * three.
     */
    private fun updateActionVisibility(homeCard:ItemHomeCardBinding,card:Card){
        if (card.status!= -1){
            homeCard.like.visibility = View.VISIBLE
            homeCard.share.visibility = View.VISIBLE
            homeCard.more.visibility = View.VISIBLE
        }else{
            homeCard.like.visibility = View.INVISIBLE
            homeCard.share.visibility = View.INVISIBLE
            homeCard.more.visibility = View.INVISIBLE
        }
    }
}
