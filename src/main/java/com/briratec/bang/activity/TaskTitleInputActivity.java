/*
 * Collects a task title and hands it back to the caller. When the title bar's save action is
 * tapped, it trims the text and does nothing if it is empty. Otherwise it returns RESULT_OK with
 * the text under the "title" extra and finishes.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.briratec.bang.R;
import com.briratec.bang.view.TitleBar;

public class TaskTitleInputActivity extends BaseActivity {

    private TitleBar mTitlebar;
    private EditText mEtInput;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_input_activity_layout);
        init();
    }

    private void init() {
        mTitlebar = (TitleBar)findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.task_title);
        mTitlebar.setOperation(getString(R.string.save), new OnClickListener() {

            @Override
            public void onClick(View view) {
                String title = mEtInput.getText().toString().trim();
                if (title == null || title.equals("")) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("title", title);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The field is looked up after the listener is attached. This works because the listener
        // reads mEtInput only when save is tapped, once init has finished.
        mEtInput = (EditText)findViewById(R.id.input);
    }
}
