package com.melsavio.loader.entitys;

/**
 * Extension for action type 6; no extra fields, so only cover and description are set.
 */
public class UserMessageExtType6 extends UserMessageExtBase {

    public UserMessageExtType6() {
        super();
    }
}
