package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.platforms.AddPrivGameActivity;
import com.galtenor.kxqp.res.AppResources;

/**
 * The private space: apps added here are kept off the home grid. The add button opens the
 * private add-app screen.
 */
public class PrivActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(this);
        title.setText(AppResources.StringRes.priv_sz);
        root.addView(title);
        Button add = new Button(this);
        add.setText(AppResources.StringRes.gamebox_add_text);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivActivity.this, AddPrivGameActivity.class));
            }
        });
        root.addView(add);
        setContentView(root);
    }
}
