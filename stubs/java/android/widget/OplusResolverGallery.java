package android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the device framework's resolver gallery (Oplus generation), which only the
 * vendor's system has: a plain Gallery.
 */
public class OplusResolverGallery extends Gallery {
    public interface OnGalleryScrollListener {
    }

    public OplusResolverGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OplusResolverGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
