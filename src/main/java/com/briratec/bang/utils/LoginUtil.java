/*
 * Drives phone-and-code login through one shared LoginWindow popup. toLogin creates and shows the
 * popup and routes its two actions to getCode and login, which read the phone and code from that
 * same window and send them through HttpUtil. After a successful login, the response's data object
 * is parsed into a User, a "login" broadcast is sent, and saveLoginStatus writes the profile
 * through SharedPreferenceUtil. logout broadcasts "logout" and blanks those same keys. getCode and
 * login dereference the static loginWindow, so toLogin must have run first.
 */
package com.briratec.bang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briratec.bang.model.User;
import com.briratec.bang.widget.LoginWindow;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginUtil {
	
	
	interface LoginResultListener{
		void onLoginSuccess();
		void onLoginFailed();
	}
	
	/**
	 * Holds the latest popup; each toLogin call replaces it, so getCode, login and dismiss act
	 * only on the most recently created window.
	 */
	private static LoginWindow loginWindow;
	
	public static void toLogin(final Context ctx){
		loginWindow =  new LoginWindow(ctx);
		loginWindow.setLoginListener(new LoginListener() {
			
			@Override
			public void login() {
				LoginUtil.login();
			}
			
			@Override
			public void getCode() {
				LoginUtil.getCode();				
			}
		});
		// The context is cast to Activity to anchor the popup on its decor view, so callers must
		// pass an Activity context.
		loginWindow.showAtLocation(((Activity)ctx).getWindow().getDecorView(), Gravity.CENTER, 0,0);
	}
	
	public static void dismiss(){
		if(loginWindow!=null){
			loginWindow.dismiss();
		}
	}

	/**
	 * toLogin supplies the implementation, sending both actions to the static getCode and login
	 * below.
	 */
	public interface LoginListener{
		void login();
		void getCode();
	}
	
	public static void getCode(){
		Bundle param = new Bundle();
		param.putString("mobile", loginWindow.getPhone());
		param.putInt("type", 1);
		final Context ctx = loginWindow.getContext();
		HttpUtil.getPhoneMessage(ctx, param, new HttpUtil.VolleyRequestListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// An "error" of 0 counts as success; a response with no "error" field also reads
				// as 0, because optInt defaults to 0.
				if (response.optInt("error") == 0) {
					Toast.makeText(ctx, "验证码已发送到手机中...", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ctx, "发送验证码失败.....", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				Toast.makeText(ctx, "发送验证码失败.....", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void login() {
		Bundle param = new Bundle();
		param.putString("mobile", loginWindow.getPhone());
		param.putString("code", loginWindow.getCheckCode());		
		final Context ctx = loginWindow.getContext();
		HttpUtil.login(ctx,param, new HttpUtil.VolleyRequestListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// On success the popup is dismissed only after the user is saved. On failure it
				// stays open and shows the server's message, so the code can be entered again.
				if(response.optInt("error") == 0){		
					Toast.makeText(ctx, "登录成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setAction("login");
					ctx.sendBroadcast(intent);
					User user = User.parser(response.optJSONObject("data"));				
					saveLoginStatus(ctx,user);
					loginWindow.dismiss();    		
				}else{
					//登录失败
					Toast.makeText(ctx,response.optString("message"), Toast.LENGTH_SHORT).show();										
				}   	
			}
			
			@Override
			public void onError(VolleyError error) {				
				// A network error, unlike a server-side failure, closes the popup.
				Toast.makeText(ctx,"登录失败", Toast.LENGTH_SHORT).show();
				loginWindow.dismiss();
			}
		});
	}
	
	/**
	 * Each field is written with its own commit, then the phone number is recorded as the
	 * analytics profile id.
	 */
	public static void saveLoginStatus(Context ctx, User user){
		SharedPreferenceUtil.setLogin(ctx, true);
		SharedPreferenceUtil.setUserId(ctx,user.id);
		SharedPreferenceUtil.setName(ctx, user.name);
		SharedPreferenceUtil.setAvatar(ctx, user.avatar);
		SharedPreferenceUtil.setCellPhone(ctx, user.phoneNum);
		MobclickAgent.onProfileSignIn(user.phoneNum);
	}
	
	/**
	 * Broadcasts first, then resets the login flag to false and the strings to "". Because the
	 * keys now exist, getUserId afterwards returns "" rather than its default "1".
	 */
	public static void logout(Context ctx){
		Intent intent = new Intent();
		intent.setAction("logout");
		ctx.sendBroadcast(intent);
		
		//清除SharePreference的数据
		SharedPreferenceUtil.setLogin(ctx, false);
		SharedPreferenceUtil.setUserId(ctx,"");
		SharedPreferenceUtil.setName(ctx, "");
		SharedPreferenceUtil.setAvatar(ctx, "");
		SharedPreferenceUtil.setCellPhone(ctx, "");
		MobclickAgent.onProfileSignOff();
    }	
}
