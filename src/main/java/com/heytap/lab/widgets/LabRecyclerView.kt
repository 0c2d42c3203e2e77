/*
 * Makes a list that reports two gesture events to optional callbacks: upward finger movement and
 * the end of a touch. It also decides whether the parent may take over the gesture. The finger's
 * start point is recorded on DOWN, and each MOVE is measured against it. Every event is then
 * passed to the base dispatch.
 */
package com.heytap.lab.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.COUIRecyclerView
import kotlin.math.abs

class LabRecyclerView : COUIRecyclerView {

    private var scrollUpCallback: (() -> Unit)? = null
    private var actionUpCallback: (() -> Unit)? = null

    private var downX = 0f
    private var downY = 0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    /**
     * Passing null removes the callback.
     */
    fun setScrollUpCallBack(callback: (() -> Unit)?) {
        this.scrollUpCallback = callback
    }

    fun setActionUpCallBack(callback: (() -> Unit)?) {
        this.actionUpCallback = callback
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                downX = ev.x
            }
            MotionEvent.ACTION_MOVE -> {
                // A negative y delta means the finger is above its start point. The callback runs
                // on every such MOVE, so it can fire many times in one gesture.
                if ((ev.y - downY) < 0) {
                    scrollUpCallback?.invoke()
                }
                // For example, dx 30 and dy -10 is mostly horizontal, so the parent may intercept.
                // Dx 5 and dy -20 keeps the gesture in the list. Equal distances also keep it.
                if (abs(ev.x - downX) > abs(ev.y - downY)) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // Runs for both a lifted finger and a cancelled gesture.
                actionUpCallback?.invoke()
            }
            else -> {
                // intentionally left blank
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
