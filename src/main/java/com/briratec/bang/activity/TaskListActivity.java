/*
 * Lists the tasks passed in the "tasks" parcelable extra; nothing is fetched here, so the list is
 * whatever the launching screen supplied. Tapping a row opens TaskDetailActivity with that task's
 * id as "tid" when a user is logged in, and sends the user to login otherwise.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.briratec.bang.R;
import com.briratec.bang.adapter.TaskAdapter;
import com.briratec.bang.model.Task;
import com.briratec.bang.utils.LoginUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.TitleBar;

import java.util.List;

public class TaskListActivity extends BaseActivity {
    
    private TitleBar mTitlebar;
    private ListView mLvTasks;
    private List<Task> mTaskList;
    private TaskAdapter mTaskAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list_activity_layout);
        init();
    }

    private void init() {
        mTitlebar = (TitleBar)findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.task_list);
        
        mLvTasks = (ListView)findViewById(R.id.list);
        // The adapter and the click handler share this one list, so a ListView position indexes
        // directly into mTaskList.
        mTaskList = getIntent().getParcelableArrayListExtra("tasks");
        mTaskAdapter = new TaskAdapter(TaskListActivity.this, mTaskList);
        mLvTasks.setAdapter(mTaskAdapter);
        mLvTasks.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Login is checked on every tap instead of once in onCreate, so each tap follows
                // whatever login state is stored at that moment.
                if (SharedPreferenceUtil.isLogin(TaskListActivity.this)) {
                    Intent intent = new Intent(TaskListActivity.this, TaskDetailActivity.class);
                    intent.putExtra("tid", mTaskList.get(position).id);
                    startActivity(intent);
                } else {
                    LoginUtil.toLogin(TaskListActivity.this);
                }
            }
        });
    }
}
