/*
 * Covers withdrawal from WalletActivity. With no withdraw password, the withdraw button starts
 * SetWithdrawPwdActivity for a result; with one, a popup asks for it, and a correct entry starts
 * PayWayActivity. From there Alipay goes through ZfbWithDrawActivity's field checks to a request.
 * WeChat goes through WxWithDrawActivity, which starts the WeChat entry and waits on a receiver
 * for "wx_withdraw" while it lives. WXAPIFactory.authCodeForTest is static and decides whether
 * WeChat authorises. The balance after each withdrawal is read by cycling the wallet from pause to
 * resume.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briratec.bang.activity.PayWayActivity;
import com.briratec.bang.activity.SetWithdrawPwdActivity;
import com.briratec.bang.activity.WalletActivity;
import com.briratec.bang.activity.WxWithDrawActivity;
import com.briratec.bang.activity.ZfbWithDrawActivity;
import com.briratec.bang.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 14: withdrawal password, then Alipay or WeChat withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@After
	public void tearDown() {
		// The static code would otherwise carry into the next test run in the same JVM.
		WXAPIFactory.authCodeForTest = null;
	}

	/** No password yet: set one with a type 2 code, then Alipay; its toasts, and a sum above the balance refused. */
	@Test
	public void setPasswordThenAlipayWithdraw() {
		// Built but not yet set up, so the login is stored on its context before its creation
		// reads it.
		ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class);
		String uid = TestSupport.login(wallet.get(), "13914000001");
		TestSupport.deposit(uid, 10);
		wallet.setup().get().findViewById(R.id.withdraw).performClick();
		ShadowActivity shadow = shadowOf(wallet.get());
		// Whether a password exists is asked of the backend, so the start for a result arrives
		// asynchronously.
		TestSupport.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		SetWithdrawPwdActivity set = Robolectric.buildActivity(SetWithdrawPwdActivity.class, forResult.intent).setup().get();
		set.findViewById(R.id.get_code).performClick();
		TestSupport.waitUntil(() -> "验证码已发送到手机中...".equals(ShadowToast.getTextOfLatestToast()));
		// The code is read from the backend for this phone after the screen requested it.
		type(set, R.id.code, TestSupport.server().lastCode("13914000001"));
		type(set, R.id.pwd, "1234");
		set.findViewById(R.id.ok).performClick();
		TestSupport.waitUntil(set::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// Handing RESULT_OK back to the wallet makes it go on to PayWayActivity.
		shadow.receiveResult(forResult.intent, Activity.RESULT_OK, null);

		PayWayActivity way = Robolectric.buildActivity(PayWayActivity.class, shadow.getNextStartedActivity()).setup().get();
		// Alipay is picked explicitly; the WeChat test clicks next with no pick and gets
		// WxWithDrawActivity.
		way.findViewById(R.id.zfb).performClick();
		way.findViewById(R.id.next).performClick();
		Intent zfbIntent = shadowOf(way).getNextStartedActivity();
		ZfbWithDrawActivity zfb = Robolectric.buildActivity(ZfbWithDrawActivity.class, zfbIntent).setup().get();
		// Each pair is an amount typed and the toast expected: empty, zero and an amount beyond
		// the balance are refused before the account is checked, and 4 passes, so the missing
		// account is reported next.
		String[][] steps = { { "", "请输入提现金额" }, { "0", "提现金额错误" }, { "99999999999", "提现金额错误" }, { "4", "请输入支付宝账户" } };
		for (String[] step : steps) {
			type(zfb, R.id.amount, step[0]);
			zfb.findViewById(R.id.next).performClick();
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		type(zfb, R.id.account, "a@b.c");
		zfb.findViewById(R.id.next).performClick();
		assertEquals("请输入支付宝名字", ShadowToast.getTextOfLatestToast());
		type(zfb, R.id.name, "Li");
		// With all three fields filled, the request is sent and the screen finishes on the
		// server's answer.
		zfb.findViewById(R.id.next).performClick();
		TestSupport.waitUntil(zfb::isFinishing);
		assertEquals("提现申请已提交，24小时内到账", ShadowToast.getTextOfLatestToast());

		// The same intent again; 7 exceeds the 6 left after withdrawing 4, so the server refuses
		// and the screen finishes with the failure toast.
		ZfbWithDrawActivity more = Robolectric.buildActivity(ZfbWithDrawActivity.class, zfbIntent).setup().get();
		type(more, R.id.amount, "7");
		type(more, R.id.account, "a@b.c");
		type(more, R.id.name, "Li");
		more.findViewById(R.id.next).performClick();
		TestSupport.waitUntil(more::isFinishing);
		assertEquals("提现失败", ShadowToast.getTextOfLatestToast());
		wallet.pause().stop().restart().start().resume();
		TextView balance = wallet.get().findViewById(R.id.balance);
		// 10 deposited minus the 4 withdrawn; the refused 7 takes nothing.
		TestSupport.waitUntil(() -> balance.getText().toString().equals("6"));
	}

	/** A set password is checked (a wrong one refused), then WeChat: authorised withdraws, not authorised closes. */
	@Test
	public void passwordCheckedThenWechatWithdraw() {
		ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class);
		String uid = TestSupport.login(wallet.get(), "13914000002");
		TestSupport.deposit(uid, 10);
		// The password is set directly on the backend with a type 2 code, so the wallet takes the
		// password-check path.
		TestSupport.get("user/sendCode.json?type=2&mobile=13914000002");
		TestSupport.get("user/setPayPassword.json?mobile=13914000002&pwd=1234&code="
				+ TestSupport.server().lastCode("13914000002"));
		WalletActivity w = wallet.setup().get();
		checkPassword(w, "4321");
		TestSupport.waitUntil(() -> "提现密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password starts no activity.
		assertNull(shadowOf(w).getNextStartedActivity());
		checkPassword(w, "1234");
		TestSupport.waitUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
		PayWayActivity way = Robolectric.buildActivity(PayWayActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
		way.findViewById(R.id.next).performClick();
		Intent wxIntent = shadowOf(way).getNextStartedActivity();
		assertEquals(WxWithDrawActivity.class.getName(), wxIntent.getComponent().getClassName());

		// With an auth code, WeChat's answer authorises, and the withdrawal of 3 leaves 10 − 3 =
		// 7.
		WXAPIFactory.authCodeForTest = "c1";
		WxWithDrawActivity wx = wxWithdraw(wxIntent, "3");
		TestSupport.waitUntil(wx::isFinishing);
		assertEquals("提现申请已提交，24小时内到账", ShadowToast.getTextOfLatestToast());
		wallet.pause().stop().restart().start().resume();
		TestSupport.waitUntil(() -> ((TextView) w.findViewById(R.id.balance)).getText().toString().equals("7"));

		// A null code makes WeChat's answer unauthorised; the screen is already finishing with the
		// cancel toast when wxWithdraw returns.
		WXAPIFactory.authCodeForTest = null;
		WxWithDrawActivity denied = wxWithdraw(wxIntent, "3");
		assertTrue(denied.isFinishing());
		assertEquals("获取账号信息失败，支付取消", ShadowToast.getTextOfLatestToast());

		// Counts the wx_withdraw receivers first; an amount refused locally starts no WeChat, and
		// destroying the screen must remove the receiver it added in setup.
		long receivers = receivers();
		ActivityController<WxWithDrawActivity> wrong = Robolectric.buildActivity(WxWithDrawActivity.class, wxIntent).setup();
		type(wrong.get(), R.id.amount, "99999999999");
		wrong.get().findViewById(R.id.next).performClick();
		assertEquals("提现金额错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wrong.get()).getNextStartedActivity());
		wrong.destroy();
		assertEquals(receivers, receivers()); // the closed screen no longer waits for WeChat
	}

	private static long receivers() {
		// Counts the application's registered receivers whose filter has the wx_withdraw action.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction("wx_withdraw")).count();
	}

	/** Taps withdraw, then types the password into the window that opens and confirms. */
	private static void checkPassword(WalletActivity wallet, String pwd) {
		// The popup opens only after an asynchronous check, hence the wait.
		wallet.findViewById(R.id.withdraw).performClick();
		TestSupport.waitUntil(() -> window() != null && window().isShowing());
		PopupWindow window = window();
		((EditText) window.getContentView().findViewById(R.id.pwd)).setText(pwd);
		window.getContentView().findViewById(R.id.check).performClick();
		// Confirming closes the window whatever the password; the outcome comes later as a toast
		// or a started activity.
		assertTrue(!window.isShowing());
	}

	private static PopupWindow window() {
		// The latest popup of the whole application, which may be an older window; callers also
		// check isShowing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the WeChat withdrawal, asks for the amount, and hands WeChat's answer to WXEntryActivity. */
	private static WxWithDrawActivity wxWithdraw(Intent intent, String amount) {
		WxWithDrawActivity wx = Robolectric.buildActivity(WxWithDrawActivity.class, intent).setup().get();
		type(wx, R.id.amount, amount);
		wx.findViewById(R.id.next).performClick();
		// WXEntryActivity is built from the intent the withdrawal screen started, and idling lets
		// its answer reach the waiting screen.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(wx).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return wx;
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
