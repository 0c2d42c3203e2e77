/*
 * A RecyclerView whose onTouchEvent returns false without calling super, so its own touch handling
 * never runs and every event it receives is reported as unhandled.
 */
package com.heytap.lab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class SlideRecyclerView  extends RecyclerView {

    public SlideRecyclerView(Context context) {
        super(context);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
