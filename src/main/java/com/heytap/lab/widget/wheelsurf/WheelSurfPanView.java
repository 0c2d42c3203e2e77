/*
 * Draws a wheel of text slices, each filled with a tiled pattern, and spins the whole view through
 * setRotation as the user drags around its centre. On release, an average per-move angle above 16
 * degrees goes to the OnFlingListener. A slower release starts inertiaRunnable, which keeps
 * turning while the speed decays and then hands over to snapToSlice to settle on a slice boundary.
 * Each slice-boundary crossing in setRotation posts to a background HandlerThread, where playTick
 * plays a click and haptic feedback. Attaching creates that thread and reloads the pattern
 * bitmaps; detaching recycles the bitmaps, stops spinning and quits the thread.
 */
package com.heytap.lab.widget.wheelsurf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.math.MathUtils;

import com.garberex.appcompat.util.SoundPlayer;
import com.heytap.lab.decision.R;
import com.heytap.lab.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public final class WheelSurfPanView extends View {

    private static final String TAG = WheelSurfPanView.class.getSimpleName();

    /**
     * Holds two "NaN" placeholders until setItems is called. setItems stores the caller's list
     * itself, so later changes to that list appear on the next draw.
     */
    private ArrayList<String> mItems;

    public void setOnFlingListener(OnFlingListener listener) {
        this.flingListener = listener;
    }

    interface OnFlingListener {
        void onFling(boolean toLeft);
    }

    /**
     * Runs on effectThread's looper, so message 0 plays the tick off the UI thread.
     */
    private class TickHandler extends Handler {

        TickHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    playTick();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    private Paint mPaint;
    private TextPaint mTextPaint;
    private HandlerThread effectThread;
    private OnFlingListener flingListener;
    private StaticLayout textLayout;
    private int radius;
    private int wheelDiameter;

    private final int maxSlices;

    private float sliceDeg;
    /**
     * The last rotation passed to setRotation, in degrees. It can drift past 360 or below 0 until
     * normalizeRotation or snapToSlice wraps it.
     */
    private float currentDeg;

    private int centerX;
    private int centerY;
    /**
     * The view centre shifted by its translation at measure time; raw screen touch points are
     * measured relative to this origin.
     */
    private int originX;
    private int originY;

    private int[] patternIds = new int[]{
            R.drawable.bg_decision_pattern_01, R.drawable.bg_decision_pattern_02, R.drawable.bg_decision_pattern_03,
            R.drawable.bg_decision_pattern_04, R.drawable.bg_decision_pattern_05, R.drawable.bg_decision_pattern_06,
            R.drawable.bg_decision_pattern_07, R.drawable.bg_decision_pattern_08};
    private List<BitmapShader> patternShaders = new ArrayList<>();

    private List<Bitmap> patternBitmaps = new ArrayList<>();

    /**
     * prevIndex carries the last chosen pattern across slices and across draws; firstIndex is the
     * pattern of slice 0 from the latest draw.
     */
    private int prevIndex = 0;
    private int firstIndex = 0;

    private boolean gestureEnabled = true;

    public WheelSurfPanView(Context context) {
        super(context);
        maxSlices = 4;
        currentDeg = 0;
        init(context);
    }

    public WheelSurfPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSlices = 4;
        currentDeg = 0;
        init(context);
    }

    public WheelSurfPanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxSlices = 4;
        currentDeg = 0;
        init(context);
    }

    private void init(Context ctx) {
        initDefaultItems();

        setBackgroundColor(Color.TRANSPARENT);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setDither(true);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        FontUtils.applyFont(mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.decision_wheel_fan_text_size));
        patternShaders.clear();
        patternBitmaps.clear();
        for (int id : patternIds) {
            Bitmap bmp =  BitmapFactory.decodeResource(ctx.getResources(), id);
            BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            patternShaders.add(shader);
            patternBitmaps.add(bmp);
        }
    }

    private void initDefaultItems() {
        mItems = new ArrayList<>();
        mItems.add("NaN");
        mItems.add("NaN");
        sliceDeg = 360.f / mItems.size();
        // The radius equals the screen width, so the wheel spans twice that width.
        radius = WheelSurfView.screenWidth;
        wheelDiameter = 2 * radius;
    }

    public void setItems(ArrayList<String> itemArray) {
        // Lists with fewer than two items are ignored, which keeps sliceDeg at most 180 and never
        // divides by zero.
        if (itemArray == null || itemArray.size() <= 1) return;
        mItems = itemArray;
        sliceDeg = 360.f / mItems.size();
        invalidate();
    }

    public ArrayList<String> getItems() {
        return mItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        originX = (int) (centerX + getTranslationX());
        originY = (int) (centerY + getTranslationY());
    }

    public void normalizeRotation() {
        // Java's % keeps the sign, so −30 stays −30 here and is then lifted to 330.
        currentDeg %= 360f;
        if (currentDeg < 0) {
            currentDeg += 360f;
        }
    }

    @Override
    public void setRotation(float rotation) {
        // With 90° slices, going from 85 to 95 or from 95 to 85 crosses the boundary at 90, so a
        // tick is queued. mHandler is null while detached.
        if (Math.floor(getRotation() / sliceDeg) != Math.floor(rotation / sliceDeg)) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(0);
            }
        }
        super.setRotation(rotation);
        // The drag, inertia and snap paths all pass through here, which keeps currentDeg equal to
        // the view's rotation.
        currentDeg = rotation;
    }

    // picks a pattern index that differs from the previous one and, for the last slice, from the first one
    private int nextPatternIndex(int sliceIndex) {
        // With 8 patterns and prevIndex 0: slice 0 gives 0, which equals prevIndex, so it becomes
        // 1. Slice 1 gives 2 and slice 2 gives 4. Slice 3 gives 7, and as the last slice it
        // becomes 8 % 8 = 0 only if 7 equals firstIndex.
        int numPatterns = patternShaders.size();
        int offset = (sliceIndex + prevIndex) % numPatterns;
        if (offset == prevIndex) ++offset;
        offset %= numPatterns;
        if (mItems.size() - sliceIndex == 1 && offset == firstIndex)
            ++offset;
        prevIndex = offset % numPatterns;
        return prevIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float fontHeight = getResources().getDimensionPixelSize(R.dimen.decision_wheel_fan_text_line_spacing);
        int topGap = getResources().getDimensionPixelSize(R.dimen.decision_wheel_fan_text_margin_top);
        drawPans(canvas, fontHeight, topGap);
    }

    // radians = degree * PI / 180
    // 1 radian ~= 57.29578 degrees
    // 90 degree -> Pi / 2 radians
    private void drawPans(Canvas canvas, float lineSpacing, int textUpperGap) {
        RectF wheelRect = new RectF(centerX - wheelDiameter / 2, centerY - wheelDiameter / 2,  centerX + wheelDiameter / 2, centerY + wheelDiameter / 2);
        int R = radius;
        double radRad = Math.toRadians(sliceDeg * 0.5);
        // With 4 slices and R = 1080 the half angle is 45°, so arcLen ≈ 764 px, below the 0.9R cap
        // of 972. It is the width allowed for each text line.
        float arcLen = (float) (R * Math.sin(radRad));
        arcLen = Math.min(arcLen, R * 0.9f);
        // Subtracts the top margin and the distance from the centre at which the slice is arcLen
        // wide, then caps at 0.6R: with a 100 px margin, 1080 − 100 − 382 = 598, below the 648
        // cap.
        float usableR = (float) (R - textUpperGap) - (float) ((arcLen / 2) / Math.tan(radRad));
        usableR = Math.min(usableR, R * 0.6f);
        float relativeY = centerY - radius + textUpperGap;
        // Starting half a slice before −90° centres slice 0 on 12 o'clock; slice i is then rotated
        // i slices counter-clockwise.
        float startDeg = -90 - sliceDeg * 0.5f;
        // With 60 px spacing, 598 / 60 gives 9 lines, so maxLen = 8.5 × 764 ≈ 6494 px of text
        // before ellipsizing.
        int midLines = (int)(usableR / lineSpacing);
        int maxLen = (int) ((midLines - 0.5f) * arcLen);
        for (int i = 0; i < mItems.size(); i ++) {
            int idx = nextPatternIndex(i);
            // There are at least two items, so the last-slice check in nextPatternIndex compares
            // against slice 0 of the current draw.
            if (i == 0) {
                firstIndex = idx;
            }
            mPaint.setShader(patternShaders.get(idx));
            float endDeg = sliceDeg * i;
            canvas.save();
            canvas.rotate(- endDeg, centerX, centerY);
            canvas.drawArc(wheelRect, startDeg, sliceDeg, true, mPaint);
            CharSequence ellStr = TextUtils.ellipsize(mItems.get(i), mTextPaint, maxLen, TextUtils.TruncateAt.END);
            String realString = ellStr.toString();
            int realLen = realString.length();
            // StaticLayout only supplies the line count at width arcLen. The text is then cut into
            // equal chunks of ceil(length / lines) characters, so 10 characters over 3 lines gives
            // 4, 4 and 2.
            textLayout = StaticLayout.Builder.obtain(realString, 0,  realLen, mTextPaint, (int) arcLen)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0, 1f)
                    .build();
            int curLines = textLayout.getLineCount();
            int realNumPerLine = (int) Math.ceil(realLen / (float)curLines);
            canvas.translate(0, relativeY);
            int k = 0;
            while ( k < curLines - 1) {
                // ++k is evaluated with the substring arguments, before k * lineSpacing, so line k
                // sits at baseline k × lineSpacing below relativeY, starting from 1.
                canvas.drawText(realString.substring(k * realNumPerLine, ++k * realNumPerLine), centerX, k * lineSpacing, mTextPaint);
            }
            canvas.drawText(realString.substring(k * realNumPerLine), centerX, curLines * lineSpacing, mTextPaint);
            canvas.translate(0, -relativeY);
            canvas.rotate(endDeg, centerX, centerY);
            canvas.restore();
        }
    }

    /**
     * Non-null only between attach and detach; setRotation checks it before posting ticks.
     */
    private Handler mHandler;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bitmaps recycled by an earlier detach are decoded again before the next draw.
        reloadRecycledPatterns();
        effectThread = new HandlerThread("touchEffect", Process.THREAD_PRIORITY_AUDIO);
        effectThread.start();
        // getLooper waits for the started thread and returns null only if that thread is no longer
        // alive.
        if (effectThread.getLooper() != null) {
            mHandler = new TickHandler(effectThread.getLooper());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycled bitmaps stay in the list so that reloadRecycledPatterns can find and replace
        // them on reattach.
        for (Bitmap bmp : patternBitmaps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        stopSpin();
        if (snapAnimator != null) {
            snapAnimator.cancel();
            snapAnimator.removeAllListeners();
            snapAnimator.removeAllUpdateListeners();
            snapAnimator = null;
        }
        if (effectThread != null) {
            effectThread.quit();
            effectThread = null;
        }
        // Pending ticks are dropped and the handler is cleared, so rotation after detach queues
        // nothing.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private void reloadRecycledPatterns() {
        // Index i lines up patternBitmaps, patternShaders and patternIds because init filled them
        // in the same order.
        for (int i = 0; i < patternBitmaps.size(); i++) {
            Bitmap bmp = patternBitmaps.get(i);
            if (bmp == null || bmp.isRecycled()) {
                bmp = BitmapFactory.decodeResource(getResources(), patternIds[i]);
                patternBitmaps.set(i, bmp);
                patternShaders.set(i, new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
        }
    }

    public void stopSpin() {
        setGestureRotationEnable(true);
        removeCallbacks(inertiaRunnable);
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
    }

    public int getPanCount() { return mItems.size(); }

    public float getSliceDeg() { return sliceDeg; }

    public float getCurrDeg() { return currentDeg; }

    public void setGestureRotationEnable(boolean active) {
        gestureEnabled = active;
    }

    /**
     * The previous touch vector from the origin, and the speed in degrees per move event, which
     * becomes degrees per inertia frame after release.
     */
    float lastTouchX, lastTouchY, mVelocity = 0f;
    /**
     * Collects each move's angle change; its average at release becomes mVelocity.
     */
    final MovingAverage velocityTracker = new MovingAverage(5);

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                float x = lastTouchX, y = lastTouchY;
                float newX = event.getRawX() - originX, newY = event.getRawY() - originY;
                // angle = acos(A.B / (|A|x|B|)) = acos(cos(theta)) = theta
                double normA = Math.max(Math.sqrt(newX * newX + newY * newY), 1e-7);
                // The 1e-7 floors avoid dividing by zero when a touch lands on the origin.
                // Clamping stops rounding from pushing cosT outside [−1, 1], where acos returns
                // NaN.
                double cosT = (x * newX + y * newY) / Math.max((Math.sqrt(x * x + y * y)), 1e-7) / normA;
                cosT = MathUtils.clamp(cosT, -1, 1);
                // the sign of the cross product x * newY - y * newX gives the rotation direction
                float rotate = (float) Math.toDegrees(Math.acos(cosT))
                        * Math.signum(x * newY - y * newX);
                if (gestureEnabled)
                    setRotation(currentDeg + rotate);
                lastTouchX = newX;
                lastTouchY = newY;
                // The delta is recorded even while gestures are disabled, so a release still
                // measures the drag speed.
                velocityTracker.add(rotate);
                break;
            case MotionEvent.ACTION_DOWN:
                // Touches above or left of the view's translation are declined, and returning
                // false means this gesture's MOVE and UP events never reach the view.
                if (event.getRawX() < getTranslationX() || event.getRawY() < getTranslationY())
                    return false;
                if (gestureEnabled)
                    stopSpin();
                // Sets the baseline vector, so the first MOVE is measured from the touch-down
                // point.
                lastTouchX = event.getRawX() - originX;
                lastTouchY = event.getRawY() - originY;
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_UP:
                mVelocity = velocityTracker.getAverage();
                velocityTracker.clear();
                // velocity is in degrees per 16ms frame
                if (flingListener != null && mVelocity < -16.0f){
                    flingListener.onFling(false);
                } else if (flingListener != null && mVelocity > 16.0f) {
                    flingListener.onFling(true);
                } else if (gestureEnabled) {
                    postDelayed(inertiaRunnable, 16);
                }
                break;
        }
        // Other actions, such as cancel, are consumed without any snap.
        return true;
    }

    final Runnable inertiaRunnable = new Runnable() {
        @Override
        public void run() {
            // Each 16 ms frame turns by mVelocity and takes 0.15 off its size. A 3-degree speed
            // runs about 20 frames (~320 ms) before snapToSlice takes over.
            setRotation(currentDeg + mVelocity);
            mVelocity -= Math.signum(mVelocity) * 0.15f;
            if (Math.abs(mVelocity) > 0.15f) {
                postDelayed(this, 16);
            } else {
                snapToSlice();
            }
        }
    };

    private float snapAngle(float currDeg) {
        currDeg %= 360.f;
        if (currDeg < 0) currDeg += 360.f;
        float remainder = currDeg % sliceDeg;
        // Rounds to the nearest boundary, with ties going down. With 90° slices, −100 becomes 260
        // with remainder 80 > 45, so 270; 350 rounds up to 360, not 0.
        if (remainder > sliceDeg / 2.0f) {
            return currDeg - remainder + sliceDeg;
        }
        return currDeg - remainder;
    }

    public int panIndexAt(float deg) {
        if (getPanCount() > 0) {
            // The modulo folds a snap to 360 back to slice 0: 360 / 90 = 4 and 4 % 4 = 0.
            return ((int) (snapAngle(deg) / sliceDeg)) % getPanCount();
        }
        return 0;
    }

    private ValueAnimator snapAnimator;

    public void snapToSlice() {
        // Wrapping first keeps the animation within one turn of its target: 730 becomes 10 and
        // animates to 0 rather than to 720.
        normalizeRotation();
        final float deg = snapAngle(currentDeg);
        if (snapAnimator == null) {
            snapAnimator = ValueAnimator.ofFloat(currentDeg, deg);
            snapAnimator.setDuration(300);
            snapAnimator.setInterpolator(new LinearInterpolator());
            snapAnimator.addUpdateListener(animation -> applyAnimatedRotation(animation));
        }
        // The endpoints are set on every call because the animator is built only once.
        snapAnimator.setFloatValues(currentDeg, deg);
        snapAnimator.start();
    }

    private void applyAnimatedRotation(ValueAnimator animation) {
        float new_deg = (float) animation.getAnimatedValue();
        // Going through setRotation keeps currentDeg updated during the snap and plays ticks at
        // slice boundaries.
        setRotation(new_deg);
    }

    private long lastTickTime = 0L;

    private final SoundPlayer soundPlayer = SoundPlayer.getInstance();

    /**
     * Loaded during field initialisation, which runs after View's constructor has set the context
     * and before the constructor body.
     */
    private final int[] clickSoundIds = new int[]{soundPlayer.load(getContext(), R.raw.raw_decision_wheelsurfpanview_click_first), soundPlayer.load(getContext(), R.raw.raw_decision_wheelsurfpanview_click_second),
            soundPlayer.load(getContext(), R.raw.raw_decision_wheelsurfpanview_click_third)};

    /**
     * Starts at −1, so the first tick uses sound 0. It cycles 0, 1, 2 and advances even for
     * skipped ticks.
     */
    private int mLastPosition = -1;

    private void playTick() {
        long currentTime = SystemClock.elapsedRealtime();
        long diff = (currentTime - lastTickTime);
        mLastPosition= mLastPosition >= clickSoundIds.length -1 ? 0 : mLastPosition+1;
        // A tick within 32 ms of the last one played (64 ms when there are more than four slices)
        // is skipped. lastTickTime starts at 0, so the first tick plays.
        long debounceTime = getPanCount() > 4 ? 64 :32; //wheel size > 4, 64ms
        if (diff > debounceTime) {
            soundPlayer.play(getContext(), clickSoundIds[mLastPosition], 1.0f, 1.0f, 0,0, 1.0f);
            performHapticFeedback(302, 0);
            lastTickTime = SystemClock.elapsedRealtime();
        }
    }
}
