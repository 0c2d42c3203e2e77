/*
 * Keeps a running sum of the last capacity values in a deque, so the mean of that window is
 * available in constant time after each add.
 */
package com.heytap.lab.widget.wheelsurf;

import java.util.ArrayDeque;

public class MovingAverage {
    private int mCapacity;
    private float sum;
    private ArrayDeque<Float> window;

    public MovingAverage(int capacity) {
        mCapacity = capacity;
        window = new ArrayDeque<>(capacity + 1);
        sum = 0;
    }

    public void add(float val) {
        sum += val;
        window.addLast(val);
        // Evicting after adding keeps at most capacity values: with capacity 3, adding 1, 2, 3, 4
        // leaves 2, 3, 4 and a sum of 9.
        if (window.size() > mCapacity) {
            sum -= window.removeFirst();
        }
    }

    public float getAverage() {
        if (window.size() == 0) return 0; // technically, the average is undefined
        return sum / (float) window.size();
    }

    public void clear() {
        window.clear();
        sum = 0;
    }
}
