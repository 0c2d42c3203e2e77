/*
 * Supplies a value for an animated property: computeValue loads the frame positions, endpoint
 * values and control points into one reused FrameValues, then passes it to getValue, which here
 * ignores it and returns the fixed value or null.
 */
package com.oplus.anim.value;

public class AnimatableValue<T> {
    private com.oplus.anim.animation.keyframe.PropertyAnimation<?, ?> animation;
    private final FrameValues<T> frameValues = new FrameValues<>();
    protected T value = null;

    public AnimatableValue() {
    }

    public AnimatableValue(T value) {
        this.value = value;
    }

    public T getValue(FrameValues<T> values) {
        return this.value;
    }

    /**
     * The same FrameValues instance is overwritten on each call.
     */
    public final T computeValue(float startX, float startY, T startValue, T endValue, float controlX1, float controlY1, float controlX2) {
        return getValue(this.frameValues.setValues(startX, startY, startValue, endValue, controlX1, controlY1, controlX2));
    }

    public final void setAnimation(com.oplus.anim.animation.keyframe.PropertyAnimation<?, ?> animation) {
        this.animation = animation;
    }
}
