/*
 * Extension for action type 1; it adds no fields, so only the inherited cover and description are
 * filled.
 */
package com.melsavio.loader.entitys;

public class UserMessageExtType1 extends UserMessageExtBase {
}
