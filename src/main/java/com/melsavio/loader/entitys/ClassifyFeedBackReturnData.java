/*
 * Declares no fields or methods, so an instance carries no response data.
 */
package com.melsavio.loader.entitys;

public class ClassifyFeedBackReturnData {
}
