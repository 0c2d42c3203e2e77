/*
 * Draws a red rounded dot whose size depends on the point mode and, in mode 2, on the width of the
 * number. Both setters store a value, then ask for a new layout and a redraw, because onMeasure
 * and onDraw read pointMode and pointNumber each time they run.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import coui.support.appcompat.R;

/**
 * A red hint dot. Mode 0 shows nothing, mode 1 a plain dot, mode 2 a dot with the point number.
 */
public class COUIHintRedDot extends View {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotSize;
    private int pointMode;
    private int pointNumber;

    public COUIHintRedDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = getResources().getDimensionPixelSize(R.dimen.coui_red_dot_size);
        dotPaint.setColor(context.getColor(R.color.coui_red_dot_color));
        textPaint.setColor(context.getColor(R.color.couiWhite));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The number's text size is twice the dot size, which fits inside the mode 2 height of
        // three dot sizes.
        textPaint.setTextSize(dotSize * 2f);
    }

    public void setPointNumber(int pointNumber) {
        this.pointNumber = pointNumber;
        // requestLayout is needed because the width depends on how wide the number's digits are;
        // invalidate alone would keep the old size.
        requestLayout();
        invalidate();
    }

    public void setPointMode(int pointMode) {
        this.pointMode = pointMode;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 0 in mode 0 and dotSize in mode 1; every other mode gets three dot sizes. Only
        // mode 2 widens for the text. For example, with dotSize 6 and "12" measuring 14 px, the
        // height is 18 and the width is max(18, 14 + 12) = 26.
        int size = pointMode == 0 ? 0 : pointMode == 1 ? dotSize : dotSize * 3;
        int width = pointMode == 2
                ? Math.max(size, (int) textPaint.measureText(String.valueOf(pointNumber)) + dotSize * 2) : size;
        setMeasuredDimension(width, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pointMode == 0) {
            return;
        }
        // A corner radius of half the height turns a square view into a circle and a wider view
        // into a pill.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, dotPaint);
        if (pointMode == 2) {
            // Ascent is negative, so subtracting half of (descent + ascent) from the centre line
            // moves the baseline down far enough to centre the glyphs vertically.
            canvas.drawText(String.valueOf(pointNumber), getWidth() / 2f,
                    radius - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
