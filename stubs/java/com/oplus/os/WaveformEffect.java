package com.oplus.os;

/**
 * Stand-in for the device framework's vibration effect of the linear motor (com.oplus): the effect
 * type and usage hint it is built with.
 */
public class WaveformEffect {
    private final int effectType;
    private final int usageHint;

    private WaveformEffect(int effectType, int usageHint) {
        this.effectType = effectType;
        this.usageHint = usageHint;
    }

    public static class Builder {
        private int effectType;
        private int usageHint;

        public Builder setEffectType(int effectType) {
            this.effectType = effectType;
            return this;
        }

        public Builder setUsageHint(int usageHint) {
            this.usageHint = usageHint;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(effectType, usageHint);
        }
    }
}
