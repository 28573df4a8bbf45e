/*
 * Shows the user's avatar, name and phone number from intent extras, and lets the user change the
 * name in NameInputActivity or the avatar from the camera or gallery. An avatar change runs as a
 * chain: onActivityResult sets mPath and mAvatar, uploadAvatar rescales and uploads the file,
 * modifyAvatar sends the returned name to the profile endpoint, and on success a "modify"
 * broadcast refreshes this screen. The receiver registered in init and the bitmap in mAvatar are
 * released in onDestroy. While the picture-source panel is showing, finish only hides it.
 */
package com.briratec.bang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briratec.bang.R;
import com.briratec.bang.utils.BitmapUtil;
import com.briratec.bang.utils.FileUtil;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.utils.UIUtil;
import com.briratec.bang.view.TitleBar;
import com.briratec.bang.widget.AvatarView;
import com.briratec.bang.widget.ChoosePicWayView;
import com.briratec.bang.widget.LoadingWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingActivity extends BaseActivity {
	private AvatarView mIvAvatar;
	private TextView mTvName;
	private TextView mTvPhoneNum;
	private TitleBar mTitlebar;
	private ChoosePicWayView mChoosePicWayView;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Latest chosen avatar bitmap. uploadAvatar replaces it with a scaled copy, and onDestroy
	 * recycles it.
	 */
	private Bitmap mAvatar = null;
	/**
	 * Path of the chosen image file, set before the camera starts or from the gallery query;
	 * uploadAvatar reads it.
	 */
	private String mPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_setting_activity_layout);
		init();
	}

	private void init() {
		// The "modify" broadcast refreshes the name from preferences and the avatar from the local
		// bitmap, after a name change or after modifyAvatar succeeds; with no new bitmap the avatar
		// loaded from the server stays.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("modify")) {
					mTvName.setText(SharedPreferenceUtil.getName(ProfileSettingActivity.this));
					if (mAvatar != null) {
						mIvAvatar.setImageBitmap(mAvatar);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("modify");
		registerReceiver(mBroadcastReceiver, filter);
		mTitlebar = (TitleBar) findViewById(R.id.bar);
		mTitlebar.setTitle(R.string.profile);
		mIvAvatar = (AvatarView) findViewById(R.id.avatar);
		mTvName = (TextView) findViewById(R.id.name);
		mTvPhoneNum = (TextView) findViewById(R.id.phonenum);

		// Starts with the avatar URL passed in; a later "modify" broadcast swaps in the local
		// bitmap.
		mIvAvatar.setImageUrl(getIntent().getStringExtra("avatar"));
		mTvName.setText(getIntent().getStringExtra("name"));
		mTvPhoneNum.setText(getIntent().getStringExtra("phonenum"));

		mChoosePicWayView = new ChoosePicWayView(this);
		mChoosePicWayView.setOnWayChooseListener(new ChoosePicWayView.OnWayChooseListener() {
			@Override
			public void onChoose(String way) {
				if (way.equals("camera")) {
					// mPath is set before the camera starts, because onActivityResult for the
					// camera decodes that path after the camera returns.
					String mFileName = FileUtil.createFileName();
					mPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
							+ File.separator + mFileName;
					UIUtil.startCamera(ProfileSettingActivity.this, mFileName);
				} else if (way.equals("gallery")) {
					UIUtil.startGallery(ProfileSettingActivity.this);
				}
				// The panel hides right after either choice, before the picker returns.
				UIUtil.hideToBottomAnimation(ProfileSettingActivity.this, mChoosePicWayView);
			}

			@Override
			public void onCancel() {
				UIUtil.hideToBottomAnimation(ProfileSettingActivity.this, mChoosePicWayView);
			}
		});
		findViewById(R.id.name_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ProfileSettingActivity.this, NameInputActivity.class);
				i.putExtra("name", SharedPreferenceUtil.getName(ProfileSettingActivity.this));
				startActivity(i);
			}
		});
		findViewById(R.id.avatar_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.popupFromBottomAnimation(ProfileSettingActivity.this, mChoosePicWayView);
			}
		});
		findViewById(R.id.cover).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cover only hides the panel while the panel is attached to a parent.
				if (mChoosePicWayView != null && mChoosePicWayView.getParent() != null) {
					UIUtil.hideToBottomAnimation(ProfileSettingActivity.this, mChoosePicWayView);
				}
			}
		});
	}

	// 修改个人资料
	private void modifyAvatar(final String avatar) {
		// avatar is the name the upload returned. On success, preferences store it prefixed with
		// HttpUtil.PIC_HOST.
		Bundle param = new Bundle();
		param.putString("uid", SharedPreferenceUtil.getUserId(ProfileSettingActivity.this));
		param.putString("avatar", avatar);
		HttpUtil.modifyProfile(this, param, new HttpUtil.VolleyRequestListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// Closes the dialog opened by uploadAvatar, whatever the outcome.
				LoadingWindow.dismiss();
				if (response.optInt("error") == 0) {// 成功
					SharedPreferenceUtil.setAvatar(ProfileSettingActivity.this,
							HttpUtil.PIC_HOST + avatar);
					Toast.makeText(ProfileSettingActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
					Intent i = new Intent();
					i.setAction("modify");
					sendBroadcast(i);
				} else {
					Toast.makeText(ProfileSettingActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(VolleyError error) {
				LoadingWindow.dismiss();
				Toast.makeText(ProfileSettingActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void uploadAvatar() {
		// Needs both the file path, which is rescaled and uploaded, and the bitmap, which is
		// recycled below.
		if (mPath == null || mAvatar == null) {
			Toast.makeText(this, "修改头像失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// mAvatar points at the scaled copy before the old bitmap is recycled, so the receiver
		// later draws the new bitmap. The arguments 400 and 400 go to BitmapUtil.getImage with the
		// path.
		Bitmap avatar = mAvatar;
		mAvatar = BitmapUtil.getInstance().getImage(mPath, 400, 400);
		avatar.recycle();
		Map<String, File> files = new HashMap<String, File>();
		// The scaled bitmap is written to a file for the multipart upload; null means writing
		// failed and nothing is sent.
		File f = FileUtil.saveBitmapToFile(this, mAvatar);
		if (f == null) {
			Toast.makeText(this, "修改头像失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog opens only once a file exists, and each later outcome closes it: this
		// method's failure paths do, and success passes the job to modifyAvatar.
		LoadingWindow.showLoadingDialog(this, R.string.avatar_loading);
		files.put("photo", f);
		Map<String, String> params = new HashMap<String, String>();
		HttpUtil.uploadPics(this, files, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject result = new JSONObject(response);
					if (result.optInt("error") == 0) {// 上传图片成功
						// On success the dialog stays open, and "data", the uploaded picture's
						// name, goes into the profile update.
						modifyAvatar(result.optString("data"));
					} else {// 上传图片失败
						LoadingWindow.dismiss();
						Toast.makeText(ProfileSettingActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A body that isn't valid JSON is reported the same as a failed upload.
					LoadingWindow.dismiss();
					Toast.makeText(ProfileSettingActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingWindow.dismiss();
				Toast.makeText(ProfileSettingActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
			}
		}, "briratec");
	}

	// 重写Activity的finish方法
	@Override
	public void finish() {
		// While the picker panel is showing, back or finish only hides it and the activity stays
		// open.
		if (mChoosePicWayView != null && mChoosePicWayView.isShown()) {
			UIUtil.hideToBottomAnimation(this, mChoosePicWayView);
		} else {
			super.finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered here because init registered it.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (mAvatar != null)
			mAvatar.recycle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other OK result still goes on to uploadAvatar with the current fields.
		if (resultCode == RESULT_OK) {
			if (requestCode == UIUtil.GALLERY) {
				// The gallery result is decoded at full size through the content resolver, and the
				// file path is then read with a MediaStore DATA query.
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// A pick that cannot be read, or has no path, leaves mPath null, so uploadAvatar
				// tells of the failure instead of uploading an earlier pick.
				mPath = null;
				try {
					mAvatar = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
					if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
						mPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					}
					cursor.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (requestCode == UIUtil.CAMERA) {
				// Decodes the file whose path onChoose stored before the camera started.
				// BitmapFactory.decodeFile returns null if the file can't be read, and
				// uploadAvatar then reports failure.
				mAvatar = BitmapFactory.decodeFile(mPath);
			}
			uploadAvatar();
		}
	}
}
