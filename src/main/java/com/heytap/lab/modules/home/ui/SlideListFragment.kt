/*
 * Shows the cards as a vertical list and moves a separate content overlay (layoutContent) so it
 * follows the selected card. initView holds the enter transition until the first item is about to
 * draw. It then scrolls to HomeActivity's cached position and releases the transition. observeData
 * passes each card list to the adapter and records cardCount. scrollToCard shifts the overlay by
 * whole item heights, pinning it to the top or bottom edge near them, while notifyContent places
 * it exactly on the selected card's container and shows it. oldPosition and position track which
 * card is activated, and the anchor flags persist between scrollToCard calls.
 */
package com.heytap.lab.modules.home.ui

import android.graphics.Point
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.core.app.SharedElementCallback
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.base.ui.BaseVMFragment
import com.heytap.lab.databinding.FragmentSlideListBinding
import com.heytap.lab.databinding.ItemSlideCardBinding
import com.heytap.lab.modules.home.adapter.HomeAdapter
import com.heytap.lab.modules.home.adapter.SlideCardViewHolder
import com.heytap.lab.modules.home.viewmodel.HomeViewModel
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.device.StatusBarUtil
import com.heytap.lab.widget.LabSlideView
import com.heytap.lab.widget.SlideRecyclerView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SlideListFragment : BaseVMFragment<HomeViewModel, FragmentSlideListBinding>() {
    /**
     * The position of the previous selected item in recycler view.
     */
    private var oldPosition: Int = 0

    /**
     * The position of the new item selected in recycler view.
     */
    private var position: Int = 0

    /**
     * The count of cards.
     */
    private var cardCount: Int = 0
    /**
     * The item height in recycler view.
     */
    private val itemHeight = BaseApp.INSTANCE.resources.getDimension(R.dimen.slide_item_height)
    /**
     * The margin top of content.
     */
    private val contentMarginTop = BaseApp.INSTANCE.resources.getDimension(R.dimen.slide_content_margin_top)

    /**
     * The flag to indicate the top of content is anchored to the top of recyclerViews.
     */
    private var topAnchored = false
    /**
     * The flag to indicate the bottom of content is anchored to the bottom of recyclerViews.
     */
    private var bottomAnchored = false
    /**
     * Scoped to the host activity, so this fragment shares one HomeViewModel and card list with
     * that activity.
     */
    override val viewModel by sharedViewModel<HomeViewModel>()
    private val adapter = HomeAdapter()

    /**
     * The size of the screen.
     */
    private val screenSize = Point()

    override fun initView() {
        // Held until the pre-draw listener below has scrolled to the cached card, so shared
        // elements land on views already in their final place.
        postponeEnterTransition()
        setupSharedElementCallback()
        adapter.setViewType(2)
        // Seeds position so onResume's updateActivatedItem highlights the card restored from
        // HomeActivity.
        position = (activity as HomeActivity).getCachedPosition()
        mBinding.recyclerView.let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
        }
        // Runs only once: the listener clears itself, so later bindings of the first item do not
        // scroll again.
        adapter.firstItemListener = { view, _ ->
            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                    if (activity != null) {
                        val cachedPosition = (activity as HomeActivity).getCachedPosition()
                        val recyclerView = mBinding.recyclerView
                        val layoutManager = recyclerView.layoutManager
                        if (layoutManager != null) {
                            // Cards among the last five are aligned to the list's bottom edge
                            // (offset = list height minus item height), others to its top; e.g.
                            // with 10 cards, cached 6 goes to the bottom and cached 5 to the top.
                            if (cachedPosition > (cardCount - 5)) {
                                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(cachedPosition, mBinding.recyclerView.measuredHeight - view.measuredHeight)
                            } else {
                                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(cachedPosition, 0)
                            }
                        }
                    }
                    // Called even when the activity is gone, so the postponed transition is never
                    // left waiting.
                    startPostponedEnterTransition()
                    adapter.firstItemListener = null
                    // Returning false cancels this draw pass, which still shows the layout from
                    // before the scroll.
                    return false
                }
            })
        }
    }

    override fun initData() {
        val activity: HomeActivity = activity as HomeActivity
        val windowManager = activity.windowManager
        // The real size includes system bar areas; screenSize.y is the bottom limit that
        // scrollToCard measures the overlay against.
        windowManager.defaultDisplay.getRealSize(screenSize)
        super.initData()
    }

    override fun onResume() {
        super.onResume()
        updateActivatedItem()
    }

    override fun observeData() {
        // Each emission replaces the list, and cardCount is updated with it so the last-five
        // thresholds in initView and animateCards use the current size.
        viewModel.getCardsList().observe(viewLifecycleOwner, Observer { cards ->
            viewModel.launch {
                cardCount = cards.size
                adapter.submit(cards)
            }
        })
    }

    fun scrollToCard(targetPosition: Int) {
        // Returns early when the binding is not available.
        if (!hasBinding()) {
            OLabLogger.error("SlideListFragment", "mBinding is not initialized")
            return
        }
        // Deferred to the recycler's message queue, so it runs after work already queued there.
        mBinding.recyclerView.post {
            OLabLogger.warn("SlideListFragment", "slideRecyclerView position = $targetPosition")
            position = targetPosition
            val recyclerView = mBinding.recyclerView
            recyclerView.scrollToPosition(position)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager != null) {
                // Clears the highlight on the card that was selected before this call, if it is
                // still laid out.
                layoutManager.findViewByPosition(oldPosition)?.findViewById<View>(R.id.layout_content)?.isActivated = false
            }
            val params = mBinding.layoutContent.layoutParams as RelativeLayout.LayoutParams
            val location = IntArray(2)
            mBinding.layoutContent.getLocationOnScreen(location)
            OLabLogger.warn("SlideListFragment", "slideRecyclerView contentLocation =  ${location[1]}, screen height = ${screenSize.y}, item height = $itemHeight, margin top = $contentMarginTop")
            // Moving up: any bottom pin is released, and the overlay either pins to the top or
            // shifts up one item height per step.
            if (targetPosition - oldPosition < 0) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomAnchored = false
                if (!topAnchored) {
                    // Pins to the top when the overlay is already within one item (plus margin and
                    // status bar) of the top, or when the jump is 4 or more cards.
                    if (location[1] <= itemHeight + contentMarginTop + StatusBarUtil.getStatusBarHeight(BaseApp.INSTANCE) || targetPosition - oldPosition <= -4) {
                        params.topMargin = 0
                        topAnchored = true
                    } else {
                        // E.g. top 600, itemHeight 150, step -2: topMargin becomes 600 - 300 =
                        // 300.
                        params.topMargin = (mBinding.layoutContent.top + (targetPosition - oldPosition) * itemHeight).toInt()
                    }
                }
            } else {
                // Moving down or staying put only clears the flag; a topMargin of 0 set while
                // pinned to the top is kept.
                topAnchored = false
                if (!bottomAnchored) {
                    // Pins to the bottom when less than two item heights remain below the overlay
                    // on screen, or when the jump is 4 or more cards.
                    if (screenSize.y - location[1] < itemHeight * 2 || targetPosition - oldPosition >= 4) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        bottomAnchored = true
                    } else {
                        params.topMargin = (mBinding.layoutContent.top + (targetPosition - oldPosition) * itemHeight).toInt()
                    }
                }
            }
            // Makes this target the baseline for the next call's step size.
            oldPosition = position
        }
    }

    fun animateCards(cardPosition: Int, duration: Long) {
        // With 10 cards, positions 0 to 4 pass true and 5 onward pass false.
        if (cardPosition < cardCount - 5) {
            adapter.updateSlideState(true, duration)
        } else {
            adapter.updateSlideState(false, duration)
        }
    }

    private fun updateActivatedItem() {
        val recyclerView = mBinding.recyclerView
        val layoutManager = recyclerView.layoutManager
        if (layoutManager != null) {
            // Only a card that is currently laid out is found; an off-screen position is left
            // unhighlighted.
            layoutManager.findViewByPosition(position)?.findViewById<View>(R.id.layout_content)?.isActivated = true
        }
        oldPosition = position
    }

    /**
     * Sets topMargin = containerY + top - overlayY, which moves the overlay's screen top onto the
     * container; e.g. container at 800, overlay top 200 shown at 500 gives margin 500, and the
     * parent at 300 plus 500 lands at 800.
     */
    fun notifyContent() {
        OLabLogger.warn("SlideListFragment", "notifyContent....mOldPosition = $oldPosition, position = $position")
        view?.findViewById<SlideRecyclerView>(R.id.recycler_view)?.let {
            val location = IntArray(2)
            // If no holder is found, location stays 0 and the margin is computed from a container
            // position of 0.
            val holder = mBinding.recyclerView.findViewHolderForAdapterPosition(position)
            holder?.let { orgHolder ->
                ((orgHolder as SlideCardViewHolder).mBinding as ItemSlideCardBinding).container.getLocationOnScreen(location)
                OLabLogger.warn("SlideListFragment", "notifyContent startLocation = ${location[1]}")
            }
            val location1 = IntArray(2)
            val contentLayout = mBinding.layoutContent
            contentLayout.getLocationOnScreen(location1)
            val params = contentLayout.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = location[1] + mBinding.layoutContent.top - location1[1]
            OLabLogger.warn("SlideListFragment", "notifyContent topMargin = ${params.topMargin}, contentLocation = ${location1[1]}")
            contentLayout.visibility = View.VISIBLE
            val recyclerView = mBinding.recyclerView
            val layoutManager = recyclerView.layoutManager
            if (layoutManager != null) {
                layoutManager.findViewByPosition(oldPosition)?.findViewById<View>(R.id.layout_content)?.isActivated = false
            }
            activity?.let { homeActivity ->
                (homeActivity as HomeActivity).findViewById<LabSlideView>(R.id.layout_slide_view).setAnimationEnd(true)
            }
        }
    }

    private fun setupSharedElementCallback() {
        setEnterSharedElementCallback(object : SharedElementCallback() {
            // Replaces the default mapping and matches by order: names[0] to layoutContent,
            // names[1] to backgroundImage, names[2] to titleSummary, each only if that view has a
            // transition name.
            override fun onMapSharedElements(names: List<String>?, sharedElements: MutableMap<String, View>?) {
                val activity = activity as HomeActivity
                // The current position is used minus one, so it is treated as one above the
                // adapter index.
                val index = activity.getCurrentPosition() -1
                sharedElements?.clear()
                val binding = adapter.getSlideCardBinding(index)
                if (binding != null) {
                    if (ViewCompat.getTransitionName(binding.layoutContent) != null && names != null) {
                        names[0]?.let { sharedElements?.put(it, binding.layoutContent) }
                    }
                    if (ViewCompat.getTransitionName(binding.backgroundImage) != null && names != null) {
                        names[1]?.let { sharedElements?.put(it, binding.backgroundImage) }
                    }
                    if (ViewCompat.getTransitionName(binding.titleSummary) != null && names != null) {
                        names[2]?.let { sharedElements?.put(it, binding.titleSummary) }
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId() = R.layout.fragment_slide_list
}
