/*
 * Shows a loading dialog whose body is an inflated layout with a looping animation, which starts
 * when the window attaches and is cancelled when it detaches. The cancelable and touch-outside
 * flags are copied into fields. The cancelable flag shapes the padding and adds a cancel button
 * during onCreate. The touch-outside flag drives a click handler on the panel's parent that
 * dismisses the dialog. show resizes the alert panel once its views exist.
 */
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.anim.EffectiveAnimationView;

import coui.support.appcompat.R;

public class COUIRotatingSpinnerDialog extends COUISpinnerDialog {

    private ViewGroup parentPanel;
    private TextView mTitleView;
    private LinearLayout bodyLayout;
    private DialogInterface.OnCancelListener cancelListener;
    private EffectiveAnimationView progressAnimationView;

    /**
     * Read in onCreate, so setCancelable must be called before the dialog is first created for the
     * padding and the cancel button to follow it.
     */
    private boolean mCancelable = false;
    /**
     * Read on each tap of the decor panel, so a change takes effect even after show.
     */
    private boolean canceledOnTouchOutside = true;

    public COUIRotatingSpinnerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.coui_progress_dialog_rotating, null);
        this.bodyLayout = view.findViewById(R.id.body);
        this.progressAnimationView = view.findViewById(R.id.progress);

        Resources res = getContext().getResources();
        // A cancelable dialog takes a different bottom padding dimension from a non-cancelable
        // one; the top padding is the same in both cases.
        if (mCancelable) {
            this.bodyLayout.setPadding(0, res.getDimensionPixelSize(R.dimen.coui_loading_dialog_padding_top), 0, res.getDimensionPixelSize(R.dimen.coui_loading_cancelable_dialog_padding_bottom));
        } else {
            this.bodyLayout.setPadding(0, res.getDimensionPixelSize(R.dimen.coui_loading_dialog_padding_top), 0, res.getDimensionPixelSize(R.dimen.coui_loading_dialog_padding_bottom));
        }

        // The view and the button are set before super.onCreate, which replays the parent class's
        // buffered progress and message values.
        setView(view);

        if (mCancelable) {
            // The cancel action sits in the positive button slot and forwards to cancelListener
            // only when one is set.
            setButton(BUTTON_POSITIVE, this.getContext().getString(android.R.string.cancel), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (COUIRotatingSpinnerDialog.this.cancelListener != null) {
                        COUIRotatingSpinnerDialog.this.cancelListener.onCancel(dialog);
                    }
                }
            });
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // Called first so the alert layout exists before its panels are looked up by id.
        super.show();
        if (this.parentPanel == null) {
            this.parentPanel = findViewById(R.id.parentPanel);
        }
        View decorPanel;
        if (this.parentPanel != null) {
            ViewGroup.LayoutParams layoutParams = this.parentPanel.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.parentPanel.setLayoutParams(layoutParams);
            // The minimum width adds the panel's own padding, so the content area is at least the
            // dimension wide: with 200px and 24px on each side, the minimum is 248px.
            this.parentPanel.setMinimumWidth(getContext().getResources().getDimensionPixelSize(R.dimen.coui_loading_dialog_min_width) + this.parentPanel.getPaddingLeft() + this.parentPanel.getPaddingRight());
            // An empty handler makes taps on the panel stop there instead of reaching the parent's
            // dismiss handler below.
            this.parentPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // The cast throws if the panel's parent is not a FrameLayout; a null parent skips the
            // outside-tap handler.
            decorPanel = (FrameLayout) this.parentPanel.getParent();
            if (decorPanel != null) {

                decorPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap around the panel dismisses only while the flag is set and the
                        // dialog is showing.
                        if (COUIRotatingSpinnerDialog.this.canceledOnTouchOutside && COUIRotatingSpinnerDialog.this.isShowing()) {
                            COUIRotatingSpinnerDialog.this.dismiss();
                        }
                    }
                });
            }
        }
        if (this.mTitleView == null) {
            this.mTitleView = findViewById(R.id.alertTitle);
        }
        if (this.mTitleView != null) {
            // Like the panel, the title consumes taps so they do not fall through to the dismiss
            // handler.
            this.mTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Acts only when show has already cached parentPanel and the dialog is cancelable.
        if (this.parentPanel != null && this.mCancelable) {
            this.parentPanel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed on the first call, so the resize below runs once per attach.
                    COUIRotatingSpinnerDialog.this.parentPanel.getViewTreeObserver().removeOnPreDrawListener(this);
                    View customPanelView = COUIRotatingSpinnerDialog.this.parentPanel.findViewById(R.id.customPanel);
                    View customView = COUIRotatingSpinnerDialog.this.parentPanel.findViewById(R.id.custom);
                    if (!(customPanelView == null || customView == null)) {
                        ViewGroup.LayoutParams lp = customPanelView.getLayoutParams();
                        // A WRAP_CONTENT panel is pinned to the custom view's measured height.
                        if (lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            lp.height = customView.getHeight();
                            customPanelView.setLayoutParams(lp);
                        }
                    }
                    // Returning false cancels this frame's draw, so the next frame is drawn with
                    // the new height.
                    return false;
                }
            });
        }
        // The animation plays only while the window is attached; onDetachedFromWindow cancels it.
        if (this.progressAnimationView != null) {
            this.progressAnimationView.playAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.progressAnimationView != null) {
            this.progressAnimationView.cancelAnimation();
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Stored for the decor click handler set up in show.
        this.canceledOnTouchOutside = cancel;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Stored for the padding and cancel-button choice made in onCreate.
        this.mCancelable = flag;
    }
}
