/*
 * Buffers spinner settings (max, progress, message) until the dialog is created and replays them
 * in onCreate. It then finds the message views so that later calls write straight to them. The
 * started flag is true between onStart and onStop.
 */
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import coui.support.appcompat.R;

public class COUISpinnerDialog extends COUIAlertDialog {

    protected View messageContainer;
    protected TextView mMessageView;
    protected int progress;
    protected int mMax;
    protected CharSequence mMessage;
    protected boolean started;

    public COUISpinnerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Buffered values are replayed only when positive, through setMax and setProgress, which
        // subclasses can override.
        if (mMax > 0) {
            setMax(mMax);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (mMessage != null) {
            // Handed to the alert, which shows its message view with it.
            super.setMessage(mMessage);
        }
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate; until then messageContainer is null and setMessage
        // stores the text in mMessage.
        messageContainer = findViewById(R.id.scrollView);
        mMessageView = findViewById(android.R.id.message);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    public void setMax(int max) {
    }

    public void setProgress(int progress) {
    }

    @Override
    public void setMessage(CharSequence value) {
        // Before creation the text is kept for onCreate; afterwards the container is made visible
        // and the text is set directly.
        if (this.messageContainer != null) {
            this.messageContainer.setVisibility(View.VISIBLE);
            this.mMessageView.setText(value);
        } else {
            mMessage = value;
        }
    }
}
