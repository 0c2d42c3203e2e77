package androidx.recyclerview.widget;

import android.content.Context;

/**
 * The layout manager of a list in a bottom sheet panel.
 */
public class COUIPanelPreferenceLinearLayoutManager extends LinearLayoutManager {

    public COUIPanelPreferenceLinearLayoutManager(Context context) {
        super(context);
    }
}
