/*
 * Holds one menu entry. Its text and tap listener are fixed at construction; the icon can be
 * swapped later with setIcon.
 */
package com.garberex.appcompat.widget;

import android.graphics.drawable.Drawable;

/**
 * An item of COUISupportMenuView: icon, text and what a tap on it does.
 */
public class COUISupportMenuItem {

    private Drawable icon;
    private final String text;
    private final OnItemClickListener onClickListener;

    public COUISupportMenuItem(Drawable icon, String text, OnItemClickListener onClickListener) {
        this.icon = icon;
        this.text = text;
        this.onClickListener = onClickListener;
    }

    public String getText() {
        return text;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public OnItemClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Receives the position of the tapped item rather than the item itself.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
