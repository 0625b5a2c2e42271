/*
 * Abstract base whose subclasses each supply a string tag through getTag.
 */
package com.melsavio.loader.entitys;

public abstract class GetTagBase {

	public abstract String getTag();

}
