/*
 * Gives the request builder named, chainable methods that return
 * GlideRequestBuilder<TranscodeType> instead of the superclass types. Each overridden letter
 * method of i forwards to a named method. Each named method calls the superclass's letter method
 * and casts the result back to this class, so F(id) runs placeholderRes(id) and then super.F(id).
 * The casts hold only while the superclass hands back GlideRequestBuilder objects. Instances come
 * from the package-private constructor, which GlideRequestManager.asResourceClass calls.
 */
package com.heytap.lab.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.e.g;
import com.bumptech.glide.i;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.m;

/**
 * Cloneable, with clone routed through copyBuilder, so a copy comes back typed as
 * GlideRequestBuilder.
 */
public class GlideRequestBuilder<TranscodeType> extends i implements Cloneable {

    /**
     * These overrides only redirect, so callers that know only the superclass type still reach the
     * named methods below.
     */
    @Override
    public i B(String string) {
        return loadString(string);
    }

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
    public i a(Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    public i a(Uri uri) {
        return loadUri(uri);
    }

    /**
     * Both a(a_2) here and b(a_2) further down route to applyOptions, which calls super.a.
     */
    @Override
    public i a(com.bumptech.glide.e.a_2 options) {
        return applyOptions(options);
    }

    @Override
    public i a(g requestListener) {
        return listener(requestListener);
    }

    @Override
    public i aA() {
        return copyBuilder();
    }

    @Override
    public com.bumptech.glide.e.a_2 aC() {
        return copyBuilder();
    }

    @Override
    public com.bumptech.glide.e.a_2 b(com.bumptech.glide.e.a_2 options) {
        return applyOptions(options);
    }

    @Override
    public com.bumptech.glide.e.a_2 b(com.bumptech.glide.g priority) {
        return priority(priority);
    }

    @Override
    public com.bumptech.glide.e.a_2 b(h option, Object value) {
        return setOption(option, value);
    }

    @Override
    public com.bumptech.glide.e.a_2 c(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    /**
     * clone copies no fields itself; it returns whatever copyBuilder gets from super.aA().
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyBuilder();
    }

    /**
     * An untyped model goes to loadModel; String, Uri and Drawable have their own overloads above.
     */
    @Override
    public i d(Object model) {
        return loadModel(model);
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

    @Override
    public com.bumptech.glide.e.a_2 f(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public com.bumptech.glide.e.a_2 k(com.bumptech.glide.load.g option) {
        return signatureKey(option);
    }

    /**
     * The two k overloads differ only by parameter: a boolean goes to skipMemoryCache and a
     * com.bumptech.glide.load.g goes to signatureKey.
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
     * Named methods must call super, not this. this.c would hit the override above, which calls
     * sizeMultiplier again and recurses until the stack overflows.
     */
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.c(sizeMultiplier);
    }

    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.k(flag);
    }

    public GlideRequestBuilder<TranscodeType> cacheStrategy(j strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    public GlideRequestBuilder<TranscodeType> priority(com.bumptech.glide.g priority) {
        return (GlideRequestBuilder<TranscodeType>) super.b(priority);
    }

    public GlideRequestBuilder<TranscodeType> errorRes(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.E(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> placeholderRes(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.F(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.l(flag);
    }

    public GlideRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.f(width, height);
    }

    public GlideRequestBuilder<TranscodeType> signatureKey(com.bumptech.glide.load.g option) {
        return (GlideRequestBuilder<TranscodeType>) super.k(option);
    }

    /**
     * Y ties value to the option's type at compile time, while the raw override b(h, Object)
     * passes any value without that check.
     */
    public <Y> GlideRequestBuilder<TranscodeType> setOption(h<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.b(option, value);
    }

    public GlideRequestBuilder<TranscodeType> decodeClass(Class<?> clazz) {
        return (GlideRequestBuilder<TranscodeType>) super.o(clazz);
    }

    public GlideRequestBuilder<TranscodeType> downsampleStrategy(com.bumptech.glide.load.resource.a.m strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    /**
     * Presets are forwarded one to one: firstPreset to ed, secondPreset to ee, and so on up to
     * fifthPreset and eh.
     */
    public GlideRequestBuilder<TranscodeType> firstPreset() {
        return (GlideRequestBuilder<TranscodeType>) super.ed();
    }

    public GlideRequestBuilder<TranscodeType> secondPreset() {
        return (GlideRequestBuilder<TranscodeType>) super.ee();
    }

    public GlideRequestBuilder<TranscodeType> thirdPreset() {
        return (GlideRequestBuilder<TranscodeType>) super.ef();
    }

    /**
     * Typed to m<Bitmap>, while the raw override a(m) passes any m through unchecked.
     */
    public GlideRequestBuilder<TranscodeType> bitmapTransform(m<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    public GlideRequestBuilder<TranscodeType> fourthPreset() {
        return (GlideRequestBuilder<TranscodeType>) super.eg();
    }

    public GlideRequestBuilder<TranscodeType> fifthPreset() {
        return (GlideRequestBuilder<TranscodeType>) super.eh();
    }

    /**
     * Accepts an a_2 with any type argument; the result is cast back to this builder's type.
     */
    public GlideRequestBuilder<TranscodeType> applyOptions(com.bumptech.glide.e.a_2<?> options) {
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    /**
     * The listener's type argument must match TranscodeType, so a listener written for another
     * transcode type is rejected at compile time.
     */
    public GlideRequestBuilder<TranscodeType> listener(g<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> loadModel(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.d(model);
    }

    public GlideRequestBuilder<TranscodeType> loadDrawable(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.a(drawable);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.B(string);
    }

    public GlideRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.a(uri);
    }

    /**
     * Shared target of aA, aC and clone.
     */
    public GlideRequestBuilder<TranscodeType> copyBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.aA();
    }

    /**
     * Package-private, so code outside this package cannot call it.
     * GlideRequestManager.asResourceClass calls it and passes the manager itself as the second
     * argument.
     */
    GlideRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.j requestManager,
                          Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
