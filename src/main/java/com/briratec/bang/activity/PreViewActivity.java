/*
 * Shows a full-size photo, with its thumbnail as a placeholder, either decoded from a local path
 * or downloaded from a URL, and then offers one title-bar action: save to the gallery or detach
 * the photo. Both actions depend on mEnableDownload and mEnableDeleted, which turn true only once
 * the full image is shown, so taps before then do nothing. Saving runs SavePicToGalleryTask on the
 * thread pool and then finishes. Detaching posts through HttpUtil.detachPhoto, with this activity
 * as the listener, and on success returns the photo name with RESULT_OK.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briratec.bang.R;
import com.briratec.bang.smartimage.SmartImageTask;
import com.briratec.bang.smartimage.SmartImageView;
import com.briratec.bang.smartimage.WebImage;
import com.briratec.bang.utils.BitmapUtil;
import com.briratec.bang.utils.FileUtil;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.TitleBar;
import com.briratec.bang.widget.LoadingWindow;

import org.json.JSONObject;

public class PreViewActivity extends BaseActivity implements HttpUtil.VolleyRequestListener {
	private SmartImageView mIvPic;
	private String mOriginUrl;
	private String mThumbnailUrl;
	private TitleBar mTitlebar;
	/**
	 * Turns true only when the full image has been shown, either by the download's onComplete or
	 * by GetOriginBitmapTask; until then the save button ignores clicks.
	 */
	private boolean mEnableDownload = false;
	/**
	 * Set at the same moments as mEnableDownload; until then the delete button ignores clicks.
	 */
	private boolean mEnableDeleted = false;
	/**
	 * Local file path from the intent; when it is non-null the full image is decoded from this
	 * file and nothing is downloaded.
	 */
	private String mPath;
	private SmartImageView mIvThumbnail;
	private String mPhotoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_activity_layout);
		init();
	}

	// 初始化视图
	private void init() {
		mTitlebar = (TitleBar) findViewById(R.id.bar);
		mTitlebar.setTitle(R.string.preview);
		mIvPic = (SmartImageView) findViewById(R.id.pic);
		mIvThumbnail = (SmartImageView) findViewById(R.id.thumbnail);
		mOriginUrl = getIntent().getStringExtra("url");
		mThumbnailUrl = getIntent().getStringExtra("thumbnail_url");
		mPath = getIntent().getStringExtra("path");
		mPhotoName = FileUtil.getFileName(getIntent().getStringExtra("photoName"));
		// Shown before either branch. The remote branch dismisses it in onComplete or onFail.
		LoadingWindow.showLoadingDialog(this, 0);
		if (mPath != null) {
			mIvThumbnail.setImageBitmap(getIntent().getParcelableExtra("thumbnail"));
			showOriginBitmap(mPath);
			// Dismissed at once, while GetOriginBitmapTask is still decoding; the thumbnail stays
			// visible until the decode finishes.
			LoadingWindow.dismiss();
		} else {
			mIvThumbnail.setImageUrl(mThumbnailUrl);
			mIvPic.setImageUrl(mOriginUrl, new SmartImageTask.OnCompleteListener() {
				@Override
				public void onComplete() {
					LoadingWindow.dismiss();
					mIvThumbnail.setVisibility(View.GONE);
					mEnableDownload = true;
					mEnableDeleted = true;
				}

				@Override
				public void onFail() {
					LoadingWindow.dismiss();
					// On failure the thumbnail stays visible and both flags stay false, so neither
					// action works for this photo.
					Toast.makeText(PreViewActivity.this, "下载原图失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Chooses the action: an own photo gets save; someone else's photo with status "TAKEN"
		// gets delete; any other photo gets save. equals is called on the extras, so the intent
		// must carry "posterId", and also "status" when the poster is someone else.
		if (getIntent().getStringExtra("posterId").equals(SharedPreferenceUtil.getUserId(this))) {// 如果是自己发的图片，操作按钮就是保存
			mTitlebar.setOperation(getString(R.string.save), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEnableDownload) {
						// The URL is the key under which the task looks up the cached bitmap.
						new SavePicToGalleryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mOriginUrl);
					}
				}
			});
		} else if (getIntent().getStringExtra("status").equals("TAKEN")) {// 如果是别人发的图片，而且此图片在自己的身上
			mTitlebar.setOperation(getString(R.string.delete), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEnableDeleted) {
						detachPhoto();
					}
				}
			});
		} else {// 如果是别人发的图片，而且此图片没有在自己的身上
			mTitlebar.setOperation(getString(R.string.save), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEnableDownload) {
						new SavePicToGalleryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mOriginUrl);
					}
				}
			});
		}
	}

	// 删除图片
	private void detachPhoto() {
		// Sends the file-name form of "photoName" (made by FileUtil.getFileName) together with the
		// task id "tid".
		Bundle param = new Bundle();
		param.putString("photoName", mPhotoName);
		param.putString("tid", getIntent().getStringExtra("tid"));
		HttpUtil.detachPhoto(this, param, this);
	}

	@Override
	public void onSuccess(JSONObject response) {
		// optInt returns 0 when the key is missing, so a response without "error" also counts as
		// success.
		if (response.optInt("error") == 0) {
			Toast.makeText(PreViewActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			Intent i = new Intent();
			// Returns the raw "photoName" extra, not the file name sent to the server, so the
			// caller gets back the exact value it passed in.
			i.putExtra("photoName", getIntent().getStringExtra("photoName"));
			setResult(RESULT_OK, i);
			finish();
		} else {
			Toast.makeText(PreViewActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(VolleyError error) {
		Toast.makeText(PreViewActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
	}

	private void showOriginBitmap(String key) {
		new GetOriginBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
	}

	// 解码原图，然后显示
	class GetOriginBitmapTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// A null result leaves the thumbnail showing and both actions disabled.
			return BitmapUtil.decodeBitmapByOriginSize(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				mIvPic.setImageBitmap(result);
				mIvThumbnail.setVisibility(View.GONE);
				mEnableDownload = true;
				mEnableDeleted = true;

			}
		}

	}

	// 将图片保存到图库
	class SavePicToGalleryTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// Saves the bitmap held in WebImage's cache for this URL, not the one drawn in the
			// view.
			FileUtil.saveBitmapToGallery(PreViewActivity.this, WebImage.getCachedBitmap(params[0]));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the dialog opened in onPreExecute; the activity then closes after every save
			// attempt.
			LoadingWindow.dismiss();
			Toast.makeText(PreViewActivity.this, "已保存到图库", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingWindow.showLoadingDialog(PreViewActivity.this, R.string.pic_saving);
		}
	}

}
