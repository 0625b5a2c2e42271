package com.melsavio.loader.entitys;

/**
 * Extension for action type 8; no extra fields, so only cover and description are set.
 */
public class UserMessageExtType8 extends UserMessageExtBase {
}
