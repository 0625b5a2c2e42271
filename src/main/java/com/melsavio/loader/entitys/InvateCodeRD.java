/*
 * Holds one invitation code string; the field is package-private and null until set.
 */
package com.melsavio.loader.entitys;

public class InvateCodeRD
{
	String invate_code;

	public String getInvateCode()
	{
		return invate_code;
	}

	public void setInvateCode(String invate_code)
	{
		this.invate_code = invate_code;
	}

}
