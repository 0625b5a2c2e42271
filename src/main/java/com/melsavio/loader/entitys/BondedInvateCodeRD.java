/*
 * Result holder pairing an invited flag with an invitation code; the code's accessors use the name
 * InvateCode while the field is invate_code.
 */
package com.melsavio.loader.entitys;

public class BondedInvateCodeRD{
	boolean invited;

	public boolean getInvited() {
		return invited;
	}

	public void setInvited(boolean invited) {
		this.invited = invited;
	}
	
	String invate_code;

	public String getInvateCode() {
		return invate_code;
	}

	public void setInvateCode(String invateCode) {
		this.invate_code = invateCode;
	}
	
}
