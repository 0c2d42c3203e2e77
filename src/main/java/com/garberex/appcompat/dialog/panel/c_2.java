package com.garberex.appcompat.dialog.panel;

/**
 * Told when the user drags a panel.
 */
public interface c_2 {

    /**
     * Returns true when the drag is handled here.
     */
    boolean jg();
}
