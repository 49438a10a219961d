/*
 * Shows a list of support contact rows (phone, QQ group, WeChat official account, email) and acts
 * on the tapped row. onCreate builds contactItems and subtitles in step, adding one subtitle per
 * row so both lists share indexes, reading mostly from the "appsConfig" preferences with string
 * resources as fallback, and hands both to ContactAdapter. Fields such as phoneLabel, qqGroupKey
 * and emailLabel are filled while building and later read by handleItemClick, which picks an
 * action by checking which of them the tapped row's text contains. A user whose status flag is set
 * and whose VIP is valid gets "vip_"-prefixed keys for both the shown and the joined QQ group.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity {

	/**
	 * Row titles; each add here is paired with one add to subtitles so ContactAdapter can read
	 * both at the same position.
	 */
	private List<String> contactItems;
	private List<String> subtitles = new ArrayList<String>();
	private Context context;
	private ListView listView;
	private String qqGroupKey;
	private ContactAdapter adapter;
	private SharedPreferences userPrefs;
	/**
	 * Scratch holder reused for each resource id looked up in onCreate, initTitleBar and
	 * handleItemClick, so its value only matters right after it is set.
	 */
	private int tempResId;
	private String wechatAccountValue;
	private String wechatAccountName;
	private String phoneLabel;
	private String emailLabel;
	private String qqGroupLabel;
	private String emailAddress;
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedinstancestate) {
		super.onCreate(savedinstancestate);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// The layout is inflated by name; if that yields null the activity returns with no
		// content, and no list or click handling is set up.
		View lyl_contact = ResourceUtil.inflateLayout(context, "lyl_contact");
		if (lyl_contact == null) {
			return;
		}
		setContentView(lyl_contact);

		/* 标题栏 */
		initTitleBar();

		TextView tv_title = (TextView) findViewById(AppResources.IdRes.title);
		tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("ContactActivity", "onClick: BuildConfig.BUILD_LOG_SWITCH = false");
			}
		});

		contactItems = new ArrayList<>();
		SharedPreferences sp = getSharedPreferences("appsConfig", 0);
		// A missing or empty "tel" value means no phone row is added, and phoneNumber stays null.
		String tel = sp.getString("tel", null);
		Log.d("ContactActivity", "telephone = " + tel);
		String workTime = "";
		tempResId = AppResources.StringRes.work_time;
		if (0 != tempResId) {
			workTime = getResources().getString(tempResId);
		}
		subtitles.clear();

		tempResId = AppResources.StringRes.phone_name;
		if (tempResId > 0) {
			phoneLabel = getResources().getString(tempResId);
			// 获取客服信息
			tempResId = AppResources.LayoutRes.lyl_contact;
			// With phone label L and tel T the row reads L followed by T, with the work time as
			// its subtitle; handleItemClick later finds this row by searching for L.
			if (tel != null && tel.length() != 0 && tempResId > 0) {
				phoneNumber = tel;
				contactItems.add(phoneLabel + phoneNumber);
				subtitles.add(workTime);
			}
		}


		String key = "";
		String additional = "";

		// The prefix becomes "vip_" only when both the stored status flag is true and isVipValid
		// passes; otherwise the plain keys are used.
		boolean status = ConfigManager.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
		Log.d("ContactActivity", "status = " + status);
		if (status) {
			boolean enable = ConfigManager.getInstance().isVipValid(context);
			if (enable) {
				key = "vip_";
				additional = NotchHelper.getString(context, "vip_qq");
			}
		}
		// Reads "vip_qg" for a valid VIP and "qg" otherwise; the extra text from "vip_qq" is
		// appended to the row only in the VIP case.
		String qq_group = sp.getString(key + "qg", null);
		Log.d("ContactActivity", "qq_group = " + qq_group);
		if (qq_group != null && qq_group.length() != 0) {

			tempResId = AppResources.StringRes.qq_group_name;

			if (tempResId > 0) {
				qqGroupLabel = getResources().getString(tempResId);
				qqGroupKey = qq_group;
				contactItems.add(qqGroupLabel + qqGroupKey + additional);
				subtitles.add("");
			}
		} else {
			// getIdentifier returns 0 when no string named key plus "qq_group" exists, in which
			// case no QQ row is added and qqGroupKey stays null.
			tempResId = getResources().getIdentifier(key + "qq_group", "string", getPackageName());
			if (tempResId > 0) {
				qqGroupKey = getResources().getString(tempResId);
				tempResId = AppResources.StringRes.qq_group_name;
				if (tempResId > 0) {
					qqGroupLabel = getResources().getString(tempResId);
					contactItems.add(qqGroupLabel + qqGroupKey + additional);
					subtitles.add("");
				}
			}

		}

		//微信公众号
		tempResId = AppResources.StringRes.wechat_official_accounts_value;
		if (tempResId > 0) {
			wechatAccountValue = getResources().getString(tempResId);
			wechatAccountName = NotchHelper.getString(context, "wechat_official_accounts");
			contactItems.add(wechatAccountName + wechatAccountValue);
			subtitles.add("");
		}

		//邮箱号
		tempResId = AppResources.StringRes.email;
		if (tempResId > 0) {
			emailAddress = getResources().getString(tempResId);
			tempResId = AppResources.StringRes.email_name;
			if (tempResId > 0) {
				emailLabel = getResources().getString(tempResId);
				contactItems.add(emailLabel + emailAddress);
				subtitles.add("");
			}
		}

		tempResId = AppResources.IdRes.lv_contact;
		if (tempResId > 0) {
			listView = (ListView) findViewById(tempResId);
			adapter = new ContactAdapter(this, contactItems, subtitles);
			listView.setAdapter(adapter);
			// The position passed to handleItemClick indexes contactItems, which is the same list
			// the adapter displays.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					handleItemClick(contactItems, arg2);
				}
			});
		}
	}

	/**
	 * 标题栏.
	 */

	private void initTitleBar() {
		// Sets the back button's image, makes it close the screen and paints its parent with the
		// "add_title_bg_blue" drawable looked up by name.
		tempResId = AppResources.IdRes.ib_conact_back;
		if (tempResId > 0) {
			ImageButton ib_conact_back = (ImageButton) findViewById(tempResId);
			tempResId = AppResources.DrawableRes2.button_back;
			if (tempResId > 0) {
				ib_conact_back.setImageDrawable(this.getResources().getDrawable(tempResId));
			}

			ib_conact_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
					// The soft keyboard is hidden using the clicked view's window token after
					// finish is requested.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
						imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
					}
				}
			});
			String titleId = "add_title_bg" + "_blue";
			if(ib_conact_back.getParent() != null && ib_conact_back.getParent() instanceof View){
				ViewStyleUtil.setBackground((View)ib_conact_back.getParent(), ResourceUtil.getDrawable(context, titleId), "viewParent");
			}

		}
	}

	/**
	 * Displays titles and subtitles by position; getCount uses only titles, so both lists must
	 * have the same length for getView to find a subtitle.
	 */
	public class ContactAdapter extends BaseAdapter {
		private List<String> titles;
		private List<String> subtitles;
		private Context context;

		public ContactAdapter(Context context, List<String> titles, List<String> subtitles) {
			this.context = context;
			this.titles = titles;
			this.subtitles = subtitles;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int i) {
			return titles.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			int layoutId = 0;
			// A fresh row is inflated and given a ViewHolder only when no recycled view is passed
			// in; recycled rows reuse the holder stored in their tag.
			if (view == null) {
				layoutId = AppResources.LayoutRes.lyl_contact_item;
				view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.titleView.setText(titles.get(i));
			holder.subtitleView.setText(subtitles.get(i));
			return view;
		}

		class ViewHolder {
			public ViewHolder(View view) {
				titleView = (TextView) view.findViewById(AppResources.IdRes.tv_contact_item);
				subtitleView = (TextView) view.findViewById(AppResources.IdRes.tv_contact_item2);
			}

			TextView titleView;
			TextView subtitleView;
		}
	}

	long[] mHits = new long[3];

	/**
	 * Picks one action by checking the tapped row against phoneLabel, then qqGroupKey, then
	 * emailLabel, so a row matching more than one gets the first; the WeChat row matches none and
	 * does nothing.
	 */
	public void handleItemClick(List<String> contactItems, int i) {
		if (contactItems == null || contactItems.size() <= 0) {
			return;
		}
		// An empty or missing phone label ends the method for every row, not just the phone row.
		if (phoneLabel == null || phoneLabel.length() <= 0) {
			return;
		}
		if (contactItems.get(i).toString().contains(phoneLabel)) {
			if (phoneNumber != null && phoneNumber.length() > 0) {
				try {
					// Opens the dialer with the number filled in through ACTION_DIAL; any failure
					// to start it is caught and logged.
					Uri uri = Uri.parse("tel:" + phoneNumber);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("ContactActivity", "e:" + e.getLocalizedMessage());
				}
			}
		} else if (qqGroupKey != null && this.contactItems.get(i).toString().contains(qqGroupKey)) {
			SharedPreferences sp = getSharedPreferences("appsConfig", 0);
			String key = "";

			boolean status = ConfigManager.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
			if (status) {
				status = ConfigManager.getInstance().isVipValid(context);
				if (status) {
					key = "vip_";
				}
			}

			// The group key to join is read from "vip_qgk" or "qgk" with the same VIP rule as
			// onCreate, falling back to a string resource named key plus "qq_group_key"; if
			// neither exists, number stays null when passed to joinQqGroup.
			String number = sp.getString(key + "qgk", null);
			if (number == null || number.length() == 0) {
				tempResId = getResources().getIdentifier(key + "qq_group_key", "string", getPackageName());
				if (tempResId > 0) {
					number = getResources().getString(tempResId);
				}
			}
			AppHelper.joinQqGroup(context, number);
		} else if (contactItems.get(i).toString().contains(emailLabel)) {
			Log.d("ContactActivity", "email");
			// No mail intent is sent when the email address is empty.
			if (TextUtils.isEmpty(emailAddress)) {
				return;
			}
			// ACTION_SENDTO with a mailto URI targets mail apps only; catching Throwable also
			// covers the case where no app can handle it.
			Intent data = new Intent(Intent.ACTION_SENDTO);
			data.setData(Uri.parse("mailto:" + emailAddress));
			try {
				startActivity(data);
			} catch (Throwable e) {
				e.printStackTrace();
				Log.d("ContactActivity", "exception = " + e.getMessage());
			}
		}
	}
}
