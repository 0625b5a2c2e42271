/*
 * Abstract page source: getPageType reports PageTypeUrl (1) or PageTypeRes (2), which tells
 * callers whether getUrl or getResId holds the page's content.
 */
package com.melsavio.loader.entitys;

public abstract class Page {

	public final static int PageTypeUrl = 1;
	public final static int PageTypeRes = 2;

	public abstract int getPageType();

	public abstract String getUrl();

	public abstract int getResId();

}
