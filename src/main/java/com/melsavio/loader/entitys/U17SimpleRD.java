/*
 * Minimal result exposing only a success flag, which reads false when never set.
 */
package com.melsavio.loader.entitys;

/***
 * 简单的返回类型
 */
public class U17SimpleRD {
    boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }
}
