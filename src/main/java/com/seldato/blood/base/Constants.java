package com.seldato.blood.base;

/**
 * WeChat Pay account of the app. The values are placeholders: the merchant's real ones are not part of the source.
 */
public final class Constants {
    /** 微信开放平台AppID */
    public static final String APPID_WXPAY = "wx0000000000000000";
    /** 微信支付商户号 */
    public static final String MCH_ID = "1000000000";
    /** 微信支付API密钥，用于签名 */
    public static final String API_KEY = "00000000000000000000000000000000";
}
