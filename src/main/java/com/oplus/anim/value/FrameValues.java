/*
 * Mutable holder for one frame's positions, start and end values and control points; setValues
 * overwrites every field and returns the same instance so it can be passed straight on, as
 * AnimatableValue.computeValue does.
 */
package com.oplus.anim.value;

public class FrameValues<T> {
    private float controlX1;
    private float controlX2;
    private float controlY1;
    private T endValue;
    private float startX;
    private float startY;
    private T startValue;

    public FrameValues<T> setValues(float startX, float startY, T startValue, T endValue, float controlX1, float controlY1, float controlX2) {
        this.startX = startX;
        this.startY = startY;
        this.startValue = startValue;
        this.endValue = endValue;
        this.controlX1 = controlX1;
        this.controlY1 = controlY1;
        this.controlX2 = controlX2;
        return this;
    }
}
