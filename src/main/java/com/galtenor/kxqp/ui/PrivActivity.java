package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.res.AppResources;

/**
 * The private space, opened through the lock screen: AppShortcutGridAdapter's grid in its private
 * mode (isPrivate) with the private list's apps (InitialData.getAppList(1)) and the add tile, which
 * opens the private add-app screen. A long press on an app puts the grid in delete mode; the back
 * key leaves that mode first, as on the home screen (MainActivity).
 */
public class PrivActivity extends Activity implements DeleteStateHost {
    private AppShortcutGridAdapter adapter;
    private boolean deleteMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(AppResources.StringRes.priv_sz);
        root.addView(title);
        adapter = new AppShortcutGridAdapter(this);
        adapter.isPrivate = true;
        adapter.needAddPlus = true;
        GridView grid = new GridView(this);
        grid.setNumColumns(AppShortcutGridAdapter.NUM_COLUMNS);
        grid.setAdapter(adapter);
        root.addView(grid);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.addList(InitialData.getInstance(this).getAppList(1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(adapter.receiver);
    }

    @Override
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && deleteMode) {
            sendBroadcast(new Intent(getPackageName() + AppShortcutGridAdapter.DELE_ACTION));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
