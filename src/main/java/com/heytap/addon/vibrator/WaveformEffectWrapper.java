/*
 * Wraps a vibration waveform effect for both Android 10 and 11 or later. The static block sets the
 * public effect constants once, at class load. WaveformEffectBuilder creates the version's
 * platform builder, its with methods forward settings and return the builder for chaining, and
 * build wraps the finished effect through a private constructor. Only those constructors set
 * oplusEffect or oppoEffect, and LinearMotorController reads these package-private fields
 * directly.
 */
package com.heytap.addon.vibrator;

import com.oplus.os.WaveformEffect;

import com.heytap.addon.version.BuildVersion;

/**
 * WaveformEffectWrapper is wrapper for oplus WaveformEffect.
 * */
public class WaveformEffectWrapper {
    public static int EFFECT_TYPE_CLICK;
    public static int EFFECT_TYPE_TICK;
    public static int EFFECT_TYPE_NONE;
    public static int EFFECT_STRENGTH_MAX;
    public static int EFFECT_TYPE_HEAVY;
    public static int EFFECT_TYPE_MEDIUM;
    public static int EFFECT_TYPE_LONG;
    public static int EFFECT_TYPE_STRONG;
    public static int EFFECT_TYPE_SOFT;
    public static int EFFECT_DURATION_SHORT;
    public static int EFFECT_DURATION_MEDIUM;
    /**
     * Package-private so that LinearMotorController can pass the wrapped effect on; on any one
     * device only the field matching its version is non-null.
     */
    WaveformEffect oplusEffect;
    com.oppo.os.WaveformEffect oppoEffect;

    static {
        if (BuildVersion.isAndroid11OrLater()) {
            EFFECT_TYPE_CLICK = 2;
            EFFECT_TYPE_TICK = 1;
            EFFECT_TYPE_NONE = 0;
            EFFECT_STRENGTH_MAX = 64;
            EFFECT_TYPE_HEAVY = 4;
            EFFECT_TYPE_MEDIUM = 5;
            EFFECT_TYPE_LONG = 6;
            EFFECT_TYPE_STRONG = 7;
            EFFECT_TYPE_SOFT = 8;
            EFFECT_DURATION_SHORT = 67;
            EFFECT_DURATION_MEDIUM = 49;
        } else {
            EFFECT_TYPE_CLICK = 2;
            EFFECT_TYPE_TICK = 1;
            EFFECT_TYPE_NONE = 0;
            EFFECT_STRENGTH_MAX = 64;
            EFFECT_TYPE_HEAVY = 4;
            EFFECT_TYPE_MEDIUM = 5;
            EFFECT_TYPE_LONG = 6;
            EFFECT_TYPE_STRONG = 7;
            EFFECT_TYPE_SOFT = 8;
            EFFECT_DURATION_SHORT = 67;
            EFFECT_DURATION_MEDIUM = 49;
        }
    }

    /**
     * The two private constructors differ only in parameter type, so the call in build picks one
     * by overload and fills just one field.
     */
    private WaveformEffectWrapper(WaveformEffect effect) {
        this.oplusEffect = effect;
    }

    private WaveformEffectWrapper(com.oppo.os.WaveformEffect effect) {
        this.oppoEffect = effect;
    }

    /**
     * Build WaveformEffectWrapper class.
     * */
    public static class WaveformEffectBuilder {
        /**
         * Public, and only the field for the running version is created; the other stays null, so
         * callers touching it directly must check the version first.
         */
        public WaveformEffect.Builder oplusBuilder;
        public com.oppo.os.WaveformEffect.Builder oppoBuilder;

        public WaveformEffectBuilder() {
            if (BuildVersion.isAndroid11OrLater()) {
                oplusBuilder = new WaveformEffect.Builder();
            } else {
                oppoBuilder = new com.oppo.os.WaveformEffect.Builder();
            }
        }

        public WaveformEffectWrapper build() {
            if (BuildVersion.isAndroid11OrLater()) {
                return new WaveformEffectWrapper(this.oplusBuilder.build());
            } else {
                return new WaveformEffectWrapper(this.oppoBuilder.build());
            }
        }

        /**
         * Set Type.
         *
         * @param type type
         */
        public WaveformEffectBuilder withEffectType(int type) {
            if (BuildVersion.isAndroid11OrLater()) {
                this.oplusBuilder.setEffectType(type);
            } else {
                this.oppoBuilder.setEffectType(type);
            }
            // Returning this lets calls chain, e.g. new
            // WaveformEffectBuilder().withEffectType(EFFECT_TYPE_CLICK).build() sets type 2 and
            // then wraps the result.
            return this;
        }

        /**
         * Set Usage Hint.
         *
         * @param usageHint usage
         */
        public WaveformEffectBuilder withUsageHint(int usageHint) {
            if (BuildVersion.isAndroid11OrLater()) {
                this.oplusBuilder.setUsageHint(usageHint);
            } else {
                this.oppoBuilder.setUsageHint(usageHint);
            }
            return this;
        }
    }
}
