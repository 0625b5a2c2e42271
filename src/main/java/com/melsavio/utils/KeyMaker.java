/*
 * Contract for turning a seed string into a key.
 */
package com.melsavio.utils;

public interface KeyMaker {
    public String makeKey(String seed);
}
