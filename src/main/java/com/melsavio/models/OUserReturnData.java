/*
 * Pairs a key string with the OUser parsed alongside it.
 */
package com.melsavio.models;

public class OUserReturnData {

    public String key;
    public OUser user;
}
