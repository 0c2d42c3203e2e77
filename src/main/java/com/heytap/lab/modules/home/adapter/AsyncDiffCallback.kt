/*
 * Tells the list differ how to compare cards: two cards are the same item when their cardId
 * matches.
 */
package com.heytap.lab.modules.home.adapter

import androidx.recyclerview.widget.DiffUtil
import com.heytap.lab.data.db.entity.Card

class AsyncDiffCallback: DiffUtil.ItemCallback<Card>() {
    override fun areItemsTheSame(oldItem: Card, newItem: Card): Boolean =
        isSameCardId(oldItem, newItem)

    override fun areContentsTheSame(oldItem: Card, newItem: Card): Boolean =
        isSameContent(oldItem, newItem)

    fun isSameCardId(oldItem: Card, newItem: Card): Boolean =
        oldItem.cardId == newItem.cardId

    /**
     * Contents match only when equals holds and the top and bottom title flags and the next title
     * also agree, so a change in those three alone counts as changed content.
     */
    fun isSameContent(oldItem: Card, newItem: Card): Boolean =
        oldItem == newItem
                && oldItem.showTopTitle == newItem.showTopTitle
                && oldItem.showBottomTitle == newItem.showBottomTitle
                && oldItem.nextTitle == newItem.nextTitle
}
