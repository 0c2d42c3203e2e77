/*
 * Drives the linear motor through whichever vibrator class the running Android version provides.
 * The constructor looks the vibrator up as a system service under serviceName, and vibrate passes
 * the matching half of a WaveformEffectWrapper to it.
 */
package com.heytap.addon.vibrator;

import android.content.Context;

import com.oplus.os.LinearmotorVibrator;

import com.heytap.addon.version.BuildVersion;

/**
 * LinearMotorController is wrapper of oplus linear motor.
 */
public class LinearMotorController {

    public static String serviceName;
    private LinearmotorVibrator oplusVibrator;
    private com.oppo.os.LinearmotorVibrator oppoVibrator;

    static {
        if (BuildVersion.isAndroid11OrLater()) {
            serviceName = "linearmotor";
        } else {
            serviceName = "linearmotor";
        }
    }

    /**
     * LinearMotor constructor.
     *
     * @param context Context.
     */
    public LinearMotorController(Context context) {
        if (BuildVersion.isAndroid11OrLater()) {
            // A null service is stored as is, and vibrate then does nothing.
            oplusVibrator = (LinearmotorVibrator) context.getSystemService(serviceName);
        } else {
            oppoVibrator = (com.oppo.os.LinearmotorVibrator) context.getSystemService(serviceName);
        }
    }

    /**
     * Vibrate.
     *
     * @param effect WaveformEffectWrapper
     */
    public void vibrate(WaveformEffectWrapper effect) {
        if (BuildVersion.isAndroid11OrLater()) {
            if (oplusVibrator != null) {
                // Only the oplus half of the effect is read; the builder fills that half under the
                // same version check.
                oplusVibrator.vibrate(effect.oplusEffect);
            }
        } else {
            if (oppoVibrator != null) {
                oppoVibrator.vibrate(effect.oppoEffect);
            }
        }
    }
}
