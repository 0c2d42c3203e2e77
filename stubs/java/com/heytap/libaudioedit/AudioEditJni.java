package com.heytap.libaudioedit;

/**
 * Stand-in for the vendor's native audio edit engine (libaudioedit, JNI, no artifact): the calls
 * AudioEditor makes. It mixes interleaved 16-bit tracks to stereo, even tracks to the left and odd
 * tracks to the right, each with its volume (per mille), and changes speed (per cent) by linear
 * resampling, so the pitch moves with the speed.
 */
public class AudioEditJni {

    private int channels;
    private float step = 1f;
    private int[] volumes = new int[0];
    /** Read position in the current block, in frames; below 0 lies between the last frame of the
     * block before and the first of this one. */
    private double position;
    private int lastLeft;
    private int lastRight;

    public int audioedit_create(int channels, int bitWidth, int inRate, int outRate, int pitch,
            int speed, int queueSize) {
        if (bitWidth != 16 || channels <= 0) {
            return -1;
        }
        this.channels = channels;
        volumes = new int[channels];
        java.util.Arrays.fill(volumes, 1000);
        audioedit_setspeed(speed);
        return 0;
    }

    /** Returns the number of stereo 16-bit frames written to out. */
    public int audioedit_process(byte[] in, byte[] out, int inSize, int outSize, int isEos) {
        if (channels == 0) {
            return 0;
        }
        int frames = inSize / (channels * 2);
        int[] left = new int[frames];
        int[] right = new int[frames];
        for (int f = 0; f < frames; f++) {
            for (int c = 0; c < channels; c++) {
                int i = (f * channels + c) * 2;
                int sample = (short) ((in[i] & 0xff) | (in[i + 1] << 8));
                int value = sample * volumes[c] / 1000;
                if (c % 2 == 0) {
                    left[f] += value;
                } else {
                    right[f] += value;
                }
            }
        }
        int written = 0;
        int capacity = outSize / 4;
        while (written < capacity) {
            int i = (int) Math.floor(position);
            double frac = position - i;
            // A point past the last frame waits for the next block, which holds its right side.
            if (i > frames - 1 || (i == frames - 1 && frac > 0)) {
                break;
            }
            int l0 = i < 0 ? lastLeft : left[i];
            int r0 = i < 0 ? lastRight : right[i];
            int l = frac == 0 ? l0 : (int) (l0 + (left[i + 1] - l0) * frac);
            int r = frac == 0 ? r0 : (int) (r0 + (right[i + 1] - r0) * frac);
            putSample(out, written * 4, l);
            putSample(out, written * 4 + 2, r);
            written++;
            position += step;
        }
        if (frames > 0) {
            position -= frames;
            lastLeft = left[frames - 1];
            lastRight = right[frames - 1];
        }
        return written;
    }

    private static void putSample(byte[] out, int index, int value) {
        int clipped = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        out[index] = (byte) clipped;
        out[index + 1] = (byte) (clipped >> 8);
    }

    public void audioedit_setvolume(int channel, int volume, int ramp) {
        if (channel >= 0 && channel < volumes.length) {
            volumes[channel] = volume;
        }
    }

    /** The resampling moves the pitch with the speed; a pitch of its own is not kept. */
    public void audioedit_setpitch(int pitch) {
    }

    public void audioedit_setspeed(int speed) {
        step = speed > 0 ? speed / 100f : 1f;
    }

    public void audioedit_destroy() {
        channels = 0;
        volumes = new int[0];
    }
}
