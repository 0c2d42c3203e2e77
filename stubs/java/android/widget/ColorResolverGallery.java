package android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the device framework's resolver gallery (Color generation), which only the
 * vendor's system has: a plain Gallery.
 */
public class ColorResolverGallery extends Gallery {
    public interface OnColorGalleryScrollListener {
    }

    public ColorResolverGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorResolverGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
