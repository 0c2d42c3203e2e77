package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import coui.support.appcompat.R;

/**
 * Holds what an alert dialog shows (title, message, list, custom view and three buttons) and binds
 * it to the content layout when the dialog is created. Subclasses pick the layout and restyle each
 * part through the protected hooks.
 */
public class AlertController {

    protected final AppCompatDialog mDialog;
    protected final Window mWindow;

    protected CharSequence mTitle;
    protected CharSequence mMessage;
    protected View mView;
    protected ListView mListView;
    protected ListAdapter mAdapter;
    protected boolean mIsSingleChoice;
    protected boolean mIsMultiChoice;
    protected int mSingleChoiceItemLayout = R.layout.coui_select_dialog_singlechoice;
    protected int mMultiChoiceItemLayout = R.layout.coui_select_dialog_multichoice;
    /**
     * The scroll view around the message, laid out in the panel's LinearLayout.
     */
    protected View mScrollContainer;
    /**
     * Options a subclass reads: a height cap for centre dialogs, a panel tint (0 = none) and
     * message and list sharing the height by weight. All are off by default.
     */
    protected boolean mLimitMaxHeight;
    protected int mBackgroundTint;
    protected boolean mUseWeightLayout;

    private int mDialogType;
    /**
     * Indexed by -1 - which: 0 positive (BUTTON_POSITIVE = -1), 1 negative, 2 neutral.
     */
    private final CharSequence[] mButtonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] mButtonListeners =
            new DialogInterface.OnClickListener[3];
    private final Button[] mButtons = new Button[3];

    public AlertController(Context context, AppCompatDialog di, Window window) {
        mDialog = di;
        mWindow = window;
        // The layout shows its own title.
        di.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void installContent() {
        mDialog.setContentView(selectContentView());
        setupView();
    }

    protected int selectContentView() {
        return R.layout.coui_alert_dialog;
    }

    protected void setupView() {
        ViewGroup parentPanel = mWindow.findViewById(R.id.parentPanel);
        TextView titleView = parentPanel.findViewById(R.id.alertTitle);
        titleView.setText(mTitle);
        titleView.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);

        setupContent(parentPanel);

        ViewGroup custom = parentPanel.findViewById(R.id.custom);
        if (mView != null) {
            custom.addView(mView);
        } else {
            parentPanel.findViewById(R.id.customPanel).setVisibility(View.GONE);
        }

        setupButtons(parentPanel.findViewById(R.id.buttonPanel));
    }

    /**
     * Shows the message, or in its place the list; the list goes to the list panel.
     */
    protected void setupContent(ViewGroup contentPanel) {
        mScrollContainer = contentPanel.findViewById(R.id.scrollView);
        if (mMessage != null) {
            ((TextView) contentPanel.findViewById(android.R.id.message)).setText(mMessage);
        } else {
            mScrollContainer.setVisibility(View.GONE);
            if (mListView != null) {
                ViewGroup listPanel = contentPanel.findViewById(R.id.listPanel);
                listPanel.addView(mListView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        if (mListView != null && mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * A button shows only with a text. A tap calls its listener with the button's
     * DialogInterface.BUTTON_* value, then dismisses the dialog.
     */
    protected void setupButtons(ViewGroup buttonPanel) {
        int[] ids = {android.R.id.button1, android.R.id.button2, android.R.id.button3};
        boolean hasButton = false;
        for (int i = 0; i < ids.length; i++) {
            final Button button = buttonPanel.findViewById(ids[i]);
            mButtons[i] = button;
            if (TextUtils.isEmpty(mButtonTexts[i])) {
                button.setVisibility(View.GONE);
                continue;
            }
            hasButton = true;
            button.setText(mButtonTexts[i]);
            button.setVisibility(View.VISIBLE);
            final DialogInterface.OnClickListener listener = mButtonListeners[i];
            final int which = -1 - i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(mDialog, which);
                    }
                    mDialog.dismiss();
                }
            });
        }
        buttonPanel.setVisibility(hasButton ? View.VISIBLE : View.GONE);
    }

    protected int getDialogType() {
        return mDialogType;
    }

    /**
     * 0 is a centre dialog; any other type is laid out at the bottom. Takes effect on creation.
     */
    public void setDialogType(int dialogType) {
        mDialogType = dialogType;
    }

    protected ListView getListView() {
        return mListView;
    }

    /**
     * Title, message and view are set before the dialog is created, which shows them.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setView(View view) {
        mView = view;
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        mButtonTexts[-1 - whichButton] = text;
        mButtonListeners[-1 - whichButton] = listener;
    }

    /**
     * Null until the dialog is created.
     */
    public Button getButton(int whichButton) {
        return mButtons[-1 - whichButton];
    }

    public static class RecycleListView extends ListView {

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * The list part of a dialog: items or a cursor or an adapter, and the choice mode.
     */
    public static class AlertParams {
        public final Context mContext;
        public CharSequence[] mItems;
        public CharSequence[] mSummaryItems;
        public Cursor mCursor;
        public ListAdapter mAdapter;
        public boolean mIsMultiChoice;
        public boolean mIsSingleChoice;
        public boolean[] mCheckedItems;
        public String mLabelColumn;
        public String mIsCheckedColumn;
        public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;

        public AlertParams(Context context) {
            mContext = context;
        }

        /**
         * Gives the controller a list view in the choice mode asked for, with the adapter given.
         */
        public void apply(AlertController alert) {
            ListView listView = (ListView) LayoutInflater.from(mContext)
                    .inflate(R.layout.coui_select_dialog, null);
            listView.setChoiceMode(mIsMultiChoice ? ListView.CHOICE_MODE_MULTIPLE
                    : mIsSingleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
            alert.mListView = listView;
            alert.mAdapter = mAdapter;
            alert.mIsMultiChoice = mIsMultiChoice;
            alert.mIsSingleChoice = mIsSingleChoice;
        }
    }
}
