/*
 * Draws a usage bar by drawing a background bitmap and painting a share of the view's width in the
 * progress color. The fill is limited to pixels the bitmap already covers. setPercentage stores
 * the share and invalidates, and onDraw composites both layers in an offscreen layer.
 */
package com.heytap.lab.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import com.heytap.lab.BaseApp
import com.heytap.lab.base.R
import com.heytap.lab.utils.extensions.isLayoutRtl

class PercentProgress(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint()
    /**
     * Used as a fraction of the width. For example, 0.4 on a 200px view fills x from 0 to 80.
     */
    private var percentage = 0f

    /**
     * [xfermode] draws the progress color only over the pixels already covered by the background bitmap.
     */
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    /**
     * Decoded once at construction. If decoding gives null, onDraw draws nothing of its own.
     */
    private var bitmap: Bitmap? = BitmapFactory.decodeResource(context?.resources, R.drawable.bg_usage_percent)

    fun setPercentage(percentage: Float) {
        this.percentage = percentage
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { bmp ->
            if (canvas == null) return@let
            val w = width
            val h = height
            // The separate layer makes SRC_ATOP blend against the bitmap alone, not against
            // whatever lies under the view.
            val layer = canvas.saveLayer(0f, 0f, w.toFloat(), h.toFloat(), null)
            // Drawn at the bitmap's own size from the top-left, without scaling to the view.
            canvas.drawBitmap(bmp, 0f, 0f, paint)
            paint.xfermode = xfermode
            paint.color = BaseApp.INSTANCE.getColor(R.color.home_percent_progress_color)
            if (isLayoutRtl()) {
                canvas.drawRect(
                    bmp.width.toFloat(),
                    0f,
                    w * (1 - percentage),
                    bmp.height.toFloat(),
                    paint)
            } else {
                canvas.drawRect(0f, 0f, w * percentage, bmp.height.toFloat(), paint)
            }
            // Reset so the next onDraw draws the bitmap with normal blending.
            paint.xfermode = null
            canvas.restoreToCount(layer)
        }
    }
}
