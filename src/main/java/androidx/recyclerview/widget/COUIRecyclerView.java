/*
 * A RecyclerView subclass whose three constructors pass their arguments unchanged to
 * RecyclerView's, adding no behaviour; layout inflation uses the (Context, AttributeSet) form.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The UI kit's RecyclerView.
 */
public class COUIRecyclerView extends RecyclerView {

    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
