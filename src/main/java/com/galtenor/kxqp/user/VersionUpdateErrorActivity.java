package com.galtenor.kxqp.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.R;

/**
 * Shown when the new-version check fails: tells the user to retry later.
 */
public class VersionUpdateErrorActivity extends Activity {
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
        ((TextView) findViewById(R.id.center_title)).setText(R.string.center_update_error);
        ((TextView) findViewById(R.id.center_content)).setText(R.string.center_update_error_text);
        findViewById(R.id.center_switch_row).setVisibility(View.GONE);
    }
}
