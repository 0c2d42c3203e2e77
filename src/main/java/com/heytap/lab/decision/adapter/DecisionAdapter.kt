/*
 * Binds each decision to an item_decision row of a recycled list. Its DiffUtil callback treats
 * rows with the same decisionId as the same row and rebinds one only when the entity no longer
 * equals the old one. onCreateViewHolder inflates the row's data binding and the holder keeps it,
 * so onBindViewHolder can set the entity without looking views up.
 */
package com.heytap.lab.decision.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.heytap.lab.base.BaseBindAdapter
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.decision.R
import com.heytap.lab.decision.databinding.ItemDecisionBinding

/**
 * The decision list: one row (item_decision) per decision, showing its subject.
 */
class DecisionAdapter : BaseBindAdapter<DecisionEntity>() {

    override val adapter: BaseBindAdapter<DecisionEntity>
        get() = this

    override fun getDiffCallback(): DiffUtil.ItemCallback<DecisionEntity> =
        object : DiffUtil.ItemCallback<DecisionEntity>() {
            // Identity is the id alone, so an edited decision keeps its row and is only rebound.
            override fun areItemsTheSame(oldItem: DecisionEntity, newItem: DecisionEntity) =
                oldItem.decisionId == newItem.decisionId

            override fun areContentsTheSame(oldItem: DecisionEntity, newItem: DecisionEntity) =
                oldItem == newItem
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ItemDecisionBinding>(
            LayoutInflater.from(parent.context), R.layout.item_decision, parent, false
        )
        return DecisionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns a DecisionViewHolder.
        val binding = (holder as DecisionViewHolder).binding
        binding.setDecisionEntity(getItem(position))
        // Applies the new entity at once rather than on the next frame, so a reused row never
        // shows the previous decision's subject.
        binding.executePendingBindings()
    }

    class DecisionViewHolder(val binding: ItemDecisionBinding) : RecyclerView.ViewHolder(binding.root)
}
