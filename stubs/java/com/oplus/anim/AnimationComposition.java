package com.oplus.anim;

/**
 * Stand-in for the composition of the vendor's animation library (a renderer, not rebuilt here):
 * the frame range of an animation.
 */
public class AnimationComposition {
    private final float startFrame;
    private final float endFrame;

    public AnimationComposition(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public float getDurationFrames() {
        return endFrame - startFrame;
    }
}
