package com.galtenor.kxqp.ui.minify.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.MainFragment;
import com.galtenor.kxqp.ui.MainScrollView;
import com.galtenor.kxqp.ui.SpeedModeUtil;
import com.galtenor.kxqp.ui.minify.listener.GridItemListener;
import com.galtenor.kxqp.ui.multiple.MultiAppManager;
import com.galtenor.kxqp.ui.view.LaunchWindowAnimation;
import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.AppInstallChecker;
import com.galtenor.appmanager.util.AppInstallUtil;
import com.galtenor.appmanager.util.AppLaunchChecker;
import com.galtenor.appmanager.util.HwPowerManagerHelper;
import com.galtenor.appmanager.util.InnerApkUpdateUtil;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.MultiDialogHandler;
import com.galtenor.appmanager.util.StartCheckUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OuterGridView extends MoveGradleView implements GridItemListener,
		InnerCellView.CellCallback, RoofView.RoofCallback {
	private static final String TAG = "OuterGridView";
	private int dragPosition;
	private int tempPosition;
	private ImageView dragIcon;
	private WindowManager.LayoutParams dragLayoutParams;
	private int dragOffsetY;
	private int dragOffsetX;
	private int itemWidth;
	private int itemHeight;
	private String animationTag;
	private Animation dragAnimation;
	private Runnable longPressRunnable;
	/** 位置动画执行中又有新的拖动位置，动画结束后再处理 */
	private boolean dropPending;
	private int pendingX;
	private int pendingY;
	public MainFragment fragment;
	private SparseArray<List<GaltenorAppInfo>> appArray = new SparseArray<>();
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int gridHeight = 0;
	private boolean showPrivacySpace = false;
	List<GaltenorAppInfo> appList = new ArrayList<>();
	private boolean isMoving = false;
	private boolean isDragging = false;
	Context context;
	private int columnCount;
	private SharedPreferences prefs;
	private GridAdapter adapter;
	private WindowManager windowManager;
	private MainScrollView mainScrollView;

	private interface ViewCallback {
		void onClick2(View view);
	}

	private class AppItemHolder {
		ImageView iconView;
		RelativeLayout itemLayout;
		ImageView badgeView;
		ImageView lockView;
		ImageView markView;
		TextView nameView;
		ImageView deleteView;
		ImageView updateView;
	}

	private class GroupItemHolder {
		LinearLayout itemLayout;
		FrameLayout iconFrame;
		ImageView iconView;
		ImageView badgeView;
		TextView nameView;
		ImageView deleteView;
	}

	private class PreviewItemHolder {
		RelativeLayout itemLayout;
		FrameLayout previewFrame;
		PreviewImageView previewView;
		TextView nameView;
		ImageView badgeView;
		ImageView markView;
		ImageView deleteView;
		TextView countView;
	}

	private class AddItemHolder {
		RelativeLayout itemLayout;
		PreviewImageView previewView;
		TextView nameView;
		ImageView badgeView;
		ImageView markView;
	}

	/**
	 * 拖动到新位置时，途经的格子逐个平移，最后一个动画结束后交换数据
	 */
	private void moveItemTo(int x, int y) {
		int pointToPosition = pointToPosition(x, y);
		boolean canMove = hasIconAt(pointToPosition);
		if (pointToPosition != this.dragPosition && pointToPosition != -1 && canMove) {
			int startPosition = this.dragPosition;
			tempPosition = pointToPosition;
			getChildAt(tempPosition - getFirstVisiblePosition());
			View dragView = getChildAt(startPosition - getFirstVisiblePosition());
			int offset = tempPosition - startPosition;
			if (tempPosition - startPosition == 0) {
				return;
			}
			// For any nonzero size this is 1.0, so every offset below is a whole multiple of one
			// step.
			float stepX = (float) itemWidth / itemWidth;
			float stepY = (float) itemHeight / itemHeight;
			float dragToY = 0.0F;
			float dragToX = 1.0F;
			// Each cell between the dragged cell and the target slides one slot toward the dragged
			// cell's old place. dragToX and dragToY keep the dragged view's own offset as the loop
			// goes, and the last pass decides it.
			for (int i = 1; i <= Math.abs(offset); i++) {
				float toY;
				float toX;
				int step;
				if (offset > 0) {
					int next = startPosition + i;
					// Moving forward, a cell in the dragged cell's row shifts left. A cell in
					// column 0 wraps to the last column of the row above. With 3 columns, dragging
					// 1 to 4 moves cell 2 by (-1, 0), cell 3 by (+2, -1) and cell 4 by (-1, 0).
					if (next / columnCount == startPosition / columnCount) {
						toX = -stepX;
						if (dragToY != 0.0F) {
							toY = 0.0F;
						} else {
							dragToX = stepX;
							toY = 0.0F;
							dragToY = 0.0F;
						}
					} else if (next % columnCount == 0) {
						toX = (columnCount - 1) * stepX;
						toY = -stepY;
						dragToY = stepY;
						dragToX = 0.0F;
					} else {
						toX = -stepX;
						if (dragToY != 0.0F) {
							toY = 0.0F;
						} else {
							dragToX = stepX;
							toY = 0.0F;
							dragToY = 0.0F;
						}
					}
					// When the move is exactly two cells forward, the dragged view's offset is
					// forced to one step left and one row down, whatever the earlier passes set.
					if (i == 2 && offset == i) {
						dragToY = stepY;
						step = i;
						dragToX = -1.0F;
					} else {
						step = i;
					}
				} else {
					step = -i;
					int row = startPosition / columnCount;
					int previous = startPosition + step;
					offsets: {
						if (row == previous / columnCount) {
							if (dragToY != 0.0F) {
								toX = stepX;
								toY = 0.0F;
								break offsets;
							}
						} else {
							// previous + 1 lands on a multiple of columnCount only when previous
							// is in the last column. That cell wraps to column 0 of the next row.
							// With 3 columns, cell 2 moves by (-2, +1).
							previous++;
							if (previous % columnCount == 0) {
								toX = -(columnCount - 1) * stepX;
								dragToY = -stepY;
								dragToX = 0.0F;
								toY = stepY;
								break offsets;
							}
							if (dragToY != 0.0F) {
								toX = stepX;
								toY = 0.0F;
								break offsets;
							}
						}
						dragToX = -stepX;
						toX = stepX;
						toY = 0.0F;
						dragToY = 0.0F;
					}
					// When the move is exactly two cells back, the dragged view's offset is forced
					// to one step right and one row up.
					if (step == -2 && offset == step) {
						dragToY = -stepY;
						dragToX = 1.0F;
					}
				}
				int target = startPosition + step;
				ViewGroup itemView = (ViewGroup) getChildAt(target - getFirstVisiblePosition());
				// If a cell in the path has no child view, the pass stops before the target's tag
				// is recorded. None of the animations already started then matches the tag, so no
				// swap is made.
				if (itemView == null) {
					return;
				}
				ViewGroup dragGroup = (ViewGroup) getChildAt(startPosition - getFirstVisiblePosition());
				Animation animation = createTranslateAnimation(toX, toY);
				int fromPosition = startPosition;
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation anim) {
						if (itemView == null) {
							return;
						}
						itemView.clearAnimation();
						// Only the target cell's animation has a toString equal to animationTag,
						// so the swap and the drag-view animation happen once per move, not once
						// per shifted cell.
						if (anim.toString().equalsIgnoreCase(OuterGridView.this.animationTag)) {
							if (dragGroup != null) {
								dragGroup.clearAnimation();
							}
							OuterGridView.this.logMessage("tempPosition  " + OuterGridView.this.tempPosition
									+ "  mDragPosition  " + fromPosition
									+ "   isMoving:" + OuterGridView.this.isMoving);
							// dragPosition is only updated after the swap, so the next move starts
							// from the cell the item now occupies.
							OuterGridView.this.adapter.swap(OuterGridView.this.tempPosition, fromPosition);
							OuterGridView.this.isMoving = false;
							OuterGridView.this.dragPosition = OuterGridView.this.tempPosition;
							if (dragView != null) {
								dragView.setVisibility(View.VISIBLE);
								dragView.setAlpha(1.0F);
							}
							boolean dragging = OuterGridView.this.isDragging;
							for (int j = 0; j < OuterGridView.this.getChildCount(); j++) {
								View child = OuterGridView.this.getChildAt(j);
								if (child != null) {
									child.clearAnimation();
								}
							}
							// A drag position that arrived while the animations ran is replayed
							// now. The full data refresh is left out in that case, because the
							// replayed move triggers its own refresh when it ends.
							if (OuterGridView.this.dropPending) {
								OuterGridView.this.moveItemTo(OuterGridView.this.pendingX, OuterGridView.this.pendingY);
								OuterGridView.this.dropPending = false;
							} else {
								OuterGridView.this.adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onAnimationRepeat(Animation anim) {
					}

					@Override
					public void onAnimationStart(Animation anim) {
						OuterGridView.this.isMoving = true;
						if (anim.toString().equalsIgnoreCase(OuterGridView.this.animationTag)
								&& OuterGridView.this.dragAnimation != null && dragGroup != null) {
							// The dragged view's animation shares this listener. Its end also
							// passes through onAnimationEnd, but its toString does not match the
							// tag.
							OuterGridView.this.dragAnimation.setAnimationListener(this);
							dragGroup.startAnimation(OuterGridView.this.dragAnimation);
						}
					}
				});
				itemView.startAnimation(animation);
				if (target == tempPosition) {
					// This is recorded right after startAnimation. onAnimationStart fires on a
					// later draw pass, so the tag is already set when that callback compares
					// against it.
					animationTag = itemView.getAnimation().toString();
					dragAnimation = createTranslateAnimation(dragToX, dragToY);
				}
			}
		}
	}

	/**
	 * 需要时滚动外层ScrollView，使指定位置所在的行可见
	 */
	private void checkNeedScroll(int type, int position, boolean smooth) {
		LogUtil.logDebug(TAG, "checkNeedScroll: position = " + position + " mainScrollView = " + mainScrollView);
		if (mainScrollView != null) {
			View childAt = mainScrollView.getChildAt(0);
			// If the content is exactly as tall as the scroll view, there is nothing to scroll.
			if (childAt != null && mainScrollView.getHeight() == childAt.getHeight()) {
				return;
			}
			LogUtil.logDebug(TAG, "checkNeedScroll: can scroll");
			int size;
			// type 1 clamps position against appArray and type 0 against appList. The result lies
			// in [-1, size - 1]. Other types, or an empty source, keep the position unchanged.
			if (type == 1) {
				if (appArray != null && appArray.size() != 0) {
					if (position >= -1) {
						if (position > appArray.size() - 1) {
							size = appArray.size();
							position = size - 1;
						}
					} else {
						position = -1;
					}
				}
			} else if (type == 0 && appList != null && appList.size() != 0) {
				if (position >= -1) {
					if (position > appList.size() - 1) {
						size = appList.size();
						position = size - 1;
					}
				} else {
					position = -1;
				}
			}
			// Three items per row are assumed. gridHeight / 3 is integer division done before the
			// widening. Example: gridHeight 900 and position 4 give 300 * ceil(5 / 3) = 600.
			double rowHeight = gridHeight / 3;
			double count = position + 1;
			double ceil = Math.ceil(count / 3.0);
			int height = (int) (rowHeight * ceil);
			LogUtil.logDebug(TAG, "checkNeedScroll: height = " + height);
			int[] location = new int[2];
			getLocationOnScreen(location);
			int bottom = location[1] + height;
			// Scrolls so that the bottom of the row holding position lines up with the bottom of
			// the screen. A negative result is clamped to the top. Position -1 gives height 0.
			int scrollY = mainScrollView.getScrollY() + bottom - screenHeight;
			LogUtil.logDebug(TAG, "checkNeedScroll: y = " + scrollY);
			if (scrollY < 0) {
				scrollY = 0;
			}
			if (smooth) {
				mainScrollView.animateScrollTo(0, scrollY);
			} else {
				mainScrollView.scrollTo(0, scrollY);
			}
		}
	}

	/**
	 * 把包名插入到保存的应用顺序中，已存在则不处理
	 */
	public static void saveLocalAppToSP(Context context, String pkgName, int position) {
		LogUtil.logDebug(TAG, "saveLocalAppToSP " + position);
		String pakNameString = PrefsHelper.getString(context, "app_position", "app_position_string", "");
		LogUtil.logDebug(TAG, "pakNameString=" + pakNameString);
		LogUtil.logDebug(TAG, "pgkName=" + pkgName);
		String[] names = pakNameString.split(";");
		List list = new ArrayList<>();
		int i = 0;
		if (names != null) {
			for (int j = 0; j < names.length; j++) {
				list.add(names[j]);
			}
		}
		// The match is exact on the stored names, so a package already in the order keeps its
		// place and nothing is written.
		if (!list.contains(pkgName)) {
			LogUtil.logDebug(TAG, "saveLocalAppToSP: position = " + position + ", pkgName = " + pkgName);
			// add(position, ...) throws IndexOutOfBoundsException when position is negative or
			// larger than the stored list size.
			list.add(position, pkgName);
			StringBuilder builder = new StringBuilder();
			for (; i < list.size(); i++) {
				builder.append((String) list.get(i));
				if (i < list.size() - 1) {
					builder.append(";");
				}
			}
			LogUtil.logDebug(TAG, "saveLocalAppToSP: sb = " + builder.toString());
			PrefsHelper.putString(context, "app_position", "app_position_string", builder.toString());
		}
	}

	private void createDragImage(Bitmap bitmap, int x, int y) {
		logMessage("bitmap " + bitmap);
		dragLayoutParams = null;
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.format = -3;
		dragLayoutParams.gravity = 51;
		// Subtracting the touch offsets keeps the point that was grabbed under the finger when the
		// floating icon is placed.
		dragLayoutParams.x = x - dragOffsetX;
		dragLayoutParams.y = y - dragOffsetY;
		dragLayoutParams.width = -2;
		dragLayoutParams.height = -2;
		dragLayoutParams.flags = 1048;
		dragIcon = new ImageView(getContext());
		dragIcon.setImageBitmap(bitmap);
		dragIcon.setSystemUiVisibility(1024);
		windowManager.addView(dragIcon, dragLayoutParams);
	}

	private void startAddAnimation(View view) {
		LogUtil.logDebug(TAG, "startAddAnimation: view = " + view);
		MultiAppManager manager = MultiAppManager.getInstance();
		if (view == null) {
			return;
		}
		AddItemHolder holder = (AddItemHolder) view.getTag();
		manager.setAddMode(true);
		manager.attachView(context, view);
		manager.playAnimation(context);
	}

	/**
	 * Only items whose uid equals -2147483644 are inserted, at index 1 while the privacy space is
	 * shown and at index 0 otherwise. Any other uid leaves appList unchanged.
	 */
	private void addDataMoveIconToMemory(GaltenorAppInfo info) {
		LogUtil.logDebug(TAG, "addDataMoveIconToMemory: " + info.getUid() + ", -2147483644");
		LogUtil.logDebug(TAG, "addDataMoveIconToMemory: list size = " + this.appList.size());
		List<GaltenorAppInfo> list;
		int index;
		if (showPrivacySpace) {
			if (info.getUid() == -2147483644) {
				list = this.appList;
				index = 1;
				// Index 1 throws IndexOutOfBoundsException when appList is empty.
				list.add(index, info);
			}
		} else if (info.getUid() == -2147483644) {
			list = this.appList;
			index = 0;
			list.add(index, info);
		}
		LogUtil.logDebug(TAG, "addDataMoveIconToMemory: list2 size = " + this.appList.size());
	}

	private void startAppWithCheck(final GaltenorAppInfo info, final View view, final boolean ralArm64) {
		LogUtil.logDebug(TAG, "forStartApp: " + ralArm64 + ", " + info);
		String pkg = info.getAppPackageName();
		HwPowerManagerHelper.HwDialogCallback callback = new HwPowerManagerHelper.HwDialogCallback() {
			@Override
			public void onDone() {
				boolean installed = AppInstallChecker.getInstance().checkInstalled(context, info);
				// An app that is already installed is not launched here. The path, uid and arm64
				// flags go to the "show_lock_app" activity inside this package instead.
				if (installed) {
					Intent intent = new Intent("show_lock_app");
					if (Build.VERSION.SDK_INT >= 4) {
						intent.setPackage(context.getPackageName());
					}
					Bundle bundle = new Bundle();
					bundle.putString("path", info.getPath());
					bundle.putString("packageName", info.getAppPackageName());
					bundle.putString("iconPath", info.getIconPath());
					bundle.putInt("uid", info.getUid());
					bundle.putBoolean("arm64", info.isArm64());
					bundle.putBoolean("ralArm64", ralArm64 && info.isArm64());
					intent.putExtras(bundle);
					context.startActivity(intent);
					return;
				}
				SharedPreferences sharedPreferences = context.getSharedPreferences("settings", 0);
				boolean boolean_auto_xfcx = sharedPreferences.getBoolean("speed_mode_on", false);
				boolean neverRemind = sharedPreferences.getBoolean(info.getAppPackageName() + "_never_remind", false);
				// The speed-mode dialog is skipped for ralArm64 launches and for packages marked
				// never remind. Once it is shown, the launch goes ahead whatever mode is chosen.
				if (!ralArm64 && boolean_auto_xfcx && !neverRemind && AppHelper.needSpeedMode(context, info)) {
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SpeedModeUtil speedModeUtil = new SpeedModeUtil();
							speedModeUtil.setContext(context);
							speedModeUtil.showEnableDialog(info.getAppPackageName(), info.getUid(), new SpeedModeUtil.SpeedModeCallback() {
								@Override
								public void onSpeedModeChanged(int mode) {
									ThreadUtil.runInBackground(new Runnable() {
										@Override
										public void run() {
											// Every launch path calls handleItemClick before
											// startApp, on the main thread, after a hop through a
											// background task.
											ThreadUtil.runOnMainThread(new Runnable() {
												@Override
												public void run() {
													handleItemClick(info, view);
													startApp(info);
												}
											});
										}
									});
								}
							});
						}
					});
					return;
				}
				if (!info.getSafe()) {
					MultiDialogHandler multiDialogHandler = new MultiDialogHandler();
					boolean needShowStartAppDialog = multiDialogHandler.showStartAppDialog(context, info);
					if (needShowStartAppDialog) {
						// Only the left button launches. The right button does nothing.
						multiDialogHandler.setButtonListener(new MultiDialogHandler.ButtonListener() {
							@Override
							public void onClickLeft2() {
								ThreadUtil.runInBackground(new Runnable() {
									@Override
									public void run() {
										ThreadUtil.runOnMainThread(new Runnable() {
											@Override
											public void run() {
												handleItemClick(info, view);
												startApp(info);
											}
										});
									}
								});
							}

							@Override
							public void onClickRight2() {

							}
						});
					} else {
						ThreadUtil.runInBackground(new Runnable() {
							@Override
							public void run() {
								ThreadUtil.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										handleItemClick(info, view);
										startApp(info);
									}
								});
							}
						});
					}
				} else {
					ThreadUtil.runInBackground(new Runnable() {
						@Override
						public void run() {
							ThreadUtil.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									handleItemClick(info, view);
									startApp(info);
								}
							});
						}
					});
				}

			}
		};
		// The check and every launch path run only from the callback. A context that is not an
		// Activity starts nothing.
		if (context instanceof Activity) {
			HwPowerManagerHelper.checkHwPowerDialog((Activity) context, pkg, callback);
		}
	}

	private void launchAppAnimation(final GaltenorAppInfo info, final View view,
									final boolean needRefresh, final String permissionTag) {
		LogUtil.logDebug(TAG, "launchAppAnimation instance = " + MultiAppManager.getInstance());
		// Arm64 apps with ralArm64 stop here when ActionManager allows the action. Other apps stop
		// when they are already running, unless checkLoginSdkPkg returns true.
		if (!(info.isRalArm64() && info.isArm64())) {
			boolean checkLoginSdkPkg = StartCheckUtil.getInstance().checkLoginSdkPkg(context, info);
			if (!checkLoginSdkPkg
					&& PlatSdk.getInstance().isAppRunning(context, info.getAppPackageName(), info.getUid())) {
				return;
			}
		} else if (ActionManager.isActionAllowed(fragment, info.getAppPackageName(), info.getUid())) {
			return;
		}

		int[] location = new int[2];
		// With no view the launch animation starts from screen position (0, 0).
		if (view != null) {
			view.getLocationOnScreen(location);
		}
		// On SDK 21 only, apps that need compat launch through TransparentCompatActivity and get
		// no launch animation.
		if (VersionManager.getInstance().isCompatNeeded(context, info.getAppPackageName(), info.getUid())
				&& Build.VERSION.SDK_INT == 21) {
			Intent intent = new Intent(context, TransparentCompatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putIntArray("position", location);
			bundle.putString("packageName", info.getAppPackageName());
			bundle.putInt("uid", info.getUid());
			bundle.putBoolean("arm64", info.isArm64());
			bundle.putString("game_type", info.getGameType());
			intent.putExtra("data", bundle);
			context.startActivity(intent);
			return;
		}

		LaunchWindowAnimation.getInstance().setLaunchStatus(true)
				.setAppInfoAndLocation(info, location);

		boolean checkAnimation = LaunchWindowAnimation.getInstance().hasOverlayPermission(context);
		// Safe apps never use the floating window, even with overlay permission.
		if (info.getSafe()) {
			checkAnimation = false;
		}
		LogUtil.logDebug(TAG, "checkAnimation: b = " + checkAnimation);
		final boolean animate = checkAnimation;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				(animate ? LaunchWindowAnimation.getInstance().setAppInfo(info).setFloatWindow(true)
						: LaunchWindowAnimation.getInstance().setAppInfo(info).setFloatWindow(false))
						.showAppAnimationDialog(context, false);
				if (needRefresh) {
					LaunchWindowAnimation.getInstance().showRepairView(context,
							info.getUid(), info.getAppPackageName(), permissionTag);
				}
			}
		});
		// Removing the previous timeout first means only the latest launch's dismissal is pending.
		mainHandler.removeCallbacks(longPressRunnable);
		longPressRunnable = new Runnable() {
			@Override
			public void run() {
				logMessage("remove animation...");
				LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
				MultiAppManager.getInstance().clearState();
			}
		};
		boolean longWait = AppLaunchChecker.isLongWait(info.getAppPackageName());
		TimeUnit timeUnit = longWait ? TimeUnit.MINUTES : TimeUnit.SECONDS;
		long time = longWait ? 5 : 100;
		// The launch dialog is dismissed after 5 minutes (300000 ms) for long-wait packages and
		// after 100 seconds (100000 ms) otherwise.
		mainHandler.postDelayed(longPressRunnable, timeUnit.toMillis(time));
	}

	private void checkUpdateThenLaunch(final GaltenorAppInfo info, final View view, final boolean ralArm64, final boolean checkImportWx) {
		LogUtil.logDebug(TAG, "afterForCheckUpdate: " + info.isRalArm64()
				+ ", " + info.isImportFromSdCard() + ", " + info.isArm64() + ", ralArm64 = " + ralArm64 + ", checkImportWx = " + checkImportWx);
		InnerApkUpdateUtil.checkNeedUpdate(context, info, new InnerApkUpdateUtil.ResultCallback() {
			@Override
			public void onResult(int flag) {
				LogUtil.logDebug(TAG, "afterForCheckUpdate onResult: ");
				if (info.getSafe() && fragment != null) {
					fragment.getInfoFromMulti(new MainFragment.BundleCallback() {
						@Override
						public void onResult(final Bundle bundle, String flag) {
							LogUtil.logDebug(TAG, "callResult: " + bundle + ", " + flag);
							final Runnable runnable1 = new Runnable() {
								@Override
								public void run() {
									Runnable runnable;
									if (bundle != null) {
										String sourceDir = bundle.getString(info.getAppPackageName() + "_"
												+ info.getUid() + "_sourceDir");
										boolean sourceDirExits = bundle.getBoolean(info.getAppPackageName() + "_"
												+ info.getUid() + "_sourceDir_exits");
										LogUtil.logDebug(TAG, "callResult: sourceDir = " + sourceDir
												+ ", " + sourceDirExits);
										// When the reported source dir is missing or outside the
										// expected install path, the running copy is stopped
										// before it is relaunched. A null bundle is treated the
										// same way.
										if (sourceDir == null || !sourceDirExits
												|| !sourceDir.contains(ActionManager.getInstallPath(context,
												info.getAppPackageName(), info.getBelongFfhPkg()))) {
											PlatSdk.getInstance().stopApp(context, info.getAppPackageName(), info.getUid());
											handleItemClick(info, view);
										}
										runnable = new Runnable() {
											@Override
											public void run() {
												startAppWithCheck(info, view, ralArm64);
											}
										};
									} else {
										PlatSdk.getInstance().stopApp(context, info.getAppPackageName(), info.getUid());
										handleItemClick(info, view);
										runnable = new Runnable() {
											@Override
											public void run() {
												startAppWithCheck(info, view, ralArm64);
											}
										};
									}
									ThreadUtil.runOnUiThread(runnable);
								}
							};

							ThreadUtil.runInBackground(new Runnable() {
								@Override
								public void run() {
									ThreadUtil.runOnMainThread(runnable1);
								}
							});

						}
					}, "type_get_app_install_path", info.getBelongFfhPkg(),
							info.getAppPackageName(), info.getUid());
				} else {
					AppInstallUtil.handleAppInstall(context, info.getAppPackageName(), info.getUid(),
							new AppInstallUtil.ResultWithDataCallback() {
								@Override
								public void onResult(int flag) {
									LogUtil.logDebug(TAG, "handleUI: flag = " + flag);
								}

								@Override
								public void onResultWithData(int flag, String pkg) {
									LogUtil.logDebug(TAG, "handleUIWithPkg: " + flag + ", " + pkg);
									// Only result flag 1001 shows the install dialog. Other flags
									// are logged.
									if (flag == 1001) {
										AppInstallUtil.showInstallDialog(context, 0, pkg);
									}
								}
							}, new AppInstallUtil.InstallDoneListener() {
						@Override
						public void onDone() {
							LogUtil.logDebug(TAG, "handleLaunch: ");
							// When checkAndRun returns true, the launch comes through its
							// callback. Otherwise the app is started here directly.
							if (AppLaunchChecker.checkAndRun(context, info, new AppLaunchChecker.LaunchCallback() {
								@Override
								public void onDone() {
									startAppWithCheck(info, view, ralArm64);
								}
							})) {
								return;
							}
							startAppWithCheck(info, view, ralArm64);
						}
					});
				}
			}
		});
	}
}
