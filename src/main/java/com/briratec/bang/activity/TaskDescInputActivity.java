/*
 * Collects a task description and hands it back to the screen that opened this one. When the title
 * bar's save action is tapped, it trims the input and does nothing if the result is empty.
 * Otherwise it sets RESULT_OK with the text under the "desc" extra and finishes.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.briratec.bang.R;
import com.briratec.bang.view.TitleBar;

public class TaskDescInputActivity extends BaseActivity {

    private TitleBar mTitlebar;
    private EditText mEtInput;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desc_input_activity_layout);
        init();
    }

    private void init() {
        mTitlebar = (TitleBar)findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.task_detail);
        mTitlebar.setOperation(getString(R.string.save), new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Because the text is trimmed first, input made only of spaces counts as empty, so
                // no result is set and the screen stays open.
                String desc = mEtInput.getText().toString().trim();
                if (desc == null || desc.equals("")) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("desc", desc);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mEtInput = (EditText)findViewById(R.id.input);
    }
}
