/*
 * Hosts a web page in a WebView and connects it to native features of the app. onCreate checks the
 * click_url extra, then either hands the URL to jumpToBrowser (the browser or download path) or
 * builds the screen in setupPage. setupPage sets up the title bar for each "from" source, the
 * WebView settings, navigation interception, progress display, the file chooser and download
 * handling. Pages on the app's own server also get a JsBridge object named "android", exposing
 * login, user and device data, payment, sharing, rewarded ads and jumps to native screens. Results
 * go back to the page as javascript: calls to callBackPay and viewcallback. Flags such as
 * needRefresh, pendingJumpUrl, needCheckPayResult and payCallbackReceived pass state from bridge
 * calls to onResume, and uiHandler runs the UI work.
 */
package com.galtenor.kxqp.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.SharePreferredActivity;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.OrderInfo;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.PayInterfaceUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.photo_selector.util.BitmapUtil;
import com.galtenor.kxqp.res.AppResources.AnimRes;
import com.galtenor.kxqp.res.AppResources.DrawableRes2;
import com.galtenor.kxqp.res.AppResources.IdRes;
import com.galtenor.kxqp.res.AppResources.LayoutRes;
import com.galtenor.kxqp.res.AppResources.StringRes;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.ui.banner.DownloadTask;
import com.galtenor.kxqp.ui.notify.NotificationUtils;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.points.SignInActivity;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.ActivityStateHelper;
import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.EncryptUtil;
import com.galtenor.appmanager.util.HttpUtil;
import com.galtenor.appmanager.util.LoadingDialogHelper;
import com.galtenor.appmanager.util.ParamsUtil;
import com.galtenor.appmanager.util.RequestParamsBuilder;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.ShareHelper;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.UriUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.kxqp.util.info.ApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliWebViewActivity extends BaseFragmentActivity {

	/**
	 * Stays null until setupPage finds the view by name, so lifecycle and callback code checks it
	 * before use.
	 */
	private WebView webView;
	/**
	 * Set to true before leaving for login, share or native screens, so onResume reloads the page
	 * once on return and then clears the flag.
	 */
	private boolean needRefresh = false;
	/**
	 * Keyed by download URL, so a second request for the same URL reuses the existing DownloadTask
	 * and its finish listener instead of creating another.
	 */
	public Map<String, DownloadTask> helperMap = new HashMap<String, DownloadTask>();
	/**
	 * Holds the task most recently created in jumpToBrowser; the map above holds the same instance
	 * under its URL.
	 */
	public DownloadTask currentHelper = new DownloadTask();
	String placeholder = "";
	/**
	 * Set by shouldUseBrowser; when true, jumpToBrowser finishes this activity after handing the
	 * URL off, or after finding no handler for it.
	 */
	private boolean openInSystemBrowser = false;
	private boolean isRedPocketPage;
	private TextView titleView;
	private RelativeLayout topBar;
	private ImageView backButton;
	private Button closeButton;
	private TextView webTitleView;
	private ValueCallback<Uri> uploadCallback;
	/**
	 * Filled by onShowFileChooser and used once in onActivityResult for request code 1000, then
	 * reset to null.
	 */
	private ValueCallback<Uri[]> uploadCallbackArray;
	private String fromSource = "";
	/**
	 * Read from the check_version extra in onCreate and only reported back to the page through
	 * HasNewVersion.
	 */
	private Boolean hasNewVersion = false;
	/**
	 * One-shot flag: onResume sets it before reloading, and doUpdateVisitedHistory clears the
	 * history and resets the flag, so Back does not return to the copy of the page from before the
	 * reload.
	 */
	private boolean clearHistoryOnLoad = false;
	/**
	 * URL handed over by toLoginUI; an empty value means a plain reload in onResume, and a
	 * non-empty value is passed to signJump for sign and mall pages.
	 */
	private String pendingJumpUrl;
	/**
	 * Set when payment type 4 is chosen; onResume clears it and, one second later, checks
	 * payCallbackReceived.
	 */
	private boolean needCheckPayResult;
	/**
	 * Set by any type 2 payment result; while it is true, the delayed check in onResume sends
	 * nothing to the page.
	 */
	private boolean payCallbackReceived;
	/**
	 * First order of the parsed price list; on a successful result it is passed to
	 * PayUtil.updateVipByOrderType.
	 */
	private OrderInfo payOrder;
	/**
	 * Last URL this class loaded itself; loadWithReferer reads it to decide whether to add a
	 * Referer header.
	 */
	private String lastLoadedUrl;
	private String clickUrl;
	/**
	 * Set by signJump to the encoded sign URL; the Back handlers compare against it to step back
	 * one extra history entry, then clear it.
	 */
	private String signUrl;
	private Context activityContext;
	private LinearLayout noNetLayout;
	/**
	 * A non-empty value shows the complaint title and makes onKeyDown skip WebView history, so
	 * Back closes the screen directly.
	 */
	private String complaintPkg;
	private int layoutId;

	/**
	 * True when at least one activity resolves the intent; any exception from the package manager
	 * also yields false, so callers simply skip the launch.
	 */
	private boolean canHandleIntent(Intent intent) {
		try {
			return !getPackageManager().queryIntentActivities(intent, 0).isEmpty();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 是否为应用自己服务器(CommonData.SERVER_BASE)上的页面，android接口只给这些页面
	 */
	private boolean isAppPage(String url) {
		// The trailing "/" makes the prefix end at a path boundary, so a URL that merely continues
		// the base string with more host characters does not match; null returns false.
		return url != null && url.startsWith(CommonData.SERVER_BASE + "/");
	}

	/**
	 * Only for a navigation to the fixed https payment prefix below, made while the last URL this
	 * class loaded starts with the fixed http prefix below. In that case it loads the URL with
	 * that prefix as the Referer header, records it and returns true so the caller consumes the
	 * navigation. In every other case it loads nothing and returns false.
	 */
	private boolean loadWithReferer(WebView view, String url) {
		boolean referBool = false;
		if (url.startsWith("https://wx.tenpay.com") && !TextUtils.isEmpty(lastLoadedUrl)) {
			if (lastLoadedUrl.startsWith("http://traffic.kuyuad.com")) {
				Map<String, String> refer = new HashMap<>();
				refer.put("Referer", "http://traffic.kuyuad.com");
				view.loadUrl(url, refer);
				lastLoadedUrl = url;
				referBool = true;
			}
		}
		return referBool;
	}

	/**
	 * Registered as "android" only for app-server pages on API 18 and later. WebView calls these
	 * methods on its own JavaScript thread, not the main thread, so UI work here is posted to
	 * uiHandler.
	 */
	public class JsBridge {
		@JavascriptInterface
		public void shareContentToWx(String content) {
			Log.d("AliWebViewActivity", "shareContentToWx: " + content);
			shareToWx(content);
		}

		@JavascriptInterface
		public void goToPay() {
			Log.d("AliWebViewActivity", "goToPay: ");
			boolean needLogin = false;
			//在此处判断登录逻辑
			int subCh = ApkInfoUser.getSubChId(activityContext);
			switch (subCh) {
				case 52:
					needLogin = true;
					break;
			}
			boolean isLogin = ConfigManager.getInstance().isLogin(AliWebViewActivity.this);
			if (needLogin && !isLogin) {
				Intent intent = new Intent(activityContext, LoginActivity.class);
				AliWebViewActivity.this.startActivity(intent);
				overridePendingTransition(AnimRes.slide_left_in, AnimRes.slide_left_out);
			} else {
				final LoadingDialogHelper loadingHelper = LoadingDialogHelper.getInstance();
				loadingHelper.attach(activityContext);
				final PayInterfaceUtil payInterface = PayInterfaceUtil.getInstance();
				// The listener is set on a shared PayInterfaceUtil instance, so each goToPay call
				// replaces the previous listener.
				payInterface.setListener(new PayInterfaceUtil.PayListener() {
					@Override
					public void onPayStart() {
						Log.d("AliWebViewActivity", "payStart: ");
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								loadingHelper.show("loading");
							}
						});
						// Caps the loading dialog at 30 * 1000 ms, so the dialog closes even if no
						// further payment callback arrives.
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadingHelper.dismiss();
							}
						}, 30 * 1000);
					}

					@Override
					public void onPayTypeSelected(int type) {
						// Type 4 arms the resume-time check in onResume; for every type, the
						// loading dialog is dismissed 3 s later if it is still showing.
						final int payType = type;
						if (payType == 4) {
							needCheckPayResult = true;
						}
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.d("AliWebViewActivity", "onPayDialogDismiss: " + payType + ", show = " + (loadingHelper != null ? loadingHelper.isShowing() : null));
								if (loadingHelper != null && loadingHelper.isShowing()) {
									if (loadingHelper != null) {
										loadingHelper.dismiss();
									}
								}
							}
						}, 3000);
					}

					@Override
					public void onPayResult(final Map<String, Object> object) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								loadingHelper.dismiss();
								Log.d("AliWebViewActivity", "payFinish: " + object);
								try {
									// A null map leaves the page without any callBackPay call; the
									// loading dialog has already been dismissed above.
									if (null == object) {
										return;
									}
									// A missing or non-Integer "type" throws here; the outer catch
									// logs it and the page gets no callback.
									int payType = (Integer) object.get("type");
									Object result = object.get("result");
									Log.d("AliWebViewActivity", "payFinish: type = " + payType + ", result = " + result);
									//callBackPay第二个参数，由type决定
									int payResult = 2;
									//callBackPay第一个参数 0:未知 1：成功 2：失败或取消
									int updateResult = 0;
									if (payType == 1) {
										payResult = 1;
										if (TextUtils.equals(String.valueOf(result), "9000")) {
											updateResult = 1;
											if (payOrder != null) {
												PayUtil.updateVipByOrderType(payOrder, activityContext);
											}
										} else if (TextUtils.equals(String.valueOf(result), "6001")) {
											updateResult = 2;
										}
									} else if (payType == 2) {
										// Set before the result is checked, so every type 2
										// outcome, including failure, stops the delayed fallback
										// in onResume.
										payCallbackReceived = true;
										if (TextUtils.equals(String.valueOf(result), "0")) {
											updateResult = 1;
											if (payOrder != null) {
												PayUtil.updateVipByOrderType(payOrder, activityContext);
											}
										} else if (TextUtils.equals(String.valueOf(result), "1")) {
										} else if (TextUtils.equals(String.valueOf(result), "2")) {
											updateResult = 2;
										}
									} else if (payType == 4) {
										payResult = 3;
										updateResult = 1;
										if (payOrder != null) {
											PayUtil.updateVipByOrderType(payOrder, activityContext);
										}
									} else {
										payResult = 0;
										if (payType == 3) {
											try {
												// The result must be a JSON string; a parse failure
												// or an unknown payStatus leaves updateResult at 0.
												JSONObject jsonObject = new JSONObject((String) result);
												String payStatus = jsonObject.optString("payStatus");
												switch (payStatus) {
													case "JDP_PAY_NOTHING":
													case "JDP_PAY_CANCEL":
														updateResult = 2;
														break;
													case "JDP_PAY_SUCCESS":
														if (payOrder != null) {
															PayUtil.updateVipByOrderType(payOrder, activityContext);
														}
														updateResult = 1;
														break;
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
									// Only successful results (the branches that set updateResult
									// to 1) also pass payOrder, when it is non-null, to
									// PayUtil.updateVipByOrderType before the page is told.
									webView.loadUrl("javascript:callBackPay(" + updateResult + "," + payResult + ")");
								} catch (Exception e) {
									e.printStackTrace();
									Log.d("AliWebViewActivity", "payFinish: e = " + e.getMessage());
								}
							}
						});

					}
				});
				String orderInfo = PayUtil.getVipPrice(activityContext);
				Log.d("AliWebViewActivity", "orderInfo = " + orderInfo);
				// An empty cached list, or the literal "[]", sends control to the server fetch
				// below.
				if (!TextUtils.isEmpty(orderInfo) && !orderInfo.equalsIgnoreCase("[]")) {
					// Only the "activityOrder" entries are used and only the first one is paid; an
					// empty or null list starts nothing, and no dialog was shown on this path.
					List<OrderInfo> list = PayUtil.parseOrderList(orderInfo, "activityOrder");
					if (null != list && list.size() > 0) {
						payOrder = list.get(0);
						payInterface.startPayWithFlag(AliWebViewActivity.this, payOrder, uiHandler, true, payOrder.getPayFlag());
					}
				} else {
					//获取价格
					loadingHelper.show("loading");
					final VersionManager instance = VersionManager.getInstance();
					instance.setContext(activityContext);
					// The request runs on a background thread via ThreadUtil; each result goes
					// back to the main thread through uiHandler.
					ThreadUtil.runInBackground(new Runnable() {
						@Override
						public void run() {
							String result = instance.requestPayInfo(1);
							Log.d("AliWebViewActivity", "result = " + result);
							// An empty response, or this fixed response string, counts as a server
							// failure: the dialog closes and a toast is shown.
							if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("YWc=")) {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										loadingHelper.dismiss();
										ToastUtil.show(AliWebViewActivity.this.activityContext, ResourceUtil.getString(activityContext, "server_exception"));
									}
								});
								return;
							}
							// Decoded with CommonData.AESKey via PayUtil.xorDecodeBase64, then
							// parsed with the same "activityOrder" key as the cached path.
							String decrypt = PayUtil.xorDecodeBase64(result, CommonData.AESKey, "utf-8");
							Log.d("AliWebViewActivity", "run: decrypt = " + decrypt);
							final List<OrderInfo> list = PayUtil.parseOrderList(decrypt, "activityOrder");
							try {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										loadingHelper.dismiss();
										// When the fetched list is empty, the dialog closes and no
										// payment starts, with no message to the user.
										if (null != list && list.size() > 0) {
											payOrder = list.get(0);
											payInterface.startPayWithFlag(AliWebViewActivity.this, payOrder, uiHandler, true, payOrder.getPayFlag());
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										loadingHelper.dismiss();
										ToastUtil.show(AliWebViewActivity.this.activityContext, ResourceUtil.getString(activityContext, "server_exception"));
									}
								});
							}
						}
					});
				}
			}
		}

		@JavascriptInterface
		public void shareToWeChat() {
			Log.d("AliWebViewActivity", "shareToWeChat");
			// Marks the page for reload on return, then asks ShareHelper to prepare and share to
			// the component suffix given.
			setNeedRefresh(true);
			ShareHelper.getInstance().prepare(AliWebViewActivity.this);
			ShareHelper.getInstance().share(AliWebViewActivity.this, ".ShareImgUI");
		}

		@JavascriptInterface
		public void shareToMobileQQ() {
			Log.d("AliWebViewActivity", "shareToMobileQQ");
			setNeedRefresh(true);
			ShareHelper.getInstance().prepare(AliWebViewActivity.this);
			ShareHelper.getInstance().share(AliWebViewActivity.this, ".JumpActivity");
		}

		@JavascriptInterface
		public void DownloadNewApk() {
			// No-argument form only logs; the overload with a URL below does the actual hand-off.
			Log.d("AliWebViewActivity", "DownloadNewApk");
		}

		@JavascriptInterface
		public void DownloadNewApk(String url) {
			// Goes through jumpToBrowser, so the browser-or-download rule of shouldUseBrowser
			// applies here too.
			jumpToBrowser(url);
			Log.d("AliWebViewActivity", "DownloadNewApk url = " + url);
		}

		@JavascriptInterface
		public boolean HasNewVersion() {
			Log.d("AliWebViewActivity", "HasNewVersion = " + String.valueOf(hasNewVersion));
			return hasNewVersion;
		}

		@JavascriptInterface
		public boolean SystemIsChinese() {
			// Compares only the language code, so "zh" matches every Chinese region; a null
			// language is treated as Chinese.
			String current_lan = Locale.getDefault().getLanguage();
			if (current_lan != null) {
				Log.d("AliWebViewActivity", "current_lan = " + current_lan);
				return current_lan.equals("zh");
			} else {
				return true;
			}
		}

		@JavascriptInterface
		public String getStyle() {
			// Returns "1" only when the current style suffix is "_purple" and "0" for every other
			// style.
			if ("_purple".equals(ResourceUtil.getStyleSuffix())) {
				return "1";
			} else {
				return "0";
			}
		}

		@JavascriptInterface
		public void accessToNewYearActivity() {
			Log.d("AliWebViewActivity", "accessToNewYearActivity");
			try {
				Intent smtIntent = new Intent("com.galtenor.kxqp.action.new_year.statistics");
				smtIntent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
				startService(smtIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.equals(fromSource, "TabContentActivity") || TextUtils.equals(fromSource, "ImgShowActivity")) {
				closePage();
			} else {
				try {
					Intent intent = new Intent();
					intent.setClassName(activityContext, "com.galtenor.kxqp.bitmap.ui.imp.TabContentActivityImp");
					activityContext.startActivity(intent);
					closePage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@JavascriptInterface
		public String checkNeedShowReward() {
			// Returned as the string "true" or "false" rather than a boolean.
			boolean canShow = RewardAdUtil.getInstance(activityContext).canShowAds();
			Log.d("AliWebViewActivity", "checkNeedShowReward: b = " + canShow);
			return new Boolean(canShow).toString();
		}

		@JavascriptInterface
		public void showReward() {
			Log.d("AliWebViewActivity", "showReward: ");
			// When ads can be shown, it reports event (3,10) and shows the ad on the main thread,
			// calling viewcallback when the ad finishes. When they cannot, it calls viewcallback
			// right away, so both branches end in viewcallback once the ad, if any, finishes.
			final RewardAdUtil rewardAdUtil = RewardAdUtil.getInstance(activityContext);
			if (rewardAdUtil.canShowAds()) {
				rewardAdUtil.reportEvent(3, 10);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						rewardAdUtil.checkAndReward(AliWebViewActivity.this, 3, new RewardAdUtil.RewardListener() {
							@Override
							public void onFinish() {
								super.onFinish();
								notifyRewardCallback();
							}
						});
					}
				});
			} else {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyRewardCallback();
					}
				});
			}
		}

		@JavascriptInterface
		public void statistic(int typeExtra) {
			// Only typeExtra 1 is reported; every other value is ignored.
			if (typeExtra == 1) {
				RewardAdUtil.getInstance(activityContext).reportEventIfMember(3, 17);
			}
		}

		@JavascriptInterface
		public String getSupportAppUI() {
			// The semicolon-separated codes match the cases 1 to 5 handled by startAppUI.
			return "1;2;3;4;5";
		}

		@JavascriptInterface
		public void backSelf() {
			Log.d("AliWebViewActivity", "backSelf");
			// A page opened from "MyTicket" goes back to the ticket screen, but only while logged
			// in; every other page closes.
			if (TextUtils.equals(fromSource, "MyTicket")) {
				jumpToMyTicket();
			} else {
				closePage();
			}
		}

		@JavascriptInterface
		public void jumpToOutApp(String url) {
			Log.d("AliWebViewActivity", "jumpToOutApp >>> " + url);
			// URLs starting with "market" go to openAppStore's store selection. Any other URL
			// opens with ACTION_VIEW only if some app resolves it; otherwise nothing happens.
			if (url.startsWith("market")) {
				openAppStore(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (canHandleIntent(intent)) {
					startActivity(intent);
				}
			}
		}

		@JavascriptInterface
		public String getUserInfo() {
			// Returns "" when logged out or on any exception. Otherwise it syncs the user data,
			// then reads USERINFO with MODE_MULTI_PROCESS on API 11 and later, so values written
			// by other processes are read again.
			boolean isLogin = ConfigManager.getInstance().isLogin(activityContext);
			if (!isLogin) {
				return "";
			}
			try {
				AppHelper.getInstance().syncUserInfo(activityContext);
				SharedPreferences preferences = activityContext.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("username", ConfigManager.getInstance().getString(preferences, "USER_NAME"));
				jsonObject.put("nickname", ConfigManager.getInstance().getString(preferences, CommonData.USER_NICKNAME));
				jsonObject.put("sex", ConfigManager.getInstance().getInt(preferences, CommonData.USER_SEX));
				jsonObject.put("birthday", ConfigManager.getInstance().getString(preferences, CommonData.USER_BIRTHDAY));
				jsonObject.put("city", ConfigManager.getInstance().getString(preferences, CommonData.USER_CITY));
				jsonObject.put("job", ConfigManager.getInstance().getString(preferences, CommonData.USER_JOB));
				// The icon is a local file path built from the image directory, "usericon" and the
				// rid, not image data; getHeadIcon returns the data itself.
				jsonObject.put("icon", BitmapUtil.getImageDir(activityContext) + "usericon" + ConfigManager.getInstance().getRid(activityContext));
				jsonObject.put("phonenumber", ConfigManager.getInstance().getString(preferences, CommonData.USER_PHONENUMBER));
				jsonObject.put("rid", ConfigManager.getInstance().getInt(preferences, "USER_ID"));
				Log.d("AliWebViewActivity", "getUserInfo: jsonObject:" + jsonObject);
				return jsonObject.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@JavascriptInterface
		public String getLoginStatus() {
			Log.d("AliWebViewActivity", "getLoginStatus");
			boolean b = ConfigManager.getInstance().isLogin(AliWebViewActivity.this);
			if (b) {
				return "true";
			} else {
				return "false";
			}
		}

		@JavascriptInterface
		public String getUid() {
			Log.d("AliWebViewActivity", "getUid");
			boolean b = ConfigManager.getInstance().isLogin(AliWebViewActivity.this);
			if (b) {
				// The rid is encrypted and then URL-encoded. The decode that follows only feeds
				// the log, and the encoded value is returned, or "" if encoding fails.
				String encryptUid = EncryptUtil.encrypt(ConfigManager.getInstance().getRid(AliWebViewActivity.this));
				Log.d("AliWebViewActivity", "getUid = " + encryptUid);
				String encode = "";
				try {
					encode = URLEncoder.encode(encryptUid, "utf-8");
					String decode = URLDecoder.decode(encode, "utf-8");
					Log.d("AliWebViewActivity", "decode = " + decode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.d("AliWebViewActivity", "encode = " + encode);
				return encode;
			} else {
				Log.d("AliWebViewActivity", "no uid");
				return "";
			}
		}

		@JavascriptInterface
		public String getApkName() {
			String apkName = AppHelper.getAppName(activityContext, activityContext.getPackageName());
			// Falls back to the app_name string resource when the lookup by package name gives
			// nothing.
			if (TextUtils.isEmpty(apkName)) {
				apkName = ResourceUtil.getString(activityContext, "app_name");
			}
			Log.d("AliWebViewActivity", "getApkName: appName=" + apkName);
			return apkName;
		}

		@JavascriptInterface
		public String localPkgName() {
			return activityContext.getPackageName();
		}

		@JavascriptInterface
		public int localVersionCode() {
			return ApkInfoUser.getApkVersionCode(activityContext);
		}

		@JavascriptInterface
		public String localVersionName() {
			return ApkInfoUser.getVersionName(activityContext);
		}

		@JavascriptInterface
		public String getComplaintPkg() {
			Log.d("AliWebViewActivity", "getComplaintPkg: mComPlaintPkg=" + complaintPkg);
			return complaintPkg;
		}

		@JavascriptInterface
		public int getApiLevel(){
			// Returns 0 only when activityContext is still null, that is before onCreate has run.
			if(activityContext!=null){
				return Build.VERSION.SDK_INT;
			}
			return 0;
		}

		@JavascriptInterface
		public boolean checkInstallPkg(String pkgName) {
			Log.d("AliWebViewActivity", "checkInstallPkg: " + pkgName);
			// Counts a package as installed only if it has a launch intent, so installed packages
			// without a launcher entry report false.
			return getPackageManager().getLaunchIntentForPackage(pkgName) != null;
		}

		@JavascriptInterface
		public int getInstallPkgVersion(String pkgName) {
			Log.d("AliWebViewActivity", "getInstallPkgVersion: " + pkgName);
			PackageManager pm = getPackageManager();
			// Returns the versionCode for launchable packages and 0 when the package has no launch
			// intent or the lookup throws.
			if (pm.getLaunchIntentForPackage(pkgName) != null) {
				try {
					return pm.getPackageInfo(pkgName, 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		@JavascriptInterface
		public void startLauncherActivityWithPkg(String pkgName) {
			Log.d("AliWebViewActivity", "checkInstallPkg: " + pkgName);
			PackageManager pm = getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(pkgName);
			if (intent != null) {
				// Adds FLAG_ACTIVITY_NEW_TASK so the other app starts in its own task; the method
				// does nothing if there is no launch intent.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public String getHeadIcon() {
			String icon64 = "";
			boolean b = ConfigManager.getInstance().isLogin(activityContext);
			if (b) {
				String subId = ConfigManager.getInstance().getRid(activityContext);
				String usericon = BitmapUtil.getImageDir(activityContext) + "usericon" + subId;
				try {
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					Bitmap bitmap = BitmapUtil.decodeBitmap(usericon, 200, 200);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
					FileInputStream fis = new FileInputStream(usericon);
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer);
					fis.close();
					icon64 = "data:image/jpeg;base64," + Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return icon64;
		}

		@JavascriptInterface
		public String isVip() {
			// Either PayUtil.isPaid or VipManager.isVip makes this "true".
			boolean payingNow = PayUtil.isPaid(activityContext);
			boolean result = payingNow || VipManager.isVip(activityContext);
			Log.d("AliWebViewActivity", "result = " + (result ? "true" : "false"));
			return result ? "true" : "false";
		}

		@JavascriptInterface
		public String isSuperVip() {
			boolean payingNow = PayUtil.isPaid(activityContext);
			// Same rule as isVip, except the second test is VipManager.checkVipNoLocal with false.
			boolean result = payingNow || VipManager.checkVipNoLocal(activityContext, false);
			Log.d("AliWebViewActivity", "result = " + (result ? "true" : "false"));
			return result ? "true" : "false";
		}

		@JavascriptInterface
		public int getTargetSdkVersion(){
			if(activityContext!=null){
				return activityContext.getApplicationInfo().targetSdkVersion;
			}
			return 0;
		}

		@JavascriptInterface
		public String getPhoneInfo(){
			try {
				JSONObject object = new JSONObject();
				object.put("aid", PhoneInfo.getAndroidId(activityContext, true));
				object.put("imei", PhoneInfo.getDeviceImei(activityContext));
				object.put("chid", ApkInfo.getMainChannel(activityContext));
				object.put("subchid", ApkInfo.getSubChannel(activityContext));
				object.put("vercode", ApkInfoUser.getApkVersionCode(activityContext));
				object.put("vername", ApkInfoUser.getVersionName(activityContext));
				object.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
				object.put("model", Build.MODEL);
				object.put("product", Build.PRODUCT);
				object.put("api", Build.VERSION.SDK_INT);
				VersionManager instance = VersionManager.getInstance();
				instance.setContext(activityContext);
				String uid = instance.getUid();
				object.put("uid", uid != null ? uid : "");
				Log.d("AliWebViewActivity", "getDeviceInfo: " + object.toString());
				return object.toString();
			}catch (Exception e){
				e.printStackTrace();
			}
			return "";
		}

		@JavascriptInterface
		public String toLoginUI() {
			Log.d("AliWebViewActivity", "toLoginUI()");
			// The shorter overloads pass nulls down to the four-argument form, which does the
			// work.
			return toLoginUI(null, null);
		}

		@JavascriptInterface
		public String toLoginUI(String url) {
			return toLoginUI(url, null);
		}

		@JavascriptInterface
		public String toLoginUI(String url, String action) {
			return toLoginUI(url, action, null);
		}

		@JavascriptInterface
		public String toLoginUI(String url, String action, String ticketId) {
			Log.d("AliWebViewActivity", "toLoginUI: action = " + action + " ticketId = " + ticketId);
			if (TextUtils.isEmpty(url) || TextUtils.equals(url, "null")) {
				pendingJumpUrl = "";
			} else {
				pendingJumpUrl = url;
			}
			String result = "success";
			boolean b = ConfigManager.getInstance().isLogin(AliWebViewActivity.this);
			if (b) {
				return result;
			}
			try {
				Intent intent = new Intent(activityContext, LoginActivity.class);
				// The literal string "null" counts as absent, so no extra is added for it; the
				// same holds for ticketId below.
				if (!TextUtils.isEmpty(action) && !"null".equals(action)) {
					intent.putExtra("action", action);
				}
				if (!TextUtils.isEmpty(ticketId) && !"null".equals(ticketId)) {
					intent.putExtra("ticketId", ticketId);
				}
				setNeedRefresh(true);
				AliWebViewActivity.this.startActivity(intent);
				overridePendingTransition(AnimRes.slide_left_in, AnimRes.slide_left_out);
				if (AccountState.shouldFinishWebPage()) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "failed";
			}
			return result;
		}

		@JavascriptInterface
		public void toShareUI(String content) {
			Intent intent = new Intent(activityContext, SharePreferredActivity.class);
			// Marks the page for reload on return and passes the text with the fixed "from" value
			// "read_encourage".
			setNeedRefresh(true);
			intent.putExtra("from", "read_encourage");
			intent.putExtra("content", content);
			AliWebViewActivity.this.startActivity(intent);
		}

		@JavascriptInterface
		public void autoLogin(String data) {
			RequestParamsBuilder.getInstance().autoLogin(activityContext, data);
		}

		@JavascriptInterface
		public String getInfoForCheckApkUpdate() {
			// Returns the app list parameter built by ApkUpdateChecker for the page's own update
			// check.
			ApkUpdateChecker apkUpdateChecker = ApkUpdateChecker.getInstance(activityContext);
			return apkUpdateChecker.getAppArrayParam();
		}

		@JavascriptInterface
		public String toAndroidUI() {
			return toAndroidUI(null);
		}

		@JavascriptInterface
		public String toAndroidUI(String from) {
			Log.d("AliWebViewActivity", "toAndroidUI");
			String result = "success";
			try {
				Intent intent = new Intent(activityContext, MyTicketActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (!TextUtils.isEmpty(from)) {
					intent.putExtra("from", from);
				}
				AliWebViewActivity.this.startActivity(intent);
				overridePendingTransition(AnimRes.slide_left_in, AnimRes.slide_left_out);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				result = "failed";
			}
			return result;
		}

		@JavascriptInterface
		public void startAppUI(int appui) {
			startAppUI(appui, null);
		}

		@JavascriptInterface
		public void startAppUI(int appui, String ticketId) {
			Log.d("AliWebViewActivity", "startAppUI: ticketId = " + ticketId);
			setNeedRefresh(true);
			switch (appui) {
				case 1://程序运行首页
					Intent intent = new Intent(activityContext, MainActivity.class);
					try {
						AliWebViewActivity.this.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					Intent pendingIntent = new Intent();
					try {
						ComponentName componentName = new ComponentName(activityContext, "com.galtenor.kxqp.user.UserCenterActivity");
						pendingIntent.setComponent(componentName);
						AliWebViewActivity.this.startActivity(pendingIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					Intent goToPay = new Intent();
					boolean matchUse = GlobalConfigStore.isMatchUse(activityContext);
					if (matchUse) {
						goToPay.setComponent(new ComponentName(activityContext, MainActivity.class));
						goToPay.putExtra("tab_type", 2);
					} else {
						boolean canReduce = GlobalConfigStore.isVipEligible(activityContext);
						if (canReduce) {
							goToPay.setComponent(new ComponentName(activityContext, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
						} else {
							goToPay.setComponent(new ComponentName(activityContext, NewPayVipActivity.class));
						}
					}
					if (!TextUtils.isEmpty(ticketId) && !"null".equals(ticketId)) {
						goToPay.putExtra("ticketId", ticketId);
					}
					try {
						AliWebViewActivity.this.startActivity(goToPay);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
					break;
				case 4:
					Intent shareForPay = new Intent(activityContext, ShareForPay.class);
					try {
						AliWebViewActivity.this.startActivity(shareForPay);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 5:
					Intent callSign = new Intent(activityContext, SignInActivity.class);
					try {
						AliWebViewActivity.this.startActivity(callSign);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}

		@JavascriptInterface
		public void goToNotificationSettings() {
			NotificationUtils.openNotificationSettings(activityContext);
		}
	}

	private void jumpToBrowser(String url) {
		// Browser path: it tries the named browser component first, then any ACTION_VIEW handler.
		// If neither exists it gives up, finishing only when openInSystemBrowser is set. Otherwise
		// it starts a DownloadTask, reused per URL.
		if (shouldUseBrowser()) {
			Log.v("AliWebViewActivity", "jump to browser " + openInSystemBrowser);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			boolean deviceCanHandleIntent = canHandleIntent(intent);
			if (!deviceCanHandleIntent) {
				Log.v("AliWebViewActivity", "deviceCanHandleIntent? >>> " + deviceCanHandleIntent);
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				deviceCanHandleIntent = canHandleIntent(intent);
				if (!deviceCanHandleIntent) {
					Log.v("AliWebViewActivity", "deviceCanHandleIntent1? >>> " + deviceCanHandleIntent);
					if (openInSystemBrowser) {
						finish();
					}
					return;
				}
			}
			activityContext.startActivity(intent);
			if (openInSystemBrowser) {
				finish();
			}
		} else {
			final DownloadTask helper;
			if (helperMap.containsKey(url)) {
				helper = helperMap.get(url);
			} else {
				currentHelper = new DownloadTask(this);
				currentHelper.setUrl(url);
				helperMap.put(url, currentHelper);
				helper = currentHelper;
				//下载回调时关闭页面或后退
				helper.finishListener = new DownloadTask.DownloadFinishListener() {
					@Override
					public void onFinish() {
						if (uiHandler != null){
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									// After a download this closes a page with no history and
									// steps back otherwise; isFinishing avoids a second finish
									// call.
									if (!isFinishing() && (webView == null || !webView.canGoBack())) {
										Log.d("AliWebViewActivity", "finish");
										finish();
									} else if (webView != null && webView.canGoBack()) {
										webView.goBack();
										Log.d("AliWebViewActivity", "goBack");
									}
								}
							});
						}
					}
				};
			}
			helper.start();
		}
	}

	private boolean shouldUseBrowser() {
		// A browserType of "system" always picks the browser and the finish-afterwards mode. The
		// manufacturer check below also picks the browser, setting openInSystemBrowser when any
		// browserType extra exists or clickUrl ends in ".apk". Every other case uses the in-app
		// DownloadTask.
		String type = getIntent().getStringExtra("browserType");
		if ("system".equals(type)) {
			openInSystemBrowser = true;
			return true;
		}
		if (Build.MANUFACTURER.toLowerCase().contains("oppo")) {
			if (!TextUtils.isEmpty(getIntent().getStringExtra("browserType"))) {
				openInSystemBrowser = true;
			}
			if (clickUrl != null && clickUrl.endsWith(".apk")) {
				openInSystemBrowser = true;
			}
			return true;
		}
		return false;
	}


	/**
	 * Called from onCreate and from message 102. Each "from" branch calls initTopBar first,
	 * because backButton and closeButton stay null until it has run.
	 */
	private void setupPage(String clickUrl) {
		setContentView(layoutId);
		if ("share".equals(fromSource)) {
			initTopBar();
			TextView webTitle = (TextView) findViewById(IdRes.web_title);
			if (webTitle != null) {
				webTitle.setText(ResourceUtil.getString(activityContext, "share_rule"));
			}
		}

		if (fromSource != null && fromSource.equals("new_version")) {
			initTopBar();
			TextView webTitle = (TextView) findViewById(IdRes.web_title);
			if (webTitle != null) {
				webTitle.setText(StringRes.new_version_publish);
			}
		}

		if (fromSource != null && fromSource.equals("encourage")) {
			initTopBar();
			TextView webTitle = (TextView) findViewById(IdRes.web_title);
			if (webTitle != null) {
				webTitle.setText(StringRes.free_get_vip);
			}
		}

		if (fromSource != null && fromSource.equals("sign")) {
			initTopBar();
			TextView webTitle = (TextView) findViewById(IdRes.web_title);
			if (webTitle != null) {
				webTitle.setText(StringRes.sign_webtitle);
			}
			// For the sign page, the close button becomes an icon at the right with a 12 dp
			// margin. The back button is rebound to step back through history before closing.
			closeButton.setText("");
			closeButton.setBackgroundResource(DrawableRes2.close);
			closeButton.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.rightMargin = ResourceUtil.dip2px(activityContext, 12.0F);
			closeButton.setPadding(0, 0, 0, 0);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (webView.canGoBack()) {
						//如果有referrerUrl说明有新的页面跳转，需要多返回一级
						if (!TextUtils.isEmpty(signUrl) && TextUtils.equals(encodeUrl(webView.getUrl()), encodeUrl(signUrl))) {
							webView.goBack();
							signUrl = null;
							if (webView.canGoBack()) {
								webView.goBack();
								return;
							}
						} else {
							webView.goBack();
							return;
						}
					}
					closePage();
				}
			});
			// Reports event module 160, kind 4, as a click each time the sign page opens, and also
			// kind 5 as an open when the notifition extra is true.
			EventTracker.getInstance().newEvent()
					.setModule(160)
					.setKind(4).asClick().send(activityContext);

			if (getIntent().getBooleanExtra("notifition", false)) {
				EventTracker.getInstance().newEvent()
						.setModule(160)
						.setKind(5).asOpen().send(activityContext);
			}
		}
		if (fromSource != null && fromSource.equals("mall")) {
			initTopBar();
			TextView webTitle = (TextView) findViewById(IdRes.web_title);
			if (webTitle != null) {
				webTitle.setText(StringRes.user_center_mall);
			}
			// The mall page gets the same close icon and history-aware back button as the sign
			// page.
			closeButton.setText("");
			closeButton.setBackgroundResource(DrawableRes2.close);
			closeButton.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.rightMargin = ResourceUtil.dip2px(activityContext, 12.0F);
			closeButton.setPadding(0, 0, 0, 0);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (webView.canGoBack()) {
						//如果有referrerUrl说明有新的页面跳转，需要多返回一级
						if (!TextUtils.isEmpty(signUrl) && TextUtils.equals(encodeUrl(webView.getUrl()), encodeUrl(signUrl))) {
							webView.goBack();
							signUrl = null;
							if (webView.canGoBack()) {
								webView.goBack();
								return;
							}
						} else {
							webView.goBack();
							return;
						}
					}
					closePage();
				}
			});
		}
		if (fromSource != null && fromSource.equals("protocol")) {
			initTopBar();
			if (webTitleView != null) {
				webTitleView.setText(StringRes.protocol_title);
			}
		}

		if (fromSource != null && fromSource.equals("privacy")) {
			initTopBar();
			if (webTitleView != null) {
				webTitleView.setText(StringRes.privacy_police);
			}
		}

		if (!TextUtils.isEmpty(complaintPkg)) {//用于APP申诉
			initTopBar();
			TextView webTitle = (TextView) findViewById(IdRes.web_title);
			if (webTitle != null) {
				webTitle.setText(ResourceUtil.getString(activityContext, "app_complaint"));
			}
		}

		//设置红包体验详情页
		if (isRedPocketPage) {
			setupRedPocket();
		}

		int wv = ResourceUtil.getId(this, "wv_ali");

		Log.d("AliWebViewActivity", "wv_ali : " + wv);

		webView = (WebView) findViewById(wv);
		if (!TextUtils.isEmpty(clickUrl) && webView != null) {
			noNetLayout = findViewById(IdRes.ll_no_net);

			// With no network it shows the no-net layout and returns without loading; this method
			// does not retry.
			if (!PhoneInfoUser.isNetworkConnected(activityContext)) {
				noNetLayout.setVisibility(View.VISIBLE);
				return;
			} else {
				noNetLayout.setVisibility(View.GONE);
			}

			webView.getSettings().setJavaScriptEnabled(true);
			// The check uses the first URL only; later navigations to other sites are kept out of
			// this WebView by shouldOverrideUrlLoading, so the bridge object stays with app-server
			// pages.
			if (Build.VERSION.SDK_INT > 17 && isAppPage(clickUrl)) {
				webView.addJavascriptInterface(new JsBridge(), "android");
			}
			if (Build.VERSION.SDK_INT >= 21) {
				// On API 21 and later, compatibility mode lets https pages load some http content.
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setDomStorageEnabled(true);
			// Removes objects that older WebView versions add under these names, so the page
			// cannot reach them.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
					super.doUpdateVisitedHistory(view, url, isReload);
					if (clearHistoryOnLoad) {
						clearHistoryOnLoad = false;
						view.clearHistory();
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.d("AliWebViewActivity", "内部url：" + url);
					WebView.HitTestResult hitTestResult = view.getHitTestResult();
					if (hitTestResult != null) {
						int type = hitTestResult.getType();
						String urlFromHttpReq = hitTestResult.getExtra();

						if (type != WebView.HitTestResult.UNKNOWN_TYPE) {
							if (!TextUtils.isEmpty(urlFromHttpReq) && !TextUtils.isEmpty(url)) {
								if (url.startsWith("http")) {
									Log.d("AliWebViewActivity", "------ url = " + url);
									if (loadWithReferer(view, url)) {
										return true;
									}
								} else {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									try {
										startActivity(intent);
										return true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					// Any scheme other than http or https, such as "tel:", goes to another app and
					// returns true even when the launch fails, so WebView never tries to load it.
					if (!url.startsWith("http")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					} else {
						Log.d("AliWebViewActivity", "url = " + url);
						boolean b = loadWithReferer(view, url);
						if (b) {
							return true;
						}
					}
					//带android接口的自有页面不在本页打开外站链接，交给系统浏览器
					if (isAppPage(clickUrl) && !isAppPage(url)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						if (canHandleIntent(intent)) {
							startActivity(intent);
						}
						return true;
					}
					// Returning super's result lets WebView load the URL itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			int pb = ResourceUtil.getId(this, "pg_bar");
			int tv = ResourceUtil.getId(this, "tv_show");
			// The progress views and the file chooser exist only when both views are found by
			// name; without them no chrome client is set.
			if (pb != 0 && tv != 0) {
				final ProgressBar progressBar = (ProgressBar) findViewById(pb);
				final TextView textView = (TextView) findViewById(tv);
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// Example: at 30 the bar shows 30 with the loading text; at 70 the text
						// hides and the bar shows 70; at 100 both hide.
						if (newProgress == 100) {
							textView.setText("");
							textView.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
						} else {
							if (newProgress > 50) {
								textView.setText("");
								textView.setVisibility(View.GONE);
							} else {
								textView.setText("正在加载。。。");
								textView.setVisibility(View.VISIBLE);
							}
							progressBar.setVisibility(View.VISIBLE); // 设置进度条可见
							progressBar.setProgress(newProgress); // 更新进度条
						}
					}

					//5.0+
					@Override
					public boolean onShowFileChooser(
							WebView webView, ValueCallback<Uri[]> filePathCallback,
							WebChromeClient.FileChooserParams fileChooserParams) {
						// Request code 1000 ties this to onActivityResult, which must hand the
						// callback a value once, null included, for WebView to accept the next
						// chooser.
						uploadCallbackArray = filePathCallback;
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						AliWebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1000);
						return true;
					}
				});
			}
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					// Every download URL goes through jumpToBrowser; afterwards WebView steps back
					// in history if it can.
					jumpToBrowser(url);
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
					}
				}
			});
			// The mall page is loaded by POST, with a body of the Base64 of the UTF-8 system info
			// string, instead of by loadUrl.
			if (fromSource != null && fromSource.equals("mall")) {
				try {
					String systemInfo = ParamsUtil.getSystemInfo(activityContext);
					byte[] unencodedData = systemInfo.getBytes("utf-8");
					String systemDecodeInfo = Base64.encodeToString(systemInfo.getBytes("utf-8"), Base64.DEFAULT);
					byte[] bytes = Base64.encode(unencodedData, Base64.DEFAULT);
					webView.postUrl(clickUrl, bytes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Recorded before the load so the Referer rule in loadWithReferer sees this page
				// as the previous one.
				lastLoadedUrl = this.clickUrl;
				//需要拼接rid
				if (fromSource != null && fromSource.equals("encourage") && ConfigManager.getInstance().isLogin(activityContext)) {
					String rid = ConfigManager.getInstance().getRid(activityContext);
					String targetUrl = this.clickUrl + "&rid=" + rid;
					webView.loadUrl(targetUrl);
				} else {
					webView.loadUrl(this.clickUrl);
				}
			}
			// For "taobao" it also opens the same URL in the package named below when that package
			// is installed, on top of the page already loading.
			if (fromSource != null && fromSource.equals("taobao")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.clickUrl));
				if (AppHelper.isInstalled(activityContext, "com.taobao.taobao")) {
					intent.setPackage("com.taobao.taobao");
					activityContext.startActivity(intent);
				}
			}
		} else {
			Log.d("AliWebViewActivity", "finish()");
			// A missing URL or WebView view leaves nothing to show, so the activity finishes.
			finish();
		}
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so it runs on the
	 * main looper. Message 101 opens a URL via jumpToBrowser, and 102 builds the page for the
	 * given URL.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 101://打开外链
					String url = (String) msg.obj;
					jumpToBrowser(url);
					break;
				case 102:
					String pageUrl = (String) msg.obj;
					setupPage(pageUrl);
					break;
			}
		}
	};

	/**
	 * 应用商店中转
	 */
	private void openAppStore(String url) {
		//打开应用商店
		int subCh = ApkInfoUser.getSubChId(this);
		// The sub-channel selects candidate store packages. The first one that resolves the passed
		// URL is launched.
		Log.v("AliWebViewActivity", "apkSubCh>>>" + subCh);
		List<String> markets = new ArrayList<>();

		switch (subCh) {
			case 3:
				markets.add("com.tencent.android.qqdownloader");
				break;
			case 22:
				markets.add("com.qihoo.appstore");
				break;
			case 21:
				markets.add("com.baidu.appsearch");
				markets.add("com.dragon.android.pandaspace");
				markets.add("com.hiapk.marketpho");
				break;
			case 27:
				markets.add("com.xiaomi.market");
				break;
			case 8:
				markets.add("com.huawei.appmarket");
				break;
			case 24:
				markets.add("com.oppo.market");
				break;
			case 13:
				markets.add("com.wandoujia.phoenix2");//豌豆夹
				markets.add("com.pp.assistant");//pp助手
				markets.add("com.uc.appstore");//UC应用商城
				break;
			case 52:
				markets.add("com.bbk.appstore");
				break;
			case 26:
				markets.add("com.lenovo.leos.appstore");
				break;
			case 25:
				markets.add("com.meizu.mstore");
				break;
			case 15:
				markets.add("com.sec.android.app.samsungapps");
				break;
			case 53:
				markets.add("cn.goapk.market");
				break;
			default:
				break;
		}

		// If none resolves, it falls back to a market details link for this app's own package, not
		// to the passed URL.
		for (int i = 0; i < markets.size(); i++) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setPackage(markets.get(i));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (canHandleIntent(intent)) {
				startActivity(intent);
				return;
			}
		}
		//找不到指定应用商店则用通用market链接打开
		String selfMarket = "market://details?id=" + getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selfMarket));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (canHandleIntent(intent)) {
			startActivity(intent);
		}
	}

	/**
	 * 设置红包详情页面
	 */
	private void setupRedPocket() {
		int redPocketContainer = IdRes.rl_red_pocket;
		// Each view is looked up only when its generated id is positive and is then used without a
		// null check.
		if (redPocketContainer > 0) {
			View redPocketContainerView = findViewById(redPocketContainer);
			redPocketContainerView.setVisibility(View.VISIBLE);
			ViewStyleUtil.applyStyle(redPocketContainerView, ResourceUtil.getValue(activityContext, "add_title_bg"), "rl_red_pocket");
		}

		int back = IdRes.iv_red_pocket_back;
		if (back > 0) {
			ImageView backImageView = findViewById(back);
			// Back steps through WebView history and closes the screen only when there is none
			// left.
			backImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
					} else {
						closePage();
					}
				}
			});
		}

		int close = IdRes.iv_red_pocket_close;
		if (close > 0) {
			ImageView closeImageView = findViewById(close);
			closeImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePage();
				}
			});
		}

		// The title text comes from the title_text extra and is shown only when non-empty.
		String titleText = getIntent().getStringExtra("title_text");
		if (!TextUtils.isEmpty(titleText)) {
			int title = IdRes.tv_title;
			if (title > 0) {
				TextView titleTv = findViewById(title);
				titleTv.setText(titleText);
			}
		}
	}

	private void initTopBar() {
		// Shows the top bar and wires both back and close to closePage. It hides the close button;
		// the sign and mall setup shows it again after this call.
		int idOfId = IdRes.top;
		topBar = (RelativeLayout) findViewById(idOfId);
		topBar.setVisibility(View.VISIBLE);

		int idOfId1 = IdRes.web_back;
		backButton = (ImageView) findViewById(idOfId1);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closePage();
			}
		});

		int idOfId2 = IdRes.btn_complete;
		closeButton = (Button) findViewById(idOfId2);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closePage();
			}
		});
		closeButton.setVisibility(View.GONE);
		int idOfId3 = IdRes.title;
		titleView = (TextView) findViewById(idOfId3);

		int idOfId4 = IdRes.web_title;
		webTitleView = (TextView) findViewById(idOfId4);
	}

	/**
	 * 跳转到我的券
	 */
	private void jumpToMyTicket() {
		try {
			// Does nothing while logged out, so the screen stays open; when logged in it opens the
			// ticket screen, finishes, and applies the slide animation.
			if (ConfigManager.getInstance().isLogin(this)) {
				Intent intent = new Intent(activityContext, MyTicketActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				int enter = AnimRes.slide_left_in;
				int exit = AnimRes.slide_left_out;
				finish();
				overridePendingTransition(enter, exit);
			} else {
				Log.d("AliWebViewActivity", "not login");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭当前的webview
	 */
	private void closePage() {
		// Finishes first, then overrides the exit animation with a slide-out to the right.
		finish();
		overridePendingTransition(0, AnimRes.slide_right_out);
	}

	/**
	 * 激励广告回调
	 */
	private void notifyRewardCallback() {
		Log.d("AliWebViewActivity", "rewardCallbackToWeb: ");
		// The page must define a global viewcallback function; this call runs it in the current
		// document.
		webView.loadUrl("javascript:viewcallback()");
	}

	/**
	 * 对尚未编码的url执行encode处理
	 */
	public String encodeUrl(String url) {
		if (!TextUtils.isEmpty(url) && !url.contains(URLEncoder.encode("//"))) {
			return URLEncoder.encode(url);
		}
		return url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutId = LayoutRes.activity_ali_web_view;
		activityContext = AliWebViewActivity.this;
		Log.d("AliWebViewActivity", "mActivity_ali_web_view : " + layoutId);
		ActivityConfigurator.apply(GlobalConfigStore.getActivityConfig(activityContext));
		Intent intent = getIntent();
		String model = Build.MODEL;
		// On this one device model the intent is forwarded to PayWebViewActivity. The instanceof
		// test keeps that subclass from forwarding itself again.
		if ("M6 Note".equals(model) && !(this instanceof PayWebViewActivity)){
			intent.setComponent(new ComponentName(this, PayWebViewActivity.class));
			startActivity(intent);
			finish();
			return;
		}

		clickUrl = intent.getStringExtra("click_url");
		String caller = intent.getStringExtra("notification");
		hasNewVersion = intent.getBooleanExtra("check_version", false);
		Log.d("AliWebViewActivity", "mActivity_ali_web_view : check_version = " + hasNewVersion);
		ActivityConfigurator.apply(GlobalConfigStore.getActivityConfig(activityContext));
		int id = intent.getIntExtra("index", 0);
		// The notification-open event fires only with a non-empty caller and a positive index.
		if (!TextUtils.isEmpty(caller) && id > 0) {
			AppHelper.onNotificationOpened(activityContext, caller, id);
		}
		isRedPocketPage = intent.getBooleanExtra("isRedPocketPage", false);
		fromSource = intent.getStringExtra("from");
		if (fromSource == null) {
			// Defaulting to "" lets onResume call fromSource.equals without a null check.
			fromSource = "";
		}
		boolean apkFlag = "apk".equals(intent.getStringExtra("type"));
		Log.d("AliWebViewActivity", "click_url : " + clickUrl + ", from = " + fromSource + ", isApk = " + apkFlag + ", notification = " + caller + ", index = " + id + ", intent = " + intent);
		// isValidUrl is false for null or malformed input, so the activity finishes before showing
		// any layout.
		if (!URLUtil.isValidUrl(clickUrl)) {
			finish();
			return;
		}

		//APP投诉，传过来的pkg标识
		complaintPkg = intent.getStringExtra("complaint_pkg");

		// An "apk" type never inflates the layout and goes straight to the browser or download
		// path.
		if (apkFlag) {
			jumpToBrowser(clickUrl);
		} else {
			try {
				setupPage(clickUrl);
			} catch (Exception e) {
				// Any exception while building the page finishes the activity instead of showing a
				// half-built screen.
				e.printStackTrace();
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed work, such as the 30 s dialog dismissal and the 1 s payment
		// check, so none of it runs after the activity is destroyed.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		// Reached only when onKeyDown did not consume Back, that is when there is no history to
		// step through or on a complaint page.
		if (TextUtils.equals(fromSource, "MyTicket")) {
			jumpToMyTicket();
		} else {
			closePage();
		}
	}

	/**
	 * 设置是否需要刷新
	 */
	public void setNeedRefresh(boolean refresh) {
		needRefresh = refresh;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		//APP投诉，不监听后退事件
		if (TextUtils.isEmpty(complaintPkg)) {
			if (webView != null && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
				//如果有referrerUrl说明有新的页面跳转，需要多返回一级
				if (!TextUtils.isEmpty(signUrl) && TextUtils.equals(encodeUrl(webView.getUrl()), encodeUrl(signUrl))) {
					webView.goBack();
					signUrl = null;
					if (webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				} else {
					webView.goBack();
					return true;
				}
			}
		}
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Pauses the WebView; the sign page also reports the pause with code 4, matching the
		// onResume call.
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
		if (TextUtils.equals(clickUrl, CommonData.LAZY_SIGN_H5_URL)) {
			ActivityStateHelper.onPause(this, 4);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (TextUtils.equals(clickUrl, CommonData.LAZY_SIGN_H5_URL)) {
			ActivityStateHelper.onResume(4);
		}
		if (webView != null) {
			webView.onResume();
		}
		Log.d("AliWebViewActivity", "onResume handleStatus = " + needRefresh + ", webView = " + webView + ", clickUrl = " + clickUrl);
		// When a reload is pending and no jump URL is waiting, it reloads clickUrl and clears
		// history. For sign or mall pages with a jump URL, it runs signJump instead. For other
		// sources with a jump URL, nothing loads, but the flag is still cleared.
		if (needRefresh && webView != null) {
			Log.d("AliWebViewActivity", "refresh");
			lastLoadedUrl = clickUrl;
			//需要拼接rid
			if (fromSource.equals("encourage") && ConfigManager.getInstance().isLogin(activityContext)) {
				String rid = ConfigManager.getInstance().getRid(activityContext);
				String targetUrl = clickUrl + "&rid=" + rid;
				webView.loadUrl(targetUrl);
			} else {
				if (TextUtils.isEmpty(pendingJumpUrl)) {
					clearHistoryOnLoad = true;
					webView.loadUrl(clickUrl);
				}
				if (fromSource != null && (fromSource.equals("sign") || fromSource.equals("mall"))) {
					if (!TextUtils.isEmpty(pendingJumpUrl)) {
						signJump(pendingJumpUrl);
						pendingJumpUrl = "";
					}
				}
			}
			setNeedRefresh(false);
		}
		Log.d("AliWebViewActivity", "onResume: needCheckResumePayResult = " + needCheckPayResult);
		// One second after returning from a type 4 payment, callBackPay(1,2) is sent unless a type
		// 2 result has already arrived.
		if (needCheckPayResult) {
			needCheckPayResult = false;
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d("AliWebViewActivity", "hasWxPayCallBack: " + payCallbackReceived);
					if (!payCallbackReceived) {
						if (webView != null) {
							webView.loadUrl("javascript:callBackPay(1,2)");
						}
					}
				}
			}, 1000);
		}
	}

	/**
	 * 签到登录跳转，先请求token再拼接到地址后加载
	 */
	private void signJump(String context) {
		// Only when logged in and with a non-empty URL. It posts the Base64 of the built params,
		// with functions set to "token". On code 1 it appends the token to the given URL and loads
		// the result; failures and other codes only log.
		String url = context;
		if (!TextUtils.isEmpty(url) && ConfigManager.getInstance().isLogin(activityContext)) {
			Map<String, String> params = new HashMap<>();
			params.put("functions", "token");
			String p = ParamsUtil.buildParams(activityContext, params);
			Log.d("AliWebViewActivity", "signJump: params:" + p);
			try {
				String content = Base64.encodeToString(p.getBytes("utf-8"), 0);
				HttpUtil.getInstance().post(CommonData.LAZY_SIGN_TOKEN_URL, content, new HttpUtil.StringCallback() {
					@Override
					public void onSuccess(String result) {
						if (TextUtils.isEmpty(result)) {
							return;
						}
						try {
							JSONObject object = new JSONObject(result);
							int code = object.optInt("code");
							if (code == 1) {
								String jsonData = object.optJSONObject("data").optString("token");
								if (!TextUtils.isEmpty(jsonData)) {
								// The token is appended as-is, so the passed URL must end where
								// the token belongs: "...?t=" with "abc" loads "...?t=abc".
								String token = context + jsonData;
								String url = encodeUrl(CommonData.LAZY_SIGN_SIGN_URL);
									//存进referUrl做返回处理,签到特殊处理，其它客户端的标识地址不做存储，返回时直接返回上一页
									String currentWebUrl = encodeUrl(webView.getUrl());
									if (!TextUtils.isEmpty(currentWebUrl)) {
										if (currentWebUrl.contains(url)) {
											signUrl = url;
										}
									}
									webView.loadUrl(token);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String string) {
						Log.d("AliWebViewActivity", "signJump onFailed: " + string);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void shareToWx(String share) {
		Log.d("AliWebViewActivity", "toShareWx: " + share);
		PackageManager pm = getPackageManager();
		// Checks that the package named below has a launch intent; otherwise shows a not-installed
		// toast and stops.
		Intent intent = pm.getLaunchIntentForPackage("com.tencent.mm");
		if (intent == null) {
			String string = ResourceUtil.getString(activityContext, "not_install_wechat");
			ToastUtil.show(activityContext, string);
			return;
		}

		Intent intentResult = null;

		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("image/*");
			i.removeExtra(Intent.EXTRA_TEXT);
			i.putExtra("self_pkg", activityContext.getPackageName());
			i.putExtra("Kdescription", share);
			i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			if (i.getComponent() != null) {
				i.setComponent(null);
			}
			// The sent intent is a text/plain copy carrying the text as EXTRA_TEXT; it is then
			// sent to the explicit share component in that package.
			intentResult = new Intent(i);
			intentResult.setType("text/plain");
			intentResult.putExtra(Intent.EXTRA_TEXT, share);
			intentResult.removeExtra(Intent.EXTRA_STREAM);
			intentResult.setComponent(null);

			intentResult.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
					| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
					| Intent.FLAG_ACTIVITY_FORWARD_RESULT
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);

		} catch (Exception e) {
			e.printStackTrace();
		}
		ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		intent = new Intent(intentResult);
		intent.setComponent(comp);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1000 comes from onShowFileChooser. A picked content URI is turned into a file path
		// by UriUtil and sent back as a file URI; a cancel or empty result sends null.
		if (requestCode == 1000) {
			// For Android < 5.0
			if (null != uploadCallback) {
				Uri result;
				if (data == null || resultCode != RESULT_OK) {
					result = null;
				} else {
					result = data.getData();
				}

				if (result != null) {
					String path = UriUtil.getPath(getApplicationContext(), result);
					Uri uri = Uri.fromFile(new File(path));
					uploadCallback.onReceiveValue(uri);
				} else {
					uploadCallback.onReceiveValue(null);
				}
			}
			//For Android API >= 5.0
			if (null != uploadCallbackArray) {
				Uri result;
				if (data == null || resultCode != RESULT_OK) {
					result = null;
				} else {
					result = data.getData();
				}

				if (result != null) {
					String path = UriUtil.getPath(getApplicationContext(), result);
					Uri uri = Uri.fromFile(new File(path));
					uploadCallbackArray.onReceiveValue(new Uri[]{uri});
				} else {
					uploadCallbackArray.onReceiveValue(null);
				}
			}
			// Both callbacks are cleared after one delivery, so the next chooser request starts
			// fresh.
			uploadCallback = null;
			uploadCallbackArray = null;
		}
		//支付回调
		PayInterfaceUtil.getInstance().onActivityResult(requestCode, resultCode, data);
	}

}
