/*
 * Holds one payment record parsed from a JSON object, with string constants naming record states,
 * operations and channels.
 */
package com.briratec.bang.model;

import org.json.JSONObject;

public class Trade {
	public static final String CREATED = "CREATED";//已创建，等待回调
	public static final String SUCCESS = "SUCCESS";//已成功
	public static final String FAIL = "FAIL";
	public static final String CANCELED = "CANCELED";
	public static final String ADD = "ADD";		//充值
	public static final String WITHDRAW = "WITHDRAW"; //提现
	public static final String ZFB = "Alipay";
	public static final String WX = "Weixin";
	public String id;	//订单号
	public long time;	//时间
	public String amount;	//以元为单位
	public String channel;	//渠道，“微信”，“支付宝”	
	public String operation;//操作，充值/提现
	public String result;	//状态，处理中/成功/失败
	
	
	public static Trade parser(JSONObject obj) {
		// Null input gives null rather than an empty record; missing keys become empty strings or
		// a zero time.
		if ( obj == null) return null;
		Trade t = new Trade();
		
		t.id = obj.optString("oid");
		t.time = obj.optLong("createTime");
		t.amount = obj.optString("amount");
		t.channel = obj.optString("channel");
		t.result = obj.optString("state");
		t.operation = obj.optString("type");
		
		
		
		return t;
	}
}
