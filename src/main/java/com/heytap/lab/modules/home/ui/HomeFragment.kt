/*
 * Shows the home cards in a ViewPager2 and keeps the host activity's slide indicator, card counter
 * and update dot in step with it. When the view model emits a card list, CardListObserver fills in
 * each card's neighbour titles and submits the list to homeAdapter. After the submit,
 * updateCardRemind compares card ids with lastCardIds, shows a toast for new cards and scrolls to
 * the first new one. Page selection reports exposure and offline read status and plays a slide
 * sound after a drag. Tapping a card either opens the app store or starts TransitionActivity with
 * a shared-element animation, and the fragment's own enter transition stays postponed until the
 * first item has been laid out.
 */
package com.heytap.lab.modules.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.util.SoundPlayer
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.base.ui.BaseVMFragment
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.databinding.FragmentHomeBinding
import com.heytap.lab.databinding.ItemHomeCardBinding
import com.heytap.lab.modules.base.helper.ShareHelper
import com.heytap.lab.modules.home.CardMorePopup
import com.heytap.lab.modules.home.HomeConstants
import com.heytap.lab.modules.home.adapter.HomeAdapter
import com.heytap.lab.modules.home.card.AppStoreLauncher
import com.heytap.lab.modules.home.viewmodel.HomeViewModel
import com.heytap.lab.utils.DoubleClickGuard
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.account.AccountHelper
import com.heytap.lab.utils.device.ApplicationUtil
import com.heytap.lab.utils.extensions.setMarginBottom
import com.heytap.lab.utils.extensions.setMarginTop
import com.heytap.lab.utils.extensions.showToastWithContext
import com.heytap.lab.utils.track.StaticDcsManager
import com.heytap.lab.widget.HomeVerticalTextView
import com.heytap.lab.widget.ItemRelativeLayout
import com.heytap.lab.widget.LabSlideView
import com.heytap.lab.widget.LoadingViewLayout
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.context.GlobalContext

/**
 * The host activity must be a HomeActivity, because several callbacks cast activity to it without
 * checking.
 */
class HomeFragment : BaseVMFragment<HomeViewModel, FragmentHomeBinding>() {

    /**
     * Assigned only in setupAdapter, which initView calls; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var homeAdapter: HomeAdapter

    /**
     * Holds the last selected page, which picks the slide sound: moving from page 2 to page 3
     * plays slideSoundIds[0], and moving from 3 to 2 plays slideSoundIds[1].
     */
    private var cardLastPosition = 0
    private var isPageScrolling = false

    /**
     * Stays null until loadViewStub inflates the stub, so the as? casts in the loading helpers do
     * nothing before that.
     */
    private var loadingView: View? = null

    override val viewModel: HomeViewModel by sharedViewModel()

    private val cardHelper by lazy { CardMorePopup() }

    private val soundPlayer = SoundPlayer.getInstance()

    /**
     * The sounds are loaded when the fragment is constructed; index 0 is for moving to a higher
     * position and index 1 for a lower one.
     */
    private val slideSoundIds: Array<Int> = arrayOf(
        soundPlayer.load(BaseApp.INSTANCE, R.raw.card_slide_up),
        soundPlayer.load(BaseApp.INSTANCE, R.raw.card_slide_down)
    )

    /**
     * Holds the card ids of the previously submitted list; while it is empty (first load, or after
     * onDestroyView clears it) no new-content toast is shown.
     */
    private var lastCardIds = mutableListOf<String>()

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            val activity = activity

            if (activity != null) {
                val labSlideView = (activity as HomeActivity).findViewById<LabSlideView>(R.id.layout_slide_view)
                labSlideView.setPosition(position)
                OLabLogger.warn(TAG, "onPageSelected position = $position, mCardLastPosition = $cardLastPosition")
            }

            // Skipped while the adapter has no cards, for example when a selection event arrives
            // before the first list is submitted.
            val currentList = homeAdapter.differ.currentList
            if (currentList.isNotEmpty()) {
                val card = homeAdapter.differ.currentList[position]

                viewModel.updateOfflineReadStatus(card)
                viewModel.reportCardExposure(card, position)

                // isPageScrolling is set only by a drag. A setCurrentItem call without a drag
                // never reaches soundPlayer here.
                if (isPageScrolling && position > cardLastPosition) {
                    soundPlayer.play(context, slideSoundIds[0], 1f, 1f, 0, 0, 1f)
                }
                if (isPageScrolling && position < cardLastPosition) {
                    soundPlayer.play(context, slideSoundIds[1], 1f, 1f, 0, 0, 1f)
                }

                // Resetting here means the next selection only plays a sound if a new drag starts.
                isPageScrolling = false
                cardLastPosition = position
            }
        }

        // The flag is cleared only in onPageSelected, not when scrolling settles or goes idle.
        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                isPageScrolling = true
            }
        }
    }

    companion object {
        private const val TAG = "HomeFragment"
    }


    override fun getLayoutResId(): Int = R.layout.fragment_home

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The exit shared-element callback is registered before the view exists; the postponed
        // enter transition is released only by firstItemListener.
        setupSharedElements()
        postponeEnterTransition()

        val duration: Long = 200

        // Reentering and exiting both use a 200 ms fade.
        reenterTransition = Fade().apply { this.duration = duration }
        val transition = Fade()
        transition.duration = duration
        exitTransition = transition


        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView() {
        setupAdapter()
        with(homeAdapter) {
            likeListener = { card, view ->
                if (activity != null) {
                    (activity as HomeActivity).showLikeSlider(card, view)
                }
            }
            shareListener = { card, _ ->
                shareCard(card)
            }
            moreListener = ::onCardClickWithView
            cardBindListener = { card, binding ->
                openCardDetail(card, binding)
            }
            // Runs on the first pre-draw of the first bound item. It jumps without animation to
            // HomeActivity's cached position, stores the item height for ItemRelativeLayout and
            // releases the postponed transition. Removing the listener and nulling
            // firstItemListener make it run only once. Returning false cancels this frame, so the
            // jump takes effect before anything is drawn.
            firstItemListener = { view, position ->
                view.viewTreeObserver.addOnPreDrawListener(object :
                    ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        view.viewTreeObserver.removeOnPreDrawListener(this)
                        val currentPosition = (activity as HomeActivity).getCachedPosition()
                        mBinding.viewPager.setCurrentItem(currentPosition, false)
                        OLabLogger.warn(
                            TAG,
                            "Home mHomeAdapter.onViewPreDrawDone position = " + position +
                                    ", currentPosition = $currentPosition, view.height = ${view.height}"
                        )
                        ItemRelativeLayout.setItemHeight(view.height)
                        startPostponedEnterTransition()
                        firstItemListener = null//清除监听器
                        return false
                    }
                })
            }
        }
    }

    /**
     * Reads UserPrefs from the global Koin container on every call; whiteDot belongs to the
     * activity's layout, and a missing view is ignored.
     */
    private fun updateWhiteDot() {
        val userPrefs = GlobalContext.get().koin.get<UserPrefs>()
        val activity = activity
        if (activity != null) {
            activity.findViewById<View>(R.id.whiteDot)?.apply {
                visibility = if (userPrefs.updateStatus) View.VISIBLE else View.GONE
            }
        }
    }

    override fun observeData() {
        viewModel.run {
            // Each field is acted on only when it is non-null. A showLoading of true starts the
            // spinner; false hides it at once as a failure, which also schedules the retry button.
            uiState.observe(viewLifecycleOwner, Observer { uiState ->
                if (uiState.updateStatus != null) {
                    updateWhiteDot()
                }

                if(uiState.showLoading != null){
                    OLabLogger.warn(TAG, "showloading = ${uiState.showLoading}")
                    if(uiState.showLoading){
                        startLoading()
                    }else {
                        setLoadingState(0,false)
                    }
                }

            })

            // Inside run, this is the view model, so the observer gets the view model and the
            // fragment.
            getCardsList().observe(viewLifecycleOwner, CardListObserver(this,this@HomeFragment))

            // Only true triggers anything here: it inflates the loading stub if needed and shows
            // it; false is ignored.
            loadingLive.observe(viewLifecycleOwner, Observer {
                OLabLogger.warn(TAG, "mShowLoading = $it")
                if(it){
                    loadViewStub()
                }
            })
        }
    }

    private class CardListObserver(
        private val model: HomeViewModel,
        private val fragment: HomeFragment
    ) : Observer<List<Card>> {
        /**
         * A non-empty list hides the loading view as a success after 50 ms. Titles, counters and
         * the submit run through the view model's launch. updateCardRemind runs only once the
         * adapter has taken the list. getCurrentCard indexes the incoming list with the pager's
         * current position, not the adapter's list.
         */
        override fun onChanged(cardList: List<Card>) {
            if (cardList.isNotEmpty()){
                fragment.setLoadingState(50,true)
            }

            model.launch {
                fragment.updateCardTitles(cardList)

                OLabLogger.warn(TAG, "cardList.size = ${cardList.size}")
                fragment.activity?.findViewById<LabSlideView>(R.id.layout_slide_view)?.setPageCount(cardList.size)
                // With 12 cards, the counter reads "/ EXP. 12".
                fragment.activity?.findViewById<HomeVerticalTextView>(R.id.total_count)?.setAppText("/ EXP. ${cardList.size}")
                fragment.homeAdapter.submitList2(cardList){
                    fragment.updateCardRemind(cardList)
                }
            }
            val currentCard = fragment.getCurrentCard(cardList)
            if (currentCard != null) {
                fragment.viewModel.updateOfflineReadStatus(currentCard)
            }
        }
    }

    /**
     * Mutates the Card objects in place. For titles A, B, C: A gets nextTitle B, top hidden,
     * bottom shown; B gets nextTitle C, top and bottom shown; C gets top shown, bottom hidden, and
     * keeps whatever nextTitle it had. A null next title also leaves nextTitle unchanged.
     */
    private fun updateCardTitles(cardList: List<Card>) {
        if (cardList.isNotEmpty()) {
            cardList.forEachIndexed { index, card ->
                if (index < cardList.size - 1) {
                    cardList[index + 1].title?.let { card.nextTitle = it }
                    card.showTopTitle = index != 0
                    card.showBottomTitle = true
                } else {
                    card.showTopTitle = true
                    card.showBottomTitle = false
                }
            }
        }
    }



    /**
     * Example: lastCardIds [a, b] and a new list [c, a, b] give new ids [c]; the toast uses the
     * plural for 1, and after 100 ms the pager scrolls to index 0. lastCardIds is replaced whether
     * or not the toast shows, but an empty list leaves it unchanged.
     */
    private fun updateCardRemind(cardList: List<Card>) {
            if (cardList.isNotEmpty()) {
                val updateList = cardList.map { it.cardId }.toMutableList()

                val findAllNotRepeat = updateList.filter { !lastCardIds.contains(it) }

                OLabLogger.warn(TAG, "updateCardListRemind  updateList = $findAllNotRepeat    mLastCardList = $lastCardIds")

                if (findAllNotRepeat.isNotEmpty() && lastCardIds.size != 0) {
                    showToastWithContext(
                        BaseApp.INSTANCE,
                        BaseApp.INSTANCE.resources.getQuantityString(
                            R.plurals.home_discover_new_content,
                            findAllNotRepeat.size,
                            findAllNotRepeat.size
                        )
                    )

                    //延迟切换至被刷新出的第一项
                    mBinding.viewPager.postDelayed(
                        ScrollToCardRunnable(
                            findAllNotRepeat,
                            this@HomeFragment,
                            cardList
                        ), 100
                    )
                }
                //更新mLastCardList
                lastCardIds = updateList
            }
    }

    /**
     * Works on the list captured when it was posted and smooth-scrolls to the index of the first
     * new id; the caller only posts it with a non-empty id list, so first() has an element.
     */
    private class ScrollToCardRunnable(
        private val updateList: List<String>,
        private val fragment: HomeFragment,
        private val cardList: List<Card>
    ) : Runnable {
        override fun run() {
            val viewPager = fragment.mBinding.viewPager
            val index = cardList.indexOfFirst { it.cardId == updateList.first() }
            viewPager.setCurrentItem(index, true)
        }
    }

    override fun onResume() {
        super.onResume()
        updateWhiteDot()
        refreshCurrentCard()
    }

    /**
     * Rebinds the current item when it is a store card whose package is missing or marked for
     * update, so the adapter redraws it when the fragment resumes.
     */
    private fun refreshCurrentCard() {
        // 获取当前位置的 card，如果状态有变化则需要刷新
        val viewPager = mBinding.viewPager
        val currentItem = homeAdapter.getItem(viewPager.currentItem)
        val pkgName = currentItem?.packageName
        if (pkgName != null && activity != null && currentItem?.oppoStoreToken != null
            && (!ApplicationUtil.isPackageInstalled(pkgName, activity!!)
                    || currentItem?.jumpSoftStoreToUpdate == true)
        ) {
            homeAdapter.notifyItemChanged(mBinding.viewPager.currentItem)
        }
    }


    /**
     * Returns null when the adapter is empty or the pager index is past the adapter's list.
     * Otherwise it reads cardList, or the adapter's list when cardList is null. Example: adapter
     * with 5 cards, pager at 3 and a new list of 2 gives null.
     */
    private fun getCurrentCard(cardList: List<Card>?): Card? {
        val currentList = homeAdapter.differ.currentList
        if (currentList != null && currentList.isNotEmpty()) {
            val viewPager = mBinding.viewPager
            if (viewPager.currentItem < homeAdapter.differ.currentList.size) {
                OLabLogger.warn("getCurrentCard", viewPager.currentItem.toString())
                if (cardList != null) {
                    return if (viewPager.currentItem < cardList.size) {
                        cardList[viewPager.currentItem]
                    } else {
                        null
                    }
                } else {
                    return homeAdapter.differ.currentList[viewPager.currentItem]
                }
            }
        }
        return null
    }

    private fun setupAdapter() {
        homeAdapter = HomeAdapter().apply {
            this.setViewType(1)
        }
        with(mBinding.viewPager) {
            adapter = homeAdapter
            registerOnPageChangeCallback(pageChangeCallback)
            // ViewPager2 calls this for each attached page with its offset from the current page:
            // 0 centred, -1 one page before, 1 one page after.
            setPageTransformer { view, position ->
                applyPageTransform(view, position)
            }
        }
    }

    private fun applyPageTransform(view: View, position: Float) {
        val cardMorePopup = view.findViewById<View>(R.id.titleSummary)
        val layoutContent = view.findViewById<View>(R.id.layout_content)
        val userging = view.findViewById<View>(R.id.layout_userage)
        val percentProgress = view.findViewById<View>(R.id.percentProgress)
        val operationBarView = view.findViewById<View>(R.id.operationBar)
        val nextTop = view.findViewById<View>(R.id.layoutNextTitle)
        val nextBottom = view.findViewById<View>(R.id.layoutNextTitleBottom)

        // The inner product is truncated before it is added. At position 0 both margins are their
        // base values; toward position 1 the title margin shrinks by cardMarginTop times position,
        // and the usage margin grows by cardMarginBottom times position.
        val cardTitleSummaryMargin =
            (HomeConstants.cardTitleSummaryMarginBottom + (HomeConstants.cardMarginTop * position).toInt() * -1).toInt()
        val userageMargin =
            (HomeConstants.usageMarginBottom + (HomeConstants.cardMarginBottom * position).toInt()).toInt()
        val topTitleMargin = (position * HomeConstants.cardMarginLarge).toInt()

        cardMorePopup.setMarginBottom(cardTitleSummaryMargin)
        userging.setMarginBottom(userageMargin)

        // A linear fade by distance from the centre: position -0.25 or 0.25 gives 0.75, ±1 gives
        // 0, and anything beyond gives 0.
        val alpha = when {
            position < -1 -> 0f
            position <= 0 -> position + 1f
            position <= 1 -> 1f - position
            else -> 0f
        }

        layoutContent.alpha = alpha

        operationBarView.alpha = alpha
        userging.alpha = alpha

        // A fully visible page shows progress at 0.9; a fading page uses the plain alpha, for
        // example 0.75 at 0.75.
        percentProgress.alpha = if (alpha < 1) alpha else alpha - 0.1f
        // The top next-title is 1 at alpha 0, 0 at alpha 0.5 and -1 at alpha 1. The bottom one is
        // 0 at position -0.5, 1 at 0 and 2 at 0.5.
        nextTop.alpha = 1f - alpha * 2
        nextBottom.alpha = 1f + position * 2

        layoutContent.setMarginTop(topTitleMargin)
    }

    /**
     * Ignored when the adapter is empty or on a double click; the dialog is shown only when the
     * context is an Activity.
     */
    private fun shareCard(card: Card) {
        if (homeAdapter.itemCount == 0) {
            return
        }
        if (DoubleClickGuard.isDoubleClick()) {
            return
        }

        StaticDcsManager.reportHomeCardClick(2, card)

        if (context is Activity) {
            ShareHelper.showShareDialog(context as Activity, viewModel, card)
        }
    }

    private fun onCardClickWithView(card: Card, view: View) {
        if (DoubleClickGuard.isDoubleClick()) {
            return
        }
        cardHelper.showPopup(view, card)
    }


    /**
     * The page callback is unregistered in onDestroy rather than in onDestroyView.
     */
    override fun onDestroy() {
        mBinding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        viewModel.removeHasReadOfflineCards()
        super.onDestroy()
    }

    /**
     * A card with a store token opens the store instead of the detail page when its package is not
     * installed or it is flagged for update. Otherwise TransitionActivity starts with the cardId
     * extra and FLAG_ACTIVITY_NO_HISTORY, so it is not kept in the back stack once left. The three
     * views are shared under the given names.
     */
    private fun openCardDetail(card: Card, binding: ItemHomeCardBinding) {
        if (DoubleClickGuard.isDoubleClick()) {
            return
        }
        val pkgName = card.packageName
        if (pkgName != null && activity != null && card.oppoStoreToken != null
            && (!ApplicationUtil.isPackageInstalled(pkgName, activity!!)
                    || card.jumpSoftStoreToUpdate)
        ) {
            AppStoreLauncher.openInStore(activity!!, pkgName, card.oppoStoreToken!!)
            return
        }
        val bundle = Bundle().apply {
            putString("cardId", card.cardId)
        }
        val cardDetailIntent =
            Intent(activity, TransitionActivity::class.java).putExtras(bundle).addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY
            )
        ActivityCompat.startActivity(
            (activity as HomeActivity),
            cardDetailIntent,
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                (activity as HomeActivity),
                Pair.create(binding.backgroundImage, "backgroundImage"),
                Pair.create(binding.layoutContent, "layoutContent"),
                Pair.create(binding.titleSummary, "titleSummary")
            ).toBundle()
        )
    }


    /**
     * Returns whatever binding the adapter holds for that position, or null.
     */
    fun getItemHolder(position: Int): ItemHomeCardBinding? {
        OLabLogger.warn(TAG, "getItemHolder position = $position")
        return homeAdapter.getHomeCardBinding(position)
    }

    /**
     * On exit and return, this maps names[0], names[1] and names[2] to layoutContent,
     * backgroundImage and titleSummary of the item one before HomeActivity's current position. The
     * map is cleared first, so with no binding it stays empty. Each view is mapped only if it has
     * a transition name.
     */
    private fun setupSharedElements() {
        setExitSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(
                names: MutableList<String>?,
                sharedElements: MutableMap<String, View>?
            ) {
                // 获取当前 ViewHolder 的共享元素
                val currentPosition = (activity as HomeActivity).getCurrentPosition() -1
                val binding = getItemHolder(currentPosition)

                // 获取共享元素的实际视图
                sharedElements?.clear()
                if (binding != null) {
                    if (ViewCompat.getTransitionName(binding.layoutContent) != null && names != null) {
                        sharedElements?.put(names[0], binding.layoutContent)
                    }
                    if (ViewCompat.getTransitionName(binding.backgroundImage) != null && names != null) {
                        sharedElements?.put(names[1], binding.backgroundImage)
                    }
                    if (ViewCompat.getTransitionName(binding.titleSummary) != null && names != null) {
                        sharedElements?.put(names[2], binding.titleSummary)
                    }
                }
            }
        })
    }

    /**
     * 加载视图ViewStub
     */
    private fun loadViewStub() {
        OLabLogger.warn(TAG,"loadViewStub...")
        // A ViewStub can be inflated only once, so the inflated view is cached and reused.
        if (loadingView == null) {

            loadingView = mBinding.loadingStub.viewStub?.inflate()
        }

        loadingView?.apply {
            visibility = View.VISIBLE

            // Tapping the loading view restarts the spinner and reloads cards, passing true and
            // the current login state.
            this.setOnClickListener {
                //开始加载数据
                OLabLogger.warn(TAG, "loadViewStub  mLoadingView Click")
                startLoading()
                viewModel.loadHomeCards(true, AccountHelper.isLoggedIn())
            }
        }

    }

    /**
     * Stopping hides the loading view at once, reported as not successful.
     */
    override fun onStop() {
        (loadingView as? LoadingViewLayout)?.hideLoading(0, false)
        super.onStop()
    }

    /**
     * 设置加载状态
     */
    private fun setLoadingState(delayTime: Long, isSuccess: Boolean) {
        val loadingViewView = loadingView as? LoadingViewLayout
        loadingViewView?.hideLoading(delayTime, isSuccess)
        if (!isSuccess) {
            (loadingView as? LoadingViewLayout)?.postDelayed({
                (loadingView as? LoadingViewLayout)?.updateRetryButton()
            }, 1000)
        }
    }

    private fun startLoading() {
        (loadingView as? LoadingViewLayout)?.startLoading()
    }

    /**
     * sharedViewModel scopes the view model to the activity, so reset acts on the instance the
     * activity also holds.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        lastCardIds.clear()
        viewModel.reset()
    }

    /**
     * Uses ViewPager2's default smooth scroll.
     */
    fun setCurrentItem(position: Int) {
        mBinding.viewPager.setCurrentItem(position)
    }

}
