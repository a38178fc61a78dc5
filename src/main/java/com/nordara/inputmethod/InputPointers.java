/*
 * Stores one input's touch points in four parallel int arrays that share one size. ensureCapacity
 * grows the four arrays together, so index i stays valid in each. addPointer, copy and shift
 * change the size, and reset empties the store, shrinking the arrays after a large gesture. The
 * getters return the live arrays, so callers see later writes.
 */
package com.nordara.inputmethod;

import java.util.Arrays;

/**
 * The touch points of one input: parallel x, y, pointer id and time arrays that grow as points
 * are added. Index i of every array belongs to the same point.
 */
public final class InputPointers {
    private final int defaultCapacity;
    private int[] xCoordinates;
    private int[] yCoordinates;
    private int[] pointerIds;
    private int[] times;
    /**
     * Number of points that count; entries at or past it are left-over data.
     */
    private int size;

    public InputPointers(int defaultCapacity) {
        // Zero or negative requests become 1, so the arrays never start empty.
        this.defaultCapacity = Math.max(1, defaultCapacity);
        xCoordinates = new int[this.defaultCapacity];
        yCoordinates = new int[this.defaultCapacity];
        pointerIds = new int[this.defaultCapacity];
        times = new int[this.defaultCapacity];
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity <= xCoordinates.length) {
            return;
        }
        // Doubling keeps appends cheap. With capacity 8, writing index 8 grows all four arrays to
        // 16, while a jump to index 40 grows them straight to 41.
        int capacity = Math.max(minCapacity, xCoordinates.length * 2);
        xCoordinates = Arrays.copyOf(xCoordinates, capacity);
        yCoordinates = Arrays.copyOf(yCoordinates, capacity);
        pointerIds = Arrays.copyOf(pointerIds, capacity);
        times = Arrays.copyOf(times, capacity);
    }

    /**
     * Writes a point at index; the size grows to index + 1 when the index is past the end.
     */
    public void addPointerAt(int index, int x, int y, int pointerId, int time) {
        ensureCapacity(index + 1);
        xCoordinates[index] = x;
        yCoordinates[index] = y;
        pointerIds[index] = pointerId;
        times[index] = time;
        // Writing inside the current size overwrites a point and leaves the size alone. Writing at
        // index 5 when the size is 3 makes the size 6, and indexes 3 and 4 keep whatever the
        // arrays held.
        if (index >= size) {
            size = index + 1;
        }
    }

    /** Appends a point after the last one. */
    public void addPointer(int x, int y, int pointerId, int time) {
        addPointerAt(size, x, y, pointerId, time);
    }

    /** Shares nothing: the points of the source are copied into this instance. */
    public void set(InputPointers source) {
        copy(source);
    }

    public void copy(InputPointers source) {
        // Growing first makes the copies below fit; the source arrays are read only up to
        // source.size.
        ensureCapacity(source.size);
        System.arraycopy(source.xCoordinates, 0, xCoordinates, 0, source.size);
        System.arraycopy(source.yCoordinates, 0, yCoordinates, 0, source.size);
        System.arraycopy(source.pointerIds, 0, pointerIds, 0, source.size);
        System.arraycopy(source.times, 0, times, 0, source.size);
        size = source.size;
    }

    /**
     * Drops the first count points, e.g. the part of a gesture already committed as a word, and
     * moves the rest to the front.
     */
    public void shift(int count) {
        if (count <= 0) {
            return;
        }
        // Dropping as many points as there are, or more, just empties the store without copying.
        if (count >= size) {
            size = 0;
            return;
        }
        // Example: size 10 and shift(4) move points 4 to 9 down to 0 to 5, leaving size 6.
        int remaining = size - count;
        System.arraycopy(xCoordinates, count, xCoordinates, 0, remaining);
        System.arraycopy(yCoordinates, count, yCoordinates, 0, remaining);
        System.arraycopy(pointerIds, count, pointerIds, 0, remaining);
        System.arraycopy(times, count, times, 0, remaining);
        size = remaining;
    }

    public void reset() {
        size = 0;
        // Only arrays grown past four times the default are replaced. With default 16, up to 64
        // slots survive a reset, while 65 or more fall back to 16.
        if (xCoordinates.length > defaultCapacity * 4) {
            xCoordinates = new int[defaultCapacity];
            yCoordinates = new int[defaultCapacity];
            pointerIds = new int[defaultCapacity];
            times = new int[defaultCapacity];
        }
    }

    public int getSize() {
        return size;
    }

    /** The returned arrays may be longer than getSize(); only the first getSize() entries count. */
    public int[] getXCoordinates() {
        return xCoordinates;
    }

    public int[] getYCoordinates() {
        return yCoordinates;
    }

    public int[] getPointerIds() {
        return pointerIds;
    }

    public int[] getTimes() {
        return times;
    }

    @Override
    public String toString() {
        return "InputPointers{size=" + size + "}";
    }
}
