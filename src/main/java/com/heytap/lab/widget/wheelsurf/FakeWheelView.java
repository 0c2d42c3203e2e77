/*
 * Draws a large patterned disc split into three sectors and animates it over one second from a
 * zoomed pose to a resting pose that is rotated 20 degrees, shifted down by scrollRange and scaled
 * to 1. startAnimation drives a 0-to-1 progress value into updateFrame, which sets the three
 * transform fields that onDraw applies before drawing. reset puts those fields back to the
 * starting pose. The disc size and slide distance come from WheelSurfView's static screenWidth and
 * panOffset and are read in onMeasure, so the vertical shift stays zero until the view has been
 * measured.
 */
package com.heytap.lab.widget.wheelsurf;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.heytap.lab.decision.R;
import com.heytap.lab.widgets.BezierInterpolator;

import java.util.ArrayList;
import java.util.List;

public final class FakeWheelView extends View {

    /**
     * A square of side 2 × WheelSurfView.screenWidth centred on the view, so the disc radius
     * equals that width.
     */
    private RectF wheelBounds;
    private Paint mPaint;

    private int[] patternIds = new int[]{
            R.drawable.bg_decision_pattern_01, R.drawable.bg_decision_pattern_02, R.drawable.bg_decision_pattern_03,
            R.drawable.bg_decision_pattern_04, R.drawable.bg_decision_pattern_05, R.drawable.bg_decision_pattern_06,
            R.drawable.bg_decision_pattern_07, R.drawable.bg_decision_pattern_08};
    /**
     * Angles run clockwise from 3 o'clock: 225+90 and 315+90 are the top and right quarters,
     * 45+180 is the remaining half, which makes the full 360 degrees.
     */
    private float[] sectorStarts = new float[]{225f, 315f, 45f};
    private float[] sectorSweeps = new float[]{90f, 90f, 180f};
    private float[] easingPoints = new float[]{0.8f, 0f, 0.2f, 1.2f};
    private List<BitmapShader> shaders;

    private float mRotation;
    private int mWidth;
    private int mHeight;

    private int scrollRange;
    private int scrollOffset;
    private float zoomScale;

    private ValueAnimator rotationAnimator;

    public FakeWheelView(Context context) {
        super(context);
        wheelBounds = new RectF();
        shaders = new ArrayList<>();
        init();
    }

    public FakeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheelBounds = new RectF();
        shaders = new ArrayList<>();
        init();
    }

    public FakeWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wheelBounds = new RectF();
        shaders = new ArrayList<>();
        init();
    }

    private void init() {
        mRotation = 0f;
        scrollRange = 0;
        scrollOffset = 0;
        zoomScale = 1.25f;
        // Each pattern is decoded once into a repeating shader, so the bitmap tiles across a
        // sector instead of stretching.
        for (int id : patternIds) {
            Bitmap bmp =  BitmapFactory.decodeResource(getResources(), id);
            BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            shaders.add(shader);
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void onPause() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the given size. Otherwise padding is added, and under AT_MOST the result
        // is capped (1080 with 20 px padding on each side gives min(1120, 1080) = 1080);
        // UNSPECIFIED leaves it uncapped.
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else {
            mWidth = widthSize + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                mWidth = Math.min(mWidth, widthSize);
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else {
            mHeight = heightSize + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                mHeight = Math.min(mHeight, heightSize);
            }
        }

        setMeasuredDimension(mWidth, mHeight);

        // Rebuilt on every measure so it follows the view centre: a 1080 px screen width and a
        // 1080 × 1920 view give x −540..1620 and y −120..2040.
        int sq_diameter = WheelSurfView.screenWidth;
        wheelBounds.left = mWidth / 2 - sq_diameter;
        wheelBounds.right = wheelBounds.left + 2 * sq_diameter;
        wheelBounds.top = mHeight / 2 - sq_diameter;
        wheelBounds.bottom = wheelBounds.top + 2 * sq_diameter;

        // The distance slid at full progress, for example 1920 / 2 − 300 = 660 px.
        scrollRange = mHeight / 2 - WheelSurfView.panOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas calls act on drawing in reverse order, so the disc is scaled about the centre,
        // then rotated about it, then shifted down, which keeps the rotation and zoom centred
        // whatever the shift.
        canvas.translate(0, scrollOffset);
        canvas.rotate(mRotation, mWidth / 2, mHeight / 2);
        canvas.scale(zoomScale, zoomScale, mWidth / 2, mHeight / 2);
        drawBackground(canvas);
    }

    private void drawBackground(Canvas canvas) {
        canvas.save();
        Paint paint = new Paint(mPaint);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(shaders.get(0));
        canvas.drawArc(wheelBounds, sectorStarts[0], sectorSweeps[0], true, paint);
        paint.setShader(shaders.get(1));
        canvas.drawArc(wheelBounds, sectorStarts[1], sectorSweeps[1], true, paint);
        paint.setShader(shaders.get(2));
        canvas.drawArc(wheelBounds, sectorStarts[2], sectorSweeps[2], true, paint);
    }

    /**
     * A single animator is built on the first call; cancelling it first makes a running animation
     * restart from progress 0.
     */
    public void startAnimation(Animator.AnimatorListener listener) {
        if (rotationAnimator == null) {
            rotationAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            rotationAnimator.setDuration(1000);
            rotationAnimator.addUpdateListener(animation -> FakeWheelView.this.updateFrame(animation));
        }
        rotationAnimator.cancel();
        rotationAnimator.setInterpolator(new BezierInterpolator(easingPoints[0],easingPoints[1],easingPoints[2],easingPoints[3]));
        // A non-null listener replaces all earlier ones; with null, listeners from a previous call
        // stay attached and fire again.
        if (listener != null) {
            rotationAnimator.removeAllListeners();
            rotationAnimator.addListener(listener);
        }
        rotationAnimator.start();
    }

    private void updateFrame(ValueAnimator animation) {
        // At progress 0.5 this gives 10 degrees, half of scrollRange and a zoom of 1.125, which
        // falls linearly to 1.0 at progress 1.
        float prog = (float)animation.getAnimatedValue();
        mRotation = (20 * prog);
        scrollOffset = (int)(scrollRange * prog);
        zoomScale = (-0.25f * prog + 1.25f);
        invalidate();
    }

    /**
     * Detaching drops the animator entirely, so the next startAnimation builds a new one; onPause
     * only cancels it.
     */
    private void releaseAnimator() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator.removeAllUpdateListeners();
            rotationAnimator.removeAllListeners();
            rotationAnimator = null;
        }
    }

    /**
     * The animator is left running, so a frame from an active run overwrites this pose.
     */
    public void reset() {
        mRotation = 0f;
        scrollOffset = 0;
        zoomScale = 1.25f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnimator();
    }
}
