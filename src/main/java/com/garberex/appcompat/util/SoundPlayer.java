package com.garberex.appcompat.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * The short UI sounds (card slide, wheel tick, face change): load a raw sound, then play it.
 */
public class SoundPlayer {

    private static SoundPlayer instance;

    private final SoundPool soundPool = new SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build())
            .build();

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * Loads the raw resource; returns the sound id to play it with.
     */
    public int load(Context context, int rawResId) {
        return soundPool.load(context, rawResId, 1);
    }

    /**
     * Plays a loaded sound with the given volumes, priority, loop count (0 = once) and rate. A
     * sound still loading is not played. Returns the stream id, 0 when nothing played.
     */
    public int play(Context context, int soundId, float leftVolume, float rightVolume, int priority,
                 int loop, float rate) {
        return soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }
}
