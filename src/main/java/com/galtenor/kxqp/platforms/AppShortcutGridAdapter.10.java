package com.galtenor.kxqp.platforms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppFlags;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayMoreCountsActivity;
import com.galtenor.kxqp.sdk.AppEvent;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.SpeedModeUtil;
import com.galtenor.kxqp.ui.minify.util.MinifyModeUtil;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.appmanager.util.AddAppUseTimeUtil;
import com.galtenor.appmanager.util.AppInstallChecker;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.DownloadProgressHelper;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.MultiDialogHandler;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.util.res.BaseHelper;
import java.util.List;
import java.util.Map;

/**
 * app 列表 shortcut adater
 */
public class AppShortcutGridAdapter extends ShortcutBaseAdapter{
	
	public boolean mInstallingLastUseItem;
	private List mAppList;
	public int splashPostion;
	private Map<String, GameInfo> mGameDetailMap;

	private ConfigStore statistics;
	private boolean fromShortCut;

	public SplashAdCallback splshCallback;

	protected Context mContext;

	public boolean isPrivate;

	//判断是否跳转过要支持的软件
	public static boolean mHasClickSafe;

	/**
	 * Remembers which app to add once the helper finishes installing. Static like mHasClickSafe.
	 */
	public static GaltenorAppInfo mSafeMMGaltenorAppInfo;
	private DownloadProgressHelper mDownProgressDialogUtil;
	class ProgressHolder {
		int position;
		RelativeLayout root;
		ImageView icon;
		ImageView badge;
		CircleProgressView progressView;
		GifView gifView;
		ImageView cornerView;
		ImageView cornerIcon;
		TextView label;
		ImageView advDownloadImage;
		ImageView advHintImage;

		private ProgressHolder() {}
	}

	private class ActivityViewHolder {
		RelativeLayout root;
		ImageView icon;
		ImageView badge;
		ImageView badgeView;
		TextView nameText;
		int position;
	}

	private class AdIconHolder {
		RelativeLayout root;
		ImageView icon;
		ImageView badge;
		ImageView cornerIcon;
		TextView label;
		ImageView overlayIcon;
		ImageView stateIcon;
		ImageView arrowIcon;
		ImageView arrowIcon2;
		ImageView deleteView;
		LinearLayout container;
		ImageView arrowView;
		boolean selected;
	}

	private class FooterHolder {
		RelativeLayout root;
		ImageView icon;
		ImageView badge;
		ImageView arrow;
		ImageView badgeView;
		ImageView cornerView;
		TextView label;
		ImageView arrow2;
	}

	private class AddHolder {
		RelativeLayout root;
		ImageView icon;
		TextView title;
	}

	private class DataMoveHolder {
		RelativeLayout root;
		ImageView icon;
		ImageView badge;
		ImageView cornerIcon;
		TextView label;
		ImageView deleteView;
	}

	private class GridItemHolder {
		RelativeLayout root;
		FrameLayout frame;
		ImageView icon;
		ImageView badge;
		ImageView cornerIcon;
		ImageView moreIcon;
		ImageView actionIcon;
		ImageView statusIcon;
		TextView label;
	}

	private class DownloadingHolder {
		RelativeLayout root;
		ImageView icon;
		ImageView badge;
		CircleProgressView progressView;
		GifView gifView;
		TextView nameText;
		ImageView badgeView;
		ImageView cornerIcon;
	}
	
	/**
	 * @param appInfo
	 *            准备访问的应用
	 * @param selectText
	 *            右边按钮的文案
	 */
	private void showDialog(int moreBtn, final GaltenorAppInfo appInfo, final View resultView,
							final int index, final ViewGroup layout, String selectText, String noselectText) {
		// When moreBtn is 1 the dialog gets the single-button flag and no left-button text. Both
		// the flag and the text depend on the same value.
		final Dialog dialog = DialogUtil.createViewDialog(mContext, layout,
				moreBtn == 1, moreBtn == 1 ? null : noselectText, selectText,
				new DialogUtil.DialogClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						//按钮：以后有提示时再弹这个框(或我知道了)
						
						//先存储一个状态是否应该继续弹
						PrefsHelper.putBoolean(mContext, "has_pop_safe_dialog", "has_pop_safe",true);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						// With no view and index -1 the user is only asking not to be prompted
						// again. The flag above is saved, but no app is started.
						if (resultView == null && index == -1){
							return;
						}

						// The launch is done off the UI thread. startApplication switches back to
						// the UI thread for the click callback.
						ThreadUtil.runInBackground(new Runnable() {
							@Override
							public void run() {
								 startApplication(appInfo,resultView,index);
							}
						});
					}

					@Override
					public void onClickRight(Dialog dialog) {

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// 申请加入，出现购买界面

						boolean isVip = VipManager.checkVipNoLocal(mContext,true);
						if (isVip) {

							// 做加过要支持设备使在列表中，不先跳转多开。安装后跳转
							PrefsHelper.putBoolean(mContext, "has_pop_safe_dialog", "has_pop_safe",true);
							mHasClickSafe = true;

							String packageName = PrefsHelper.getString(mContext, "ext_app_info", "pkg", "");
							boolean isInstalled = false;
							if(!TextUtils.isEmpty(packageName)){
								isInstalled = AppHelper.isPackageInstalled(mContext, packageName);
							}
							// If the package named in ext_app_info is not installed, this app is
							// remembered in mSafeMMGaltenorAppInfo and multi_first_pkg. The
							// download is then started from the saved path, so it can be opened
							// once the install finishes.
							if(!isInstalled){
								PrefsHelper.putString(mContext, "about_fake_device", "multi_first_pkg", appInfo.getAppPackageName());
								mSafeMMGaltenorAppInfo = appInfo;
								String path = PrefsHelper.getString(mContext, "ext_app_info", "path", "");
								if(mDownProgressDialogUtil == null){
									mDownProgressDialogUtil = new DownloadProgressHelper();
								}
								mDownProgressDialogUtil.a(mContext, path);
							}else{
								// Enables the helper both globally and for this package before the
								// app is launched or added.
								PrefsHelper.putInt(mContext, "ext_app_info", "enabled", 1);
								PrefsHelper.putInt(mContext, "ext_app_info", appInfo.getAppPackageName()+"_" + "enabled", 1);
								if(appInfo != null) {
									PrefsHelper.putBoolean(mContext, "ext_app_info", appInfo.getAppPackageName()+"_" +appInfo.getUid()+ "_ignore", true);
									int uid =  MinifyModeUtil.getUid(mContext, appInfo.getAppPackageName());
									String installPackage = AppHelper.getLaunchPackage(mContext, appInfo.getAppPackageName(), uid);
									if (VersionManager.getInstance().isSupportedApp(mContext,appInfo.getAppPackageName())) {
										try {
											Intent intent = mContext.getPackageManager()
													.getLaunchIntentForPackage(installPackage);
											// getLaunchIntentForPackage returns null when there is
											// no launcher entry. In that case no extras are added,
											// and startActivity throws into the catch below, which
											// falls through to adding the icon.
											if (intent != null) {
												intent.putExtra("appPkg", appInfo.getAppPackageName());
												intent.putExtra("uid", uid);
											}
											mContext.startActivity(intent);
											// A successful launch through the installed helper
											// ends the handler here, so the icon is added to the
											// list only when launching is not possible.
											return;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									appInfo.setUid(uid);
									mFragment.addAppIconPersist(appInfo);
								}

							}

						} else {
							toPayUI();
						}

					}
				});

		//这里有可能不是show
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}

		// The dialog is shown only on a live, non-finishing Activity. With any other context it is
		// built but never shown, and the pending flag stays unset.
		if (dialog != null && mContext instanceof  Activity){
			if (!((Activity)mContext).isFinishing()){
				// Clearing the pending flag on dismiss pairs with setting it after show(). Every
				// shown dialog therefore leaves the flag false when it goes away.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AddAppUseTimeUtil.setPendingFlag(false);
						AddAppUseTimeUtil.setDialog(null);
					}
				});
				
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						switch (keyCode){
							case KeyEvent.KEYCODE_BACK:
								MultiDialogHandler handler = MultiDialogHandler.getInstance();
								MultiDialogHandler.DismissListener dismissListener = handler.getDismissListener();
								if (dismissListener != null){
									dismissListener.onDismiss();
								}
						}
						// Returning false leaves the back key unconsumed, so the dialog still
						// cancels normally after the shared dismiss listener has run.
						return false;
					}
				});


				if (dialog != null && !dialog.isShowing()){
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
				
				AddAppUseTimeUtil.setDialog(dialog);
				AddAppUseTimeUtil.setPendingFlag(true);
			}


		}
	}

	private void showDialogTipToOpenVIP(){
		String title = NotchHelper.getString(mContext, "open_safe_need_open_vip");

		String selectContent = null;
		String nonSelectContent = NotchHelper.getString(mContext, "add_dialog_sure");
		boolean isLogin = ConfigManager.getInstance().isLogin(mContext);
		// A logged-in user gets no left button text, and isLogin is passed to the factory along
		// with it. Only logged-out users are offered the login button.
		if (!isLogin) {
			selectContent = NotchHelper.getString(mContext, "add_dialog_login");
		}

		Dialog dialog = DialogUtil.createTextDialog(mContext, 
				title, isLogin, selectContent, nonSelectContent, new DialogUtil.DialogClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}

					@Override
					public void onClickRight(Dialog dialog) {
						AppEvent.report(mContext,5);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						toPayUI();
					}
				});
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		
		if (dialog != null && mContext instanceof  Activity){
			if (!((Activity)mContext).isFinishing()){
				dialog.show();
			}
		}

	}

	private void showDialogUpdateMulti(final float find, final int truePercent, int status,
			final GaltenorAppInfo appInfo, final View resultView,
			final int index) {
		final ViewGroup extraLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(
				AppResources.LayoutRes.dialog_multi, null);
		if(extraLayout==null){
			return;
		}

		//判断是否跳转过要支持的软件
		String packageName = PrefsHelper.getString(mContext, "ext_app_info", "pkg", "");
		// Status 1 becomes 3 once the helper package named in ext_app_info is installed.
		if (!TextUtils.isEmpty(packageName) && status == 1 && AppHelper.isPackageInstalled(mContext, packageName)) {
			status = 3;
		}

		if (!VersionManager.getInstance().isSupportedApp(mContext, appInfo.getAppPackageName())){
			EventTracker.builder().begin()
					.setDescription("被识别的应用触发防封号引擎").setSecondaryKey(17000).setTertiaryKey(4)
					.buildShow().reportImmediately(mContext);
		}
		boolean isMust = VersionManager.getInstance().isMustUpdate(mContext, appInfo.getAppPackageName());
		ViewGroup viewGroup = extraLayout;
		// The must-update layout is used only when an update is required and the app is supported.
		// Every other case fills the multi layout with the given status.
		if (isMust && VersionManager.getInstance().isSupportedApp(mContext, appInfo.getAppPackageName())){
			viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
					AppResources.LayoutRes.dialog_must_update_ly, null);
			DialogUtil.fillMustUpdateLayout(mContext, viewGroup, appInfo);
		}else {
			DialogUtil.fillMultiLayout(mContext, find, viewGroup, status, isMust, appInfo);
		}
		final ViewGroup dialogLayout = viewGroup;

		final int moreBtn;
		// 要支持应用
		String path = PrefsHelper.getString(mContext, "ext_app_info", "pkg", "");
		boolean moreButtonEnable = false;
		// The single "got it" button (moreBtn 1) needs all of these: a helper package set, that
		// package installed, cached VIP, and an unsupported app.
		if(!TextUtils.isEmpty(path)) {
			if (!AppHelper.isPackageInstalled(mContext, path)) {
				moreButtonEnable = false;
			} else if(VipManager.isVipCached(mContext)){
				moreButtonEnable = true;
			}
		}

		if (VersionManager.getInstance().isSupportedApp(mContext, appInfo.getAppPackageName())){
			moreButtonEnable = false;
		}

		if (moreButtonEnable) {
			moreBtn = 1;
		} else {
			moreBtn = 0;
		}
		LogUtil.debug("AppShortcutGridAdapter", "showDialogUpdateMulti: tag = " + moreBtn);
		final String selectContent = moreBtn == 1 ? NotchHelper.getString(mContext, "got_it") :
				NotchHelper.getString(mContext, "enable_now");
		final String nonSelectContent = NotchHelper.getString(mContext, "pause_use");
		// showDialog builds and shows views, so it is posted to the UI thread whichever thread
		// called this method.
		ThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(moreBtn, appInfo, resultView, index, dialogLayout, selectContent, nonSelectContent);
			}
		});
	}

	private void showDownLoadSureDailog(final GaltenorAppInfo appInfo) {
		// The confirm dialog appears only when switch_dialog is 1. With any other value, including
		// a missing key (0), the download starts at once.
		if(PrefsHelper.getInt(mContext, "activity_icon_sp_file","switch_dialog",0)==1){
			String title = String.format(BaseHelper.getString(mContext, "dialog_download"), appInfo.getAppName());
			String selectContent = BaseHelper.getString(mContext, "dialog_cancel");
			String nonSelectContent = BaseHelper.getString(mContext, "dialog_sure");
			DialogUtil.createTextDialog(mContext, title,false, selectContent, nonSelectContent, new DialogUtil.DialogClickListener() {
				@Override
				public void onClickLeft(Dialog dialog) {
					dialog.dismiss();
					if(mContext instanceof MainActivity){
						LogUtil.debug("AppShortcutGridAdapter","parseActivityIconContent2: ");
						((MainFragment) ((MainActivity) mContext).getMainFragment()).startLoading();
					}
				}

				@Override
				public void onClickRight(Dialog dialog) {
					dialog.dismiss();
					downloadApk(appInfo, true);
					if("6".equals(appInfo.getType())){
						EventTracker.builder().begin()
								.setPrimaryKey(143).setSecondaryKey(2)
								.buildClick().report(mContext);
					}else if("11".equals(appInfo.getType())){
						EventTracker.builder().begin()
								.setPrimaryKey(172).setSecondaryKey(1)
								.buildDialogClick().report(mContext);
					}
				}
			}).show();
			// The show event is sent after show() returns. Types "6" and "11" each have their own
			// event keys, and other types send nothing.
			if("6".equals(appInfo.getType())) {
				EventTracker.builder().begin()
						.setPrimaryKey(143).setSecondaryKey(2)
						.buildShow().report(mContext);
			}else if("11".equals(appInfo.getType())){
				EventTracker.builder().begin()
						.setPrimaryKey(172).setSecondaryKey(1)
						.buildDialogShow().report(mContext);
			}

		}else {
			downloadApk(appInfo, true);
		}
	}

	/**gms特殊处理*/
	private void showGmsDialog(Context context, final GaltenorAppInfo appInfo) {
		if (context == null) {
			return;
		}
		LogUtil.debug("AppShortcutGridAdapter","showGmsDialog: " + appInfo);
		// For private mode the pending-install flag on PlatSdk is set before any launch path runs.
		if (isPrivate) {
			PlatSdk.getInstance().installPending = true;
		}
		boolean notRight = AppHelper.isDirectToPluginEntrance(context, appInfo);
		LogUtil.debug("AppShortcutGridAdapter","showGmsDialog: " +  Thread.currentThread().getName());
		// In this case the launch animation is dropped and the app starts only after the
		// speed-mode dialog reports a new mode. Nothing starts if that callback never fires.
		if (notRight) {
			LogUtil.debug("AppShortcutGridAdapter" , "showGmsDialog: LaunchWindowAnimation disMissDialog: ");
			LaunchWindowAnimation.getInstance()
					.setLaunchStatus(false)
					.dismissDialog();
			SpeedModeUtil speedModeUtil = new SpeedModeUtil();
			speedModeUtil.setContext(mContext);


			speedModeUtil.showEnableDialog(appInfo.getAppPackageName(), appInfo.getUid(), new SpeedModeUtil.SpeedModeCallback() {
				@Override
				public void onSpeedModeChanged(int newMode) {
					checkAnimation(appInfo, null);
					PlatSdk.getInstance().startAppWithCache(mContext, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
				}
			});
		} else {
			checkAnimation(appInfo, null, false, null, true);
			LogUtil.debug("AppShortcutGridAdapter","showGmsDialog: startAppNew "+ appInfo.getAppPackageName() + ", " + Thread.currentThread().getName());
			PlatSdk.getInstance().startAppWithCache(mContext, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
		}
	}

	/**
	 * 选择图标后，检查是否更新
	 */
	private void showUpdateDialog(final View view, final GaltenorAppInfo appInfo, int position) {
		ActionManager.getInstance().checkUpdate(mContext,new ActionManager.ActionListener() {
			@Override
			public void onReady() {
				boolean aBoolean = AppInstallChecker.getInstance().check(mContext, appInfo);
				boolean isDirectlyToPluginEntrance = AppHelper.isDirectToPluginEntrance(mContext, appInfo);
				if (!aBoolean && !isDirectlyToPluginEntrance) {
					checkAnimation(appInfo, view);
				}

				// Without an injected store, the shared instance is set up with this context
				// before the counter is read and written.
				if (statistics != null){
					int value = statistics.getCounterF2()+ 1;
					statistics.setIntFlagB(value);
				}else {
					ConfigStore store = ServiceFactory.getInstance();
					store.initWithContext(mContext);
					int value = store.getCounterF2()+ 1;
					store.setIntFlagB(value);
				}

				AppEvent.getInstance().reportEvent(mContext,6);

				// Any splash dialog still open from the previous click is closed before its
				// callback is replaced.
				if (splshCallback != null && splshCallback.dialogHolder != null) {
					splshCallback.dialogHolder.close();
				}

				splshCallback = new SplashAdCallback();
				splshCallback.splashView = view;

				// The position one past the last app is skipped while the last-use item is still
				// installing. Any other position, or no pending install, goes on to the click
				// callback.
				if(!mInstallingLastUseItem || position != mAppList.size()){
					onClickCallback(appInfo);
				}
			}
	});
	}

	private void splashClickForOldStatistic(int clickPositon) {
		if( statistics != null){
			// Counters are keyed by the pair (clicked position, splashPostion).
			int value = statistics.getValueByIntPairE(clickPositon,splashPostion)+ 1;
			statistics.setTripleValueF(value,clickPositon,splashPostion);
		}else {
			ConfigStore store = ServiceFactory.getInstance();
			store.initWithContext(mContext);
			int value = store.getValueByIntPairE(clickPositon,splashPostion)+ 1;
			store.setTripleValueF(value,clickPositon,splashPostion);
		}
	}

	private void splashShowForOldStatistic(int splashPosition) {
		if( statistics != null){
			statistics.setTripleValueH(statistics.getValueByIntPairI(splashPosition,
					this.splashPostion)+ 1,splashPosition,this.splashPostion);
			int value = statistics.getValueByIntPairI(splashPosition,splashPostion)+ 1;
			statistics.setTripleValueE(value,splashPosition,splashPostion);


		}else {
			// With neither a store nor a context, nothing is counted.
			if(mContext== null){
				return;
			}
			ConfigStore store = ServiceFactory.getInstance();
			store.initWithContext(mContext);
			store.setTripleValueH(store.getValueByIntPairI(splashPosition,splashPostion)+ 1,splashPosition,splashPostion);
			int value = store.getValueByIntPairI(splashPosition,splashPostion)+ 1;
			store.setTripleValueE(value,splashPosition,splashPostion);
		}
	}

	public interface ActionCallback{
		void onAction();
	}

	private void startApplication(final GaltenorAppInfo appInfoIN, final View resultViewIN, final int indexIN) {
		LogUtil.debug("AppShortcutGridAdapter","startApplication: " + Thread.currentThread().getName());
		if (mContext == null) {
			return;
		}
		boolean aBoolean = AppInstallChecker.getInstance().check(mContext, appInfoIN);
		boolean isDirectlyToPluginEntrance = AppHelper.isDirectToPluginEntrance(mContext, appInfoIN);
		if (!aBoolean && !isDirectlyToPluginEntrance) {
			checkAnimation(appInfoIN, resultViewIN);
		}

		if (splshCallback != null && splshCallback.dialogHolder != null) {
			splshCallback.dialogHolder.close();
		}

		// A new splash callback is made only for splash position 2. For other positions the old
		// callback has already been closed above and is left in place.
		if (splashPostion == 2){
			splshCallback = new SplashAdCallback();
			splshCallback.splashView = resultViewIN;
		}

		// This runs on a background thread (see the left-button handler in showDialog), so the
		// click callback is posted back to the UI thread.
		if(!mInstallingLastUseItem ||  indexIN != mAppList.size()){
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onClickCallback(appInfoIN);
				}
			});
		}

	}



	private void startGameNew(GaltenorAppInfo appInfo, View resultView) {
		LogUtil.debug("AppShortcutGridAdapter","startGameNew: " +  Thread.currentThread().getName());
		if (appInfo == null) {
			LogUtil.debug("AppShortcutGridAdapter", "appInfo is null");
			return;
		}
		String packageName = appInfo.getAppPackageName();
		LogUtil.debug("AppShortcutGridAdapter", "startGameNew start " + packageName);
        startGame(appInfo);
		LogUtil.debug("AppShortcutGridAdapter", "startGameNew end " + packageName);
	}

	/**
	 * 去加锁应用
	 * 
	 * @param context
	 *            上下文
	 * @param appInfo
	 *            要加锁的应用
	 */
	private void startLockAppActivity(Context context, GaltenorAppInfo appInfo) {
		Intent intent = new Intent("show_lock_app");
		// Intent.setPackage only exists from API 4 on. It keeps the implicit "show_lock_app"
		// action inside this app's own package.
		if (Build.VERSION.SDK_INT >= 4) {
			intent.setPackage(context.getPackageName());
		}

		Bundle bundle = new Bundle();
		bundle.putString("path", appInfo.getPath());
		bundle.putString("packageName", appInfo.getAppPackageName());
		bundle.putString("iconPath", appInfo.getIconPath());
		bundle.putInt("uid", appInfo.getUid());
		bundle.putBoolean("withPlugin", appInfo.withPlugin);
		bundle.putBoolean("arm64", appInfo.isArm64());
		// ralArm64 is sent as true only when the app is also arm64.
		bundle.putBoolean("ralArm64", appInfo.isRalArm64() && appInfo.isArm64());

		bundle.putBoolean("fromShortCut", fromShortCut);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private void toPayUI() {
		Intent intent = new Intent();

		if (GlobalConfigStore.isVipEligible(mContext)){
			//启到vip页面
			intent.setClass(mContext, NewPayVipActivity.class);
		}else {
			//跳转次数页面。
			intent.setClass(mContext, PayMoreCountsActivity.class);
		}

		// NEW_TASK lets startActivity work when mContext is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		// A resource id of 0 or less means there is no exit animation, and a transition can only
		// be overridden on an Activity.
		if (AppResources.AnimRes.slide_right_out > 0) {
			if (mContext instanceof Activity) {
				((Activity) mContext).overridePendingTransition(0, AppResources.AnimRes.slide_right_out);
			}
		}
	}

	@Override
	public void addList(List list) {
		boolean listIsEmpty = false;
		// A null or empty list still clears both collections and rebuilds the extra list, so the
		// adapter ends up empty rather than keeping stale items.
		if (list == null || list.isEmpty()) {
			listIsEmpty = true;
		}

		mGameDetailMap.clear();
		mAppList.clear();

		VersionManager v = VersionManager.getInstance();
		v.init(mContext);
		List<GameInfo> gameInfos = v.getInstalledGames(false);
		List<GameInfo> notInstallGameList = v.getNotInstalledGames(false, true);
		// Not-installed games are appended after installed ones. When both lists hold the same
		// package, Map.put lets the not-installed entry win in mGameDetailMap.
		gameInfos.addAll(notInstallGameList);
		for (GameInfo gameInfo : gameInfos) {
			LogUtil.debug("AppShortcutGridAdapter", "addList()" + gameInfo.appName + "  CID = " + gameInfo.cid);
			if (gameInfo.cid == 0 || gameInfo.cid == 1) {
				if(gameInfo.type == 4){
					continue;
				}
				mGameDetailMap.put(gameInfo.packageName, gameInfo);
			}
		}


		if (!listIsEmpty) {
			// Duplicates are checked only against entries kept so far from this same call, because
			// mAppList was cleared above. An entry counts as a duplicate only when package name,
			// game type and uid all match.
			for (GaltenorAppInfo info : (List<GaltenorAppInfo> ) list) {
				boolean have = false;
				for (GaltenorAppInfo appInfo : (List<GaltenorAppInfo>) mAppList) {
					if (appInfo.getAppPackageName().equals(info.getAppPackageName()) && appInfo.getGameType().equals(info.getGameType()) && appInfo.getUid() == info.getUid()) {
						have = true;
					}
				}
				if (!have) {
					// Only apps with a detail entry (cid 0 or 1, type not 4) are kept, plus any
					// entry with appType -1. Every other entry is dropped from the list.
					if (mGameDetailMap.containsKey(info.getAppPackageName()) || info.appType == -1) {
						mAppList.add(info);
					}


				}

			}
		}
        initOneMoreList();

		// While AppFlags.skipListNotify is set, the data changes without a redraw. The caller then
		// has to notify the adapter itself.
		if (!AppFlags.skipListNotify) {
			notifyDataSetChanged();
		}
	}



}
