/*
 * Builds a COUIBottomSheetDialog showing a titled list in single- or multi-choice mode and returns
 * it inside a COUIListBottomSheetDialog that can dismiss it. The Builder records title, items,
 * subtitles, checked state, buttons and listeners through chainable setters, and the
 * AlertDialog.Builder overrides route into the same fields. build creates a fresh dialog, inflates
 * the list layout, sets up the recycler view and toolbar, and chooses the row layout by mode. It
 * also routes item clicks to the listener for that mode, passing the dialog as the interface.
 */
package com.garberex.appcompat.dialog.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garberex.appcompat.widget.toolbar.COUIToolbar;

import coui.support.appcompat.R;

public class COUIListBottomSheetDialog {

    /**
     * Assigned by Builder.build; before that dismiss does nothing.
     */
    private COUIBottomSheetDialog dialog;

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static class Builder extends AlertDialog.Builder {
        private View mLayout;
        private Context mContext;
        private CharSequence mTitle;
        private CharSequence[] mItems;
        private CharSequence[] subtitles;
        public boolean[] mCheckedItems;
        /**
         * Preselected single-choice row; the multi-choice adapter is given -1 in its place.
         */
        public int mCheckedItem = -1;
        public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        public DialogInterface.OnClickListener singleChoiceListener;
        /**
         * The last list setter decides: multi-choice setters set it, single-choice setters clear
         * it, and build picks buttons, adapter and click routing from it.
         */
        private boolean mIsMultiChoice = false;
        private String button1Text;
        private String button2Text;
        private String button3Text;
        private View.OnClickListener button1Listener;
        private View.OnClickListener button2Listener;
        private View.OnClickListener button3Listener;

        /**
         * Copied into the dialog by build; false and zero unless changed.
         */
        private boolean fullscreen;
        private int maxHeight;

        /**
         * One wrapper per builder: each build replaces its dialog, so getDialog and every wrapper
         * returned earlier refer to the latest dialog.
         */
        private COUIListBottomSheetDialog wrapper = new COUIListBottomSheetDialog();

        public Builder(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            mContext = context;
        }

        public Dialog getDialog() {
            // Null until build has run.
            return wrapper.dialog;
        }

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            return this.setTitleText(title);
        }

        @Override
        public AlertDialog.Builder setTitle(int titleId) {
            return this.setTitleRes(titleId);
        }

        public Builder setTitleText(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitleRes(int titleId) {
            // The string is resolved at once with the builder's context.
            mTitle = mContext.getString(titleId);
            return this;
        }

        /**
         * Handed to the adapter in both modes.
         */
        public Builder setSubtitles(CharSequence[] subtitles) {
            this.subtitles = subtitles;
            return this;
        }

        @Override
        public AlertDialog.Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            return this.setMultiChoiceArrayRes(itemsId, checkedItems, listener);
        }

        public Builder setMultiChoiceArrayRes(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            mItems = mContext.getResources().getTextArray(itemsId);
            // The caller's array is stored as given and passed to the adapter by build.
            mCheckedItems = checkedItems;
            mIsMultiChoice = true;

            this.mOnCheckboxClickListener = listener;
            return this;
        }

        @Override
        public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            return this.setMultiChoiceItemsList(items, checkedItems, listener);
        }

        public Builder setMultiChoiceItemsList(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            mItems = items;
            mCheckedItems = checkedItems;
            mIsMultiChoice = true;

            this.mOnCheckboxClickListener = listener;
            return this;
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return this.setSingleChoiceRes(itemsId, checkedItem, listener);
        }

        public Builder setSingleChoiceRes(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = mContext.getResources().getTextArray(itemsId);
            singleChoiceListener = listener;
            mCheckedItem = checkedItem;
            mIsMultiChoice = false;

            return this;
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            return this.setSingleChoiceItemsList(items, checkedItem, listener);
        }

        public Builder setSingleChoiceItemsList(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = items;
            singleChoiceListener = listener;
            mCheckedItem = checkedItem;
            mIsMultiChoice = false;

            return this;
        }

        public Builder setFirstButton(String text, View.OnClickListener listener) {
            button1Text = text;
            button1Listener = listener;
            return this;
        }

        public Builder setSecondButton(String text, View.OnClickListener listener) {
            // Fills the button3 fields, which build passes as the third text and listener of
            // setBottomButtons.
            button3Text = text;
            button3Listener = listener;
            return this;
        }

        public COUIListBottomSheetDialog build() {

            // A new dialog on every call, attached to the shared wrapper.
            wrapper.dialog = new COUIBottomSheetDialog(mContext, R.style.DefaultBottomSheetDialog);

            // Inflated with no parent, for each dialog: a view can be the content of one dialog only.
            mLayout = LayoutInflater.from(mContext)
                    .inflate(R.layout.coui_list_bottom_sheet_dialog_layout, null);

            // The content must be set before the findViewById calls below, which look inside it.
            wrapper.dialog.setContentView(mLayout);

            wrapper.dialog.setFullscreen(fullscreen);
            wrapper.dialog.setMaxHeight(maxHeight);

            COUIRecyclerView recyclerView = wrapper.dialog.findViewById(R.id.select_dialog_listview);

            LinearLayoutManager linearLayoutManager = new COUIPanelPreferenceLinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setLayoutManager(linearLayoutManager);
            // A null item animator turns off the default change animations when rows are rebound.
            recyclerView.setItemAnimator(null);

            COUIToolbar toolbar = wrapper.dialog.findViewById(R.id.toolbar);
            toolbar.setTitle(mTitle);
            // The title from setTitle, or null if none was given.
            toolbar.setIsTitleCenterStyle(true);

            SelectDialogAdapter adapter;

            if (mIsMultiChoice) {
                // Bottom buttons appear only in multi-choice mode, and the list's bottom margin is
                // set to zero beside them.
                wrapper.dialog.setBottomButtons(true, button1Text, button1Listener, button2Text, button2Listener, button3Text, button3Listener);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.bottomMargin = 0;

                // Multi-choice rows get -1 as the single checked index plus the checked array;
                // single-choice rows get only mCheckedItem.
                adapter = new SelectDialogAdapter(mContext, R.layout.coui_select_dialog_multichoice, mItems, subtitles, -1, mCheckedItems, true);
            } else {
                adapter = new SelectDialogAdapter(mContext, R.layout.coui_select_dialog_singlechoice, mItems, subtitles, mCheckedItem);
            }

            // The drag handle is made INVISIBLE, so it keeps its space but is not drawn.
            wrapper.dialog.getPanelView().getDragView().setVisibility(View.INVISIBLE);

            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new SelectDialogAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int items) {
                    if (mIsMultiChoice) {
                        if (mOnCheckboxClickListener != null) {
                            // The adapter's third argument is read as the new state: 2 reports
                            // checked and any other value unchecked.
                            mOnCheckboxClickListener.onClick(wrapper.dialog, position, items == 2);
                        }
                    } else {
                        if (singleChoiceListener != null) {
                            // Reports the tapped position; the dialog stays open unless the
                            // listener closes it.
                            singleChoiceListener.onClick(wrapper.dialog, position);
                        }
                    }
                }
            });

            // The same wrapper instance is returned by every build call.
            return wrapper;
        }
    }

}
