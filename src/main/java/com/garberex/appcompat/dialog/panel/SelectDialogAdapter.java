/*
 * A RecyclerView adapter that inflates a caller-given row layout and binds, for each position, the
 * item text, an optional summary and a check mark. The adapter holds the selection itself: a
 * checkedItem index for single choice, or the checkedItems array for multi choice. A tap updates
 * that state, rebinds every row through notifyDataSetChanged, then reports to the listener. The
 * row layout must contain android.R.id.text1, android.R.id.text2 and R.id.checkbox, which
 * ViewHolder looks up.
 */
package com.garberex.appcompat.dialog.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import coui.support.appcompat.R;

/**
 * Rows of a single- or multi-choice list in a bottom sheet. A tap checks the row (single choice)
 * or flips it (multi choice) and tells the listener the row's new state: 2 checked, 0 unchecked.
 */
public class SelectDialogAdapter extends RecyclerView.Adapter<SelectDialogAdapter.ViewHolder> {

    private final Context context;
    private final int layout;
    private final CharSequence[] items;
    private final CharSequence[] summaries;
    /**
     * Read only in single choice; a value outside 0..items.length - 1, such as -1, leaves no row
     * checked.
     */
    private int checkedItem;
    /**
     * Read only in multi choice and flipped in place; the array is stored as given, not copied, so
     * a caller's array sees each tap.
     */
    private final boolean[] checkedItems;
    private final boolean multiChoice;
    private OnItemClickListener onItemClickListener;

    public SelectDialogAdapter(Context context, int layout, CharSequence[] items, CharSequence[] summaries,
                               int checkedItem) {
        // Single-choice form: multi choice is off and a fresh all-false array fills checkedItems.
        this(context, layout, items, summaries, checkedItem, null, false);
    }

    public SelectDialogAdapter(Context context, int layout, CharSequence[] items, CharSequence[] summaries,
                               int checkedItem, boolean[] checkedItems, boolean multiChoice) {
        this.context = context;
        this.layout = layout;
        this.items = items;
        this.summaries = summaries;
        this.checkedItem = checkedItem;
        // In multi choice a given array must be at least items.length long, since rows index it by
        // position.
        this.checkedItems = checkedItems != null ? checkedItems : new boolean[items.length];
        this.multiChoice = multiChoice;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.text.setText(items[position]);
        // Summaries are optional and may be shorter than items: with 3 items and 2 summaries, row
        // 2 gets none and its summary view is hidden.
        CharSequence summary = summaries != null && position < summaries.length ? summaries[position] : null;
        holder.summary.setText(summary);
        holder.summary.setVisibility(summary == null ? View.GONE : View.VISIBLE);
        // Single choice compares the position with checkedItem, so moving checkedItem and
        // rebinding moves the mark.
        holder.check.setChecked(multiChoice ? checkedItems[position] : position == checkedItem);
        // A new listener is set on every bind so that it captures the holder now bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at tap time, not the position captured when the row
                // was bound.
                int pos = holder.getAdapterPosition();
                boolean checked;
                if (multiChoice) {
                    // Flips and stores in one step; e.g. a checked row becomes false and reports
                    // state 0.
                    checked = checkedItems[pos] = !checkedItems[pos];
                } else {
                    // Single choice never unchecks: tapping the checked row again keeps it and
                    // still reports 2.
                    checkedItem = pos;
                    checked = true;
                }
                // Rebinds every row, which clears the old single-choice mark and refreshes the
                // tapped one.
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, pos, checked ? 2 : 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int state);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView summary;
        final CompoundButton check;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
            summary = itemView.findViewById(android.R.id.text2);
            check = itemView.findViewById(R.id.checkbox);
        }
    }
}
