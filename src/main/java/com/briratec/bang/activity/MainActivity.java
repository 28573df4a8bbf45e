/*
 * Sets up the main screen once in onCreate, then switches tabs through selectTab. One index runs
 * through LABELS, ICONS, mFragments and mTabs, so position 0 is always the surround tab, 1 tasks
 * and 2 mine; the three arrays and the loop bound of 3 must change together. All three fragments
 * stay added and only their visibility changes, so each keeps its state while hidden.
 */
package com.briratec.bang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.bang.R;
import com.briratec.bang.fragment.MineFragment;
import com.briratec.bang.fragment.SurroundFragment;
import com.briratec.bang.fragment.TaskFragment;
import com.briratec.bang.view.MainTitleBar;

/**
 * Main screen: the title bar and three tabs (surround, tasks, mine) whose fragments are shown or hidden.
 */
public class MainActivity extends BaseActivity {

	private static final int[] LABELS = { R.string.surround, R.string.task, R.string.mine };
	private static final int[] ICONS = { R.drawable.tab_surround, R.drawable.tab_task, R.drawable.tab_mine };

	private MainTitleBar mTitleBar;
	private Fragment[] mFragments = new Fragment[3];
	private View[] mTabs = new View[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_layout);
		mTitleBar = (MainTitleBar) findViewById(R.id.titlebar);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ViewGroup tabhost = (ViewGroup) findViewById(R.id.tabhost);
		for (int i = 0; i < 3; i++) {
			// After recreation the manager already holds fragments under tab0 to tab2; reusing
			// them avoids adding a second copy of each.
			mFragments[i] = fm.findFragmentByTag("tab" + i);
			if (mFragments[i] == null) {
				mFragments[i] = i == 0 ? new SurroundFragment() : i == 1 ? new TaskFragment() : new MineFragment();
				ft.add(R.id.realtabcontent, mFragments[i], "tab" + i);
			}
			TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item_layout, tabhost, false);
			tab.setText(LABELS[i]);
			tab.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[i], 0, 0);
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
			// Width 0 with weight 1 splits the tab host evenly among the three tabs.
			tabhost.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mTabs[i] = tab;
		}
		// Committing the adds before selectTab queues its own transaction lets the show and hide
		// calls act on fragments already added.
		ft.commit();
		selectTab(0);
	}

	private void selectTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < 3; i++) {
			mTabs[i].setSelected(i == index);
			if (i == index) {
				ft.show(mFragments[i]);
			} else {
				ft.hide(mFragments[i]);
			}
		}
		ft.commit();
		mTitleBar.setTitle(getString(LABELS[index]));
		// Only the first tab gets the post function.
		mTitleBar.enablePostFunction(index == 0);
	}
}
