/*
 * Hosts the home screen: it puts a single HomeFragment into the content container, then swaps in a
 * SlideListFragment with shared element transitions while the slide view is long-pressed. The
 * press listener, the transition listener and the pager all share mCurrentPosition, which records
 * the card the user last reached. Each resume reloads the home cards and may move the pager to a
 * position passed in a later intent. It also runs the like slider, the login prompt and the
 * dislike feedback dialog, and plays a one-time enter animation on cold boot. Animations, dialogs
 * and listeners are ended or released in onStop and onDestroy.
 */
package com.heytap.lab.modules.home.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Insets
import android.graphics.Rect
import android.transition.Transition
import android.transition.TransitionListenerAdapter
import android.view.TouchDelegate
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.heytap.lab.BaseApp
import com.heytap.lab.LabConfig
import com.heytap.lab.R
import com.heytap.lab.base.ui.BaseVMActivity
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.databinding.ActivityHomeBinding
import com.heytap.lab.modules.base.helper.ShareHelper
import com.heytap.lab.modules.home.HomeConstants
import com.heytap.lab.modules.home.card.ScoreEmojiHelper
import com.heytap.lab.modules.home.viewmodel.HomeViewModel
import com.heytap.lab.modules.setting.ui.SettingActivity
import com.heytap.lab.utils.AppInfoUtils
import com.heytap.lab.utils.BadgeUtils
import com.heytap.lab.utils.device.DisplayUtil
import com.heytap.lab.utils.FeedBackUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.dcs.StaticDcsUtils
import com.heytap.lab.utils.account.AccountHelper
import com.heytap.lab.utils.track.StaticDcsManager
import com.heytap.lab.utils.update.UpgradeChecker
import com.heytap.lab.utils.update.UpgradeEntry
import com.heytap.lab.widget.LabSlideView
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import java.lang.ref.WeakReference

class HomeActivity : BaseVMActivity<HomeViewModel, ActivityHomeBinding>() {
    companion object {
        private const val TAG = "HomeActivity"
        private const val EXTRA_KEY_VIEW_PAGER_POSITION: String = "position"
    }

    /**
     * Built lazily by findCachedView and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Assigned anew at each long-press start, before showSlideList sets transitions on it; the
     * position and transition callbacks then read it.
     */
    private lateinit var mSlideListFragment: SlideListFragment
    /**
     * Kept only so that onStop can end the enter animation.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Only the login prompt is kept here, so that the sign-in callback, onDestroy and
     * onConfigurationChanged can dismiss it.
     */
    private var alertDialog: COUIAlertDialog? = null
    /**
     * The last card reached by long-press dragging or by an intent extra. It is not the same as
     * getCurrentPosition, which reads the slide view itself.
     */
    private var mCurrentPosition = 0
    fun setCurrentPosition(position: Int) {
        this.mCurrentPosition = position
    }
    fun getCachedPosition() = mCurrentPosition
    override val viewModel: HomeViewModel by viewModel()
    /**
     * One instance for the activity's life, so the pager and getItemHolder calls always reach the
     * fragment that initView added.
     */
    private val homeFragmentInstance by lazy { HomeFragment() }

    private val fragmentManager = supportFragmentManager

    /**
     * Cleared at the end of the first onResume, so only later resumes apply an intent's pager
     * position.
     */
    private var isFirstResume = true
    override fun observeData() {}

    override fun getLayoutResId(): Int = R.layout.activity_home

    override fun initView() {
        setupWindowInsets()

        fragmentManager
                .beginTransaction()
                .replace(R.id.content_view, homeFragmentInstance)
                .commit()
        // The flag is reset on the activity's own intent, so a later initView with that same
        // intent, such as after recreation, does not play the animation again.
        if (intent.getBooleanExtra("isColdBoot", false)) {
            intent.putExtra("isColdBoot", false)
            playEnterAnimation()
        }
        // Posted so that the hit rect is read after layout. The bottom edge is then pushed down by
        // 20dp, and the parent hands touches in that area to the settings button.
        mBinding.settings.post {
            val hitRect = Rect()
            mBinding.settings.getHitRect(hitRect)
            hitRect.bottom += DisplayUtil.instance.dpToPx(20f).toInt()
            (mBinding.settings.parent as View).touchDelegate = TouchDelegate(hitRect, mBinding.settings)
        }
        mBinding.settings.setOnClickListener {
            openSettingsPage()
        }
        mBinding.logo.setOnClickListener {
            openSettingsPage()
        }
        // Both edges move by the same amount, so the rect is shifted right rather than widened: if
        // dpToPx(20f) gave 40, a rect from 100 to 300 would become 140 to 340.
        mBinding.slideView.post {
            val hitRect = Rect()
            mBinding.slideView.getHitRect(hitRect)
            hitRect.left += DisplayUtil.instance.dpToPx(20f).toInt()
            hitRect.right += DisplayUtil.instance.dpToPx(20f).toInt()
            (mBinding.slideView.parent as View).touchDelegate = TouchDelegate(hitRect, mBinding.slideView)
        }
        mBinding.slideView.setOnLongPressListener(longPressListener)

        checkFirstLaunchGuide()
    }

    private fun checkFirstLaunchGuide() {
        val userPrefs = GlobalContext.get().koin.get<UserPrefs>()
        // When ctaStatus is already set, the automatic upgrade check is skipped.
        if (userPrefs.ctaStatus) {
            return
        }
        UpgradeEntry.checkAutomatically(this, viewModel.getLoadingCallback())
    }

    private fun setupWindowInsets() {
        mBinding.rootLayout.setOnApplyWindowInsetsListener(InsetsListener)
    }

    override fun onResume() {
        super.onResume()
        // The login state is passed as the isCtaAgree argument, so the cards reload on each return
        // to this screen.
        viewModel.loadHomeCards(isCtaAgree = AccountHelper.isLoggedIn())
        intent.extras?.let {
            // This is read on every resume, with -1 meaning no position. The first resume is
            // skipped, so only a later intent, set through onNewIntent, moves the pager. The
            // extra is removed once read, so each position applies on one resume only.
            mCurrentPosition = it.getInt(EXTRA_KEY_VIEW_PAGER_POSITION, -1)
            intent.removeExtra(EXTRA_KEY_VIEW_PAGER_POSITION)
            if (mCurrentPosition >= 0 && !isFirstResume)
                homeFragmentInstance.setCurrentItem(mCurrentPosition)
        }
        isFirstResume = false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // onResume comes after onNewIntent, so replacing the stored intent lets onResume read the
        // new position extra.
        setIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ShareHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        // Pops the last back stack entry, which is the slide list that showSlideList added if it
        // is still showing.
        fragmentManager.popBackStack()
        //上报缓存数据
        StaticDcsManager.scheduleRegularReport()
    }

    /**
     * 打开设置页面
     */
    private fun openSettingsPage() {
        startActivity(Intent().setClass(this, SettingActivity::class.java))
        StaticDcsUtils.reportEvent("20242001","click_setting")
    }

    /**
     * A drag-started press (isMove) uses a 10 ms transition and a plain press uses 200 ms. The
     * same transition object serves both enter and return, so SlideTransitionListener sees both.
     */
    fun showSlideList(position: Int, isMove: Boolean) {
        val transaction = fragmentManager.beginTransaction()
        val sharedTransition = SharedElementTransition()
        sharedTransition.duration = if (isMove) 10 else 200
        mSlideListFragment.sharedElementEnterTransition = sharedTransition
        mSlideListFragment.sharedElementReturnTransition = sharedTransition
        sharedTransition.addListener(SlideTransitionListener(sharedTransition, this, isMove, position))
        // A null holder means no shared elements, and the fragment is then replaced without a
        // shared transition. Each view is added only if it has a transition name.
        val card = homeFragmentInstance.getItemHolder(position)
        card?.let {
            // Fragment shared element transitions need reordering allowed on the transaction.
            transaction.setReorderingAllowed(true)
            ViewCompat.getTransitionName(it.layoutContent)?.let { name ->
                transaction.addSharedElement(card.layoutContent, name)
            }
            ViewCompat.getTransitionName(it.backgroundImage)?.let { name ->
                transaction.addSharedElement(card.backgroundImage, name)
            }
            ViewCompat.getTransitionName(it.titleSummary)?.let { name ->
                transaction.addSharedElement(card.titleSummary, name)
            }
        }

        // Added to the back stack so that popBackStack in onPressReleased or onPause brings
        // HomeFragment back. The state-loss variant lets the commit go through even after state
        // has been saved.
        transaction
                .replace(R.id.content_view, mSlideListFragment, SlideListFragment::class.java.name)
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }
    private object InsetsListener : View.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
            // The bottom system inset is set to zero, and the root view applies only the left, top
            // and right insets.
            val newInsets = Insets.of(
                insets.systemWindowInsetLeft,
                insets.systemWindowInsetTop,
                insets.systemWindowInsetRight,
                0
            )
            val wrappedInsets = WindowInsets.Builder(insets).setSystemWindowInsets(newInsets).build()
            view.onApplyWindowInsets(wrappedInsets)
            // The returned copy has every system window inset set to zero, so what the framework
            // passes on carries none of them.
            return WindowInsets.Builder(insets).setSystemWindowInsets(Insets.of(0, 0, 0, 0)).build()
        }
    }
    private val longPressListener = object : LabSlideView.PressListener {
        // The new fragment must exist before showSlideList, which configures it and commits it.
        override fun onLongPressStart(position: Int, isMove: Boolean) {
            OLabLogger.warn(TAG, "  inLongPressState  position = $position    isMove = $isMove ")
            //展示滑动列表
            mSlideListFragment = SlideListFragment()
            showSlideList(position, isMove)
            setCurrentPosition(position)
        }

        override fun onPositionChanged(position: Int) {
            // The drag reports the same position many times. Only a change scrolls the list,
            // updates the cache and moves the pager, so each card change happens once.
            if (position != getCachedPosition()) {
                OLabLogger.warn(TAG, "  onLongPress  position = $position")
                mSlideListFragment.scrollToCard(position)
                setCurrentPosition(position)
                homeFragmentInstance.setCurrentItem(position)
            }
        }

        override fun onPressReleased(position: Int) {
            //拿掉滑动列表
            fragmentManager.popBackStack()
            setCurrentPosition(position)
        }

        override fun onTouchDisabled() {
            // Here isLogin is fixed to true, and the login state is passed as the second argument.
            viewModel.loadHomeCards(isLogin = true, AccountHelper.isLoggedIn())
        }
    }

    /**
     * Holds the activity strongly, for as long as the transition keeps this listener.
     */
    class SlideTransitionListener(
        private val sharedTransition: SharedElementTransition,
        private val activity: HomeActivity,
        private val isMove: Boolean,
        private val position: Int
    ) : TransitionListenerAdapter() {
        override fun onTransitionStart(transition: Transition) {
            activity.mBinding.slideView.setAnimationEnd(false)
            // Uses the cached position at the moment the transition starts, not the position given
            // to the constructor, and the transition's current duration.
            activity.mSlideListFragment.animateCards(activity.getCachedPosition(), sharedTransition.duration)
        }

        override fun onTransitionEnd(transition: Transition) {

            // Only the first end of a transition, with 10 or 200 ms, refreshes the list content.
            // The duration then becomes 201 ms, so the return transition that uses the same object
            // does not refresh it again and runs for 201 ms.
            if (sharedTransition.duration == 10L || sharedTransition.duration == 200L) {
                activity.mSlideListFragment.notifyContent()
            }
            sharedTransition.duration = 201L
        }
    }

    fun getCurrentPosition(): Int {
        return mBinding.slideView.mPosition
    }

    fun showLikeSlider(card: Card, view: View) {
        // The badge count and the like report happen before the login check, so they run even when
        // the login prompt is shown.
        BadgeUtils.setCount(this, BadgeUtils.primaryId)
        //上报like事件
        StaticDcsManager.reportHomeCardClick(1, card)
        //未登录弹出登录提示
        if (!AccountHelper.isLoggedIn()) {
            showLoginDialog()
            return
        }
        //已登录展示like提示框
        mBinding.facePopupSlider.apply {
            // After a score is chosen, it is stored on the card, sent to the view model and shown
            // on the icon, and then the card may be treated as disliked.
            setOnFaceListener { score ->
                OLabLogger.warn("like_click", "callback score $score")
                card.score = score
                viewModel.onCardClicked(card)
                ScoreEmojiHelper.bindLikeIcon(card, view, showInSlider = false)
                handleDislikeCard(card)
            }
            this.mHomeCard = card
            val userPrefs = GlobalContext.get().koin.get<UserPrefs>()
            // Read before show, so the first-use flag reaches show and is cleared only afterwards.
            val isFirstUseLikeSlider2 = userPrefs.firstUseLikeSlider

            // Stays at (0, 0) unless the view is an ImageView, and then it holds the view's screen
            // position. The x value and the view width place the slider.
            val imgLocation = intArrayOf(0, 0)
            if (view is ImageView) {
                view.getLocationOnScreen(imgLocation)
            }
            this.show(userPrefs.firstUseLikeSlider, imgLocation[0], view.width)
            if (isFirstUseLikeSlider2) {
                userPrefs.firstUseLikeSlider = false
            }
        }
    }

    private fun showLoginDialog() {
        // The positive button has no listener at build time. Its click handler is set on the
        // button view after show, so the prompt stays open until the sign-in callback dismisses
        // it.
        alertDialog = COUIAlertDialog.Builder(this, R.style.DialogDarkTheme)
            .setTitle(getString(R.string.account_prompt_login_title))
            .setMessage(getString(R.string.account_prompt_login_content))
            .setPositiveButton(R.string.account_prompt_login_pos_btn, null)
            .setNegativeButton(R.string.cancel, null)
            .setCancelable(false)
            .create()
        alertDialog?.let { if (!isFinishing) it.show() }
        alertDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
            ?.setOnClickListener(LoginDialogClickListener(this))
    }
    private fun handleDislikeCard(card: Card) {
        // Only a card with dislike exactly 0 and a score below 50 goes on. For example, a score of
        // 30 marks it 1 and removes it, but a score of 50 or a null dislike returns here. The mark
        // also stops a second low score from triggering this again.
        if (card.dislike == null || card.dislike != 0 || card.score >= 50) {
            return
        }
        card.dislike = 1
        viewModel.removeCard(card)
        // Debug builds remove the card but show no feedback dialog.
        if (LabConfig.isDebug) return
        COUIAlertDialog.Builder(this, R.style.DialogDarkTheme)
            .setTitle(getString(R.string.home_like_slider_dialog_title))
            .setPositiveButton(
                R.string.home_like_slider_dialog_button1,
                DialogInterface.OnClickListener { _, _ ->
                    FeedBackUtils.openFeedbackRedirect(
                        this,
                        card,
                        AppInfoUtils.getAppVersionName(
                            BaseApp.INSTANCE
                        )
                    )
                })
            .setNegativeButton(R.string.home_like_slider_dialog_button2, null)
            .setCancelable(false)
            .create()
            .show()
    }
    class LoginDialogClickListener(homeActivity: HomeActivity) : View.OnClickListener {
        /**
         * A weak reference, so the dialog's button does not keep the activity alive. It is checked
         * on click and again in the sign-in callback.
         */
        private val mWeakActivity = WeakReference(homeActivity)
        override fun onClick(v: View) {
            mWeakActivity.get()?.let { activity ->
                AccountHelper.signIn(activity.scope, activity) {
                    mWeakActivity.get()?.alertDialog?.dismiss()
                }
                StaticDcsManager.reportGoToAccount()
            }
        }
    }
    // 播放进入动画
    private fun playEnterAnimation() {
        // The base translations are read first, so the animation ends at the layout's own offsets
        // and not at zero.
        val content = mBinding.contentView
        val contentY = content.translationY
        val leftTab = mBinding.layoutLeftbar
        val leftY = leftTab.translationY

        // Both views are hidden and moved down (50dp for the bar, 80dp for the content) before the
        // first frame, so they do not show in their final place before the animation starts.
        leftTab.alpha = 0f
        leftTab.translationY = leftY + DisplayUtil.instance.dpToPx(50f)

        content.alpha = 0f
        content.translationY = contentY + DisplayUtil.instance.dpToPx(80f)
        // Posted so the animation starts after the first layout pass. All four animators run for
        // 1000 ms: translations use the standard interpolator and fades use the exit interpolator.
        content.post {
            val animSetPart1 = AnimatorSet()
            OLabLogger.warn(TAG, "Start enter Animator ")
            animSetPart1.playTogether(
                ObjectAnimator.ofFloat(
                    mBinding.contentView,
                    "translationY",
                    contentY + DisplayUtil.instance.dpToPx(80f),
                    contentY
                ).apply {
                    duration = 1000
                    interpolator = HomeConstants.standardInterpolator
                },
                ObjectAnimator.ofFloat(
                    mBinding.layoutLeftbar,
                    "translationY",
                    leftY + DisplayUtil.instance.dpToPx(50f),
                    leftY
                ).apply {
                    duration = 1000
                    interpolator = HomeConstants.standardInterpolator
                },
                ObjectAnimator.ofFloat(mBinding.contentView, "alpha", 0f, 1f)
                    .apply {
                        duration = 1000
                        interpolator = HomeConstants.exitInterpolator
                    },
                ObjectAnimator.ofFloat(mBinding.layoutLeftbar, "alpha", 0f, 1f)
                    .apply {
                        duration = 1000
                        interpolator = HomeConstants.exitInterpolator
                    }
            )
            animSetPart1.start()
            this.animatorSet = animSetPart1
        }
    }

    override fun onStop() {
        // end() jumps every animator to its final value, so stopping part way does not leave the
        // views faded or offset. Listeners are removed first, so none of them react to that forced
        // end.
        this.animatorSet?.apply {
            removeAllListeners()
            end()
        }
        super.onStop()
    }

    override fun onDestroy() {
        mBinding.facePopupSlider.release()
        mBinding.slideView.clearPressListener()
        UpgradeChecker.dismiss()
        alertDialog?.dismiss()
        // Cleared after dismissing, so the destroyed dialog is not referenced again.
        alertDialog = null
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        OLabLogger.warn(TAG, "onConfigurationChanged")
        UpgradeChecker.dismiss()
        // Closes the upgrade dialog and the login prompt when the configuration changes. The field
        // is not cleared here.
        alertDialog?.dismiss()
    }
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null lookup result is stored too, but since the check is on null, the next call for
        // that id looks it up again.
        var v: View? = viewCache!![id]
        if (v == null) {
            v = this.findViewById(id)
            viewCache!![id] = v
        }
        return v
    }


}
