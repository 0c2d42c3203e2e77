/*
 * Shows one COUIPanelFragment inside a COUIBottomSheetDialog that holds two stacked panel
 * containers, one visible and the other invisible. show supplies an empty panel if none was set,
 * and onCreateDialog copies the stored sheet settings into a new dialog and its behavior.
 * onViewCreated picks the visible container, from saved state after recreation, and then
 * setupPanels commits the first panel and binds the current panel's slide, touch and key listeners
 * once layout has run. A restored panel reports back through onPanelFragmentAttached, and the
 * saved flag decides whether it becomes current. onStart dismisses when the sheet is hidden and
 * can hide the keyboard while it is dragged.
 */
package com.garberex.appcompat.dialog.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garberex.appcompat.util.ScreenUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import coui.support.appcompat.R;

/**
 * 使用此抽屉容器来装载 COUIPanelFragment
 */
public class COUIBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private static final Interpolator interpolator = new PathInterpolator(0.3f,0.0f,0.1f,1.0f);

    private COUIBottomSheetDialog dialog;

    private View rootView;

    private ViewGroup firstPanelContainer;
    private ViewGroup secondPanelContainer;

    /**
     * Looked up from the dialog after the first layout; its listener closes the dialog when a
     * touch ends outside the sheet.
     */
    private View touchOutsideView;

    // 键盘是否可见
    private boolean softInputVisible = true;

    // 当前该展示哪一个 Panel
    private boolean isFirstPanelVisible = true;

    /**
     * Set in onViewCreated on recreation and cleared in the first posted layout pass; while set,
     * setupPanels leaves the restored child fragment in place instead of committing the first
     * panel again.
     */
    private boolean isRestoring = false;

    // 当前是否正处于两个 Panel 切换的过程中
    private boolean isPanelSwitching = false;

    private COUIPanelFragment firstPanelFragment;

    private COUIPanelFragment secondPanelFragment;

    /**
     * The panel whose layout and listeners are handed to the dialog: the first panel, unless a
     * restored second panel attaches while the second container is shown.
     */
    private COUIPanelFragment currentPanelFragment;

    /**
     * Which container is shown; chosen once in onViewCreated and used to post work that must wait
     * for layout.
     */
    private ViewGroup visiblePanelContainer;
    private ViewGroup hiddenPanelContainer;

    private InputMethodManager inputMethodManager;

    private BottomSheetBehavior<FrameLayout> behavior;

    /**
     * Read only by onCreateDialog, so a value changed after the dialog exists does not reach it.
     */
    private int peekHeight = 0;
    /**
     * Height of the visible container, or of the current panel's view, read in posted runnables
     * after layout; zero until then.
     */
    private int panelHeight;
    private int maxHeight;

    private boolean skipCollapsed = true;
    private boolean hideableEnabled = false;
    private boolean draggable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean fullscreen;

    /**
     * Call before show: the fragment becomes the first panel that setupPanels commits into the
     * first container.
     */
    public void setPanelFragment(COUIPanelFragment fragment) {
        firstPanelFragment = fragment;
        currentPanelFragment = fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show while already added is ignored, so the fragment is not added twice.
        if (isAdded()) {
            return;
        }

        // Without a supplied panel an empty COUIPanelFragment is used, so setupPanels has a first
        // panel to commit.
        if (firstPanelFragment == null) {
            firstPanelFragment = new COUIPanelFragment();
            currentPanelFragment = firstPanelFragment;
        }

        super.show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() != null) {
            dialog = new COUIBottomSheetDialog(getActivity(), R.style.DefaultBottomSheetDialog);
        }
        // Every setting is pushed into the dialog before its behavior is read; the draggable flag
        // is set on the behavior itself.
        dialog.setInDialogFragment(true);
        dialog.setPeekHeight(peekHeight);
        dialog.setSkipCollapsed(skipCollapsed);
        dialog.setHideableEnabled(hideableEnabled);
        dialog.setDismissOnTouchOutside(canceledOnTouchOutside);
        dialog.setFullscreen(fullscreen);
        dialog.setMaxHeight(maxHeight);
        behavior = dialog.getBehavior();
        behavior.setDraggable(draggable);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.coui_bottom_sheet_dialog, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // Stays null without an activity, in which case hideSoftInput does nothing.
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        firstPanelContainer = rootView.findViewById(R.id.first_panel_container);
        secondPanelContainer = rootView.findViewById(R.id.second_panel_container);

        // A layout missing either container stops setup here, and no panel is committed.
        if (firstPanelContainer == null || secondPanelContainer == null) {
            return;
        }

        applyMultiWindowWidth();

        if (savedInstanceState != null) {

            isRestoring = true;

            // Defaults to true when the key is missing; onSaveInstanceState writes it from the
            // first container's visibility.
            isFirstPanelVisible = savedInstanceState.getBoolean("SAVE_IS_FIRST_PANEL_VISIBILITY_KEY", true);
            if (isFirstPanelVisible) {
                visiblePanelContainer = firstPanelContainer;
                hiddenPanelContainer = secondPanelContainer;
            } else {
                visiblePanelContainer = secondPanelContainer;
                hiddenPanelContainer = firstPanelContainer;
            }

        } else {
            visiblePanelContainer = firstPanelContainer;
            hiddenPanelContainer = secondPanelContainer;
        }

        visiblePanelContainer.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the hidden container still takes part in layout.
        hiddenPanelContainer.setVisibility(View.INVISIBLE);

        setupPanels();
    }

    private void applyMultiWindowWidth() {
        // isInMultiWindowMode needs API level 24, so older devices keep the layout width.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        if (getActivity() == null || ScreenUtil.isLargeScreen(getActivity())) {
            return;
        }

        if (getActivity().isInMultiWindowMode()) {
            // The landscape panel width is capped by the window width in pixels: at 360 dp and
            // density 2.0 the window is 720 px, so a 1000 px dimension becomes 720.
            int oriWidth = (int) getActivity().getResources().getDimension(R.dimen.coui_panel_landscape_width);
            Resources resources = getActivity().getResources();
            int screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    resources.getConfiguration().screenWidthDp, resources.getDisplayMetrics());

            int width = Math.min(oriWidth, screenWidth);
            setPanelWidth(firstPanelContainer, width);
            setPanelWidth(secondPanelContainer, width);
        }
    }

    private void setPanelWidth(View view, int width) {
        if (view == null) {
            return;
        }

        // Only FrameLayout parameters are changed; a container in another parent type keeps its
        // width.
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);
        }
    }

    private void setupPanels() {
        if (firstPanelFragment != null) {
            if (!isRestoring) {
                // commitNow runs the transaction at once, so the panel's view and panel layout
                // exist when the posted runnable reads them.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.first_panel_container, firstPanelFragment)
                        .commitNow();
            }
            firstPanelFragment.setShownInFirstPanel(true);
            firstPanelFragment.onFirstPanelChanged(true);
            currentPanelFragment = firstPanelFragment;
            // Back to WRAP_CONTENT so the container sizes itself to the panel.
            resetPanelHeight(firstPanelContainer);
        }

        // Posted so that heights are read and listeners bound after the containers have been laid
        // out.
        visiblePanelContainer.post(new Runnable() {
            @Override
            public void run() {
                panelHeight = visiblePanelContainer.getHeight();

                touchOutsideView = dialog.findViewById(R.id.touch_outside);
                if (touchOutsideView != null) {
                    touchOutsideView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Every touch on the outside view is consumed, and the dialog closes
                            // when the finger lifts.
                            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                                dialog.dismiss();
                            }
                            return  true;
                        }
                    });
                }

                isRestoring = false;
                bindPanelListeners(currentPanelFragment);
                // The layout goes to the dialog with false here, whereas onPanelFragmentAttached
                // passes true.
                dialog.setPanelView(currentPanelFragment.getPanelLayout(), false);
            }
        });
    }

    private void hideSoftInput(View view) {
        if (inputMethodManager == null) {
            return;
        }

        // Records the keyboard as hidden before asking the input method manager to close it for
        // the given view's window.
        if (inputMethodManager.isActive()) {
            setSoftInputVisible(false);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The callback is added only for COUIBottomSheetBehavior, since the drag case casts to it
        // to read shouldHideKeyboard.
        if (behavior instanceof COUIBottomSheetBehavior) {
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Allowing state loss lets a sheet hidden after the state was saved still
                        // dismiss without an exception.
                        dismissAllowingStateLoss();
                    }

                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        if (((COUIBottomSheetBehavior)behavior).shouldHideKeyboard() == true) {
                            hideSoftInput(rootView);
                        }
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        }
    }

    private void setSoftInputVisible(boolean visible) {
        softInputVisible = visible;
    }

    private int getFragmentHeight(Fragment fragment) {
        if (fragment != null && fragment.getView() != null) {
            return fragment.getView().getHeight();
        }
        // Zero for a null fragment or one whose view does not exist yet.
        return 0;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (firstPanelContainer != null) {
            // Without containers false is stored, so a recreation would show the second container.
            outState.putBoolean("SAVE_IS_FIRST_PANEL_VISIBILITY_KEY", firstPanelContainer.getVisibility()== View.VISIBLE);
        } else {
            outState.putBoolean("SAVE_IS_FIRST_PANEL_VISIBILITY_KEY", false);
        }
    }

    /**
     * Called by a restored COUIPanelFragment with the side it was shown on. The stored reference
     * for that side is replaced, and if that side is the visible one the panel becomes current,
     * its layout goes to the dialog, and its height is read again after layout.
     */
    void onPanelFragmentAttached(COUIPanelFragment fragment, Boolean isFirstPanel) {
        if (isFirstPanel) {
            firstPanelFragment = fragment;
            if (isFirstPanelVisible) {
                currentPanelFragment = fragment;
                dialog.setPanelView(fragment.getPanelLayout(), true);
                visiblePanelContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        panelHeight = getFragmentHeight(fragment);
                    }
                });
            }
        } else {
            secondPanelFragment = fragment;
            if (!isFirstPanelVisible) {
                currentPanelFragment = fragment;
                dialog.setPanelView(fragment.getPanelLayout(), true);
                visiblePanelContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        panelHeight = getFragmentHeight(fragment);
                    }
                });
            }
        }
    }

    /**
     * Expects the container to have layout parameters already, as views inflated into a parent do.
     */
    private void resetPanelHeight(View container) {
        if (container != null) {
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.setLayoutParams(lp);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the key, touch and slide hooks so the dialog no longer calls the panel's
        // listeners once the view is gone.
        if (dialog != null) {
            dialog.setOnKeyListener(null);
            dialog.setPanelTouchListener(null);
        }
        if (behavior instanceof COUIBottomSheetBehavior) {
            ((COUIBottomSheetBehavior) behavior).setPanelCallback(null);
        }
    }

    private void bindPanelListeners(COUIPanelFragment panelFragment) {
        // A null panel leaves the dialog's listeners unchanged; null listeners from a panel are
        // passed on and clear the previous ones.
        if (panelFragment != null) {
            setSlideCallback(panelFragment.getSlideCallback());
            setTouchListener(panelFragment.getTouchListener());
            setKeyListener(panelFragment.getKeyListener());
        }
    }

    private void setTouchListener(View.OnTouchListener listener) {
        if (dialog != null) {
            dialog.setPanelTouchListener(listener);
        }
    }

    private void setSlideCallback(PanelCallback callback) {
        // A behavior that is not a COUIBottomSheetBehavior gets no slide callback.
        if (dialog != null && dialog.getBehavior() instanceof COUIBottomSheetBehavior) {
            ((COUIBottomSheetBehavior) dialog.getBehavior()).setPanelCallback(callback);
        }
    }

    private void setKeyListener(DialogInterface.OnKeyListener listener) {
        if (dialog != null) {
            dialog.setOnKeyListener(listener);
        }
    }

    @Override
    public void dismiss() {
        // Closes the dialog directly when one exists, and otherwise falls back to the fragment's
        // own dismiss.
        if (dialog != null) {
            dialog.dismiss();
        } else {
            super.dismiss();
        }
    }
}
