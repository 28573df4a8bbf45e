/*
 * Shows one task, fetched by the "tid" intent extra, and lets the current user cancel it if they
 * posted it or claim it otherwise. getTaskDetail sends the request with this activity as listener,
 * and onSuccess parses "data" into a Task that initTaskOperationWithRole draws. The cancel and
 * claim calls reuse that method with the task the server returns, so the screen redraws without a
 * new fetch. A successful claim also broadcasts a "claim" intent carrying the task, and the
 * loading view's retry reruns the same fetch.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briratec.bang.R;
import com.briratec.bang.model.Task;
import com.briratec.bang.utils.DateUtils;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.HttpUtil.VolleyRequestListener;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.LoadingView;
import com.briratec.bang.view.LoadingView.OnRefreshListener;
import com.briratec.bang.view.TitleBar;

import org.json.JSONObject;

public class TaskDetailActivity extends BaseActivity implements VolleyRequestListener {
    
    private TitleBar mTitlebar;
    private TextView mTvClaimed;
    private TextView mTvTitle;
    private TextView mTvPosterName;
    private TextView mTvDesc;
    private TextView mTvBonus;
    private TextView mTvTime;
    private TextView mTvAddress;
    private TextView mTvPicReq;
    private Button mBtnOp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_detail_activity_layout);
        init();
    }

    private void init() {
        // mLoadingView is a field inherited from BaseActivity; it is bound before the refresh
        // listener is set and before the first fetch runs.
        mLoadingView = (LoadingView)findViewById(R.id.loading);
        mTitlebar = (TitleBar)findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.task_detail);
        mTvClaimed = (TextView)findViewById(R.id.claimed);
        mTvTitle = (TextView)findViewById(R.id.task_title);
        mTvPosterName = (TextView)findViewById(R.id.poster_name);
        mTvDesc = (TextView)findViewById(R.id.desc);
        mTvBonus = (TextView)findViewById(R.id.bonus);
        mTvTime = (TextView)findViewById(R.id.time);
        mTvAddress = (TextView)findViewById(R.id.address);
        mTvPicReq = (TextView)findViewById(R.id.pic_req);
        mBtnOp = (Button)findViewById(R.id.operation);
        setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                getTaskDetail();
            }
        });
        getTaskDetail();
    }
    
    private void getTaskDetail() {
        Bundle param = new Bundle();
        // The request carries the task id passed in by the launching screen together with the
        // stored user id.
        param.putString("tid", getIntent().getStringExtra("tid"));
        param.putString("uid", SharedPreferenceUtil.getUserId(this));
        HttpUtil.getTaskDetail(this, param, this);
    }
    
    /**
     * isPoster picks the call: a poster cancels and is sent as posterId, anyone else claims and is
     * sent as takerId. Both branches treat error 0 as success and redraw from the task in the
     * response.
     */
    private void doOperationToTask(String id, boolean isPoster) {
        Bundle param = new Bundle();
        param.putString("tid", id);
        if (isPoster) {
            param.putString("posterId", SharedPreferenceUtil.getUserId(this));
            HttpUtil.cancelTask(this, param, new VolleyRequestListener() {

                @Override
                public void onSuccess(JSONObject response) {
                    // optInt returns 0 when the "error" key is missing, so a response without it
                    // also counts as success here.
                    if (response.optInt("error") == 0) {
                        initTaskOperationWithRole(Task.parser(response.optJSONObject("data")));
                        Toast.makeText(TaskDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TaskDetailActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    Toast.makeText(TaskDetailActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            param.putString("takerId", SharedPreferenceUtil.getUserId(this));
            HttpUtil.claimTask(this, param, new VolleyRequestListener() {

                @Override
                public void onSuccess(JSONObject response) {
                    if (response.optInt("error") == 0) {
                        Task task = Task.parser(response.optJSONObject("data"));
                        initTaskOperationWithRole(task);
                        Toast.makeText(TaskDetailActivity.this, "认领成功", Toast.LENGTH_SHORT).show();
                        // Other screens registered for the "claim" action receive the claimed
                        // task. Passing Task through putExtra needs Task to be Parcelable or
                        // Serializable.
                        Intent intent = new Intent();
                        intent.setAction("claim");
                        intent.putExtra("task", task);
                        sendBroadcast(intent);
                    } else {
                        Toast.makeText(TaskDetailActivity.this, "认领失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    Toast.makeText(TaskDetailActivity.this, "认领失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    /**
     * Fills every detail field, then picks the controls from the status. Only CREATED keeps the
     * action button, labelled cancel for the poster and claim for others. TAKEN, DONE and
     * CONFIRMED show the claimed label, while EXPIRED and CANCELED show their own labels, and all
     * of these hide the button. Any other status leaves the label and button as they were.
     */
    private void initTaskOperationWithRole(final Task task) {
        mTvTitle.setText(task.title);
        mTvPosterName.setText(task.poster.name);
        mTvDesc.setText(task.description);
        // The bonus is printed as a whole number followed by a fixed ".00", so 25 shows as ￥25.00;
        // %d needs an integer-typed bonus.
        mTvBonus.setText(String.format("￥%d.00", task.bonus));
        // expireTime is treated as seconds and converted to milliseconds. The 1000L literal keeps
        // the product in long, so 1500000000 seconds becomes 1500000000000 ms without int
        // overflow.
        mTvTime.setText(DateUtils.getDate(task.expireTime * 1000L));
        mTvAddress.setText(task.address);
        // A value of 1 maps to one text and any other value to the other.
        mTvPicReq.setText(task.shouldLiveShoot == 1 ? "是" : "否");
        if (task.status.equals("CREATED")) {
            mTvClaimed.setVisibility(View.GONE);
            if (task.isPoster(SharedPreferenceUtil.getUserId(this))) {
                mBtnOp.setText(R.string.cancel);
            } else {
                mBtnOp.setText(R.string.claim);
            }
            mBtnOp.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Poster status is checked again at click time from the stored user id, rather
                    // than reusing the result that chose the label.
                    doOperationToTask(task.id, 
                            task.isPoster(SharedPreferenceUtil.getUserId(TaskDetailActivity.this)));
                }
            });
        } else if (task.status.equals("TAKEN") 
                || task.status.equals("DONE") 
                || task.status.equals("CONFIRMED")) {
            mTvClaimed.setVisibility(View.VISIBLE);
            mTvClaimed.setText(R.string.task_claimed);
            mBtnOp.setVisibility(View.GONE);
        } else if (task.status.equals("EXPIRED")) {
            mTvClaimed.setVisibility(View.VISIBLE);
            mTvClaimed.setText(R.string.task_expired);
            mBtnOp.setVisibility(View.GONE);
        } else if (task.status.equals("CANCELED")) {
            mTvClaimed.setVisibility(View.VISIBLE);
            mTvClaimed.setText(R.string.task_canceled);
            mBtnOp.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        // Only error code 0 leaves the loading state and draws the task. Any other code, like a
        // network error, goes to the failure state, where the refresh listener can retry.
        if (response.optInt("error") == 0) {
            fecthDataSuccess();
            Task task = Task.parser(response.optJSONObject("data"));
            initTaskOperationWithRole(task);
        } else {
            fecthDataFail();
        }
    }

    @Override
    public void onError(VolleyError error) {
        fecthDataFail();
    }

}
