package com.melsavio.loader.imageloader;

/**
 * Interface of key maker.
 * 
 */
public interface KeyMaker {

    /**
     * Make the key by the input.
     * 
     * @param input the origin string
     * @return the key string
     */
    String makeKey(String input);
}
