/*
 * Describes one segment of a property animation: a start and end value, an optional interpolator
 * and a frame range, which it converts to a 0..1 progress range of the owning composition so
 * callers can test which segment covers a given progress. Progress bounds and numeric start and
 * end values are computed on first request and cached in fields.
 */
package com.oplus.anim.value;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.oplus.anim.AnimationComposition;

public class Keyframe<T> {
    private final AnimationComposition animation;
    // Sentinel values mark the cached start/end values as not yet computed
    private int cachedEndInt = 784923401;
    private float cachedEndFloat = -3987645.8f;
    private int cachedStartInt = 784923401;
    private float cachedStartFloat = -3987645.8f;
    public T endValue;
    private float endProgress = Float.MIN_VALUE;
    public final Interpolator interpolator;
    public Float endFrame;
    public final float startFrame;
    public PointF startPoint = null;
    public PointF endPoint = null;
    private float startProgress = Float.MIN_VALUE;
    public final T startValue;

    public Keyframe(AnimationComposition animation, T startValue, T endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.animation = animation;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Single-value keyframe: no composition and no interpolator, so it spans progress 0 to 1 and
     * reports itself static.
     */
    public Keyframe(T startEndValue) {
        this.animation = null;
        this.startValue = startEndValue;
        this.endValue = startEndValue;
        this.interpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public float getStartProgress() {
        if (this.animation == null) {
            return 0.0f;
        }
        // Float.MIN_VALUE marks the progress as not yet computed; for example, composition start
        // 0, a duration of 100 frames and startFrame 25 give 0.25.
        if (this.startProgress == Float.MIN_VALUE) {
            this.startProgress = (this.startFrame - this.animation.getStartFrame()) / this.animation.getDurationFrames();
        }
        return this.startProgress;
    }

    public float getEndProgress() {
        if (this.animation == null) {
            return 1.0f;
        }
        if (this.endProgress == Float.MIN_VALUE) {
            // A null endFrame means the keyframe runs to the end of the composition.
            if (this.endFrame == null) {
                this.endProgress = 1.0f;
            } else {
                // Continuing the example, endFrame 75 gives 0.25 + (75 - 25) / 100 = 0.75.
                this.endProgress = getStartProgress() + ((this.endFrame.floatValue() - this.startFrame) / this.animation.getDurationFrames());
            }
        }
        return this.endProgress;
    }

    public boolean isStatic() {
        return this.interpolator == null;
    }

    /**
     * The range is half-open, so a progress equal to the end, such as 0.75, falls to the following
     * keyframe.
     */
    public boolean containsProgress(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    /**
     * Only valid when T is Float; the cast throws ClassCastException otherwise.
     */
    public float getStartValueFloat() {
        if (this.cachedStartFloat == -3987645.8f) {
            this.cachedStartFloat = ((Float) this.startValue).floatValue();
        }
        return this.cachedStartFloat;
    }

    public float getEndValueFloat() {
        if (this.cachedEndFloat == -3987645.8f) {
            this.cachedEndFloat = ((Float) this.endValue).floatValue();
        }
        return this.cachedEndFloat;
    }

    /**
     * Only valid when T is Integer, just as the float getters rely on Float.
     */
    public int getStartValueInt() {
        if (this.cachedStartInt == 784923401) {
            this.cachedStartInt = ((Integer) this.startValue).intValue();
        }
        return this.cachedStartInt;
    }

    public int getEndValueInt() {
        if (this.cachedEndInt == 784923401) {
            this.cachedEndInt = ((Integer) this.endValue).intValue();
        }
        return this.cachedEndInt;
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }
}
