/*
 * Hosts a wheel panel and a round center button, and runs a draw as a chain of ValueAnimators. A
 * 3.6 s linear spin of 16 turns hands off to a 3 s settle onto a random slice, then a scale bounce
 * of the button ends by calling the listener's onEnd. Pressing the button during the spin cancels
 * it; the wheel then coasts one turn, snaps to a slice and bounces. A fling on the panel restarts
 * the chain in the fling's direction. With more than eight decisions the wheel shows seven of them
 * plus a placeholder, which is swapped for a hidden decision when the wheel lands on it. Nothing
 * spins until onResume clears the paused flag, and onPause or detaching stops everything.
 */
package com.heytap.lab.widget.wheelsurf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.math.MathUtils;

import com.heytap.lab.data.db.entity.DecisionEntity;
import com.heytap.lab.decision.R;
import com.heytap.lab.utils.OLabLogger;
import com.heytap.lab.utils.device.DisplayUtil;
import com.heytap.lab.utils.track.StaticDcsManager;
import com.heytap.lab.widgets.BezierInterpolator;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public final class WheelSurfView extends RelativeLayout {

    private WheelSurfPanView  panView;
    private ImageView         centerButton;
    private LotteryDrawListener  drawListener;
    /**
     * Every startRotation rebuilds all four animators. The spin's listener starts either
     * settleAnimator or stopAnimator, and both of those start bounceAnimator.
     */
    private ValueAnimator spinAnimator;
    private ValueAnimator settleAnimator;
    private ValueAnimator bounceAnimator;
    private ValueAnimator stopAnimator;
    /**
     * Starts true, so spin() and flings do nothing until onResume runs.
     */
    private boolean           mPaused = true;
    private int               contentPaddingTop = 0;
    /**
     * The full list from setDecisionList, which only accepts two or more entries; the wheel itself
     * shows at most eight.
     */
    private List<String> decisions = new ArrayList<>();
    private boolean           spinCancelled = false;
    /**
     * When set, the bounce's end callback shrinks the button to 0.7 instead of re-enabling
     * gestures and calling onEnd.
     */
    private boolean           refreshCancelled = false;

    /**
     * Screen metrics are read once, when the class loads. panOffset is 30% of the screen height,
     * and buttonSize is the screen width divided by 3.6: a width of 1080 px gives 300 px.
     */
    public static final int panOffset    = (int) ((float) DisplayUtil.INSTANCE.getScreenHeight() * 0.3f);
    public static final int screenWidth  = DisplayUtil.INSTANCE.getScreenWidth();
    public static final int buttonSize   = (int) ((float) DisplayUtil.INSTANCE.getScreenWidth() / 3.6f);

    public WheelSurfView(Context context) {
        super(context);
        initView(context, null);
    }

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WheelSurfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setLotteryDrawListener(LotteryDrawListener drawListener) {
        this.drawListener = drawListener;
    }

    private void initView(Context context, AttributeSet attrs) {
        panView = new WheelSurfPanView(context, attrs);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(panView, layoutParams);
        panView.setOnFlingListener(this::handleFling);
        this.centerButton = new ImageView(context);
        setCenterImageRes(R.drawable.btn_decision_refresh);
        LayoutParams params = new LayoutParams(buttonSize, buttonSize);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // Puts the button's center panOffset above the bottom edge: with panOffset 600 and
        // buttonSize 300, the margin is 450.
        params.bottomMargin = panOffset - buttonSize / 2;
        addView(this.centerButton, params);
        this.centerButton.setOnClickListener(this::onCenterClick);
        this.centerButton.setOnTouchListener(this::onCenterTouch);
    }

    private void handleFling(final boolean clockWise) {
        onFling(clockWise);
    }

    private void onCenterClick(View view) {
        spin();
    }

    /**
     * Press feedback by scaling: 0.6 when pressed and 0.7 when released while the spin runs (0.7
     * is the spinning size), otherwise 0.9 and 1.
     */
    private boolean onCenterTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float s = spinAnimator != null && spinAnimator.isRunning() ? 0.6F : 0.9F;
            centerButton.animate()
                    .setInterpolator(BezierInterpolator.getPressInterpolator())
                    .scaleX(1F * s)
                    .scaleY(1F * s)
                    .setDuration(100)
                    .start();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            float s = spinAnimator != null && spinAnimator.isRunning() ? 0.7F : 1F;
            centerButton.animate()
                    .setInterpolator(BezierInterpolator.getPressInterpolator())
                    .scaleX(s)
                    .scaleY(s)
                    .setDuration(150)
                    .start();
        }

        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }

    private void setCenterImageRes(int resId) {
        // A zero resource id falls back to the arrow icon.
        if (resId == 0) {
            resId = R.drawable.ic_decision_arrow;
        }

        centerButton.setImageResource(resId);
    }

    /**
     * Button presses always reach startRotation with clockWise false.
     */
    public void spin() {
        toggleSpin(false);
    }

    /**
     * Unlike a button press, a fling restarts a draw that is still running. The animators are
     * released, which drops their listeners before cancelling, so no stop, bounce or onEnd
     * callback from the old draw fires.
     */
    private void onFling(boolean clockWise) {
        if (mPaused) {
            return;
        }
        // The button pops in again only when all four animators exist and are idle. On the first
        // fling some are still null, and during a draw the button is just held at the spinning
        // size of 0.7.
        if (this.drawListener != null
                && (this.spinAnimator != null && !this.spinAnimator.isRunning())
                && (this.settleAnimator != null && !this.settleAnimator.isRunning())
                && (this.bounceAnimator != null && !this.bounceAnimator.isRunning())
                && (this.stopAnimator != null && !this.stopAnimator.isRunning())) {
            setCenterImageRes(R.drawable.ic_decision_arrow);
            showCenterButton();
        } else {
            centerButton.setScaleX(0.7F);
            centerButton.setScaleY(0.7F);
        }

        if (drawListener != null) {
            drawListener.onStart();
        }
        releaseAnimator(spinAnimator);
        releaseAnimator(settleAnimator);
        releaseAnimator(stopAnimator);
        releaseAnimator(bounceAnimator);
        int targetIdx = getRandomPosition();
        // Rebuilding the items from the full list turns a placeholder swapped in by an earlier
        // draw back into "..." before the new rotation.
        refreshItems();
        startRotation(targetIdx, clockWise);

        StaticDcsManager.INSTANCE.reportLotteryAccelerate(getDecisionEntityTitle());
    }

    private String getDecisionEntityTitle() {
        Object tag = getTag();
        if (tag instanceof DecisionEntity) {
            return ((DecisionEntity) tag).getSubject();
        }

        return "";
    }

    /**
     * Works as a start/stop toggle. cancelAnimator cancels before it removes listeners, so the
     * spin's onAnimationCancel still runs and plays the stop sequence.
     */
    private void toggleSpin(boolean clockWise) {
        if (mPaused) {
            return;
        }
        if (spinAnimator != null && spinAnimator.isRunning()) {
            cancelAnimator(spinAnimator);
            StaticDcsManager.INSTANCE.reportLotteryStop(getDecisionEntityTitle());
            return;
        }

        // Precondition: the tag must be a DecisionEntity or null, or this cast throws
        // ClassCastException.
        DecisionEntity entity = (DecisionEntity) getTag();
        StaticDcsManager.INSTANCE.reportTurntable(entity, true);

        if (drawListener != null) {
            drawListener.onStart();
        }
        setCenterImageRes(R.drawable.ic_decision_arrow);
        showCenterButton();
        int targetIdx = getRandomPosition();
        refreshItems();
        startRotation(targetIdx, clockWise);
    }

    /**
     * Returns a uniform index in [0, max(size, 2)), so there are two choices even for an empty
     * list; if SHA1PRNG is unavailable, it logs the error and returns 0.
     */
    private int getRandomPosition() {
        int targetIdx = 0;
        try {
            SecureRandom secureGenerator = SecureRandom.getInstance("SHA1PRNG");
            byte[] seedBytes = secureGenerator.generateSeed(10);
            secureGenerator.nextBytes(seedBytes);

            secureGenerator.setSeed(seedBytes);
            targetIdx = secureGenerator.nextInt(Math.max(decisions.size(), 2));
        } catch (NoSuchAlgorithmException nsae) {
            OLabLogger.INSTANCE.logException("WheelSurfView", nsae);
        }
        return targetIdx;
    }

    // Spins 16 full turns at constant speed, then settles onto the target slice.
    private void startRotation(final int position, final boolean clockWise) {
        // With more than eight decisions only slots 0 to 7 exist, so a hidden index is aimed at
        // placeholder slot 7. The unclamped position still goes to adjustWinnerItem, so the
        // placeholder becomes that exact decision.
        int targetIdx = position;
        if (decisions != null && decisions.size() > 8) {
            if (position > 7) {
                targetIdx = 7;
            }
        }

        panView.normalizeRotation();
        float fromDegree = panView.getCurrDeg();
        float toDegree = fromDegree + (clockWise ? 360 * 16 : -360 * 16);
        // Aims at slice targetIdx 17 or 18 turns out, in the spin's direction.
        float endDegree = -panView.getSliceDeg() * (panView.getPanCount() - targetIdx) + (clockWise ? 360 * 18 : -360 * 17);
        // Makes the settle cover at least one and a half turns. For example, clockwise from 0 with
        // 8 slices of 45 degrees and target 2: toDegree is 5760 and endDegree is 6480 - 270 =
        // 6210. That is only 450 away, so endDegree becomes 6570.
        if (Math.abs(endDegree - toDegree) < 360 * 1.5F) {
            endDegree += clockWise ? 360 : -360;
        }
        panView.stopSpin();

        // The spin's listeners use settleAnimator and bounceAnimator, which are assigned further
        // down in this call; they must exist before the spin ends or is cancelled.
        startSpinAnimation(fromDegree, toDegree, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                spinCancelled = false;
                // The button is enabled so a second press can stop the spin; wheel gestures stay
                // off until a bounce completes.
                centerButton.setEnabled(true);
                panView.setGestureRotationEnable(false);
                setCenterImageRes(R.drawable.btn_decision_stop);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // ValueAnimator calls onAnimationEnd after onAnimationCancel too, so this flag
                // keeps a stopped spin from also starting the settle.
                if (!spinCancelled) {
                    settleAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                spinCancelled = true;

                // Coasts exactly one more turn from wherever the spin was cancelled, over 225 ms,
                // then calls snapToSlice. The slot at the end angle decides whether the
                // placeholder gets replaced.
                float fromRotation = panView.getCurrDeg();
                float toRotation = fromRotation + (clockWise ? 360 : -360);
                int endPosition = panView.panIndexAt(toRotation);

                adjustWinnerItem(position, endPosition);
                startStopAnimation(fromRotation, toRotation, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        centerButton.setEnabled(false);
                        setCenterImageRes(R.drawable.ic_decision_arrow);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        panView.snapToSlice();
                        bounceAnimator.start();
                    }
                });
                stopAnimator.start();
            }
        });
        spinAnimator.start();

        // The landing slot is computed up front from endDegree, so adjustWinnerItem can swap the
        // placeholder when the 3 s settle starts rather than when it ends.
        int endPosition = panView.panIndexAt(endDegree);
        startSettleAnimation(toDegree, endDegree, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bounceAnimator.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                centerButton.setEnabled(false);
                setCenterImageRes(R.drawable.ic_decision_arrow);
                adjustWinnerItem(position, endPosition);
            }
        });

        // Takes the button from the spinning size 0.7 down to 0.15 and up to full size in 350 ms,
        // showing the refresh icon. Only a bounce that completes re-enables gestures and calls
        // onEnd.
        startBounceAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                refreshCancelled = false;
                setCenterImageRes(R.drawable.btn_decision_refresh);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                centerButton.setEnabled(true);
                if (!refreshCancelled) {
                    panView.setGestureRotationEnable(true);
                    drawListener.onEnd();
                }else{
                    centerButton.setScaleX(0.7F);
                    centerButton.setScaleY(0.7F);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                refreshCancelled = true;
            }
        });
    }

    /**
     * Grows the button from nothing to the spinning size of 0.7 over 500 ms.
     */
    private void showCenterButton() {
        this.centerButton.setScaleX(0);
        this.centerButton.setScaleY(0);
        this.centerButton.animate()
                .setInterpolator(new BezierInterpolator(0.22f, 0.94f, 0f, 1.4f))
                .scaleX(0.7f)
                .scaleY(0.7f)
                .setDuration(500)
                .start();
    }

    /**
     * Each start*Animation only builds an animator, stores it in its field and wires it up;
     * startRotation decides when each one starts.
     */
    private void startSpinAnimation(float fromRoration, float toRotation, Animator.AnimatorListener listener) {
        spinAnimator = ValueAnimator.ofFloat(fromRoration, toRotation);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.setDuration(3600);
        spinAnimator.addUpdateListener(this::updateSpinRotation);
        spinAnimator.addListener(listener);
    }

    private void updateSpinRotation(ValueAnimator valueAnimator) {
        float currRoration = ((Float)valueAnimator.getAnimatedValue()).floatValue();
        panView.setRotation(currRoration);
    }

    private void startSettleAnimation(float fromRoration, float toRotation, Animator.AnimatorListener listener) {
        settleAnimator = ValueAnimator.ofFloat(fromRoration, toRotation);
        settleAnimator.setInterpolator(BezierInterpolator.getSettleInterpolator());
        settleAnimator.setDuration(3000);
        settleAnimator.addUpdateListener(this::updateSettleRotation);
        settleAnimator.addListener(listener);
    }

    private void updateSettleRotation(ValueAnimator valueAnimator) {
        float currRoration = ((Float)valueAnimator.getAnimatedValue()).floatValue();
        panView.setRotation(currRoration);
    }

    private void startBounceAnimation(Animator.AnimatorListener listener) {
        bounceAnimator = ValueAnimator.ofFloat(0.7f, 0.15f, 1f);
        bounceAnimator.setInterpolator(new BezierInterpolator(0.9f, 0.99f, 0.2f, 1.13f));
        bounceAnimator.setDuration(350);
        bounceAnimator.addUpdateListener(this::updateBounceScale);
        bounceAnimator.addListener(listener);

    }

    private void updateBounceScale(ValueAnimator valueAnimator) {
        centerButton.setScaleX(((Float)valueAnimator.getAnimatedValue()).floatValue());
        centerButton.setScaleY(((Float)valueAnimator.getAnimatedValue()).floatValue());
    }

    private void startStopAnimation(float fromRoration, float toRotation, Animator.AnimatorListener listener) {
        stopAnimator = ValueAnimator.ofFloat(fromRoration, toRotation);
        stopAnimator.setDuration(225);
        stopAnimator.setInterpolator(new LinearInterpolator());
        stopAnimator.addUpdateListener(this::updateStopRotation);
        stopAnimator.addListener(listener);
    }

    private void updateStopRotation(ValueAnimator valueAnimator) {
        float currRoration = ((Float)valueAnimator.getAnimatedValue()).floatValue();
        panView.setRotation(currRoration);
    }

    // More than 8 decisions: show the first 7 and a "..." placeholder slot.
    private void refreshItems() {
        ArrayList<String> newList = new ArrayList<>();
        // For example, 10 decisions give slots 0 to 6 from the list and "..." at slot 7; eight or
        // fewer are shown as they are.
        if (decisions.size() <= 8) {
            newList.addAll(decisions);
        } else {
            newList.addAll(decisions.subList(0, 7));
            newList.add("...");
        }
        panView.setItems(newList);
    }

    // When the wheel stops on the placeholder slot, replace it with one of the hidden decisions.
    private void adjustWinnerItem(int originIdx, int currIdx) {
        // Acts only when a trimmed wheel ended on slot 7.
        if (decisions.size() <= 8 || currIdx != 7) {
            return;
        }

        ArrayList<String> wheelItems = panView.getItems();
        // The contains check makes repeat calls harmless: once the placeholder is gone, later
        // calls for the same draw change nothing.
        if (wheelItems.contains("...")) {
            wheelItems.remove("...");
            int targetIdx = originIdx;
            // A visible pick that still landed on slot 7, as after a stop press, is replaced by a
            // hidden decision. nextInt(n - 1) % (n - 7) lies in 0..n-8, so the index spans 7..n-1:
            // with 10 decisions it is 7, 8 or 9.
            if (originIdx < 7) {
                int size = decisions.size() - 1;
                targetIdx = 7 + new SecureRandom().nextInt(size) % (size - 6);
            }
            targetIdx = MathUtils.clamp(targetIdx, 0, decisions.size() - 1);
            // refreshItems added "..." last, so removing it and appending puts the chosen decision
            // back at slot 7.
            wheelItems.add(decisions.get(targetIdx));
            panView.setItems(wheelItems);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwards every touch on the container to the panel.
        return panView.onTouchEvent(event);
    }

    public int getContentPaddingTop() {
        return contentPaddingTop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Moves the panel down so its center sits panOffset above the bottom, level with the
        // button's center. contentPaddingTop works out to height - panOffset - screenWidth, for
        // example 2000 - 600 - 1080 = 320.
        int marginTop = this.getMeasuredHeight() / 2 - panOffset;
        panView.setTranslationY(marginTop);
        contentPaddingTop = getMeasuredHeight() / 2 - screenWidth + marginTop;
    }

    /**
     * Null or lists with fewer than two entries are logged and ignored. The caller's list object
     * itself is kept, so later changes to it show up at the next refreshItems.
     */
    public final void setDecisionList(List<String> decisionList) {
        if(decisionList == null) {
            OLabLogger.INSTANCE.error("WheelSurfView", "setDecisionArray(). decisions cannot be null.");
            return;
        }
        if (decisionList.size() < 2) {
            OLabLogger.INSTANCE.error("WheelSurfView", "setDecisionArray(). size of decisions less than 2.");
            return;
        }

        this.decisions = decisionList;
        refreshItems();
    }

    public final List<String> getDecisionList() {
        return this.decisions;
    }

    /**
     * Releases rather than cancels: listeners are removed first, so no stop sequence, bounce or
     * onEnd fires. The paused flag then blocks spins and flings until onResume.
     */
    public void onPause() {
        releaseAnimator(spinAnimator);
        releaseAnimator(stopAnimator);
        releaseAnimator(settleAnimator);
        releaseAnimator(bounceAnimator);
        centerButton.animate().cancel();
        panView.stopSpin();
        mPaused = true;
    }

    /**
     * Resets the button to full size, enabled and showing the refresh icon, ready for a new draw.
     */
    public void onResume() {
        mPaused = false;
        centerButton.setScaleX(1);
        centerButton.setScaleY(1);
        setCenterImageRes(R.drawable.btn_decision_refresh);
        centerButton.setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onPause();
    }

    /**
     * Cancels while listeners are still attached, so onAnimationCancel and onAnimationEnd both
     * run. toggleSpin uses this to turn a running spin into the stop sequence.
     */
    private void cancelAnimator(ValueAnimator va) {
        if (va != null) {
            va.cancel();
            va.removeAllListeners();
            va.removeAllUpdateListeners();
        }
    }

    /**
     * Removes listeners before cancelling, so the cancel triggers no callbacks and the draw is
     * dropped silently.
     */
    private  void releaseAnimator(ValueAnimator va) {
        if (va != null) {
            va.removeAllListeners();
            va.removeAllUpdateListeners();
            va.cancel();
        }
    }
}
