package com.garberex.appcompat.dialog.panel;

/**
 * The slide callback a panel hands to its sheet's COUIBottomSheetBehavior.
 */
public interface PanelCallback {
}
