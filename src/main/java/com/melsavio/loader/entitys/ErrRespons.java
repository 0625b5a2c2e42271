/*
 * An error reply with a code, a message and a nested data object that holds its own message and
 * state code.
 */
package com.melsavio.loader.entitys;

public class ErrRespons {
    private static final boolean DEBUG = false;
    public int code;
    public String message;

    public ErrResponsData data;

    public static class ErrResponsData {
        public String message;
        public int stateCode;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
