package com.heytap.addon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ColorResolverGallery;

/**
 * Interface for resolver gallery.
 * To provide a wrapper class for AndroidR and AndroidQ.
 * @hide
 */
public interface OplusResolverGallery {
    /** Implementation of resolver gallery.
     * To provide a wrapper class for AndroidR.
     * @hide
     */
    class OplusResolverGalleryImplR extends android.widget.OplusResolverGallery
            implements android.widget.OplusResolverGallery.OnGalleryScrollListener,
            OplusResolverGallery {
        /**
         * Set parameters for OplusResolverGallery.
         * @param context    The Context the view is running in, through which
         *                   it can access the current theme, resources, etc.
         * @param attributeSet The attributes of the XML tag that is inflating the view.
         */
        public OplusResolverGalleryImplR(Context context, AttributeSet attributeSet) {
            // No SDK check is made here; the caller chooses between ImplR and ImplQ, as the other
            // wrappers do with BuildVersion.isAndroid11OrLater.
            super(context, attributeSet);
        }

        /**
         * Set parameters for OplusResolverGallery.
         *
         * @param context    The Context the view is running in, through which
         *                   it can access the current theme, resources, etc.
         * @param attributeSet  The attributes of the XML tag that is inflating the view.
         * @param defStyleAttr  An attribute in the current theme that contains a
         *                      reference to a style resource that supplies default values for
         *                      the view. Can be 0 to not look for defaults.
         */
        public OplusResolverGalleryImplR(Context context, AttributeSet attributeSet,
                                         int defStyleAttr) {
            // Arguments go straight to the platform gallery; this is the form to use when a theme
            // style attribute should supply defaults.
            super(context, attributeSet, defStyleAttr);
        }
    }

    /** Implementation of resolver gallery.
     * To provide a wrapper class for AndroidQ.
     * @hide
     */
    class OplusResolverGalleryImplQ extends ColorResolverGallery
            implements ColorResolverGallery.OnColorGalleryScrollListener, OplusResolverGallery {

        /**
         * Set parameters for OplusResolverGallery.
         * @param context    The Context the view is running in, through which
         *                   it can access the current theme, resources, etc.
         * @param attrs The attributes of the XML tag that is inflating the view.
         */
        public OplusResolverGalleryImplQ(Context context, AttributeSet attrs) {
            // Counterpart of ImplR built on ColorResolverGallery. Both implement
            // OplusResolverGallery, so either one can be held through the interface type.
            super(context, attrs);
        }

        /**
         * Set parameters for OplusResolverGallery.
         *
         * @param context    The Context the view is running in, through which
         *                   it can access the current theme, resources, etc.
         * @param attrs  The attributes of the XML tag that is inflating the view.
         * @param defStyle  An attribute in the current theme that contains a
         *                      reference to a style resource that supplies default values for
         *                      the view. Can be 0 to not look for defaults.
         */
        public OplusResolverGalleryImplQ(Context context, AttributeSet attrs, int defStyle) {
            // Mirrors ImplR's constructors, so both can be created with the same arguments.
            super(context, attrs, defStyle);
        }
    }
}
