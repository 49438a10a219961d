package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.R;

/**
 * 任务管理: explains how to close cloned apps running in the background.
 */
public class TaskManagerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_simple_page);
        findViewById(R.id.center_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.center_title)).setText(R.string.center_task_manager);
        ((TextView) findViewById(R.id.center_content)).setText(R.string.center_task_manager_text);
        findViewById(R.id.center_switch_row).setVisibility(View.GONE);
    }
}
