/*
 * Records which payment entry point led the user to pay and reports analytics events tagged with
 * it. Callers store a numeric path id with setPayPath, and optionally a drill-down index with
 * setPayIndex, in one preferences file. The report methods read the id back through getPayPath,
 * turn it into a label with getPathName, and send EventTracker events under fixed ids such as
 * 65000, 66000, 68000 and 69000. reportPassBackParams folds the path and device details into one
 * string for PayHandleUtil. The limited-time-purchase path types live only in memory on the
 * singleton until reportPaySuccess sends and resets them.
 */
package com.galtenor.appmanager.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.util.info.PhoneInfo;

/**
 * 支付入口处理类
 */
public class PayPathUtil {

	/**
	 * Held in memory only; 0 means no limited-time purchase source is set, and reportPaySuccess
	 * sends its 93000 event only while this is nonzero.
	 */
	private int vipRightsPathType = 0;//限时购买按钮支付成功统计使用的交易额入口
	/**
	 * Reported only together with a nonzero vipRightsPathType; setVipRightsPathType leaves it
	 * unchanged.
	 */
	private int vipRightsSubPathType = 0;//限时购买按钮支付成功统计使用的交易额入口详细
	private static PayPathUtil sInstance;

	private PayPathUtil() {

	}

	/**
	 * Creates the instance lazily; the second null check under the class lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static PayPathUtil getInstance() {

		if (sInstance == null) {
			synchronized (PayPathUtil.class) {
				if (sInstance == null) {
					sInstance = new PayPathUtil();
				}
			}
		}

		return sInstance;
	}

	/**
	 * 拼接支付回传参数并保存
	 */
	public static void reportPassBackParams(Context context) {
		StringBuffer buffer = new StringBuffer();

		// The stored path id, 0 when none is stored, is turned into text and converted with
		// PayHandleUtil.convertDecimalTo62Hex; an empty result is replaced by "0" so the first
		// field is never blank.
		String payPathHex = PayHandleUtil.convertDecimalTo62Hex(String.valueOf(getInstance().getPayPath(context)));

		if (TextUtils.isEmpty(payPathHex)) {
			payPathHex = "0";
		}

		String sdkIntHex = PayHandleUtil.convertDecimalTo62Hex(String.valueOf(PhoneInfo.getSdkInt()));
		String launchApp = GlobalConfigStore.getLaunchApp(context);//启动器
		String deviceModel = PhoneInfo.getModel();//设备型号
		String deviceBrand = PhoneInfo.getBrand();//设备厂商品牌
		String deviceImei = PhoneInfo.getDeviceImei(context);//设备IMEI
		// A missing IMEI is sent as "i" so the field still holds its place.
		deviceImei = TextUtils.isEmpty(deviceImei) ? "i" : deviceImei;
		String channelId = String.valueOf(GlobalConfigStore.getChannelId(context));//渠道号
		String osRelease = PhoneInfo.getOsRelease();//系统版本
		String applicationId = context.getPackageName();//包名
		// replace removes every "DEF_" occurrence, so a launcher value of "DEF_home" becomes
		// "home".
		int index = launchApp.indexOf("DEF_");
		if (index != -1) {
			launchApp = launchApp.replace("DEF_", "");
		}
		// Fields are joined by underscores in a fixed order: path, SDK level, launcher, model,
		// brand, IMEI, channel, OS release, package name.
		buffer.append(payPathHex)
				.append("_")
				.append(sdkIntHex)
				.append("_")
				.append(launchApp)
				.append("_")
				.append(deviceModel)
				.append("_")
				.append(deviceBrand)
				.append("_")
				.append(deviceImei)
				.append("_")
				.append(channelId)
				.append("_")
				.append(osRelease)
				.append("_")
				.append(applicationId);

		// The joined string is handed to PayHandleUtil rather than reported here.
		PayHandleUtil.setPassBackParams(buffer.toString());
	}

	/**
	 * The path id and the pay index share this one preferences file under separate keys.
	 */
	private static final String PATH_SP_NAME = "pay_path_sp_file";
	private static final String KEY_PATH_ID = "PAY_PATH";
	private static final String KEY_PAY_INDEX = "pay_index_";

	/**
	 * 1	通知栏
	 * 2	消息中心
	 * 3	活动位
	 * 4	隐私空间
	 * 5	主界面人像
	 * 6	主界面VIP人像
	 * 7   banner去广告
	 * 8   信息流去广告
	 * 9   主界面顶部钻石
	 * 10   过期后弹窗
	 * 11   过期前弹窗
	 * 12   优惠券到期提醒
	 * 13   添加列表界面点击添加多开应用
	 * 14   活动banner点击过来的
	 * 15   FFH APP跳转过来的
	 * 16   过期后点击多开的APP弹窗
	 * 17   更多高级设置中关闭双开资讯
	 * 18   应用加锁增加至长按app的的功能入口,非vip统计
	 * 19   新主界面的隐私空间,非vip
	 * 20   BP1添加应用流程优化,展示vip权益弹窗的'限时购买'的展示及点击
	 * 21   BM2 视频激励 ActionBar 点击'开通11元会员'
	 * 22   BM2 视频激励 ActionBar 点击'开通8.8去广告'
	 * 23   BM1BP1合并弹窗(限时购买 免费试用)
	 * 24   BM1BP1合并弹窗(限时购买 看视频,送会员)
	 * 25   BM1BP1合并弹窗(限时购买)
	 * 26   快捷方式启动重复应用
	 * 27   试用过期后触发付费弹窗
	 * 28   添加应用列表会员权益显示
	 * 29   优惠券界面入口
	 * 30   齿轮页面限时购买按钮
	 */
	public void setPayPath(Context context, int pathId) {
		LogUtil.log("PayPathUtil", "setPayPath: "+pathId);
		// Overwrites any earlier path, so only the most recent entry point is reported.
		PrefsHelper.putInt(context, PATH_SP_NAME, KEY_PATH_ID, pathId);
	}

	/**
	 * 配置限时购买按钮交易额入口
	 */
	public void setPathTypes(int pathType, int subPathType){
		vipRightsPathType = pathType;
		vipRightsSubPathType = subPathType;
	}

	public void setVipRightsPathType(int pathType) {
		vipRightsPathType = pathType;
	}

	/**
	 * Returns 0 when no path was set or after clearPayPath; getPathName maps 0 to null.
	 */
	public int getPayPath(Context context) {
		int pathId = PrefsHelper.getInt(context, PATH_SP_NAME, KEY_PATH_ID, 0);

		Log.d("PayPathUtil", "getPathId: "+pathId);

		return pathId;
	}

	public void clearPayPath(Context context) {
		Log.d("PayPathUtil", "clearPayPath: ");
		PrefsHelper.remove(context, PATH_SP_NAME, KEY_PATH_ID);
	}

	/**
	 * 记录深度下钻的key值
	 */
	public void setPayIndex(Context context, int index) {
		PrefsHelper.putInt(context, PATH_SP_NAME, KEY_PAY_INDEX, index);
	}

	/**
	 * 读取深度下钻的key值
	 */
	public int getPayIndex(Context context) {
		return PrefsHelper.getInt(context, PATH_SP_NAME, KEY_PAY_INDEX, 0);
	}

	public void clearPayIndex(Context context) {
		PrefsHelper.remove(context, PATH_SP_NAME, KEY_PAY_INDEX);
	}

	/**
	 * 以点击方式统计支付入口
	 */
	public void reportPayPathDefault(Context context) {
		// Passing true makes reportPayPathStatistic use inputType 1.
		reportPayPathStatistic(context, true);
	}

	/**
	 * 统计活动或者推广进入我的购票界面的入口
	 * @param inputType 1 默认点击 2双开发送点击
	 */
	public void reportMyTicketStatistic(Context context, int inputType) {
		int payPath = getInstance().getPayPath(context);
        String payName = getPathName(context);
		Log.d("PayPathUtil", "doStatisticForMyTicket: "+payPath + ", "+payName + ", inputType="+inputType);
		EventTracker eventTracker = null;
		// Only inputType 1 or 2 builds an event; any other value reports nothing.
		if(inputType == 1){
			eventTracker = EventTracker.getInstance().newEvent().setDescription(payName).setKey2(69000).setKey3(payPath).withType1();
		}else if(inputType == 2){
			eventTracker = EventTracker.getInstance().newEvent().setDescription(payName).setKey2(69000).setKey3(payPath).withType2();
		}
		if(eventTracker != null) {
			eventTracker.reportNow(context);
		}
	}

	/**
	 * 统计用户中心的点击，埋点id为68000
	 */
	public void reportUseCenterClick(Context context, int clickType) {
		int payPath = getInstance().getPayPath(context);
		String payName = getPathName(context);
		Log.d("PayPathUtil", "doStatisticForUseCenterClick: " + payPath + ", " + payName + ", " + clickType);
		// Shares key2 68000 with reportPayResult, but uses type 2 and adds clickType as key4.
		EventTracker.getInstance().newEvent().setDescription(payName).setKey2(68000).setKey3(payPath).setKey4(clickType).withType2().reportNow(context);
	}

	/**
	 * 统计支付界面上 对应的按钮触发埋点
	 * @param inputType 1 默认点击 2双开发送点击
	 */
	public void reportClickSurePay(Context context, int inputType) {
		int payPath = getInstance().getPayPath(context);
		int vipValue = VipManager.getVipValue(context, true);
		String payName = getPathName(context);
		Log.d("PayPathUtil", "doStatisticForClickSurePay: " + payPath + ", vipValue = "+vipValue + ", " + payName + ", " + inputType);
		EventTracker eventTracker = null;
		if(inputType == 1){
			eventTracker = EventTracker.getInstance().newEvent().setDescription(payName).setKey2(66000).setKey3(payPath).withType1();
		}else if(inputType == 2){
			// For inputType 2 the event type follows the vip value: 0 gives type 2 and any other
			// value gives type 3.
			if(vipValue == 0){
				eventTracker = EventTracker.getInstance().newEvent().setDescription(payName).setKey2(66000).setKey3(payPath).withType2();
			}else{
				eventTracker = EventTracker.getInstance().newEvent().setDescription(payName).setKey2(66000).setKey3(payPath).withType3();
			}
		}
		if(eventTracker != null) {
			eventTracker.reportNow(context);
		}
	}

	/**
	 * 统计支付结果，埋点id为68000
	 */
	public void reportPayResult(Context context){
		int payPath = getInstance().getPayPath(context);
		String payName = getPathName(context);
		Log.d("PayPathUtil", "doStatisticForPayResult: " + payPath + ", " + payName);
		EventTracker.getInstance().newEvent().setDescription(payName).setKey2(68000).setKey3(payPath).withType1().reportNow(context);
	}

	/**
	 * 支付成功和点击购买按钮时使用的统计逻辑
	 * @param isClick 是否点击购买按钮时使用的逻辑
	 */
	@Deprecated
	public void reportPayPathStatistic(Context context, boolean isClick) {
		int payPath = getInstance().getPayPath(context);
		// The path is cleared right after it is read, so this method reports a stored path at most
		// once, and later reads see 0 until setPayPath runs again.
		clearPayPath(context);
		Log.d("PayPathUtil", "doStatisticOpreation: " + payPath);
		int inputType = isClick ? 1 : 2;//1 默认是点击,2 是支付成功

		EventTracker eventTracker = null;

		// Paths 1 to 7 are reported under key1 108 and paths 8 to 14 under key1 176, each with its
		// own event type; paths 1 and 2 also carry the stored pay index as key3.
		switch(payPath){
			case 1:
				eventTracker = EventTracker.getInstance().newEvent().setKey1(108).setKey2(inputType).setKey3(getPayIndex(context)).withType4();
				break;
			case 2:
				//消息中心
				eventTracker = EventTracker.getInstance().newEvent().setKey1(108).setKey2(inputType).setKey3(getPayIndex(context)).withType3();
				// Only path 2 clears the pay index after using it; path 1 leaves it stored.
				clearPayIndex(context);
				break;
			case 3:
				//活动位
				eventTracker = EventTracker.getInstance().newEvent().setKey1(108).setKey2(inputType).withType1();
				break;
			case 4:
				eventTracker = EventTracker.getInstance().newEvent().setKey1(108).setKey2(inputType).withType2();
				break;
			case 5:
				eventTracker = EventTracker.getInstance().newEvent().setKey1(108).setKey2(inputType).withType5();
				break;
			case 6:
				Log.d("PayPathUtil", "doStatisticOpreation: banner remove ad");
				eventTracker = EventTracker.getInstance().newEvent().setKey1(108).setKey2(inputType).withType6();
				break;
			case 7:
				Log.d("PayPathUtil", "doStatisticOpreation: stream remove ad");
				eventTracker = EventTracker.getInstance().newEvent().setKey1(108).setKey2(inputType).withType7();
				break;
			case 8:
				eventTracker = EventTracker.getInstance().newEvent().setKey1(176).setKey2(inputType).withType1();
				break;
			case 9:
				eventTracker = EventTracker.getInstance().newEvent().setKey1(176).setKey2(inputType).withType2();
				break;
			case 10:
				eventTracker = EventTracker.getInstance().newEvent().setKey1(176).setKey2(inputType).withType3();
				break;
			case 11:
				eventTracker = EventTracker.getInstance().newEvent().setKey1(176).setKey2(inputType).withType4();
				break;
			case 12:
				eventTracker = EventTracker.getInstance().newEvent().setKey1(176).setKey2(inputType).withType5();
				break;
			case 13:
				eventTracker = EventTracker.getInstance().newEvent().setKey1(176).setKey2(inputType).withType6();
				break;
			case 14:
				eventTracker = EventTracker.getInstance().newEvent().setKey1(176).setKey2(inputType).withType7();
				break;
			case 15:
				// Path 15 is reported only for clicks; with inputType 2 it sends nothing, and so
				// does any path outside 1 to 15.
				if(inputType == 1) {
					eventTracker =EventTracker.getInstance().newEvent().setDescription("活动banner点击过来的").setKey2(65000).setKey3(14).withType1();
				}
				break;
		}

		if(eventTracker != null) {
			// report is used here, while the other report methods call reportNow.
			eventTracker.report(context);
		}
	}

	/**
	 * 统计支付成功的埋点
	 */
	public void reportPaySuccess(Context context){
		int payPath = getInstance().getPayPath(context);
		String payName = getPathName(context);
		// Every call first sends event 99000 with status "2" when the vip value is above 0 and "1"
		// otherwise, whatever path is stored.
		Log.d("PayPathUtil", "doStatisticForPayResult: "+payPath + ", "+payName+",pathTypeForVipRightsInAdd="+vipRightsPathType);
		// 支付成功-用户状态
		EventTracker.getInstance().newEvent()
				.setDescription("支付成功-用户状态").setKey2(99000)
				.setParams(ParamsBuilder.getInstance().create().put("status",
						VipManager.getVipValue(context, true) > 0 ? "2" : "1")
						.build())
				.reportNow(context);
		// Resetting the type to 0 after the 93000 event keeps one setting from being counted for a
		// second payment.
		if(vipRightsPathType != 0){
			EventTracker.getInstance().newEvent()
					.setDescription("限时购买按钮支付成功的转化数").setKey2(93000)
					.setKey3(vipRightsPathType)
					.setKey4(vipRightsSubPathType)
					.withType1()
					.report(context);
			vipRightsPathType = 0;
		}
		getPayIndex(context);
		// Unlike reportPayPathStatistic, this leaves the stored path in place, so later report
		// calls still see it.
		EventTracker.getInstance().newEvent().setDescription(payName).setKey2(65000).setKey3(payPath).withType1().reportNow(context);
	}

	public String getPathName(Context context) {
		String payName = null;
		int payPath = getInstance().getPayPath(context);


		// Ids 1 to 30 follow the list on setPayPath; 0 and any other id leave payName null, and
		// callers pass that null to setDescription.
		switch (payPath) {
			case 1:
				payName = "通知栏";
				break;
			case 2:
				payName = "消息中心";
				break;
			case 3:
				payName = "活动位";
				break;
			case 4:
				payName = "隐私空间";
				break;
			case 5:
				payName = "主界面人像";
				break;
			case 6:
				payName = "主界面VIP人像";
				break;
			case 7:
				payName = "banner去广告";
				break;
			case 8:
				payName = "信息流去广告";
				break;
			case 9:
				payName = "主界面顶部钻石";
				break;
			case 10:
				payName = "过期后弹窗";
				break;
			case 11:
				payName = "过期前弹窗";
				break;
			case 12:
				payName = "优惠券到期提醒";
				break;
			case 13:
				payName = "添加列表界面点击添加多开应用";
				break;
			case 14:
				payName = "活动banner点击过来的";
				break;
			case 15:
				payName = "FFH APP跳转过来的";
				break;
			case 16:
				payName = "过期后点击多开的APP弹窗";
				break;
			case 17:
				payName = "更多高级设置中关闭双开资讯";
				break;
			case 18:
				payName = "应用加锁增加至长按app的的功能入口,非vip统计";
				break;
			case 19:
				payName = "新主界面的隐私空间,非vip";
				break;
			case 20:
				payName = "BP1添加应用流程优化,展示vip权益弹窗的'限时购买'的展示及点击";
				break;
			case 21:
				payName = "BM2 视频激励 ActionBar 点击'开通11元会员'";
				break;
			case 22:
				payName = "BM2 视频激励 ActionBar 点击'开通8.8去广告'";
				break;
			case 23:
				payName = "BM1BP1合并弹窗(限时购买 免费试用)";
				break;
			case 24:
				payName = "BM1BP1合并弹窗(限时购买 看视频,送会员)";
				break;
			case 25:
				payName = "BM1BP1合并弹窗(限时购买)";
				break;
			case 26:
				payName = "快捷方式启动重复应用";
				break;
			case 27:
				payName = "试用过期后触发付费弹窗";
				break;
			case 28:
				payName = "添加应用列表会员权益显示";
				break;
			case 29:
				payName = "优惠券界面入口";
				break;
			case 30:
				payName = "齿轮页面限时购买按钮";
				break;
			default:
				break;
		}
		return payName;
	}
}
