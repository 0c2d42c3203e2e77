/*
 * Base for the ringtone pages. It sizes record grid items from the list's measured width, offers
 * hooks for pager selection, refreshes theme colors on each resume, and caches view lookups by id
 * until the view is destroyed.
 */
package com.heytap.lab.ringtone.ui

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.COUIRecyclerView
import com.heytap.lab.base.BaseViewModel
import com.heytap.lab.base.ui.BaseVMFragment
import com.heytap.lab.ringtone.utils.RingtoneColorUtils
import com.heytap.lab.utils.device.DisplayUtil

abstract class RingtoneInfoFragment<VM : BaseViewModel, BD : ViewDataBinding> : BaseVMFragment<VM, BD>() {
    companion object {
    }

    /**
     * Created on the first lookup. A miss is stored as null, so that id is searched again on the
     * next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Starts at 80dp and is replaced by the height computed in layoutRecordItems.
     */
    private var itemHeight = DisplayUtil.dpToPx(80f)
    fun getItemHeight(): Int = itemHeight


    // Side padding is 1/24 of the width; three items per row, each 8:11 in height to width.
    fun layoutRecordItems(records: COUIRecyclerView, result: (Int, Int, Int) -> Unit) {
        val width = records.measuredWidth
        // Example: a width of 1080 gives padding 45, items (1080 - 90) / 3 = 330 wide and 240
        // high. The list must already be measured, or every size comes out 0.
        val padding = (width * 0.041666668f).toInt()
        val w = (width - 2 * padding) / 3
        val h = (w * 0.72727275f).toInt()
        itemHeight = h
        result.invoke(0, w, h)
        records.setPadding(padding, 0, padding, 0)
    }

    /** Called when this page becomes the shown page of the activity's pager. */
    open fun onViewPagerSelected() {}

    /** Called when the pager leaves this page. */
    open fun onViewPagerUnselected() {}

    override fun onResume() {
        super.onResume()
        context?.let {
            RingtoneColorUtils.updateThemeColors(it)
        }
    }

    override fun findCachedView(id: Int): View? {
        val cache = viewCache ?: hashMapOf<Int, View?>().also {
            viewCache = it
        }
        var view = cache[id]
        if (view == null) {
            // Before the view exists, or after it is destroyed, this returns null and caches
            // nothing.
            val root = this.view ?: return null
            view = root.findViewById(id)
            cache[id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the old view tree, so they are dropped when it is destroyed.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }
}
