/*
 * Callbacks that WheelSurfView invokes when a spin begins and when it ends.
 */
package com.heytap.lab.widget.wheelsurf;

public interface LotteryDrawListener {
    void onStart();

    void onEnd();
}
