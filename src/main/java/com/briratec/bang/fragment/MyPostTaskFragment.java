/*
 * Lists the tasks the logged-in user has posted, with pull-to-refresh and a load-more footer that
 * pages by the id of the last task shown. getMyPostTasks sets a refresh flag from the requested id
 * and sends the user id, that id and the page size. onSuccess then uses the flag to replace the
 * list or append the page, and uses the page length to keep or drop the footer. A receiver
 * registered in onCreateView and removed in onDestroyView puts a broadcast "post" task at the top
 * and reloads on "login". Tapping a row opens the poster detail screen.
 */
package com.briratec.bang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briratec.bang.R;
import com.briratec.bang.activity.BaseFragment;
import com.briratec.bang.activity.PosterTaskDetailActivity;
import com.briratec.bang.adapter.TaskAdapter;
import com.briratec.bang.model.Task;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.LoadMoreView;
import com.briratec.bang.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPostTaskFragment extends BaseFragment implements
		HttpUtil.VolleyRequestListener {

	private PullToRefreshListView mPullToRefreshListView;
	private TaskAdapter mTaskAdapter;
	private List<Task> mTaskList;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * True when the pending response should replace the list, false when it is a next page;
	 * getMyPostTasks sets it and onSuccess reads it.
	 */
	private boolean mRefresh;
	/**
	 * Last task id shown, passed back as lastMinId by the footer; "0" asks for the first page.
	 */
	private String mLastId = "0";
	/**
	 * Attached footer, or null when the last page was short and there is nothing more to load.
	 */
	private LoadMoreView mLoadMoreView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.my_post_fragment_layout,
				null);

		mPullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.post_list);

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull gesture reloads from the first page.
						getMyPostTasks("0");
					}
				});

		mLoadingView = (LoadingView) contentView.findViewById(R.id.loading);
		setOnRefreshListener(new LoadingView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Retry from the loading view likewise starts over at page one.
				getMyPostTasks("0");
			}
		});

		mTaskList = new ArrayList<Task>();
		mTaskAdapter = new TaskAdapter(getActivity(), mTaskList);

		ListView lv = mPullToRefreshListView.getRefreshableView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(getActivity(),
						PosterTaskDetailActivity.class);
				// Index is position minus one because the pull-to-refresh header takes row zero.
				i.putExtra("tid", mTaskList.get(position - 1).id);
				startActivity(i);
			}
		});

		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// A freshly posted task arrives as a parcel and is shown at once; a "login"
				// broadcast instead refetches the list.
				if (intent.getAction().equals("post")) {
					Task task = intent.getParcelableExtra("task");
					mTaskList.add(0, task);
					mTaskAdapter.notifyDataSetChanged();
				} else {
					getMyPostTasks("0");
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("post");
		intentFilter.addAction("login");
		// Registered on the activity; onDestroyView must unregister it.
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

		// First load; does nothing when not logged in.
		getMyPostTasks("0");

		return contentView;
	}

	private void addFooterView() {
		mLoadMoreView = new LoadMoreView(getActivity());
		mLoadMoreView.setOnLoadMoreListener(new LoadMoreView.onLoadMoreListener() {

			@Override
			public void load() {
				// Continues from the last task currently in the list.
				getMyPostTasks(mLastId);
			}
		});
		mPullToRefreshListView.getRefreshableView().addFooterView(mLoadMoreView);
	}

	private void getMyPostTasks(final String lastId) {

		if (SharedPreferenceUtil.isLogin(getActivity())) {
			
			// Example: "0" means refresh, so the response clears the list; any other id appends.
			if(lastId.equals("0")) {
				mRefresh = true;
			} else {
				mRefresh = false;
			}

			Bundle param = new Bundle();
			param.putString("posterId", SharedPreferenceUtil.getUserId(getActivity()));
			param.putString("lastMinId", lastId);
			// The page size doubles as the end test: fewer results than this means no more pages.
			param.putInt("pageSize", LoadMoreView.LOAD_SIZE_2);

			HttpUtil.getMyPostTasks(getActivity(), param, this);
		}
	}

	@Override
	public void onSuccess(JSONObject response) {

		// Clears the loading state before the error code is checked; a nonzero code then reports
		// failure.
		fecthDataSuccess();
		
		JSONArray arr = response.optJSONArray("data");

		if (response.optInt("error") == 0) {

			if (mRefresh) {
				mTaskList.clear();
				mPullToRefreshListView.onRefreshComplete();
				// A full first page adds the footer if missing; a short one removes an existing
				// footer.
				if (arr.length() >= LoadMoreView.LOAD_SIZE_2 && mLoadMoreView == null) {
					addFooterView();
				} else if (arr.length() < LoadMoreView.LOAD_SIZE_2 && mLoadMoreView != null) {
					mPullToRefreshListView.getRefreshableView().removeFooterView(mLoadMoreView);
					mLoadMoreView = null;
				}
				// Setting the adapter after the footer change lets the list take up the new
				// footer.
				mPullToRefreshListView.setAdapter(mTaskAdapter);
			} else {
				// Pages are only requested by the footer, so it is present here; its spinner is
				// stopped first.
				mLoadMoreView.endLoading();

				if (arr.length() < LoadMoreView.LOAD_SIZE_2) {
					mPullToRefreshListView.getRefreshableView().removeFooterView(mLoadMoreView);
					mLoadMoreView = null;
				}
			}
			for (int i = 0; i < arr.length(); i++) {
				mTaskList.add(Task.parser(arr.optJSONObject(i)));
			}

			// Keeps the paging cursor at the newest last task; an empty list keeps the old cursor.
			if (mTaskList.size() > 0) {
				mLastId = mTaskList.get(mTaskList.size()-1).id;
			}

			mTaskAdapter.notifyDataSetChanged();
		} else {
			fecthDataFail();
		}
		
	}

	@Override
	public void onError(VolleyError error) {
		// Ends the pull spinner even when the request fails.
		mPullToRefreshListView.onRefreshComplete();
		fecthDataFail();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
	}
}
