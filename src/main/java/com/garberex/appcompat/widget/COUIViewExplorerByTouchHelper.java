/*
 * Turns the items a host view draws itself into virtual accessibility views whose ids are item
 * positions. Every query is answered by the Callback, so setCallback must be called before any
 * accessibility query reaches the helper, since each override calls the callback without a null
 * check.
 */
package com.garberex.appcompat.widget;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

/**
 * Reports the items a view draws itself (given by its Callback) as separate views to
 * accessibility services.
 */
public class COUIViewExplorerByTouchHelper extends ExploreByTouchHelper {

    /**
     * A single Rect is reused: the callback fills it for each node before the node's bounds are
     * set.
     */
    private final Rect bounds = new Rect();
    private Callback callback;

    public COUIViewExplorerByTouchHelper(View host) {
        super(host);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        // A negative index from the callback means no item is under the point and becomes
        // INVALID_ID. Any index of 0 or more is used as the virtual view id.
        int index = callback.getVirtualViewAt(x, y);
        return index >= 0 ? index : INVALID_ID;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        // The virtual ids are the positions 0 to getItemCounts() - 1, and the count is read again
        // on every pass of the loop.
        for (int i = 0; i < callback.getItemCounts(); i++) {
            virtualViewIds.add(i);
        }
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, @NonNull AccessibilityNodeInfoCompat node) {
        callback.getItemBounds(virtualViewId, bounds);
        node.setBoundsInParent(bounds);
        node.setContentDescription(callback.getItemDescription(virtualViewId));
        node.setClassName(callback.getClassName());
        // A single index can be disabled and a single index can be selected; every other item is
        // reported as enabled and not selected.
        node.setEnabled(virtualViewId != callback.getDisabledIndex());
        node.setSelected(virtualViewId == callback.getCurrentPosition());
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // Only a click is handled; other actions return false, so the framework treats them as not
        // performed.
        if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
            return false;
        }
        // The callback always receives false as its third argument, and the Bundle is not passed
        // on.
        callback.performAction(virtualViewId, action, false);
        return true;
    }

    public interface Callback {
        int getVirtualViewAt(float x, float y);

        int getDisabledIndex();

        int getCurrentPosition();

        int getItemCounts();

        void getItemBounds(int virtualViewId, Rect outBounds);

        CharSequence getItemDescription(int virtualViewId);

        void performAction(int virtualViewId, int action, boolean arguments);

        CharSequence getClassName();
    }
}
