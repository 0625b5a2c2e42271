/*
 * Nested payload of the envelope: a state code, a message and a typed returnData.
 */
package com.melsavio.models;

public class BaseResponsData<T> {
    public int stateCode;
    public String message;
    public T returnData;
}
