/*
 * Drives the deposit flow end to end under Robolectric: tap deposit in the wallet, choose a way on
 * PayWayActivity, tap next, enter an amount on DepositActivity. Robolectric records started
 * intents instead of launching them, so each step takes the next started intent and builds the
 * target activity from it. The static paidForTest flags on PayTask and WXAPIFactory decide whether
 * a payment comes back paid.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.briratec.bang.activity.DepositActivity;
import com.briratec.bang.activity.PayWayActivity;
import com.briratec.bang.activity.TradeHistoryActivity;
import com.briratec.bang.activity.WalletActivity;
import com.briratec.bang.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 13: deposits from the wallet by Alipay or WeChat. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@After
	public void tearDown() {
		// Both flags are static, so they are cleared after every test to keep one test's setting
		// out of the next.
		PayTask.paidForTest = false;
		WXAPIFactory.paidForTest = false;
	}

	@Test
	public void alipayDepositCreditsOnlyWhenPaid() {
		ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class);
		// Logged in on the built but not yet created activity, so the wallet starts logged in when
		// setup runs.
		TestSupport.login(wallet.get(), "13913000001");
		wallet.setup();
		PayWayActivity way = payWay(wallet.get());
		// WeChat is preselected; tapping zfb moves the mark to Alipay.
		assertTrue(way.findViewById(R.id.wx_choosed).isShown());
		assertFalse(way.findViewById(R.id.zfb_choosed).isShown());
		way.findViewById(R.id.zfb).performClick();
		assertTrue(way.findViewById(R.id.zfb_choosed).isShown());
		assertFalse(way.findViewById(R.id.wx_choosed).isShown());
		DepositActivity deposit = deposit(way).setup().get();

		// Eleven nines exceed the int maximum 2147483647, and zero follows; both must give the
		// same error toast.
		pay(deposit, "99999999999");
		assertEquals("输入金额错误", ShadowToast.getTextOfLatestToast());
		pay(deposit, "0");
		assertEquals("输入金额错误", ShadowToast.getTextOfLatestToast());
		pay(deposit, "20");
		// Unpaid, the failure toast arrives asynchronously and the screen stays open for another
		// try.
		TestSupport.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(deposit.isFinishing());

		PayTask.paidForTest = true;
		pay(deposit, "25");
		TestSupport.waitUntil(deposit::isFinishing);
		assertEquals("支付成功，请在明细中查询交易结果", ShadowToast.getTextOfLatestToast());
		// Runs the wallet through stop and restart, as on returning from the deposit, then waits
		// for the balance to read 25: the unpaid 20 was not credited.
		wallet.pause().stop().restart().start().resume();
		TextView balance = wallet.get().findViewById(R.id.balance);
		TestSupport.waitUntil(() -> balance.getText().toString().equals("25"));

		TradeHistoryActivity history = Robolectric.buildActivity(TradeHistoryActivity.class).setup().get();
		ListView list = history.findViewById(R.id.list);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		// Expects two records, the first shown as success and the second as created.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(history.getString(R.string.success), result(list, 0));
		assertEquals(history.getString(R.string.created), result(list, 1));
	}

	@Test
	public void wechatDepositAnswersThroughPayEntry() {
		ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class);
		TestSupport.login(wallet.get(), "13913000002");
		wallet.setup();
		// Repeats the WeChat flow once unpaid and once paid.
		for (boolean paid : new boolean[] { false, true }) {
			WXAPIFactory.paidForTest = paid;
			ActivityController<DepositActivity> c = deposit(payWay(wallet.get()));
			assertEquals(PayWayActivity.WX, c.getIntent().getStringExtra("way"));
			DepositActivity deposit = c.setup().get();
			pay(deposit, "8");
			TestSupport.waitUntil(() -> shadowOf(deposit).peekNextStartedActivity() != null);
			// The deposit screen's started intent is used to build WXPayEntryActivity, as WeChat
			// would open it; its wx_deposit broadcast with the result closes the deposit screen.
			Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(deposit).getNextStartedActivity()).setup();
			TestSupport.waitUntil(deposit::isFinishing);
			assertEquals(paid ? "支付成功，请在明细中查询交易结果" : "支付失败，请在明细中查询交易结果",
					ShadowToast.getTextOfLatestToast());
			// Destroys this round's deposit screen before the next.
			c.destroy();
		}
	}

	/** Taps deposit in the wallet; the PayWayActivity it opens. */
	private static PayWayActivity payWay(Activity wallet) {
		wallet.findViewById(R.id.deposit).performClick();
		return Robolectric.buildActivity(PayWayActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
	}

	/** Taps next on the way screen, which closes; the DepositActivity it opens. */
	private static ActivityController<DepositActivity> deposit(PayWayActivity way) {
		way.findViewById(R.id.next).performClick();
		assertTrue(way.isFinishing());
		return Robolectric.buildActivity(DepositActivity.class, shadowOf(way).getNextStartedActivity());
	}

	private static void pay(Activity deposit, String amount) {
		((EditText) deposit.findViewById(R.id.input)).setText(amount);
		deposit.findViewById(R.id.next).performClick();
	}

	private static String result(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.result)).getText().toString();
	}
}
