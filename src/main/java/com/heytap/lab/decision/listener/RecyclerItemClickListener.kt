/*
 * Reports taps and long presses on a RecyclerView's rows with the row's adapter position.
 * onInterceptTouchEvent saves the list and passes each event over a row to the gesture detector. A
 * finished single tap is reported as a click, and that event is consumed. A long press is reported
 * later from the detector's own callback, against the saved list.
 */
package com.heytap.lab.decision.listener

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns taps and long presses on a RecyclerView's rows into item clicks with the row's adapter
 * position.
 */
class RecyclerItemClickListener(context: Context, private val listener: OnItemClickListener) :
    RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onItemLongClick(view: View?, position: Int)
    }

    private var recyclerView: RecyclerView? = null

    private val gestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean = true

            override fun onLongPress(e: MotionEvent) {
                // The detector's callback gets no list, so it uses the one saved by the last
                // intercepted event; if none is saved, nothing is reported.
                val list = recyclerView ?: return
                val child = list.findChildViewUnder(e.x, e.y) ?: return
                listener.onItemLongClick(child, list.getChildAdapterPosition(child))
            }
        })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        recyclerView = rv
        val child = rv.findChildViewUnder(e.x, e.y)
        // Events over empty space never reach the detector.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child))
            return true
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
