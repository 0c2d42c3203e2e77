package com.garberex.appcompat.a;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * The short UI sounds (card slide, wheel tick, face change): c loads a raw sound, a plays it.
 */
public class r {

    private static r instance;

    private final SoundPool soundPool = new SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build())
            .build();

    public static synchronized r jJ() {
        if (instance == null) {
            instance = new r();
        }
        return instance;
    }

    /**
     * Loads the raw resource; returns the sound id to play it with.
     */
    public int c(Context context, int rawResId) {
        return soundPool.load(context, rawResId, 1);
    }

    /**
     * Plays a loaded sound with the given volumes, priority, loop count (0 = once) and rate. A
     * sound still loading is not played. Returns the stream id, 0 when nothing played.
     */
    public int a(Context context, int soundId, float leftVolume, float rightVolume, int priority,
                 int loop, float rate) {
        return soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }
}
