/*
 * Gives request options named, chainable methods typed as GlideRequestOptions. Every letter
 * override of h calls a named method, which calls the superclass's letter method and casts the
 * result, so E(id) runs errorRes(id) and then super.E(id). GlideRequestManager uses applyOptions
 * to copy options of another class into a new instance. Copies made by aC and clone go through
 * copyOptions and super.aC().
 */
package com.heytap.lab.utils.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.e.h;
import com.bumptech.glide.g;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.m;

/**
 * Final and Cloneable; clone delegates to copyOptions instead of Object.clone.
 */
public final class GlideRequestOptions extends h implements Cloneable {
    /**
     * These overrides only redirect, so code typed against h or a_2 still reaches the named
     * methods below.
     */
    @Override
    public com.bumptech.glide.e.a_2 E(int resourceId) {
        return errorRes(resourceId);
    }

    @Override
    public com.bumptech.glide.e.a_2 F(int resourceId) {
        return placeholderRes(resourceId);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(j strategy) {
        return cacheStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(m transformation) {
        return bitmapTransform(transformation);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(com.bumptech.glide.load.resource.a.m strategy) {
        return downsampleStrategy(strategy);
    }

    @Override
    public com.bumptech.glide.e.a_2 aC() {
        return copyOptions();
    }

    /**
     * b(a_2) and applyOptions take the same path: both end in super.b(options).
     */
    @Override
    public com.bumptech.glide.e.a_2 b(com.bumptech.glide.e.a_2 options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.e.a_2 b(g priority) {
        return priority(priority);
    }

    @Override
    public com.bumptech.glide.e.a_2 b(com.bumptech.glide.load.h option, Object value) {
        return setOption(option, value);
    }

    @Override
    public com.bumptech.glide.e.a_2 c(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    /**
     * Returns copyOptions(), which casts the result of super.aC(); a result that is not a
     * GlideRequestOptions throws ClassCastException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    public com.bumptech.glide.e.a_2 ed() {
        return firstPreset();
    }

    @Override
    public com.bumptech.glide.e.a_2 ee() {
        return secondPreset();
    }

    @Override
    public com.bumptech.glide.e.a_2 ef() {
        return thirdPreset();
    }

    @Override
    public com.bumptech.glide.e.a_2 eg() {
        return fourthPreset();
    }

    @Override
    public com.bumptech.glide.e.a_2 eh() {
        return fifthPreset();
    }

    /**
     * ei and ej are overridden here but not in GlideRequestBuilder, and they map to sixthPreset
     * and seventhPreset.
     */
    @Override
    public com.bumptech.glide.e.a_2 ei() {
        return sixthPreset();
    }

    @Override
    public com.bumptech.glide.e.a_2 ej() {
        return seventhPreset();
    }

    @Override
    public com.bumptech.glide.e.a_2 f(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public com.bumptech.glide.e.a_2 k(com.bumptech.glide.load.g option) {
        return signatureKey(option);
    }

    /**
     * k is overloaded: a boolean goes to skipMemoryCache and a load.g key goes to signatureKey.
     */
    @Override
    public com.bumptech.glide.e.a_2 k(boolean flag) {
        return skipMemoryCache(flag);
    }

    @Override
    public com.bumptech.glide.e.a_2 l(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    @Override
    public com.bumptech.glide.e.a_2 o(Class clazz) {
        return decodeClass(clazz);
    }

    /**
     * Named methods must call super, because this.c would re-enter the override above and recurse
     * without end.
     */
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.c(sizeMultiplier);
    }

    public GlideRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.k(flag);
    }

    public GlideRequestOptions cacheStrategy(j strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    public GlideRequestOptions priority(g priority) {
        return (GlideRequestOptions) super.b(priority);
    }

    public GlideRequestOptions errorRes(int resourceId) {
        return (GlideRequestOptions) super.E(resourceId);
    }

    public GlideRequestOptions placeholderRes(int resourceId) {
        return (GlideRequestOptions) super.F(resourceId);
    }

    public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.l(flag);
    }

    public GlideRequestOptions overrideSize(int width, int height) {
        return (GlideRequestOptions) super.f(width, height);
    }

    public GlideRequestOptions signatureKey(com.bumptech.glide.load.g option) {
        return (GlideRequestOptions) super.k(option);
    }

    /**
     * Shared target of aC and clone.
     */
    public GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.aC();
    }

    /**
     * Y binds value to the option's type, while the raw override b(load.h, Object) passes any
     * value.
     */
    public <Y> GlideRequestOptions setOption(com.bumptech.glide.load.h<Y> option, Y value) {
        return (GlideRequestOptions) super.b(option, value);
    }

    public GlideRequestOptions decodeClass(Class<?> clazz) {
        return (GlideRequestOptions) super.o(clazz);
    }

    public GlideRequestOptions downsampleStrategy(com.bumptech.glide.load.resource.a.m strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    /**
     * Presets map in order, from firstPreset to ed through fifthPreset to eh.
     */
    public GlideRequestOptions firstPreset() {
        return (GlideRequestOptions) super.ed();
    }

    public GlideRequestOptions secondPreset() {
        return (GlideRequestOptions) super.ee();
    }

    public GlideRequestOptions thirdPreset() {
        return (GlideRequestOptions) super.ef();
    }

    /**
     * Requires m<Bitmap>, whereas the raw override a(m) forwards any m unchecked.
     */
    public GlideRequestOptions bitmapTransform(m<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    public GlideRequestOptions fourthPreset() {
        return (GlideRequestOptions) super.eg();
    }

    public GlideRequestOptions fifthPreset() {
        return (GlideRequestOptions) super.eh();
    }

    /**
     * Calls super.b, whereas the builder's applyOptions calls super.a. GlideRequestManager uses
     * this method to wrap options of another class.
     */
    public GlideRequestOptions applyOptions(com.bumptech.glide.e.a_2<?> options) {
        return (GlideRequestOptions) super.b(options);
    }

    /**
     * sixthPreset and seventhPreset follow the same pattern, calling super.ei and super.ej.
     */
    public GlideRequestOptions sixthPreset() {
        return (GlideRequestOptions) super.ei();
    }

    public GlideRequestOptions seventhPreset() {
        return (GlideRequestOptions) super.ej();
    }
}
