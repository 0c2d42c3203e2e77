package com.oplus.os;

/**
 * Stand-in for the device's linear motor service (com.oplus), a device this process doesn't have:
 * Context.getSystemService("linearmotor") gives none here, so vibrate is never reached.
 */
public class LinearmotorVibrator {
    public void vibrate(WaveformEffect effect) {
    }
}
