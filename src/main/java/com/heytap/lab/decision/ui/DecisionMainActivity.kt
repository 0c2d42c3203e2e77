/*
 * Shows a wheel that picks among the options of a saved decision, with the user's decisions listed
 * in a bottom sheet below it. initData asks the view model to load decisions behind a spinner, and
 * the decisions observer then filters the list, switches between the empty and list views, and
 * rebinds the current decision. Tapping a row moves that decision to the front, binds it to the
 * wheel and spins it. The sheet's peek height animates down to 0 when a spin starts and back up
 * when it ends. The subject view's tag holds the decision currently on the wheel, and the click
 * listeners and updateSubject read it.
 */
package com.heytap.lab.decision.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.garberex.appcompat.dialog.app.COUIRotatingSpinnerDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.heytap.lab.LabConfig
import com.heytap.lab.base.ui.BaseVMActivity
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.decision.LockableBottomSheetBehavior
import com.heytap.lab.decision.R
import com.heytap.lab.decision.WrapContentLinearLayoutManager
import com.heytap.lab.decision.adapter.DecisionAdapter
import com.heytap.lab.decision.databinding.ActivityDecisionMainBinding
import com.heytap.lab.decision.listener.RecyclerItemClickListener
import com.heytap.lab.decision.viewModel.DecisionMainViewModel
import com.heytap.lab.utils.FontUtils
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.account.AccountHelper
import com.heytap.lab.utils.track.StaticDcsManager
import com.heytap.lab.utils.device.DisplayUtil
import com.heytap.lab.utils.device.StatusBarUtil
import com.heytap.lab.utils.extensions.showToastResource
import com.heytap.lab.utils.extensions.showToastResourceWithContext
import com.heytap.lab.utils.dcs.StaticDcsUtils
import com.heytap.lab.widget.wheelsurf.LotteryDrawListener
import com.heytap.lab.widgets.BezierInterpolator
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext
import kotlin.math.max

class DecisionMainActivity : BaseVMActivity<DecisionMainViewModel, ActivityDecisionMainBinding>() {

    override val viewModel: DecisionMainViewModel by viewModel()
    /**
     * The differ's currentList is what row clicks, the reordering in spinToDecision and the save
     * in onDestroy all read.
     */
    private val decisionAdapter = DecisionAdapter()
    /**
     * Set whenever a load starts; postDismissSpinner measures from it so the spinner stays up for
     * a minimum time.
     */
    private var startTime: Long = 0
    /**
     * Holds the sync flags (isNeedSyncData, isShowToastAlready) and isFirstLoginPrompt, which
     * gates the add and edit pages.
     */
    private val syncPrefs: UserPrefs = GlobalContext.get().koin.get()

    /**
     * Both animators are created on first use and then reused. onPause cancels them, and
     * cancelAnimators releases them.
     */
    private var expandAnimator: ValueAnimator? = null
    private var collapseAnimator: ValueAnimator? = null

    private var spinnerDialog: COUIRotatingSpinnerDialog? = null
    /**
     * Assigned in setupBottomSheet. onResume dereferences peekHeight with !!, so it throws if this
     * is still null when the activity resumes.
     */
    private var behavior: BottomSheetBehavior<View>? = null
    /**
     * Stays 0 until the posted block in setupBottomSheet runs. It is the peek height the sheet
     * returns to after a spin, for example a 120 px decisionThink plus 72 dp.
     */
    private var collapsedHeight: Int = 0
    private var maxHeight: Int = 0
    /**
     * Lets onResume skip the sync toast on the launch resume, unless the screen was opened from
     * the shortcut.
     */
    private var firstResume = true
    /**
     * True until the first decisions emission, so an empty first result does not trigger a reload.
     */
    private var loading = true
    /**
     * Latches to true once a row other than the first is picked, and nothing resets it. onDestroy
     * saves only when it is set.
     */
    private var listChanged = false
    private var fromShortcut = false

    override fun getLayoutResId(): Int = R.layout.activity_decision_main
    override fun isForceLightMode(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Null when the intent has no extras, and that null is still passed to reportStartWay. It
        // is false when the extras lack the key.
        var shortCut: Boolean? = intent.extras?.getBoolean("short_cut", false)
        shortCut?.let {
            if (it)
                fromShortcut = true
        }
        StaticDcsManager.reportStartWay(shortCut)
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Pausing the wheels and cancelling the animators stops anything from driving peekHeight
        // while the screen is in the background.
        mBinding.wheelSurfView.onPause()
        mBinding.decisionFakeWheel.onPause()
        expandAnimator?.cancel()
        collapseAnimator?.cancel()
    }

    override fun onResume() {
        super.onResume()
        mBinding.wheelSurfView.onResume()

        // A collapse or expand cancelled in onPause can leave the peek height partway, for example
        // 40 when collapsedHeight is 300. In that case it is restored to the full 300.
        if (behavior?.peekHeight!! < collapsedHeight) {
            behavior?.peekHeight = collapsedHeight
        }

        // The toast appears at most once per pending sync, on a later resume or a shortcut launch,
        // and only for a logged-in user. Result type 34 clears isShowToastAlready again.
        if ((!firstResume || fromShortcut)) {
            if (syncPrefs.isNeedSyncData) {
                if (!syncPrefs.isShowToastAlready && AccountHelper.isLoggedIn()) {
                    showToastResourceWithContext(resId = R.string.decision_toast_data_sync_next)
                    syncPrefs.isShowToastAlready = true
                }
            }
        }
        if (firstResume) {
            firstResume = false
        }
    }

    override fun onDestroy() {
        // Saves a copy of the reordered list with auto = true, and only for a logged-in user who
        // changed the order.
        if (listChanged && AccountHelper.isLoggedIn()) {
            viewModel.saveDecisions(
                decisionAdapter.differ.currentList.toMutableList(),
                auto = true
            )
        }
        super.onDestroy()
        cancelAnimators()
    }

    override fun observeData() {
        viewModel.decisions.observe(this) { decisionList ->
            if (decisionList.isEmpty() && !loading) {
                OLabLogger.warn("DecisionMainActivity", " observe  getNetDecisionList decisionList= $decisionList ")
                startTime = SystemClock.elapsedRealtime()
                viewModel.loadDecisions(false)
            }
            loading = false
            val decisions: List<DecisionEntity> =
                decisionList.filter { it.source == 1 }
            (behavior as? LockableBottomSheetBehavior<*>)?.setDragEnabled(
                decisions.isNotEmpty()
            )
            mBinding.recyclerView.visibility = if (decisions.isEmpty()) View.GONE
            else View.VISIBLE

            mBinding.tvEmpty.visibility = if (decisions.isEmpty()) View.VISIBLE
            else View.GONE

            // Clearing both tags makes the subject and count clicks no-ops and stops updateSubject
            // from rebinding. The reset fake wheel comes back in place of the real one.
            if (decisions.isEmpty()) {
                mBinding.tvLogoTitle.visibility =
                    if (LabConfig.isDebug) View.INVISIBLE else View.VISIBLE
                mBinding.tvLogoDes.visibility =
                    if (LabConfig.isDebug) View.INVISIBLE else View.VISIBLE
                mBinding.wheelSurfView.visibility = View.INVISIBLE
                mBinding.wheelSurfView.tag = null
                mBinding.decisionSubject.tag = null
                mBinding.decisionFakeWheel.visibility = View.VISIBLE
                mBinding.decisionFakeWheel.reset()
                behavior?.peekHeight = baseContext.resources
                    .getDimensionPixelOffset(R.dimen.decision_peek_height)
                behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                // Rebinds the first decision only if one was already bound. After the submitted
                // diff applies, the list scrolls to the top so the decision just moved to the
                // front is visible.
                updateSubject(decisions)
                decisionAdapter.submitList2(decisions) {
                    mBinding.recyclerView.scrollToPosition(0)
                }
            }
        }

        viewModel.uiState.observe(this, object : Observer<DecisionMainViewModel.UiState> {
            override fun onChanged(uiState: DecisionMainViewModel.UiState?) {
                // Types 32, 33 and 35 only dismiss the spinner. Type 34 also clears both sync
                // flags and shows the finished toast, and any other type is ignored. A null state
                // throws.
                when (uiState!!.optType) {
                    32, 33, 35 -> postDismissSpinner()
                    34 -> {
                        syncPrefs.isNeedSyncData = false
                        syncPrefs.isShowToastAlready = false
                        postDismissSpinner()
                        viewModel.showToastResourceWithContext(resId = R.string.decision_data_sync_finish)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    override fun initView() {
        val fontResId = FontUtils.fontResId
        fontResId?.let {
            mBinding.decisionSubject.setTextAppearance(it)
            mBinding.tvLogoTitle.setTextAppearance(it)
            mBinding.tvLogoDes.setTextAppearance(it)
        }

        StatusBarUtil.applyStatusBarFromResource(this)

        // mutate() keeps the tint from leaking into other users of the same drawable.
        val decisionAddIcon: Drawable? = getDrawable(R.drawable.ic_decision_add_normal)
        decisionAddIcon?.mutate()
            ?.setTintList(
                resources.getColorStateList(
                    R.color.sel_decision_grid_view_color_tint_list,
                    null
                )
            )
        mBinding.ivAdd.setImageDrawable(decisionAddIcon)
        // The real wheel stays hidden until the first spin; until then the fake wheel stands in
        // for it.
        mBinding.wheelSurfView.visibility = View.INVISIBLE
        mBinding.tvLogoTitle.visibility =
            if (LabConfig.isDebug) View.INVISIBLE else View.VISIBLE
        mBinding.tvLogoDes.visibility =
            if (LabConfig.isDebug) View.INVISIBLE else View.VISIBLE
        mBinding.ivAdd.setOnClickListener {
            // The add page opens for a logged-in user, or once the login prompt has been shown.
            // Otherwise the prompt appears. Either way the click is reported with the login state.
            if (AccountHelper.isLoggedIn() || syncPrefs.isFirstLoginPrompt) {
                val i = Intent(this@DecisionMainActivity, DecisionAddActivity::class.java)
                startActivity(i)
            } else {
                showLoginDialog()
            }
            StaticDcsManager.reportSaveClick(AccountHelper.isLoggedIn())
        }
        // The subject and the option count both open the editor for the decision held in the tag.
        // They do nothing while no decision is bound.
        mBinding.decisionSubject.setOnClickListener() {
            val recentDecision = mBinding.decisionSubject.tag
            if (recentDecision is DecisionEntity) {
                openEditPage(recentDecision)
            }
        }
        mBinding.decisionOptionCount.setOnClickListener() {
            val recentDecision = mBinding.decisionSubject.tag
            if (recentDecision is DecisionEntity) {
                openEditPage(recentDecision)
            }
        }

        // A spin collapses the sheet as it starts and expands it back to collapsedHeight when it
        // ends.
        mBinding.wheelSurfView.setLotteryDrawListener(object : LotteryDrawListener {
            override fun onStart() {
                collapseSheet()
            }

            override fun onEnd() {
                startExpandAnimation()
            }

        })
        // 消费按下事件，避免穿透
        mBinding.bottomSheet.setOnTouchListener { _, event ->
            event != null && event.action == MotionEvent.ACTION_DOWN
        }


        setupRecycler()
        setupBottomSheet()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val titleLp = mBinding.wheelTitle.layoutParams as RelativeLayout.LayoutParams
            // Makes the title fill the space above the wheel's content, for example a 200 px
            // padding minus a 24 px margin gives 176. This runs on every focus gain.
            titleLp.height = mBinding.wheelSurfView.contentPaddingTop - titleLp.topMargin
        }
    }

    override fun initData() {
        startTime = SystemClock.elapsedRealtime()
        // Loads from the network only when a sync is pending, the user is logged in and the launch
        // did not come from the shortcut. The spinner title shows which path was taken.
        val requestNet = syncPrefs.isNeedSyncData && AccountHelper.isLoggedIn() && !fromShortcut
        viewModel.loadDecisions(requestNet)
        if (requestNet)
            showSpinner(R.string.decision_data_sync)
        else
            showSpinner(R.string.ringtone_loading)
    }

    private fun setupRecycler() {
        val clickListener = RecyclerItemClickListener(
            this,
            object : RecyclerItemClickListener.OnItemClickListener {
                // A tap spins the wheel for that row; a long press opens the editor.
                override fun onItemClick(view: View, position: Int) {
                    spinToDecision(position)
                }

                override fun onItemLongClick(view: View?, position: Int) {
                    editDecisionAt(position)
                }
            })

        mBinding.recyclerView.addOnItemTouchListener(clickListener)
        mBinding.recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        mBinding.recyclerView.adapter = decisionAdapter
    }

    private fun setupBottomSheet() {
        // Posting waits until tvLogoTitle is laid out, so its bottom and the measured heights are
        // real. For example, screen 2400, status bar 80, title bottom 500 and 40 dp of 120 give
        // maxHeight 2400 − 700 = 1700.
        mBinding.tvLogoTitle.post {
            val screenHeight: Int = resources.displayMetrics.heightPixels
            val statusBarHeight: Int =
                StatusBarUtil.getStatusBarHeight(this)
            val limitTop =
                statusBarHeight + mBinding.tvLogoTitle.bottom + DisplayUtil.dpToPx(40f)
            maxHeight = screenHeight - limitTop
            collapsedHeight =
                mBinding.decisionThink.height + DisplayUtil.dpToPx(72f)

            limitViewHeight(mBinding.bottomSheet)
        }

        // Obtained at once, while the heights arrive later from the posted block, so
        // collapsedHeight is 0 until that block runs.
        behavior = BottomSheetBehavior.from(mBinding.bottomSheet)
    }

    /**
     * Only shrinks the view; a sheet shorter than maxHeight keeps its own layout height.
     */
    private fun limitViewHeight(view: View) {
        var layoutParams: ViewGroup.LayoutParams = view.layoutParams
        val height = view.height
        if (height > maxHeight) {
            layoutParams.height = maxHeight
            view.layoutParams = layoutParams
        }
    }

    private fun openEditPage(entity: DecisionEntity) {
        OLabLogger.warn(
            "DecisionMainActivity", "goToEditActivity " +
                "  decisionEntity = $entity "
        )
        if (AccountHelper.isLoggedIn() || syncPrefs.isFirstLoginPrompt) {
            val i = Intent(this, DecisionEditActivity::class.java)
            i.putExtra("decisionId", entity.decisionId)
            startActivity(i)
        } else {
            // Both dialog buttons record that the login prompt was shown; from then on the add and
            // edit paths open their pages even for a logged-out user, since they also accept
            // isFirstLoginPrompt.
            showLoginDialog()
        }
        StaticDcsManager.reportEditClick(AccountHelper.isLoggedIn())
    }

    private fun spinToDecision(position: Int) {
        // The range check drops stale positions. Picking position 2 of [A, B, C] sends [C, A, B]
        // to the view model, and the observer then resubmits that list.
        if (position in 0..decisionAdapter.differ.currentList.size - 1) {
            val decisionEntity = decisionAdapter.differ.currentList[position]
            if (!listChanged) {
                listChanged = position != 0
            }
            get<UserPrefs>().isDecisionItemClick = true
            val decisionList = decisionAdapter.differ.currentList.toMutableList()
            decisionList.removeAt(position)
            decisionList.add(0, decisionEntity)
            viewModel.updateDecisions(decisionList, false)
            bindDecision(decisionEntity)
            collapseSheet()
            StaticDcsManager.reportTurntable(decisionEntity, false)
            // On the first spin after launch or after an empty list, the fake wheel plays, then
            // hides and hands off to the real wheel. Later spins go straight to the real wheel
            // because the fake one is gone.
            if(mBinding.decisionFakeWheel.visibility == View.GONE){
                mBinding.wheelSurfView.spin()
            }else {
                mBinding.decisionFakeWheel.startAnimation(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        mBinding.tvLogoDes.visibility = View.GONE
                        mBinding.tvLogoTitle.visibility = View.GONE
                    }
                    override fun onAnimationEnd(animation: Animator?) {
                        mBinding.decisionFakeWheel.visibility = View.GONE
                        mBinding.wheelSurfView.visibility = View.VISIBLE
                        mBinding.wheelSurfView.spin()

                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }
                })
            }
        }
    }

    /**
     * The two tags record the bound decision; the click listeners and updateSubject read it.
     */
    private fun bindDecision(decision: DecisionEntity) {
        mBinding.decisionSubject.tag = decision
        mBinding.decisionSubject.text = decision.subject
        mBinding.decisionOptionCount.text =
            resources.getString(R.string.decison_option_count, decision.options.size)
        mBinding.wheelSurfView.tag = decision
        mBinding.wheelSurfView.setDecisionList(decision.options)

    }

    private fun postDismissSpinner() {
        // For example, 300 ms since the load started gives a 500 ms delay, and 800 ms or more
        // gives none. The runnable skips the cancel once the activity is finishing.
        val elapsed = SystemClock.elapsedRealtime() - startTime
        // 至少展示 0.8 秒
        mBinding.wheelSurfView.postDelayed(runnable, max(0L, 800L - elapsed))
    }

    /**
     * After this, the next collapse or expand builds fresh animators.
     */
    private fun cancelAnimators() {
        expandAnimator?.cancel()
        expandAnimator?.removeAllUpdateListeners()
        expandAnimator?.removeAllListeners()
        expandAnimator = null
        collapseAnimator?.cancel()
        collapseAnimator?.removeAllUpdateListeners()
        collapseAnimator?.removeAllListeners()
        collapseAnimator = null
    }

    /**
     * Cancels a running expand, skips the call if a collapse is already running, and returns when
     * the peek height is already 0.
     */
    private fun collapseSheet() {
        if (expandAnimator?.isRunning == true) {
            expandAnimator?.cancel()
        }

        if (collapseAnimator?.isRunning == true) {
            return
        }

        behavior?.state = BottomSheetBehavior.STATE_COLLAPSED

        if (behavior?.peekHeight == 0) {
            return
        }

        // When the sheet reads as expanded, the peek height drops to 0 at once with no animation.
        if (behavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior?.peekHeight = 0
            mBinding.decisionThink.text = getString(R.string.decision_more_subject)
        } else {
            if (collapseAnimator == null) {
                collapseAnimator = behavior?.peekHeight?.let {
                    ValueAnimator.ofInt(
                        it, 0
                    )
                }
                collapseAnimator?.duration = 500
                collapseAnimator?.addUpdateListener { animation: ValueAnimator ->
                    behavior?.peekHeight = animation.animatedValue as Int
                }
            }
            // The reused animator restarts from the current peek height, for example 300 down to 0
            // over 500 ms, and the text changes when it ends.
            behavior?.peekHeight?.let { collapseAnimator?.setIntValues(it, 0) }
            collapseAnimator?.interpolator = BezierInterpolator(1f, 0f, 0.3f, 1.0f)
            collapseAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    mBinding.decisionThink.text = getString(R.string.decision_more_subject)
                }
            })
            collapseAnimator?.start()
        }
    }

    private fun startExpandAnimation() {
        if (expandAnimator == null) {
            // Fixes the end value to collapsedHeight as it was when the animator was first
            // created. It then grows the peek height, for example from 0 to 300, over 1000 ms.
            expandAnimator = ValueAnimator.ofInt(0, collapsedHeight)
            expandAnimator?.duration = 1000
            expandAnimator?.addUpdateListener { animation: ValueAnimator ->
                behavior?.peekHeight = animation.animatedValue as Int
            }
        }
        expandAnimator?.interpolator = BezierInterpolator(.4f, 0f, .2f, 1.0f)
        expandAnimator?.start()

    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Releasing back reports an exit event and finishes the activity; super still gets the key
        // event afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            StaticDcsUtils.reportEvent("20242003", "event_out_decision")
            finish()
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun editDecisionAt(position: Int) {
        // Same bounds check as spinToDecision, so a stale position never opens the editor.
        if (position !in 0 until decisionAdapter.differ.currentList.size) return
        val entity = decisionAdapter.differ.currentList[position]
        openEditPage(entity)
    }

    private fun showLoginDialog() {
        // The dialog cannot be cancelled, so the user must press a button. The positive button
        // also starts sign-in in this activity's scope.
        COUIAlertDialog.Builder(this, R.style.DialogDarkTheme)
            .setTitle(R.string.account_prompt_login_title)
            .setMessage(R.string.account_prompt_login_content)
            .setPositiveButton(R.string.account_prompt_login_pos_btn) { _, _ ->
                syncPrefs.isFirstLoginPrompt = true
                AccountHelper.signIn(scope)
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                syncPrefs.isFirstLoginPrompt = true
            }
            .setCancelable(false)
            .create()
            .show()
    }

    private fun updateSubject(decisions: List<DecisionEntity>) {
        val recentDecision = mBinding.decisionSubject.tag
        // Callers pass a non-empty list, so decisions[0] is always present here.
        if (recentDecision == null || recentDecision !is DecisionEntity) return
        bindDecision(decisions[0])
    }

    private fun showSpinner(msg: Int) {
        // Each call builds a new dialog that replaces the stored one. It cannot be cancelled, and
        // the delayed runnable is what closes it.
        spinnerDialog = COUIRotatingSpinnerDialog(this, R.style.DialogDarkTheme)
        spinnerDialog?.setTitle(msg)
        spinnerDialog?.setCancelable(false)
        spinnerDialog?.show()
    }

    private val runnable = Runnable {
        if (!isFinishing) {
            spinnerDialog?.cancel()
        }
    }

    private var viewCache: HashMap<Int, View>? = null
    /**
     * The map is created on the first call. After that, each id is looked up once and its view is
     * reused.
     */
    override fun findCachedView(resId: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also {
            viewCache = it
        }
        return cache.getOrPut(resId) {
            findViewById(resId)
        }
    }

    companion object
}
