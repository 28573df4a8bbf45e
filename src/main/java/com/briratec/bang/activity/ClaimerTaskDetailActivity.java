/*
 * Shows a task the current user has taken, loaded from the server by the intent's tid, and lets
 * the user attach pictures and mark the task finished. getTaskDetail sends the request, onSuccess
 * parses the Task and fills the views through initTaskDetail, and initWithTask sets the status
 * text, finish button and add-picture button by task status. A picture from camera or gallery
 * arrives in onActivityResult, is appended to the parallel lists mPic and mPath, and is uploaded
 * by an UploadTask for the last index. After the file upload, attachPhoto links the returned name
 * to the task and adds a thumbnail. The local lists are kept index-aligned with task.pic and the
 * thumbnail views, so each failure path removes the entries at the upload's index.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briratec.bang.R;
import com.briratec.bang.model.Task;
import com.briratec.bang.smartimage.SmartImageView;
import com.briratec.bang.utils.BitmapUtil;
import com.briratec.bang.utils.DateUtils;
import com.briratec.bang.utils.FileUtil;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.utils.UIUtil;
import com.briratec.bang.view.LoadingView;
import com.briratec.bang.view.TitleBar;
import com.briratec.bang.widget.ChoosePicWayView;
import com.briratec.bang.widget.LoadingWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener only for the task-detail request; finishing, uploading and attaching use
 * their own anonymous listeners.
 */
public class ClaimerTaskDetailActivity extends BaseActivity implements HttpUtil.VolleyRequestListener {

	private TitleBar mTitlebar;

	private TextView mTvStatus;

	private TextView mTvTitle;
	private ImageView mIvAdd;

	private TextView mTvPosterName;
	private ImageView mIvCall;
	private TextView mTvDesc;
	private TextView mTvBonus;
	private TextView mTvTime;
	private TextView mTvAddress;

	private ChoosePicWayView mChoosePicWayView;
	private Button mBtnOp;
	/**
	 * Side length of every square thumbnail and of the add button, computed once in init.
	 */
	private int mWidth;

	/**
	 * Index i of mPic and mPath describes picture i; pictures already on the server get null
	 * placeholders so later indexes line up with task.pic.
	 */
	private List<Bitmap> mPic = null;
	private List<String> mPath = null;

	/**
	 * Copied from the parsed task on a successful load and used by finishTask and attachPhoto;
	 * null until then.
	 */
	private String mTid = null;
	/**
	 * Replaced on each successful detail load; the task returned by finishTask is passed to
	 * initWithTask without being stored here.
	 */
	private Task task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claimer_task_detail_activity_layout);
		init();
	}

	private void init() {
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		mTitlebar = (TitleBar) findViewById(R.id.bar);
		mTitlebar.setTitle(R.string.task_detail);
		mTvStatus = (TextView) findViewById(R.id.status);
		mBtnOp = (Button) findViewById(R.id.operation);
		mIvCall = (ImageView) findViewById(R.id.call);
		mIvAdd = (ImageView) findViewById(R.id.add);
		mWidth = UIUtil.getWidgtWidth(this, 15, 15, 3);
		// The add button is resized to the same square as the thumbnails so they line up in one
		// row.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mIvAdd.getLayoutParams();
		p.width = mWidth;
		p.height = mWidth;
		mPic = new ArrayList<Bitmap>();
		mPath = new ArrayList<String>();
		mChoosePicWayView = new ChoosePicWayView(this);
		mChoosePicWayView.setOnWayChooseListener(new ChoosePicWayView.OnWayChooseListener() {

			@Override
			public void onChoose(String way) {
				// The expected output path is appended to mPath before the camera starts, so the
				// CAMERA result reads the last entry and a cancelled capture removes it.
				if (way.equals("camera")) {
					String mFileName = FileUtil.createFileName();
					mPath.add(Environment.getExternalStorageDirectory() + File.separator
							+ Environment.DIRECTORY_DCIM + File.separator + mFileName);
					UIUtil.startCamera(ClaimerTaskDetailActivity.this, mFileName);
				} else if (way.equals("gallery")) {
					UIUtil.startGallery(ClaimerTaskDetailActivity.this);
				}
				UIUtil.hideToBottomAnimation(ClaimerTaskDetailActivity.this, mChoosePicWayView);
			}

			@Override
			public void onCancel() {
				UIUtil.hideToBottomAnimation(ClaimerTaskDetailActivity.this, mChoosePicWayView);
			}
		});

		mTvTitle = (TextView) findViewById(R.id.task_title);
		mTvPosterName = (TextView) findViewById(R.id.poster_name);
		mTvDesc = (TextView) findViewById(R.id.desc);
		mTvBonus = (TextView) findViewById(R.id.bonus);
		mTvTime = (TextView) findViewById(R.id.time);
		mTvAddress = (TextView) findViewById(R.id.address);
		// A refresh from the loading view repeats the same request with the same intent extras.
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
		// The id is read from the launching intent on every call, so a refresh works even before
		// mTid is set.
		param.putString("tid", getIntent().getStringExtra("tid"));
		param.putString("uid", SharedPreferenceUtil.getUserId(this));
		HttpUtil.getTaskDetail(this, param, this);
	}

	private void initTaskDetail(final Task task) {
		mTvTitle.setText(task.title);
		if (task.poster != null) {
			mTvPosterName.setText(task.poster.name);
			mIvCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + task.poster.phoneNum));
					startActivity(intent);
				}
			});
		}else {
			// Without a poster the whole poster block is hidden and the call button gets no
			// listener.
			findViewById(R.id.poster_info).setVisibility(View.GONE);
		}
		
		mTvDesc.setText(task.description);
		mTvBonus.setText(String.format("\uffe5%d.00", task.bonus));
		// expireTime is in seconds; multiplying by the long 1000l keeps the product in long range,
		// e.g. 1500000000 becomes 1500000000000, which would overflow an int.
		mTvTime.setText(DateUtils.getDate(task.expireTime * 1000l));
		mTvAddress.setText(task.address);
		if (task.pic != null && task.pic.size() > 0) {
			// Thumbnails are added in list order, so child i of the pics container matches
			// task.pic index i when it is clicked.
			for (String url : task.thumbnail) {
				showThumbnailPics(url);
			}
		}
		initWithTask(task);
	}

	/**
	 * Linear scan of the pics container; if v is not a child the result equals the child count,
	 * e.g. 4 for a container with four children.
	 */
	private int getIndex(final View v) {
		ViewGroup vg = (ViewGroup) findViewById(R.id.pics);
		int index = 0;
		while (index < vg.getChildCount()) {
			if (v == vg.getChildAt(index)) {
				break;
			}
			++index;
		}
		return index;
	}

	private void showThumbnailPics(final String url) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(mWidth, mWidth);
		p.rightMargin = UIUtil.dip2px(this, 15);
		SmartImageView mIvPic = new SmartImageView(this);
		mIvPic.setImageUrl(url);
		// Counted before insertion; adding at cnt - 1 places the new view just before the
		// container's current last child.
		final int cnt = ((ViewGroup) findViewById(R.id.pics)).getChildCount();
		mIvPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = getIndex(v);
				// The preview gets the full picture URL and its thumbnail URL at the clicked
				// position.
				UIUtil.toPicPreview(ClaimerTaskDetailActivity.this, task, index, task.pic.get(index), task.thumbnail.get(index),
						null);
			}
		});
		((ViewGroup) findViewById(R.id.pics)).addView(mIvPic, cnt - 1, p);
	}

	/**
	 * Variant for a freshly uploaded local bitmap; its preview receives the local path from mPath
	 * and the bitmap itself instead of URLs.
	 */
	private void showThumbnailPics(final Bitmap bm) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(mWidth, mWidth);
		p.rightMargin = UIUtil.dip2px(this, 15);
		SmartImageView mIvPic = new SmartImageView(this);
		mIvPic.setLayoutParams(p);
		mIvPic.setImageBitmap(bm);
		final int cnt = ((ViewGroup) findViewById(R.id.pics)).getChildCount();
		mIvPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = getIndex(v);
				UIUtil.toPicPreview(ClaimerTaskDetailActivity.this, task, index, mPath.get(index), null, bm);
			}
		});
		((ViewGroup) findViewById(R.id.pics)).addView(mIvPic, cnt - 1, p);
		// cnt is the child count before this insertion; at 3 or more the add button is hidden.
		if (cnt >= 3) {
			mIvAdd.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the task id and the current user as takerId; a response with error 0 re-renders by the
	 * returned task's status, and network errors are ignored.
	 */
	private void finishTask(String tid) {
		Bundle param = new Bundle();
		param.putString("tid", tid);
		param.putString("takerId", SharedPreferenceUtil.getUserId(this));
		HttpUtil.finishTask(this, param, new HttpUtil.VolleyRequestListener() {

			@Override
			public void onSuccess(JSONObject response) {
				if (response.optInt("error") == 0) {
					initWithTask(Task.parser(response.optJSONObject("data")));
				}
			}

			@Override
			public void onError(VolleyError error) {

			}
		});
	}

	/**
	 * Chooses the UI by status string; only TAKEN enables the finish button and adding pictures,
	 * and an unrecognised status leaves the views as they were.
	 */
	private void initWithTask(final Task task) {
		if (task.status.equals("TAKEN")) {
			mTvStatus.setText(R.string.wait_to_finish);
			mBtnOp.setText(R.string.to_finish);
			mBtnOp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finishing requires at least one attached picture; otherwise only a toast is
					// shown.
					if (task.pic != null && task.pic.size() != 0) {
						finishTask(mTid);
					} else {
						Toast.makeText(ClaimerTaskDetailActivity.this, "\u8bf7\u5148\u4e0a\u4f20\u5b8c\u6210\u4efb\u52a1\u7684\u7167\u7247", Toast.LENGTH_SHORT).show();
					}
				}
			});

			if (task.pic.size() < 3) {
				mIvAdd.setVisibility(View.VISIBLE);
				// placeholders keep the local lists aligned with the pictures already attached
				for (int i = 0; i < task.pic.size(); i++) {
					mPic.add(null);
					mPath.add(null);
				}
				mIvAdd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When the task demands live shooting, the chooser is skipped and the
						// camera opens directly, appending the path just as the chooser's camera
						// branch does.
						if (task.shouldLiveShoot == 1) {
							String mFileName = FileUtil.createFileName();
							mPath.add(Environment.getExternalStorageDirectory() + File.separator
									+ Environment.DIRECTORY_DCIM + File.separator + mFileName);
							UIUtil.startCamera(ClaimerTaskDetailActivity.this, mFileName);
						} else {
							UIUtil.popupFromBottomAnimation(ClaimerTaskDetailActivity.this, mChoosePicWayView);
						}
					}
				});
			} else {
				mIvAdd.setVisibility(View.GONE);
			}
		} else if (task.status.equals("DONE")) {
			mTvStatus.setText(R.string.wait_to_confirm);
			mBtnOp.setVisibility(View.GONE);
			mIvAdd.setVisibility(View.GONE);
		} else if (task.status.equals("CONFIRMED")) {
			mTvStatus.setText(R.string.confirmed);
			mBtnOp.setVisibility(View.GONE);
			mIvAdd.setVisibility(View.GONE);
		} else if (task.status.equals("EXPIRED")) {
			mTvStatus.setText(R.string.task_expired);
			mBtnOp.setVisibility(View.GONE);
			mIvAdd.setVisibility(View.GONE);
		} else if (task.status.equals("REJECTED")) {
			mTvStatus.setText(R.string.task_rejected);
			mBtnOp.setVisibility(View.GONE);
			mIvAdd.setVisibility(View.GONE);
		}
	}

	/**
	 * Called after the file upload succeeded; on success the name becomes two URLs, e.g. name
	 * a.jpg gives PIC_HOST + "a.jpg" and PIC_HOST + "suolue_a.jpg", and the scaled bitmap at index
	 * is shown.
	 */
	private void attachPhoto(final String name, final int index) {
		Bundle param = new Bundle();
		param.putString("photoName", name);
		param.putString("tid", mTid);
		HttpUtil.attachPhoto(this, param, new HttpUtil.VolleyRequestListener() {

			@Override
			public void onSuccess(JSONObject response) {
				LoadingWindow.dismiss();
				if (response.optInt("error") == 0) {
					Toast.makeText(ClaimerTaskDetailActivity.this, "\u4e0a\u4f20\u7167\u7247\u6210\u529f", Toast.LENGTH_SHORT).show();
					task.pic.add(HttpUtil.PIC_HOST + name);
					task.thumbnail.add(HttpUtil.PIC_HOST + "suolue_" + name);
					showThumbnailPics(mPic.get(index));
				} else {
					Toast.makeText(ClaimerTaskDetailActivity.this, "\u4e0a\u4f20\u7167\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
					// Dropping the entries keeps mPic and mPath aligned with task.pic, which was
					// not extended.
					mPic.remove(index);
					mPath.remove(index);
				}
			}

			@Override
			public void onError(VolleyError error) {
				LoadingWindow.dismiss();
				Toast.makeText(ClaimerTaskDetailActivity.this, "\u4e0a\u4f20\u7167\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
				mPic.remove(index);
				mPath.remove(index);
			}
		});
	}

	/**
	 * Uploads use the thread-pool executor, so several pictures may be processed at once.
	 */
	private void uploadPic(final int index) {
		if (mPath != null && mPic != null) {
			new UploadTask(index).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		} else {
			Toast.makeText(this, "\u4e0a\u4f20\u7167\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == UIUtil.GALLERY) {
				// The gallery result is read twice: as a full-size bitmap through MediaStore and
				// as a file path through the DATA column.
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				try {
					mPic.add(MediaStore.Images.Media.getBitmap(getContentResolver(), uri));
					Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// A pick with no row or no path column has no local path; it is still uploaded.
					String picturePath = cursor.getCount() > 0 && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					mPath.add(picturePath);
					cursor.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(ClaimerTaskDetailActivity.this, "\u4e0a\u4f20\u7167\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(ClaimerTaskDetailActivity.this, "\u4e0a\u4f20\u7167\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
					return;
				}
				// The picture just appended is always last, so its index is size - 1.
				uploadPic(mPath.size() - 1);
			} else if (requestCode == UIUtil.CAMERA) {
				// The camera wrote to the path appended before it started; decoding that file
				// gives the bitmap.
				mPic.add(BitmapFactory.decodeFile(mPath.get(mPath.size() - 1)));
				uploadPic(mPath.size() - 1);
			} else if (requestCode == UIUtil.PREVIEW) { // picture removed in preview
				// Returned by the preview screen when a picture was removed; its name is compared
				// with the full URLs in task.pic.
				String name = data.getStringExtra("photoName");
				int index = 0;
				while (index < task.pic.size() && !task.pic.get(index).equals(name)) {
					index++;
				}
				// The same index is removed from the task lists, the thumbnail views and both
				// local lists, which relies on them all being aligned.
				task.pic.remove(index);
				task.thumbnail.remove(index);
				((ViewGroup) findViewById(R.id.pics)).removeViewAt(index);
				mPath.remove(index);
				mPic.remove(index);
				if (task.pic.size() < 3) {
					mIvAdd.setVisibility(View.VISIBLE);
				}
			}
		}
		else {
			// Only a cancelled camera capture needs undoing, since the gallery path appends
			// nothing before the result.
			if (requestCode == UIUtil.CAMERA) {
				mPath.remove(mPath.size() - 1);
			}
		}
	}

	@Override
	public void onSuccess(JSONObject response) {
		// error 0 marks success; the loading view is switched to content before the task is parsed
		// and shown.
		if (response.optInt("error") == 0) {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null placeholders for server pictures are skipped; every bitmap held locally is
		// recycled.
		if (mPic != null) {
			for (Bitmap bm : mPic) {
				if (bm != null) {
					bm.recycle();
				}
			}
		}
	}

	/**
	 * Saves the picture at index to a file off the main thread, then uploads it and attaches the
	 * returned name. The loading dialog opened before execution is dismissed, and the entries at
	 * index dropped, on every failure path and in attachPhoto.
	 */
	class UploadTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Holds the saved file under key "photo", filled in doInBackground and sent in
		 * onPostExecute.
		 */
		private Map<String, File> files = new HashMap<String, File>();

		private int index;

		public UploadTask(int index) {
			this.index = index;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// index is the last position, so removing the full-size bitmap and appending a
				// 200x200 scaled copy puts the copy back at the same index before the original is
				// recycled.
				Bitmap pic = mPic.remove(index);
				mPic.add(BitmapUtil.getInstance().getImage(mPath.get(index), 200, 200));
				pic.recycle();
				Map<String, String> params = new HashMap<String, String>();
				HttpUtil.uploadPics(ClaimerTaskDetailActivity.this, files, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = new JSONObject(response);
							if (result.optInt("error") == 0) {
								// Success hands the returned file name to attachPhoto, which
								// dismisses the loading dialog itself.
								attachPhoto(result.optString("data"), index);
							} else {
								LoadingWindow.dismiss();
								Toast.makeText(ClaimerTaskDetailActivity.this, "\u4e0a\u4f20\u7167\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
								mPic.remove(index);
								mPath.remove(index);
							}
						} catch (JSONException e) {
							LoadingWindow.dismiss();
							Toast.makeText(ClaimerTaskDetailActivity.this, "\u4e0a\u4f20\u7167\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
							mPic.remove(index);
							mPath.remove(index);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingWindow.dismiss();
						Toast.makeText(ClaimerTaskDetailActivity.this, "\u4e0a\u4f20\u7167\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
						mPic.remove(index);
						mPath.remove(index);
					}
				}, "briratec");
			} else {
				LoadingWindow.dismiss();
				Toast.makeText(ClaimerTaskDetailActivity.this, "\u4e0a\u4f20\u7167\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
				mPic.remove(index);
				mPath.remove(index);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingWindow.showLoadingDialog(ClaimerTaskDetailActivity.this, R.string.pic_loading);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Writes the bitmap at index to a file for the path at index; a null file means saving
			// failed and onPostExecute rolls back that index.
			File f = FileUtil.saveBitmapToFile(ClaimerTaskDetailActivity.this, mPath.get(index), mPic.get(index));
			if (f == null) {

				return false;
			} else {
				files.put("photo", f);
				return true;
			}
		}
	}

}
