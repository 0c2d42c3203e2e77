/*
 * Draws a vertical page slider: a coloured bar centred across the full height, and the page label
 * laid along a vertical path whose top y, mOffset, marks the current page. A touch-down posts a
 * long-press task after 50 ms. The task animates the bar from bgWidth to pathOffset and, when that
 * finishes, enters a long-press state in which move events drag the label and map its offset to a
 * page number reported through PressListener. Release animates the bar back and leaves the state.
 * setPageCount must be called before setPosition, and all offset math uses the size stored by
 * onMeasure.
 */
package com.heytap.lab.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.utils.OLabLogger
import kotlin.math.abs

class LabSlideView : View {
    companion object {
        private const val TAG = "SlideView"
        /**
         * Bar width at rest, read once from app resources; it is the start of the long-press width
         * animation and the end of the release animation.
         */
        private val bgWidth = BaseApp.INSTANCE.resources.getDimension(R.dimen.slide_view_bg_width)
        /**
         * Used twice: half of it shifts the text path left of centre, and it is the bar width the
         * long-press animation ends at.
         */
        private val pathOffset = BaseApp.INSTANCE.resources.getDimension(R.dimen.home_total_count_margin_top).toInt()
    }

    private var mLastX = 0
    private var mStartY = 0
    private var mDownX = 0
    private var mDownY = 0
    /**
     * Top y of the text path, kept within 0 to mParentHeight - mTextHeight by handleMove and, for
     * the upper bound, by onDraw.
     */
    private var mOffset = 0
    private var mTextHeight = 0
    /**
     * Longest label length measured so far; it only grows and is used by the page mapping for
     * three or more pages.
     */
    private var mMaxTextHeight = 0
    private var mPageCount = 0
    /**
     * With mStartY, this anchors a drag: mOffset = nowY - mStartY + mStartOffset.
     */
    private var mStartOffset = 0
    /**
     * Set from outside; while false, move events do not drag the label.
     */
    private var mSlideAnimationEnd = true
    private var mPress = false
    /**
     * True only after the long-press width animation ends; cleared by resetSlide or at the end of
     * the release animation.
     */
    private var mOnLongPressedState = false
    private var mMove = false
    private var mPressListener: PressListener? = null
    private var mAnimator: ValueAnimator? = null
    /**
     * Last position sent to onPositionChanged, so the callback and haptic run only when the page
     * changes.
     */
    private var mOldPosition = 0
    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPath = Path()
    /**
     * Stays -1 until the first onMeasure.
     */
    private var mParentHeight = -1
    private var mParentWidth = -1
    private var mSlideWidth = bgWidth
    /**
     * 1-based page shown in the label; 0 means there are no pages and touches are refused.
     */
    public var mPosition = 1
    /**
     * Runs 50 ms after touch-down; the mPress check skips the animation if the press has already
     * ended.
     */
    private val sLongPressTask = {
        if (mPress) {
            performLongPressAnimation()
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Every position passed to these callbacks is 0-based (mPosition - 1).
     */
    interface PressListener {
        fun onPositionChanged(position: Int)
        fun onLongPressStart(position: Int, mMove: Boolean)
        fun onPressReleased(position: Int)
        fun onTouchDisabled()
    }

    fun setOnLongPressListener(listener: PressListener) {
        mPressListener = listener
    }

    fun clearPressListener() {
        mPressListener = null
    }

    override fun onDraw(canvas: Canvas) {
        val text = resources.getString(R.string.home_slide_tile, mPosition)
        mPaint.apply {
            color = resources.getColor(R.color.home_slide_color, null)
            //绘制背景矩形
            val parentWidth = mParentWidth / 2
            // The rectangle spans the full height, and its width mSlideWidth is centred on half
            // the measured width.
            canvas.drawRect(parentWidth - mSlideWidth / 2, 0f, parentWidth + mSlideWidth / 2, mParentHeight.toFloat(), this)

            typeface = ResourcesCompat.getFont(context, R.font.worksans_black)
            textSize = resources.getDimension(R.dimen.home_logo_textsize)
            color = Color.WHITE

            //文字沿竖直路径绘制，文字宽度即为所占高度
            mTextHeight = measureText(text).toInt()
            if (mMaxTextHeight <= mTextHeight) {
                mMaxTextHeight = mTextHeight
            }
            //文字不能绘制到slideview外部
            if (mOffset >= mParentHeight - mTextHeight) {
                mOffset = mParentHeight - mTextHeight
            }

        }

        mPath.apply {
            reset()
            // The path runs from mOffset straight down to the bottom, so the text is drawn rotated
            // and its length becomes its height.
            moveTo((mParentWidth / 2 - pathOffset / 2).toFloat(), mOffset.toFloat())
            lineTo((mParentWidth / 2 - pathOffset / 2).toFloat(), mParentHeight.toFloat())
            canvas.drawTextOnPath(text, mPath, 0f, 0f, mPaint)
        }

        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mParentHeight = measuredHeight
        mParentWidth = measuredWidth
        OLabLogger.warn(TAG, "onMeasure mParentWidth = $mParentWidth, mParentHeight = $mParentHeight")
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // After setPageCount(0), every touch reports onTouchDisabled and returns false so the
        // gesture is not consumed.
        if (mPosition == 0) {
            mPressListener?.onTouchDisabled()
            return false
        }
        val x = event.x.toInt()
        val y = event.y.toInt()
        val nowX = x
        val nowY = y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> run {
                mLastX = nowX
                mStartY = nowY
                mDownX = nowX
                mDownY = nowY
                mStartOffset = mOffset
                mPress = true
                mMove = false
                postDelayed(sLongPressTask, 50)
            }
            MotionEvent.ACTION_MOVE -> run {
                // handleMove runs before the move threshold check; it drags only in the long-press
                // state and otherwise re-anchors mStartY to the finger.
                handleMove(nowY)
                if (mPress) {
                    // Moving more than 20 px from the down point on either axis marks a move, e.g.
                    // down at (100,100) then (100,125) gives 25 > 20; the flag shortens the
                    // long-press animation to 50 ms and is passed to the listener.
                    if (abs((mDownX - nowX)) > 20 || abs((mDownY - nowY)) > 20) {
                        mMove = true
                    }
                }
            }
            MotionEvent.ACTION_UP -> run {
                mPress = false
                mMove = false
                removeCallbacks(sLongPressTask)
                // Reports the release and animates the bar back to bgWidth.
                endSlideAnimation()
            }
            MotionEvent.ACTION_CANCEL -> {
                mPress = false
                removeCallbacks(sLongPressTask)
                // A cancel sends no onPressReleased; it stops the width animation and resets at
                // once.
                mAnimator?.cancel()
                resetSlide()
            }
            else -> {
            }
        }
        // Consuming the other events keeps the rest of the gesture coming to this view.
        return true
    }

    public fun setAnimationEnd(slideAnimationEnd: Boolean) {
        mSlideAnimationEnd = slideAnimationEnd
    }

    /**
     * Moves the label with the finger: the new offset is the anchor offset plus the y travel since
     * the anchor, e.g. mStartY 200, mStartOffset 50, nowY 260 gives mOffset 110; it is then
     * clamped and converted to a page.
     */
    private fun handleMove(nowY: Int) {
        if (mOnLongPressedState && mSlideAnimationEnd) {
          if (nowY == mLastY) {
              return
          }
            mOffset = nowY - mStartY + mStartOffset
            val offset = abs(mStartY - mStartOffset)
            //先向下滑动，进入void center区域，再回滚，y保持在void center区只保持offset个像素，再到下一个区域
            if (nowY - mLastY >= 0 && mOffset < 0) {
                // Moving down while still past the top re-anchors at the last y with offset 0, so
                // the finger need not first travel back over the overshoot.
                if (nowY >= 0 && offset + 50 >= nowY) {
                    mStartY = mLastY
                    mStartOffset = 0
                }
            }

            //先向上滑动，进入over center区域，再回滚，y保持在over center区只保持offset个像素，再到下一个区域
            if (nowY - mLastY < 0) {
                // The bottom edge is handled the same way: moving up while past the bottom
                // re-anchors at the last y with the bottom offset.
                if (mOffset > mParentHeight - mTextHeight
                    && mStartY <= nowY && mParentHeight - mTextHeight >= nowY) {
                    mStartY = mLastY
                    mStartOffset = mParentHeight - mTextHeight
                }
            }

            if (mOffset <= 0) mOffset = 0
            if (mOffset >= mParentHeight - mTextHeight) mOffset = mParentHeight - mTextHeight

            // A move of 10 px or less from mLastY only redraws and does not update mLastY, so
            // small moves add up: with mLastY 300, y 308 only redraws and y 312 updates the page.
            if (abs(nowY - mLastY) <= 10) {
                invalidate()
                OLabLogger.warn(TAG, "nowY - mLastY + ${nowY - mLastY}, return")
                return
            }
            // One page always shows 1; two pages switch only at the two ends and keep the previous
            // page in between; more pages map the offset in proportion.
            when (mPageCount) {
                1 -> {
                    mPosition = 1
                }
                2 -> {
                    if (mOffset == 0) {
                        mPosition = 1
                    }
                    if (mOffset == mParentHeight - mTextHeight) {
                        mPosition = 2
                    }
                }
                else -> {
                    if (mParentHeight - mTextHeight != 0) {
                        // Example: height 1000, text 100, 5 pages, offset 450 gives 5*450/900+1 =
                        // 3, which neither edge band below overrides.
                        mPosition = mPageCount * mOffset / (mParentHeight - mMaxTextHeight) + 1
                    }
                    // Any nonzero offset below height/pageCount shows page 2, and only offset 0
                    // shows page 1; e.g. offset 100 maps to 1 and is raised to 2.
                    if (mOffset > 0 && mOffset < mParentHeight.toFloat() / mPageCount) {
                        mPosition = 2
                    } else if (mOffset == 0) {
                        mPosition = 1
                    }

                    // The band just above the bottom shows the second-to-last page, and only the
                    // clamped bottom shows the last; e.g. offset 800 of 900 gives 4 of 5.
                    if (mOffset < mParentHeight - mMaxTextHeight
                        && mOffset > mParentHeight - mMaxTextHeight - mParentHeight.toFloat() / mPageCount) {
                        mPosition = mPageCount - 1
                    } else if (mOffset == mParentHeight - mTextHeight) {
                        mPosition = mPageCount
                    }
                }
            }
            //如果大于最大页数，直接到最后一页
            if (mPosition >= mPageCount) {
                mPosition = mPageCount
            }
            // mLastY moves only after the 10 px threshold is passed.
            mLastY = nowY
            //手势偏移引起的上下滚动
            if (mOldPosition != mPosition) {
                OLabLogger.warn(TAG, "sMoveRunnable mOldPosition = $mOldPosition, mPosition = $mPosition")
                mPressListener?.onPositionChanged(mPosition - 1)
                performHapticFeedback(302, 0)
                mOldPosition = mPosition
            }
            invalidate()
        } else {
            // Outside the drag state the anchor follows the finger, so a drag starts from wherever
            // the finger is when the state begins.
            mStartY = nowY
        }
    }


    /**
     * 触屏位置更新的时候，需要将上一次的y记下来
     */
    private var mLastY = 0

    /**
     * Ignored if already in the long-press state. Otherwise it notifies the listener and animates
     * the bar width; values are scaled by 10 as integers and divided by 10f, so ofInt steps the
     * width by 0.1 px (e.g. 24.5 becomes 245).
     */
    private fun performLongPressAnimation() {
        if (mOnLongPressedState) {
            OLabLogger.warn(TAG, "performLongPressAnimation isOnLongPressedState = $mOnLongPressedState")
            return
        }
        mPressListener?.onLongPressStart(mPosition - 1, mMove)
        val animator = ValueAnimator.ofInt((bgWidth * 10).toInt(), pathOffset * 10)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                mSlideWidth = animation.animatedValue as Int / 10f
                invalidate()
            }
        })
        animator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Dragging is possible only after the widening finishes; a cancel leaves the state
                // false.
                mOnLongPressedState = true
            }

            override fun onAnimationCancel(animation: Animator) {
                OLabLogger.warn(TAG, "onAnimationCancel...")
                super.onAnimationCancel(animation)
            }
        })

        if (mMove) {
            animator.duration = 50
        } else {
            animator.duration = 100
        }
        animator.start()
        // Kept so that ACTION_CANCEL and endSlideAnimation can cancel it.
        mAnimator = animator
        performHapticFeedback(302, 0)
    }

    /**
     * Reports the release. If the bar is not yet wider than bgWidth, it cancels the pending width
     * animation and resets at once; otherwise it animates the width back, snapping values at or
     * below bgWidth*10 to bgWidth, and leaves the long-press state only when that animation ends.
     */
    private fun endSlideAnimation() {
        mPressListener?.onPressReleased(mPosition - 1)
        if (mSlideWidth <= bgWidth) {
            mAnimator?.let {
                it.cancel()
                resetSlide()
            }
            return
        }
        val animator = ValueAnimator.ofInt(pathOffset * 10, (bgWidth * 10).toInt())
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            mSlideWidth = if (value > bgWidth * 10) {
                value / 10F
            } else {
                bgWidth
            }
            if (mSlideWidth == 0F) {
                mSlideWidth = bgWidth
            }
            invalidate()
        }
        animator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mOnLongPressedState = false
            }
        })

        animator.duration = 100
        animator.start()
    }

    /**
     * 根据页码，按比例映射到可绘制高度，计算出绘制偏移，并以动画移动到该位置。
     */
    fun setPosition(period: Int) {
        // Ignored while the user is dragging in the long-press state, and when there is a single
        // page.
        if (mOnLongPressedState || mPageCount == 1) {
            return
        }
        // Example: height 1000, text 100, 5 pages, period 2 gives 900*2/4 = 450.
        val offset = (mParentHeight - mTextHeight) * period / (mPageCount - 1)
        // Counts as forward when the new 1-based page is at or past the current one; mPosition is
        // updated right away, before the animation runs.
        animateToPage(period, offset, period + 1 >= mPosition)
        mPosition = period + 1
    }

    /**
     * Slides mOffset one step of height/pageCount into startOffset: forward from start 450 with
     * step 200 runs 250 to 450, backward runs 650 to 450. The last page is pinned to the bottom.
     * Out-of-range frames still set mOffset but skip the redraw.
     */
    private fun animateToPage(period: Int, startOffset: Int, forward: Boolean) {
        if (mPageCount == 0) {
            return
        }
        val offset = if (forward) {
            (mParentHeight / mPageCount).toInt()
        } else {
            -(mParentHeight.toFloat() / mPageCount).toInt()
        }
        val animator = ValueAnimator.ofInt(0, offset)
        animator.addUpdateListener { animation ->
            mOffset = startOffset - offset + (animation.animatedValue as Int)
            if (period + 1 == mPageCount && mPageCount >= 2) {
                mOffset = mParentHeight - mTextHeight
            }
            if (mOffset < 0 || mOffset > mParentHeight - mTextHeight) {
                return@addUpdateListener
            }
            invalidate()
        }
        animator.duration = 50
        animator.start()
    }

    /**
     * Zero pages sets position 0, which refuses touches, and redraws; other counts leave mPosition
     * and the drawing unchanged.
     */
    fun setPageCount(pageCount: Int) {
        mPageCount = pageCount
        if (mPageCount == 0) {
            mPosition = 0
            invalidate()
        }
    }

    /**
     * Leaves the long-press state and restores the resting width at once, with no animation.
     */
    private fun resetSlide() {
        mSlideWidth = bgWidth
        mOnLongPressedState = false
        invalidate()
    }

}
