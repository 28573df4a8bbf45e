/*
 * Holds one user profile parsed from a JSON object, with the avatar file name turned into a
 * download URL.
 */
package com.briratec.bang.model;

import com.briratec.bang.utils.HttpUtil;

import org.json.JSONObject;

public class User {
	public String id;	//uid
	public String phoneNum;//手机号
	public String name;	//昵称
	public String avatar;//头像
	public float balance;//余额
	public int level;	//等级
	public int postTaskCnt;//发布任务次数
	public int claimTaskCnt;//领取任务次数
	
	
	
	public static User parser(JSONObject obj) {
		if ( obj == null) return null;
		User u = new User();
		
		u.id = obj.optString("uid");
		u.phoneNum = obj.optString("mobile");
		u.name = obj.optString("nickname");
		String avatar_f_name = obj.optString("avatar");
		// avatar stays null when the key is missing or empty.
		if (avatar_f_name.length() > 0) {			
			u.avatar = HttpUtil.PIC_HOST + avatar_f_name;
		}
		// Read as an int, so any fraction in money is dropped before it widens to float.
		u.balance = obj.optInt("money");
		u.level = obj.optInt("level");
		u.postTaskCnt = obj.optInt("postTask");
		u.claimTaskCnt = obj.optInt("takeTask");
		
		
		return u;
	}
}
