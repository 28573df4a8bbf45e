/*
 * Reads and writes the app's first-open flag, login state and cached user profile in the default
 * SharedPreferences file, with one key constant per value. Each setter opens a new Editor and
 * commits synchronously, so the value is stored when the call returns. Getters fall back to their
 * defaults only while a key has never been written.
 */
package com.briratec.bang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * SharedPreferences工具
 */
public final class SharedPreferenceUtil {
	
	private static final String FIRST_OPEN = "first";
	private static final String LOGIN = "login";
	private static final String CELLPHONE ="cellphone";
	private static final String USER_ID = "user_id"; //用户的id
	private static final String AVATAR = "avatar";
	private static final String NAME = "name";
	
	
	
	public static SharedPreferences getPreferences(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static Editor getEditor(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).edit();
	}
	
	/**
	 * Defaults to true, so the app counts as first-opened until setFirstOpen(ctx, false) has been
	 * stored.
	 */
	public static boolean isFisrtOpen(Context ctx){
		return getPreferences(ctx).getBoolean(FIRST_OPEN, true);
	}
	
	public static void setFirstOpen(Context ctx, boolean flag){
		Editor editor = getEditor(ctx);
		editor.putBoolean(FIRST_OPEN, flag);
		// commit blocks the caller until the write finishes and returns whether it succeeded; that
		// result is dropped here.
		editor.commit();
	}
	
	public static boolean isLogin(Context ctx){
		return getPreferences(ctx).getBoolean(LOGIN, false);
	}
	
	public static void setLogin(Context ctx, boolean flag){
		Editor editor = getEditor(ctx);
		editor.putBoolean(LOGIN, flag);
		editor.commit();
	}
	
	public static String getCellPhone(Context ctx){
		return getPreferences(ctx).getString(CELLPHONE, "");
	}
	
	public static void setCellPhone(Context ctx, String phone){
		Editor editor = getEditor(ctx);
		editor.putString(CELLPHONE, phone);
		editor.commit();
	}
	
	public static String getUserId(Context ctx){
		// "1" is returned only before any setUserId call; after logout the stored "" is returned
		// instead.
		return getPreferences(ctx).getString(USER_ID, "1");
	}
	
	public static void setUserId(Context ctx, String id){
		Editor editor = getEditor(ctx);
		editor.putString(USER_ID, id);
		editor.commit();
	}
	
	public static String getAvatar(Context ctx){
		return getPreferences(ctx).getString(AVATAR,"");
	}
	
	public static void setAvatar(Context ctx, String avatar){
		Editor editor = getEditor(ctx);
		editor.putString(AVATAR, avatar);
		editor.commit();
	}
	
	public static String getName(Context ctx){
		// Default display name, shown for a user whose name was never saved.
		return getPreferences(ctx).getString(NAME, "鹿帮用户");
	}
	
	public static void setName(Context ctx, String name){
		Editor editor = getEditor(ctx);
		editor.putString(NAME, name);
		editor.commit();
	}
	
	
	
	
}
