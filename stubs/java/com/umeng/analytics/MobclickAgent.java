// Stand-in for the Umeng analytics SDK: records nothing.
package com.umeng.analytics;

public class MobclickAgent {

	public static void enableEncrypt(boolean enable) {}

	public static void onProfileSignIn(String id) {}

	public static void onProfileSignOff() {}
}
