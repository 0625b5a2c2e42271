/*
 * One public order_id field and no methods; callers read it directly, and it is null until set.
 */
package com.melsavio.loader.entitys;

public class PhoneCodeRD
{

	/**
	* 验证码方式的订单号
	*/
	public String order_id;


}
