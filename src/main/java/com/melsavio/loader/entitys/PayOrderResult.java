/*
 * Payment order reply with public fields; the JSON key "package" maps to packageStr because
 * package is a reserved Java word. Only message has a getter.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

public class PayOrderResult {
    public String appid;// 应用ID
    public String partnerid;// 商户号
    public String prepayid;// 预支付交易会话ID
    public String noncestr;// 随机字符串
    @SerializedName("package")
    public String packageStr;// 订单详情
    public String timestamp;// 时间戳
    public String sign;// 签名
    public String message;
    public String orderid;
    public int pay_type;

    public String getMessage() {
        return message;
    }
}
