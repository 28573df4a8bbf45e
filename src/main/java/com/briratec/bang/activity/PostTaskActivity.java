/*
 * Builds and submits a new task from a form. Title and description come back from child input
 * activities through onActivityResult. Bonus and duration come from bottom-sliding wheel pickers,
 * and the live-photo flag comes from a radio group. The location comes from the launching intent,
 * from Baidu reverse geocoding when no address was passed, or from the address picker. The post
 * button checks the fields in turn and calls postTask. A successful response is broadcast with
 * action "post" and the screen closes, while finish is overridden so that back first closes an
 * open wheel.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.briratec.bang.R;
import com.briratec.bang.model.Task;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.utils.UIUtil;
import com.briratec.bang.view.TitleBar;
import com.briratec.bang.widget.TaskBonusWheel;
import com.briratec.bang.widget.TaskTimeWheel;

import org.json.JSONObject;

public class PostTaskActivity extends BaseActivity implements HttpUtil.VolleyRequestListener, OnGetGeoCoderResultListener{
	private TitleBar mTitlebar;
	private TextView mTvTitle;
	private TextView mTvDesc;
	private RadioButton mRbYes;
	private RadioButton mRbNo;
	private RadioGroup mRgReq;
	private TextView mTvBonus;
	private TextView mTvTime;
	private TextView mTvAddress;
	private Button mBtnPost;
	private TaskBonusWheel mBonusWheel;
	private TaskTimeWheel mTimeWheel;
	/**
	 * Request codes that tell onActivityResult which child activity returned; each launcher uses
	 * its own code.
	 */
	private final int TITLE_INPUT_REQUEST_CODE = 1;
	private final int DESC_INPUT_REQUEST_CODE = 2; 
	private final int ADDRESS_INPUT_REQUEST_CODE = 3;
	/**
	 * Coordinates default to 0 when the launching intent lacks them and are replaced by whatever
	 * the address picker returns.
	 */
	private double mLat;
	private double mLng;
	private GeoCoder mSearch = null;
	private String mTitle = null;
	private String mAddress;
	private String mDesc = null;
	private String mCity = null;
	/**
	 * -1 marks bonus and time as not yet picked; the post button rejects mBonus below 0 and mTime
	 * of 0 or less, so a bonus of 0 is accepted but a duration of 0 is not.
	 */
	private int mBonus = -1;
	private int mTime = -1;	
	/**
	 * Sent as livePhotoRequired: 1 for yes, 0 for no; it starts at 0, so leaving the group
	 * untouched posts 0.
	 */
	private int mShouldLiveShoot = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_task_activity_layout);
		init();
	}

	private void init() {
		mTitlebar = (TitleBar)findViewById(R.id.bar);
		mTitlebar.setTitle(R.string.post);
		mTvTitle = (TextView)findViewById(R.id.task_title);
		mTvDesc = (TextView)findViewById(R.id.desc);
		mTvBonus = (TextView)findViewById(R.id.bonus);
		mTvTime = (TextView)findViewById(R.id.time);
		mTvAddress = (TextView)findViewById(R.id.address);
		mRgReq = (RadioGroup)findViewById(R.id.require);		
		mRbYes = (RadioButton)findViewById(R.id.yes);
		mRbNo = (RadioButton)findViewById(R.id.no);
		mRgReq.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the two known button ids change the flag; any other checked id leaves the
				// previous value.
				if(checkedId == mRbYes.getId()) {
					mShouldLiveShoot = 1;
				} else if (checkedId == mRbNo.getId()){
					mShouldLiveShoot = 0;
				}
			}
		});
		
		mBonusWheel = new TaskBonusWheel(this);
		mBonusWheel.setOnPickListener(new TaskBonusWheel.OnBonusPickListener() {

			@Override
			public void onConfirm(int bonus) {
				mTvBonus.setText(bonus + "元");
				mBonus = bonus;
				UIUtil.hideToBottomAnimation(PostTaskActivity.this , mBonusWheel);
			}

			@Override
			public void onCancel() {
				UIUtil.hideToBottomAnimation(PostTaskActivity.this , mBonusWheel);
			}
		});
		
		mTimeWheel = new TaskTimeWheel(this);
		mTimeWheel.setOnPickListener(new TaskTimeWheel.OnTimePickListener() {

			@Override
			public void onConfirm(int hour, int min) {
				// For hour 1 and min 30 the label becomes "1小时30分钟" and mTime = 3600 + 1800 = 5400
				// seconds.
				StringBuffer time = new StringBuffer();
				if(hour > 0) {
					time.append(hour).append("小时");
				}
				if(min > 0) {
					time.append(min).append("分钟");
				}
				mTime = hour * 3600 + min * 60;
				// When both hour and min are 0 the label is empty and mTime becomes 0, which the
				// post button takes as no time picked.
				mTvTime.setText(time.toString());
				UIUtil.hideToBottomAnimation(PostTaskActivity.this , mTimeWheel);
			}

			@Override
			public void onCancel() {
				UIUtil.hideToBottomAnimation(PostTaskActivity.this , mTimeWheel);
			}
		});
		
		findViewById(R.id.title_input).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTaskActivity.this , TaskTitleInputActivity.class);
				startActivityForResult(intent, TITLE_INPUT_REQUEST_CODE);
			}
		});
		
		findViewById(R.id.detail_input).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTaskActivity.this , TaskDescInputActivity.class);
				startActivityForResult(intent, DESC_INPUT_REQUEST_CODE);
			}
		});
		
		findViewById(R.id.bonus_input).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtil.popupFromBottomAnimation(PostTaskActivity.this , mBonusWheel);
			}
		});
		
		findViewById(R.id.time_input).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtil.popupFromBottomAnimation(PostTaskActivity.this , mTimeWheel);
			}
		});
		
		findViewById(R.id.address_input).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostTaskActivity.this , AddressInputActivity.class);
				// Passes the current city, which is still null if reverse geocoding has not
				// answered yet or found no detail.
				intent.putExtra("city", mCity);
				startActivityForResult(intent, ADDRESS_INPUT_REQUEST_CODE);
			}
		});
		
		mBtnPost = (Button)findViewById(R.id.post);
		mBtnPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in this order and only the first missing one gets a toast;
				// postTask runs only when all four pass.
				if(mTitle == null) {
					Toast.makeText(PostTaskActivity.this, "请输入任务标题", Toast.LENGTH_SHORT).show();
				} else if(mDesc == null) {
					Toast.makeText(PostTaskActivity.this, "请输入任务详情", Toast.LENGTH_SHORT).show();
				} else if(mBonus < 0) {
					Toast.makeText(PostTaskActivity.this, "请选择任务赏金", Toast.LENGTH_SHORT).show();
				} else if(mTime <= 0) {
					Toast.makeText(PostTaskActivity.this, "请选择任务时间", Toast.LENGTH_SHORT).show();
				} else {
					postTask();
				}
			}
		});
		
		findViewById(R.id.cover).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A wheel with a parent is in the view hierarchy, so tapping the cover hides only
				// the wheels that are currently attached.
				if(mBonusWheel != null && mBonusWheel.getParent() != null) {
					UIUtil.hideToBottomAnimation(PostTaskActivity.this , mBonusWheel);
				}
				if(mTimeWheel != null && mTimeWheel.getParent() != null) {
					UIUtil.hideToBottomAnimation(PostTaskActivity.this , mTimeWheel);
				}
				
			}
		});
		
		// Location handed over by the launching screen; missing coordinates default to 0.
		mLat = getIntent().getDoubleExtra("lat", 0);
		mLng = getIntent().getDoubleExtra("lng", 0);
		mAddress = getIntent().getStringExtra("address");
		mCity = getIntent().getStringExtra("city");
		// A null or empty address starts an asynchronous reverse lookup of the coordinates;
		// onGetReverseGeoCodeResult later fills mAddress, mCity and the label.
		if(mAddress == null || mAddress.equals("")) {
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
			LatLng ll = new LatLng(mLat, mLng);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		} else {
			mTvAddress.setText(mAddress);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results or results without data are ignored, so earlier values stay in place.
		if(resultCode == RESULT_OK && data != null) {
			if(requestCode == TITLE_INPUT_REQUEST_CODE) {
				mTitle = data.getStringExtra("title");
				mTvTitle.setText(mTitle);
			} else if(requestCode == DESC_INPUT_REQUEST_CODE) {
				mDesc = data.getStringExtra("desc");
				mTvDesc.setText(mDesc);
			} else if (requestCode == ADDRESS_INPUT_REQUEST_CODE) {
				// The picker returns its address under "key"; coordinates missing from the result
				// fall back to 0.
				mAddress = data.getStringExtra("key");
				mTvAddress.setText(mAddress);
				mLat = data.getDoubleExtra("lat", 0);
				mLng = data.getDoubleExtra("lng", 0);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mSearch exists only when reverse geocoding was started in init, hence the null check.
		if (mSearch != null) {
			mSearch.destroy();
		}
	}
	
	@Override
	public void finish() {
		// Each call hides at most one shown wheel, the bonus wheel first, and the activity closes
		// only when neither wheel is shown.
		if(mBonusWheel.isShown()) {
			UIUtil.hideToBottomAnimation(this, mBonusWheel);
		} else if (mTimeWheel.isShown()) {
			UIUtil.hideToBottomAnimation(this, mTimeWheel);
		} else {
			super.finish();
		}
	}
	
	private void postTask() {
		// All values come from the form fields; expireTime is the duration in seconds computed by
		// the time wheel.
		Bundle param = new Bundle();
		param.putString("title", mTitle);
		param.putString("description", mDesc);
		param.putString("posterId", SharedPreferenceUtil.getUserId(this));
		param.putDouble("lat", mLat);
		param.putDouble("lng", mLng);
		param.putInt("price", mBonus);
		param.putInt("livePhotoRequired", mShouldLiveShoot);
		// Address may still be null if geocoding failed and none was picked; it is then sent empty.
		param.putInt("expireTime", mTime);
		param.putString("address", mAddress == null ? "" : mAddress);
		HttpUtil.postTask(this, param, this);
	}

	@Override
	public void onSuccess(JSONObject response) {
		// error 0 means posted, 60 means the account balance is too low, and any other code is a
		// generic failure; only success broadcasts the parsed task and closes the screen.
		if(response.optInt("error") == 0) {
			Toast.makeText(PostTaskActivity.this, "发布任务成功", Toast.LENGTH_SHORT).show();
			Task task = Task.parser(response.optJSONObject("data"));
			Intent intent = new Intent();
			intent.setAction("post");
			intent.putExtra("task", task);
			sendBroadcast(intent);
			finish();
		} else if(response.optInt("error") == 60) {
			Toast.makeText(PostTaskActivity.this, "账户余额不足，请先充值", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(PostTaskActivity.this, "发布任务失败", Toast.LENGTH_SHORT).show();
		}
	}
	

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed lookup has no address detail and shows the unknown-address text, but mAddress
		// keeps the empty or null value that is posted.
		mAddress = result.getAddress();
		// City is null when the result has no address detail; the address picker then receives a
		// null city.
		mCity = result.getAddressDetail() == null ? null : result.getAddressDetail().city;
		if(mAddress == null || mAddress.equals("")) {
			mTvAddress.setText(R.string.unknown_address);
		} else {
			mTvAddress.setText(mAddress);
		}
	}

	@Override
	public void onError(VolleyError error) {
		// Network failures show the same toast as a server-side failure.
		Toast.makeText(PostTaskActivity.this, "发布任务失败", Toast.LENGTH_SHORT).show();
	}
}
