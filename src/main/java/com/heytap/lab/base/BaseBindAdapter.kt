/*
 * Base RecyclerView adapter that keeps its items in an AsyncListDiffer. Subclasses supply the diff
 * callback and the adapter to notify, and the item count and lookups read the differ's current
 * list.
 */
package com.heytap.lab.base

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBindAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Lazy, so the abstract adapter and diff callback are read on first use, after the subclass is
     * built.
     */
    val differ: AsyncListDiffer<T> by lazy {
        AsyncListDiffer<T>(adapter, getDiffCallback())
    }

    abstract fun getDiffCallback(): DiffUtil.ItemCallback<T>

    abstract val adapter: BaseBindAdapter<T>

    fun submit(newData: List<T>) {
        submitList2(newData, null)
    }

    fun submitList2(newData: List<T>, function: (() -> Unit)?) {
        // The differ treats a list identical by reference as unchanged and skips the diff, so a
        // copy is submitted to force one.
        if (differ.currentList === newData) {
            val copy = ArrayList(newData)
            differ.submitList(copy, function?.let { ListSubmitCallback(it) })
        } else {
            differ.submitList(newData, function?.let { ListSubmitCallback(it) })
        }
    }

    override fun getItemCount() = differ.currentList.size

    fun getItem(position: Int): T? {
        // An index out of range returns null instead of throwing; with 5 items, position 5 gives
        // null.
        return if (position < 0 || position >= itemCount) {
            null
        } else {
            differ.currentList[position]
        }
    }

}
