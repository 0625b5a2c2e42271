/*
 * Declares an empty class with no fields or methods.
 */
package com.melsavio.phone.read.core.render;

public class PageLayoutFactory {
}
