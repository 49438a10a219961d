/*
 * Hosts a RankingGroupFragment in a themed window: onCreate clears the fullscreen flag, prepares
 * the window, applies the stored theme id, inflates "ly_mainactivity" by name and puts the
 * fragment into the container whose id is looked up as "mainactivity".
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.kxqp.yingyongbao.ui.imp.RankingGroupFragment;

public class ContainActivity extends BaseFragmentActivity {

	private int themeId;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		ResourceUtil.initWindow(getWindow());
		ActivityConfigurator.applyTheme(GlobalConfigStore.getThemeId(context));
		themeId = GlobalConfigStore.getThemeId(context);
		View layout = ResourceUtil.inflateLayout(context, "ly_mainactivity");
		setContentView(layout);
		RankingGroupFragment fragmentA = new RankingGroupFragment();
		// replace swaps out any fragment already in that container, and commit schedules the
		// transaction instead of running it at once.
		getSupportFragmentManager().beginTransaction().replace(getResources().getIdentifier("mainactivity", "id", getPackageName()), fragmentA).commit();
	}



}
