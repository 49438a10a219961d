package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.R;

/**
 * 数据迁移: explains how to move the data of cloned apps to a new phone.
 */
public class DataMoveActivity extends Activity {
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
        ((TextView) findViewById(R.id.center_title)).setText(R.string.center_data_move);
        ((TextView) findViewById(R.id.center_content)).setText(R.string.center_data_move_text);
        findViewById(R.id.center_switch_row).setVisibility(View.GONE);
    }
}
