/*
 * Wraps panel content in a COUIPanelConstraintLayout: it inflates the panel layout with its
 * toolbar, title container and content area, adds it to that layout, and returns the layout as the
 * fragment's view. It holds the slide, touch and key listeners that COUIBottomSheetDialogFragment
 * hands to its dialog. It also saves which container it was shown in, so a recreated instance can
 * report back to a COUIBottomSheetDialogFragment parent. Subclasses can change the content area id
 * and fill the panel in onPanelViewCreated.
 */
package com.garberex.appcompat.dialog.panel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garberex.appcompat.widget.COUIPanelConstraintLayout;
import com.garberex.appcompat.widget.toolbar.COUIToolbar;

import coui.support.appcompat.R;

import java.io.Serializable;

public class COUIPanelFragment extends Fragment implements Serializable {
    /**
     * Set to true by the parent in setupPanels, saved with the state, and reported back after
     * recreation.
     */
    private Boolean isShownInFirstPanel = false;

    private COUIPanelConstraintLayout panelLayout;

    private View dragView;

    private FrameLayout titleContainer;
    private View mContentView;

    private COUIToolbar toolbar;

    /**
     * Read when the parent binds the current panel after layout, so later changes are not
     * forwarded to the dialog.
     */
    private PanelCallback slideCallback;
    private View.OnTouchListener touchListener;
    private DialogInterface.OnKeyListener keyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panelLayout = new COUIPanelConstraintLayout(getContext());
        panelLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dragView = panelLayout.getDragView();

        // The container supplies layout parameters only; the view is attached to panelLayout, not
        // to the container.
        View view = inflater.inflate(R.layout.coui_panel_layout, container, false);
        toolbar = view.findViewById(R.id.bottom_sheet_toolbar);
        titleContainer = view.findViewById(R.id.title_view_container);

        // Null if the inflated layout has no view with the id returned by getPanelContainerId.
        mContentView = view.findViewById(getPanelContainerId());

        panelLayout.addContentView(view);
        return panelLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a recreated fragment reports back, and only when its parent is a
        // COUIBottomSheetDialogFragment.
        if (savedInstanceState != null) {
            isShownInFirstPanel = savedInstanceState.getBoolean("SAVE_IS_SHOW_IN_FIRST_PANEL_KEY", false);
            if (getParentFragment() instanceof COUIBottomSheetDialogFragment) {
                ((COUIBottomSheetDialogFragment) getParentFragment()).onPanelFragmentAttached(this, isShownInFirstPanel);
            }
        }

        // Runs on every creation, after any report to the parent.
        onPanelViewCreated(panelLayout);
    }

    protected int getPanelContainerId() {
        return R.id.panel_container;
    }

    protected void setShownInFirstPanel(Boolean isShownInFirstPanel) {
        this.isShownInFirstPanel = isShownInFirstPanel;
    }

    /**
     * Empty hook; setupPanels calls it with true after committing this panel as the first.
     */
    public void onFirstPanelChanged(Boolean isFirstPanel) { }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SAVE_IS_SHOW_IN_FIRST_PANEL_KEY", isShownInFirstPanel);
    }

    public PanelCallback getSlideCallback() {
        return slideCallback;
    }

    public void setSlideCallback(PanelCallback slideCallback) {
        this.slideCallback = slideCallback;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public DialogInterface.OnKeyListener getKeyListener() {
        return keyListener;
    }

    public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public COUIPanelConstraintLayout getPanelLayout() {
        return panelLayout;
    }

    public void onPanelViewCreated(View view) {

    }
}
