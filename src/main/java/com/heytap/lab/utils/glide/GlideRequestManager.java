/*
 * Makes the request manager hand out GlideRequestBuilder objects. Letter overrides of j forward to
 * named methods that call super and cast the result. b(Class) builds a new GlideRequestBuilder
 * directly and passes this manager in. Options set through the protected a(e.h) always reach the
 * superclass as GlideRequestOptions.
 */
package com.heytap.lab.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.m;

public class GlideRequestManager extends j {
    @Override
    public i B(String string) {
        return loadString(string);
    }

    @Override
    public i a(Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    public i aH() {
        return asBitmapBuilder();
    }

    @Override
    public i aI() {
        return asDrawableBuilder();
    }

    @Override
    public i b(Class resourceClass) {
        return asResourceClass(resourceClass);
    }

    public GlideRequestManager(com.bumptech.glide.c_2 glide, h tracker,
                    m treeNode, Context context) {
        super(glide, tracker, treeNode, context);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asResourceClass(
            Class<ResourceType> resourceClass) {
        // aa and context are inherited fields, passed straight to the builder's package-private
        // constructor.
        return new GlideRequestBuilder<>(aa, this, resourceClass, context);
    }

    public GlideRequestBuilder<Bitmap> asBitmapBuilder() {
        // The cast succeeds only when super.aH() yields a GlideRequestBuilder.
        return (GlideRequestBuilder<Bitmap>) super.aH();
    }

    public GlideRequestBuilder<Drawable> asDrawableBuilder() {
        return (GlideRequestBuilder<Drawable>) super.aI();
    }

    public GlideRequestBuilder<Drawable> loadDrawable(Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.a(drawable);
    }

    public GlideRequestBuilder<Drawable> loadString(String string) {
        return (GlideRequestBuilder<Drawable>) super.B(string);
    }

    @Override
    protected void a(com.bumptech.glide.e.h options) {
        // Other option types are copied into a fresh GlideRequestOptions through applyOptions. For
        // example, a plain e.h arrives at super.a wrapped, while a GlideRequestOptions passes
        // through unchanged.
        if (options instanceof GlideRequestOptions) {
            super.a(options);
        } else {
            super.a(new GlideRequestOptions().applyOptions(options));
        }
    }
}
