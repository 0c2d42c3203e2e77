package com.oplus.anim.animation.keyframe;

/**
 * Stand-in for the keyframe animation of one property in the vendor's animation library (a
 * renderer, not rebuilt here): the type a value is bound to.
 */
public abstract class PropertyAnimation<K, A> {
}
