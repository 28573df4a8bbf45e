/*
 * Checks WalletActivity and TradeHistoryActivity against the backend. The wallet reads its balance
 * again after a stop, so a deposit made while it is stopped shows after restart, and its op button
 * starts the history. The history loads pages of 10 plus a footer row that loads the next page. A
 * failed load shows the loading view's failure text, and clicking that view retries from the first
 * page. The user id stored in preferences decides whose records are asked for, and "0" makes the
 * loads fail.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratec.bang.activity.MainActivity;
import com.briratec.bang.activity.TradeHistoryActivity;
import com.briratec.bang.activity.WalletActivity;
import com.briratec.bang.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 12: the wallet's balance and its trade history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() {
		// The backend must run before MainActivity or any later screen sends a request.
		TestSupport.server();
	}

	@Test
	public void walletShowsBalanceOnEveryResumeAndOpensHistory() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The login is stored after main is built; the wallet opened later reads it.
		String uid = TestSupport.login(main, "13912000001");
		TestSupport.deposit(uid, 30);
		((ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(2).performClick();
		main.findViewById(R.id.wallet).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WalletActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<WalletActivity> c = Robolectric.buildActivity(WalletActivity.class, intent).setup();
		TextView balance = c.get().findViewById(R.id.balance);
		// The balance shows as a whole number, here the 30 deposited.
		TestSupport.waitUntil(() -> balance.getText().toString().equals("30"));
		c.pause().stop();
		TestSupport.deposit(uid, 12);
		// 30 + 12 = 42 appears only if the restart path queries the balance again.
		c.restart().start().resume();
		TestSupport.waitUntil(() -> balance.getText().toString().equals("42"));

		c.get().findViewById(R.id.op).performClick();
		assertEquals(TradeHistoryActivity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Pages of 10 with the load-more footer, TradeAdapter's labels, and retry after a failed load. */
	@Test
	public void historyPagesByTenAndRetries() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SharedPreferenceUtil.setUserId(main, "0"); // a user the server does not know: the first load fails
		TradeHistoryActivity history = Robolectric.buildActivity(TradeHistoryActivity.class).setup().get();
		View loading = history.findViewById(R.id.loading);
		TestSupport.waitUntil(() -> TestSupport.texts(loading).contains(history.getString(R.string.loading_fail)));

		String uid = TestSupport.login(main, "13912000002");
		// An order that is created but never paid; it becomes the oldest record, with the created
		// result.
		TestSupport.get("pay/zfb/getOrderInfo.json?uid=" + uid + "&total_amount=5");
		// Ten paid deposits of 1 to 10 and the withdrawal of 3 make 11 paid records, plus the
		// unpaid order of 5, for 12 in all, listed newest first.
		for (int i = 1; i <= 10; i++) {
			TestSupport.deposit(uid, i);
		}
		TestSupport.get("pay/wx/withdraw.json?uid=" + uid + "&total_amount=3&openid=o");
		loading.performClick();
		ListView list = history.findViewById(R.id.list);
		TestSupport.waitUntil(() -> loading.getVisibility() == View.GONE);
		// The first page of 10 records plus the load-more footer makes 11 in the adapter.
		assertEquals(11, list.getAdapter().getCount());
		String withdraw = history.getString(R.string.withdraw), deposit = history.getString(R.string.deposit);
		assertEquals(withdraw + "  ￥3 " + history.getString(R.string.success), row(list, 0));
		assertEquals(deposit + "  ￥10 " + history.getString(R.string.success), row(list, 1));
		assertEquals(R.drawable.ic_wx, channel(list, 0));
		assertEquals(R.drawable.ic_zfb, channel(list, 1));

		SharedPreferenceUtil.setUserId(main, "0"); // loading more fails; the retry starts from the first page
		// Position 10 is the footer, and clicking it loads the next page.
		list.getAdapter().getView(10, null, list).performClick();
		TestSupport.waitUntil(() -> TestSupport.texts(loading).contains(history.getString(R.string.loading_fail)));
		SharedPreferenceUtil.setUserId(main, uid);
		loading.performClick();
		TestSupport.waitUntil(() -> loading.getVisibility() == View.GONE);
		assertEquals(11, list.getAdapter().getCount());
		// The retry starts over, so the first page and its footer are back.
		assertEquals(1, list.getFooterViewsCount());

		list.getAdapter().getView(10, null, list).performClick();
		// The second page holds the last 2 records, making 10 + 2 = 12, and the footer goes away
		// because nothing is left.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(deposit + "  ￥1 " + history.getString(R.string.success), row(list, 10));
		assertEquals(deposit + "  ￥5 " + history.getString(R.string.created), row(list, 11));
	}

	/** What the list's row shows: operation, amount and result. */
	private static String row(ListView list, int position) {
		// Builds a fresh row with no view to recycle; operation and amount are joined directly,
		// amount and result with one space.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.operation)).getText() + "" + ((TextView) v.findViewById(R.id.amount)).getText()
				+ " " + ((TextView) v.findViewById(R.id.result)).getText();
	}

	private static int channel(ListView list, int position) {
		ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.channel);
		// The resource id of the drawable shows which channel icon was set: ic_wx for the
		// withdrawal, ic_zfb for deposits.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
