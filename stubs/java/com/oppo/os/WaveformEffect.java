package com.oppo.os;

/**
 * Stand-in for the device framework's vibration effect of the linear motor (com.oppo): only the
 * vendor's device plays one, so it carries nothing here.
 */
public class WaveformEffect {

    public static class Builder {
        public Builder setEffectType(int effectType) {
            return this;
        }

        public Builder setUsageHint(int usageHint) {
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect();
        }
    }
}
