/*
 * Serializable holder for a province, city and district name triple.
 */
package com.melsavio.loader.entitys;

import java.io.Serializable;

public class AreaSelection implements Serializable{
	public String province;
	public String city;
	public String district;
}
