/*
 * Checks TaskListActivity with two tasks posted on the backend and parsed with Task.parser, passed
 * in as a parcelable list. Each row shows a title and a price. Clicking a row while logged in
 * starts TaskDetailActivity with that task's tid; after logout the click shows LoginWindow and
 * starts nothing.
 */
package com.briratec.bang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.briratec.bang.activity.TaskDetailActivity;
import com.briratec.bang.activity.TaskListActivity;
import com.briratec.bang.model.Task;
import com.briratec.bang.utils.LoginUtil;
import com.briratec.bang.widget.LoginWindow;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the tasks of one map marker, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

	@Test
	public void markerTasksOpenTheirDetailOrTheLogin() {
		Application app = RuntimeEnvironment.getApplication();
		String uid = TestSupport.login(app, "13900000701");
		TestSupport.deposit(uid, 10);
		// The marker's tasks, as the map parses them from the server.
		ArrayList<Task> tasks = new ArrayList<Task>();
		// Each string carries the title and also the price parameter, so one add call sets both.
		for (String t : new String[] { "Water+plants&price=2", "Feed+cat&price=4" }) {
			tasks.add(Task.parser(TestSupport.get("task/add.json?posterId=" + uid + "&title=" + t + "&description=d"
					+ "&livePhotoRequired=0&expireTime=3600&address=a&lat=23.1&lng=113.3").optJSONObject("data")));
		}
		Activity list = Robolectric.buildActivity(TaskListActivity.class,
				new Intent(app, TaskListActivity.class).putParcelableArrayListExtra("tasks", tasks)).setup().get();
		ListView lv = list.findViewById(R.id.list);
		// Rows keep the order passed in, each with its title and then its price to two decimals.
		assertEquals("Water plants | ￥2.00 | Feed cat | ￥4.00 | ", TestSupport.texts(lv));

		// Position and id 1 pick the second task, whose tid must be in the detail intent.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(tasks.get(1).id, i.getStringExtra("tid"));

		// Logging out clears the stored login that the list checks on each click.
		LoginUtil.logout(app);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertTrue(shadowOf(app).getLatestPopupWindow() instanceof LoginWindow);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}
}
