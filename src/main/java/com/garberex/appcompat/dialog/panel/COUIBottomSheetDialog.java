package com.garberex.appcompat.dialog.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garberex.appcompat.widget.COUIPanelConstraintLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import coui.support.appcompat.R;

/**
 * A bottom sheet dialog whose content sits in a panel with a drag handle. It opens expanded. In a
 * dialog fragment the content is the fragment's view, and its panel comes from setPanelView.
 */
public class COUIBottomSheetDialog extends BottomSheetDialog {

    private COUIPanelConstraintLayout panelView;
    private View.OnTouchListener panelTouchListener;
    private boolean inDialogFragment;
    private boolean fullscreen;
    private int maxHeight;

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(View view) {
        if (inDialogFragment) {
            super.setContentView(view);
            return;
        }
        COUIPanelConstraintLayout panel = new COUIPanelConstraintLayout(getContext());
        panel.addContentView(view);
        setPanelView(panel, false);
        super.setContentView(panel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        View sheet = findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            ViewGroup.LayoutParams lp = sheet.getLayoutParams();
            lp.height = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            sheet.setLayoutParams(lp);
        }
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void setInDialogFragment(boolean inDialogFragment) {
        this.inDialogFragment = inDialogFragment;
    }

    /**
     * A null panel (a panel fragment that makes its own view has none) leaves the panel as it is.
     */
    public void setPanelView(COUIPanelConstraintLayout panel, boolean restored) {
        if (panel == null) {
            return;
        }
        panelView = panel;
        panel.setOnTouchListener(panelTouchListener);
        if (maxHeight > 0) {
            panel.setMaxHeight(maxHeight);
        }
    }

    public COUIPanelConstraintLayout getPanelView() {
        return panelView;
    }

    public void setPanelTouchListener(View.OnTouchListener listener) {
        panelTouchListener = listener;
        if (panelView != null) {
            panelView.setOnTouchListener(listener);
        }
    }

    public void setPeekHeight(int peekHeight) {
        getBehavior().setPeekHeight(peekHeight);
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        getBehavior().setSkipCollapsed(skipCollapsed);
    }

    public void setHideableEnabled(boolean hideable) {
        getBehavior().setHideable(hideable);
    }

    public void setDismissOnTouchOutside(boolean dismiss) {
        setCanceledOnTouchOutside(dismiss);
    }

    /**
     * A full-screen sheet is as tall as the window.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * The panel's maximum height in pixels; 0 for none.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        if (panelView != null && maxHeight > 0) {
            panelView.setMaxHeight(maxHeight);
        }
    }

    /**
     * Adds a row of buttons under the panel's content, one for each text given, when show is true.
     */
    public void setBottomButtons(boolean show, String text1, View.OnClickListener listener1,
                                 String text2, View.OnClickListener listener2,
                                 String text3, View.OnClickListener listener3) {
        if (!show || panelView == null) {
            return;
        }
        LinearLayout bar = new LinearLayout(getContext());
        String[] texts = {text1, text2, text3};
        View.OnClickListener[] listeners = {listener1, listener2, listener3};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                Button button = new Button(getContext());
                button.setText(texts[i]);
                button.setOnClickListener(listeners[i]);
                bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        panelView.addContentView(bar);
    }
}
