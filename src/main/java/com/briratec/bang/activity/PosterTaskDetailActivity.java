/*
 * Shows one task to its poster and lets them confirm or reject the claimer's work. getTaskDetail
 * sends the task id from the intent with the current user id, and it runs on start and on each
 * LoadingView refresh. onSuccess parses the Task, stores it and its id, then fills the text,
 * claimer block and thumbnails. initWithTask maps the status string to a label and decides whether
 * the confirm and reject buttons act. Confirm and reject post with mTid and re-render only the
 * status part from the returned task.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.briratec.bang.R;
import com.briratec.bang.model.Task;
import com.briratec.bang.smartimage.SmartImageView;
import com.briratec.bang.utils.DateUtils;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.utils.UIUtil;
import com.briratec.bang.view.LoadingView;
import com.briratec.bang.view.TitleBar;

import org.json.JSONObject;

public class PosterTaskDetailActivity extends BaseActivity implements HttpUtil.VolleyRequestListener{

	private TitleBar mTitlebar;
	
	private TextView mTvStatus;
	private TextView mTvPicStatus;
	private Button mBtnConfirm;
	private Button mBtnReject;
	private ImageView mIvCall;
	private TextView mTvTitle;
	private TextView mTvClaimerName;
	private TextView mTvDesc;
	private TextView mTvBonus;
	private TextView mTvTime;
	private TextView mTvAddress;
	
	/**
	 * Set from the fetched task in onSuccess and used by the confirm and reject buttons; null
	 * until the first fetch succeeds.
	 */
	private String mTid = null;
	
    private Task task = null;
	/**
	 * Side length of each square thumbnail, computed once in init by UIUtil.getWidgtWidth.
	 */
	private int mWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poster_task_detail_activity_layout);
		init();
	}
	
	private void init() {
		mLoadingView = (LoadingView)findViewById(R.id.loading);
		mTitlebar = (TitleBar)findViewById(R.id.bar);
		mTitlebar.setTitle(R.string.task_detail);
		mTvStatus = (TextView)findViewById(R.id.status);
		mTvPicStatus = (TextView)findViewById(R.id.pic_status);
		mBtnConfirm = (Button)findViewById(R.id.confirm);
		mBtnReject = (Button)findViewById(R.id.reject);
		mIvCall = (ImageView)findViewById(R.id.call);
		mTvTitle = (TextView)findViewById(R.id.task_title);
		mTvClaimerName = (TextView)findViewById(R.id.claimer_name);
		mTvDesc = (TextView)findViewById(R.id.desc);
		mTvBonus = (TextView)findViewById(R.id.bonus);
		mTvTime = (TextView)findViewById(R.id.time);
		mTvAddress = (TextView)findViewById(R.id.address);
		
		mWidth = UIUtil.getWidgtWidth(this, 15, 15, 3);
		// Refresh and the initial load share getTaskDetail, so both results go to this activity's
		// onSuccess or onError.
		setOnRefreshListener(new LoadingView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getTaskDetail();
			}
		});
		getTaskDetail();
	}

	private void getTaskDetail() {
		Bundle param = new Bundle();
		param.putString("tid", getIntent().getStringExtra("tid"));
		param.putString("uid", SharedPreferenceUtil.getUserId(this));
		HttpUtil.getTaskDetail(this, param, this);
	}

	private void initTaskDetail(final Task task) {
		mTvTitle.setText(task.title);
		// With a claimer, the phone icon starts ACTION_CALL with a tel: URI of the claimer's
		// number; without one the whole claimer block is hidden.
		if(task.claimer != null) {
			mTvClaimerName.setText(task.claimer.name);
			mIvCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + task.claimer.phoneNum));
					startActivity(intent);
				}
			});
		} else {
			findViewById(R.id.claimer_info).setVisibility(View.GONE);
		}
		mTvDesc.setText(task.description);
		// A bonus of 20 is shown as "￥20.00".
		mTvBonus.setText(String.format("￥%d.00", task.bonus));
		// expireTime is in seconds; the long literal 1000l makes the product long, so converting
		// to milliseconds cannot overflow int.
		mTvTime.setText(DateUtils.getDate(task.expireTime * 1000l));
		mTvAddress.setText(task.address);
		// With no pictures the container is hidden; otherwise the status text is hidden and one
		// thumbnail view is added per thumbnail URL.
		if(task.pic == null || task.pic.size() == 0) {
			findViewById(R.id.pics).setVisibility(View.GONE);
		} else {
			mTvPicStatus.setVisibility(View.GONE);
			for(String url : task.thumbnail) {
				showThumbnailPics(url);
			}
		}
		
		initWithTask(task);
		
	}
	
	private void showThumbnailPics(String url) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth , mWidth);
		params.rightMargin = UIUtil.dip2px(this, 15);
		SmartImageView mIvPic = new  SmartImageView(this);
		mIvPic.setImageUrl(url);
		// cnt is the child count before this view is added, so the first thumbnail gets 0 and the
		// second 1; it is both the insert position and the index the click passes to the preview.
		final int cnt = ((ViewGroup)findViewById(R.id.pics)).getChildCount();
		mIvPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the field task set in onSuccess, using cnt to pick the matching full
				// picture and thumbnail.
				UIUtil.toPicPreview(PosterTaskDetailActivity.this , task , cnt , task.pic.get(cnt) , task.thumbnail.get(cnt),null);
			}
		});
		((ViewGroup)findViewById(R.id.pics)).addView(mIvPic, cnt, params);
	}
	
	private void confirmTask(String tid) {
		Bundle param = new Bundle();
		param.putString("tid", tid);
		param.putString("posterId", SharedPreferenceUtil.getUserId(this));
		HttpUtil.confirmTask(this, param, new HttpUtil.VolleyRequestListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// Only a response with error 0 re-renders the status and buttons; failures and
				// network errors change nothing on screen.
				if(response.optInt("error") == 0) {
					initWithTask(Task.parser(response.optJSONObject("data")));
				}
			}
			
			@Override
			public void onError(VolleyError error) {}
		});
	}
	
	private void rejectTask(String tid) {
		Bundle param = new Bundle();
		param.putString("tid", tid);
		param.putString("posterId", SharedPreferenceUtil.getUserId(this));
		HttpUtil.rejectTask(this, param, new HttpUtil.VolleyRequestListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				if(response.optInt("error") == 0) {
					initWithTask(Task.parser(response.optJSONObject("data")));
				}
			}
			
			@Override
			public void onError(VolleyError error) {}
		});
	}

	private void initWithTask(Task task) {
	  // Only DONE wires the confirm and reject buttons; every other known status hides both, and
	  // an unrecognised status leaves the views as they were.
	  if(task.status.equals("TAKEN")) {
			mTvStatus.setText(R.string.wait_to_finish);
			mBtnConfirm.setVisibility(View.GONE);
			mBtnReject.setVisibility(View.GONE);
	   } else if(task.status.equals("DONE")) {
			mTvStatus.setText(R.string.wait_to_confirm);
			mBtnConfirm.setText(R.string.to_confirm);
			mBtnReject.setText(R.string.to_reject);
			mBtnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmTask(mTid);
				}
			});
			mBtnReject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rejectTask(mTid);
				}
			});
		} else if(task.status.equals("CONFIRMED")) {
			mTvStatus.setText(R.string.confirmed);
			mBtnConfirm.setVisibility(View.GONE);
			mBtnReject.setVisibility(View.GONE);
		} else if(task.status.equals("EXPIRED")) {
			mTvStatus.setText(R.string.task_expired);
			mBtnConfirm.setVisibility(View.GONE);
			mBtnReject.setVisibility(View.GONE);
		} else if(task.status.equals("CANCELED")) {
			mTvStatus.setText(R.string.task_canceled);
			mBtnConfirm.setVisibility(View.GONE);
			mBtnReject.setVisibility(View.GONE);
		} else if(task.status.equals("CREATED")) {
			mTvStatus.setText(R.string.task_to_claimed);
			mBtnConfirm.setVisibility(View.GONE);
			mBtnReject.setVisibility(View.GONE);
		} else if(task.status.equals("REJECTED")) {
			mTvStatus.setText(R.string.task_rejected);
			mBtnConfirm.setVisibility(View.GONE);
			mBtnReject.setVisibility(View.GONE);
		} 
	}

	@Override
	public void onSuccess(JSONObject response) {
		// On error 0 the task is kept in the field and its id in mTid before the views are filled,
		// so the thumbnail clicks and the confirm/reject buttons can use them.
		if(response.optInt("error") == 0) {
			fecthDataSuccess();
			task = Task.parser(response.optJSONObject("data"));
			mTid = task.id;
			initTaskDetail(task);
		} else {
			fecthDataFail();
		}
	}

	@Override
	public void onError(VolleyError error) {
		fecthDataFail();
	}
}
