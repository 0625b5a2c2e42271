package com.melsavio.loader.imageloader;

import com.melsavio.utils.MD5;

/**
 * Key maker for url.
 * 
 */
public class MD5KeyMaker implements KeyMaker {

  /**
   * Makes the key as the MD5 of the trimmed input.
   * 
   * @see KeyMaker#makeKey(String)
   */

  @Override
  public String makeKey(String input) {
    // Trimming gives URLs that differ only in surrounding whitespace the same key. A null input
    // throws.
    return MD5.hash(input.trim());
  }
}
