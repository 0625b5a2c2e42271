/*
 * Serializable, publicly mutable record of one address, pairing contact details with an
 * AreaSelection and a checked flag.
 */
package com.melsavio.loader.entitys;

import java.io.Serializable;

public class AddressManagment implements Serializable {
	public String detailAddress;
	public String username;
	public String phoneNumber;
	public AreaSelection areaSelection;
	public Integer id;public boolean isCheck;
}
