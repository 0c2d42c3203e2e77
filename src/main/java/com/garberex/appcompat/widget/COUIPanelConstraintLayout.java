/*
 * Holds one vertical LinearLayout column that fills the width of this ConstraintLayout. The drag
 * handle is added first, so it stays at the top, and each view passed to addContentView is
 * appended below the views added before it.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import coui.support.appcompat.R;

/**
 * The panel of a bottom sheet: a drag handle at the top, then the views added below it in turn.
 */
public class COUIPanelConstraintLayout extends ConstraintLayout {

    private final LinearLayout column;
    private final ImageView dragView;

    public COUIPanelConstraintLayout(Context context) {
        super(context);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        dragView = new ImageView(context);
        dragView.setImageResource(R.drawable.coui_panel_drag_view);
        // The same margin goes above and below the handle, which sets the gap between the top edge
        // and the first content view.
        int margin = getResources().getDimensionPixelSize(R.dimen.coui_panel_drag_view_margin);
        LinearLayout.LayoutParams dragParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dragParams.gravity = Gravity.CENTER_HORIZONTAL;
        dragParams.setMargins(0, margin, 0, margin);
        column.addView(dragView, dragParams);
        // The column matches the parent's width and wraps its height, so the panel grows with its
        // content.
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getDragView() {
        return dragView;
    }

    /**
     * Content views fill the column's width and take their own height.
     */
    public void addContentView(View view) {
        column.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
