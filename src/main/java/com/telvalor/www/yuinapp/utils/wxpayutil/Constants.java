/*
 * Holds WeChat payment configuration strings: app ID, merchant API key and merchant ID.
 */
package com.telvalor.www.yuinapp.utils.wxpayutil;

public class Constants {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static final String API_KEY = "YOUR_WECHAT_API_KEY";//商户号的K值

	public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
	
	public Constants() {

	}
}
