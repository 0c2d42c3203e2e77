/*
 * Builds a vertical page from the coui_full_page_statement layout and keeps the title, statement
 * and two button views it contains. The setters write text straight into those views. Clicks on
 * the agree and exit views go to onConfirmClick and onExitClick of whichever ButtonListener is set
 * at the time of the click.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import coui.support.appcompat.R;

/**
 * A full page statement: a title, the statement text, an agree button and an exit button.
 */
public class COUIFullPageStatement extends LinearLayout {

    private final TextView titleView;
    private final TextView appStatement;
    private final TextView confirmButton;
    private final TextView exitButton;
    private ButtonListener buttonListener;

    public COUIFullPageStatement(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true makes the layout's views children of this page, so the
        // findViewById calls below can find them; they must run after this line.
        LayoutInflater.from(context).inflate(R.layout.coui_full_page_statement, this, true);
        titleView = findViewById(R.id.statement_title);
        appStatement = findViewById(R.id.txt_statement);
        confirmButton = findViewById(R.id.btn_confirm);
        exitButton = findViewById(R.id.txt_exit);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after construction
                // still receives clicks, and a click before any listener is set does nothing.
                if (buttonListener != null) {
                    buttonListener.onConfirmClick();
                }
            }
        });
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onExitClick();
                }
            }
        });
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setExitButtonText(CharSequence text) {
        exitButton.setText(text);
    }

    public void setButtonText(CharSequence text) {
        confirmButton.setText(text);
    }

    /**
     * Returns the view itself rather than its text, so a caller can change the statement view
     * beyond its text.
     */
    public TextView getAppStatement() {
        return appStatement;
    }

    public void setAppStatement(CharSequence text) {
        appStatement.setText(text);
    }

    /**
     * Replaces any earlier listener; passing null makes both buttons do nothing.
     */
    public void setButtonListener(ButtonListener listener) {
        buttonListener = listener;
    }

    /**
     * The page's buttons.
     */
    public interface ButtonListener {
        /** The agree button. */
        void onConfirmClick();

        /** The exit button. */
        void onExitClick();
    }
}
