/*
 * Declares no fields or methods, so an instance carries no data beyond its type.
 */
package com.melsavio.loader.entitys;

public class MobileOrderResult {

}
