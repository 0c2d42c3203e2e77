/*
 * Draws a recording progress bar as 100 evenly spaced vertical lines, red for the recorded part
 * and grey for the rest. onLayout derives the spacing from the view width, setProgress stores how
 * many lines are red and asks for a redraw, and onDraw walks all 100 lines using both values, so
 * nothing useful appears before layout.
 */
package com.heytap.lab.ringtone.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.heytap.lab.ringtone.R

class RecordProgressView : View {

    private val greyPaint: Paint = Paint()
    private val redPaint: Paint = Paint()

    /**
     * Pixel distance between neighbouring lines; it stays 0 until onLayout runs, which stacks
     * every line at x = 0.
     */
    var gate = 0

    var startX = 0F
    var mProgress = 0
    var mState = RecordState.FREE

    constructor(context: Context) : super(context) {
        greyPaint.isAntiAlias = true
        greyPaint.style = Paint.Style.FILL
        greyPaint.color = resources.getColor(R.color.ringtone_record_progress_grey, null)
        greyPaint.strokeWidth = 3F

        redPaint.isAntiAlias = true
        redPaint.style = Paint.Style.FILL
        redPaint.color = resources.getColor(R.color.ringtone_record_progress_red, null)
        redPaint.strokeWidth = 3F
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        greyPaint.isAntiAlias = true
        greyPaint.style = Paint.Style.FILL
        greyPaint.color = resources.getColor(R.color.ringtone_record_progress_grey, null)
        greyPaint.strokeWidth = 3F

        redPaint.isAntiAlias = true
        redPaint.style = Paint.Style.FILL
        redPaint.color = resources.getColor(R.color.ringtone_record_progress_red, null)
        redPaint.strokeWidth = 3F
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {
        greyPaint.isAntiAlias = true
        greyPaint.style = Paint.Style.FILL
        greyPaint.color = resources.getColor(R.color.ringtone_record_progress_grey, null)
        greyPaint.strokeWidth = 3F

        redPaint.isAntiAlias = true
        redPaint.style = Paint.Style.FILL
        redPaint.color = resources.getColor(R.color.ringtone_record_progress_red, null)
        redPaint.strokeWidth = 3F
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        var mWidth = width
        // Integer division drops the remainder: a 1080 px width gives gate 10, so lines sit at x =
        // 10, 20, up to 1000.
        gate = mWidth / 100
    }

    fun setProgress(progress: Int) {
        if (progress > 0) mState = RecordState.START
        mProgress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Reset each frame because startX accumulates in the loop; it is advanced before drawing,
        // so the first line is at gate, not 0.
        startX = 0F
        var index = 0
        while (index < 100) {
            startX += gate
            // mProgress counts red lines: 30 paints indexes 0 to 29 red, 100 or more paints all
            // red, and 0 or below paints all grey.
            if (index < mProgress) {
                canvas?.drawLine(startX, 0F, startX, height.toFloat(), redPaint)
            } else {
                canvas?.drawLine(startX, 0F, startX, height.toFloat(), greyPaint)
            }
            index++
        }
    }

    enum class RecordState {
        FREE, START, STOP
    }

    companion object {

    }
}
