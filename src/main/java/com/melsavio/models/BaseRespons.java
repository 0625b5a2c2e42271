/*
 * Generic response envelope: a code, a message from JSON key msg, and typed data.
 */
package com.melsavio.models;

import com.google.gson.annotations.SerializedName;

public class BaseRespons<T> {
    public int code;
    @SerializedName("msg")
    public String message;
    public BaseResponsData<T> data;
}
