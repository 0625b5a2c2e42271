/*
 * Extension for action type 10; it adds no fields, so only cover and description are filled.
 */
package com.melsavio.loader.entitys;

public class UserMessageExtType10 extends UserMessageExtBase {
}
