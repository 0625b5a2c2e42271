package com.melsavio.utils;

/**
 * A pair of ints: a size (x = width, y = height) or a point.
 */
public class Vector2Int {
    public int x;
    public int y;

    public Vector2Int(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
