package com.melsavio.loader.imageloader;

/**
 * Thrown when external storage is not mounted.
 */
public class U17NoSDCardException extends Exception {

    public U17NoSDCardException() {
        super("SD card is not mounted");
    }
}
