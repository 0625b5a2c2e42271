/*
 * Holds a count of new shares; no setter exists, so the count reads 0 unless filled by reflection.
 */
package com.melsavio.loader.entitys;

public class OnLineShareRD {

	private int newShareCount;
	
	
	public int getNewShareCount(){
		return newShareCount;
	}
}
