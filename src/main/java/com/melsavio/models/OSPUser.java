/*
 * Carries a user's data as one unparsed JSON string.
 */
package com.melsavio.models;

public class OSPUser {

    public String jsonData;

}
