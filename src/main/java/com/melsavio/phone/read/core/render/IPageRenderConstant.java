/*
 * Fixed gap, padding, margin and minimum height values for page layout.
 */
package com.melsavio.phone.read.core.render;

public interface IPageRenderConstant
{
	   int PAGE_GAP = 150;
	    int PAGE_PADDING = 15;
	    int PAGE_MARGIN_SMALL = 5;
	    int PAGE_MIN_HEIGHT = 80;
	
}
