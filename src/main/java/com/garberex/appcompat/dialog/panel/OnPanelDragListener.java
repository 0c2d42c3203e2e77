package com.garberex.appcompat.dialog.panel;

/**
 * Told when the user drags a panel.
 */
public interface OnPanelDragListener {

    /**
     * Returns true when the drag is handled here.
     */
    boolean onDragging();
}
