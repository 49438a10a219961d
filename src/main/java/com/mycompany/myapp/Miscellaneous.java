/*
 * Static helpers for an Android app. Most of them build an Intent and start an activity through
 * the given Context: they send the email, theme and text extras through a chooser, open links made
 * from a decoded prefix plus an argument, go to the home screen, or open a fixed component. The
 * others XOR a string, copy an asset to disk, run a command, check connectivity and colour the
 * system bars. Every literal string the Android calls need is produced at run time by a static
 * decoder. Each decoder receives encodedStrings and three ints, and each int is a constant XORed
 * with a value computed from a short string. The methods share no mutable state and need no call
 * order.
 */
package com.mycompany.myapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.compat._u6dfu6e4u6e6u6e7u6e4;
import android.support.coordinatorlayout._u6e7u6e3u6e6u6df;
import android.support.coreui._u6dfu6e4u6e8u6e7u6e1;
import android.support.coreutils._u6e2u6e7u6e5u6e0;
import android.support.v4.content.res.u6e6u6e0u6e5u6df;
import android.support.v4.graphics.drawable._u6e4u6e2u6e2u6e6;
import android.support.v4.math._u6e4u6e0u6e3u6e2;
import android.support.v4.media._u6dfu6e5u6e0u6e7u6e5;
import android.support.v4.os._u6dfu6e6u6e4u6e8u6e5;
import android.support.v4.os._u6e4u6e2u6e4u6e2;
import android.support.v4.print._u6dfu6e0u6e2u6e6u6e8;
import android.support.v4.print._u6dfu6e1u6e2u6e2u6e2;
import android.support.v4.text._u6dfu6dfu6e1u6e7;
import android.support.v4.view.accessibility._u6dfu6e4u6e2u6e4u6e0;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.StringDecoderA;
import unnamed.StringDecoderC;

/**
 * All members are static, so callers use the class without creating an instance.
 */
public class Miscellaneous {

	// 加密字符串数据，由各解码方法按偏移和长度取出
	private static final short[] encodedStrings = {689, 689, 721, 761, 744, 756, 755, 760, 689, 689, 2919, 2923, 2932, 2941,
			2885, 2935, 2935, 2913, 2928, 2935, 2903, 2925, 2922, 2915, 2920, 2913, 2882, 2925, 2920, 2913, 2878, 2852,
			2919, 2917, 2922, 2922, 2923, 2928, 2852, 2919, 2934, 2913, 2917, 2928, 2913, 2852, 2912, 2925, 2934, 2913,
			2919, 2928, 2923, 2934, 2941, 2858, 1048, 1028, 1028, 1050, 1029, 1040, 1051, 1030, 1041, 1054, 1044, 1029,
			1052, 1103, 1114, 1114, 1047, 1052, 1039, 1076, 1042, 1040, 1051, 1025, 1114, 1028, 1048, 1114, 1028, 1031,
			1098, 1024, 1031, 1049, 1096, 1053, 1025, 1025, 1029, 1104, 1094, 1076, 1104, 1095, 1075, 1104, 1095, 1075,
			1028, 1048, 1115, 1028, 1028, 1115, 1046, 1050, 1048, 1104, 1095, 1075, 1046, 1042, 1052, 1112, 1047, 1052,
			1051, 1104, 1095, 1075, 1028, 1048, 1104, 1095, 1075, 1028, 1031, 1104, 1094, 1075, 1043, 1031, 1050, 1048,
			1104, 1094, 1073, 1044, 1029, 1029, 1104, 1095, 1091, 1029, 1104, 1094, 1073, 1044, 1051, 1041, 1031, 1050,
			1052, 1041, 1104, 1095, 1091, 1054, 1104, 1094, 1073, 2253, 2241, 2243, 2176, 2255, 2240, 2250, 2268, 2241,
			2247, 2250, 2176, 2269, 2251, 2266, 2266, 2247, 2240, 2249, 2269, 784, 796, 798, 861, 786, 797, 791, 769,
			796, 794, 791, 861, 768, 790, 775, 775, 794, 797, 788, 768, 861, 789, 774, 790, 799, 788, 786, 774, 788,
			790, 861, 803, 796, 772, 790, 769, 830, 796, 791, 790, 800, 790, 775, 775, 794, 797, 788, 768, 2265, 2261,
			2260, 2260, 2271, 2265, 2254, 2259, 2252, 2259, 2254, 2243, 1435, 1415, 1415, 1409, 1414, 1431, 1484, 1497,
			1497, 1439, 1435, 1497, 1429, 1438, 1431, 1410, 1481, 1429, 1438, 1431, 1410, 1449, 1410, 1423, 1414, 1427,
			1483, 1409, 1414, 1431, 1488, 1411, 1439, 1432, 1483, 2040, 2039, 2045, 2027, 2038, 2032, 2045, 1975, 2032,
			2039, 2029, 2044, 2039, 2029, 1975, 2040, 2042, 2029, 2032, 2038, 2039, 1975, 1999, 2000, 2012, 1998, 905,
			902, 908, 922, 903, 897, 908, 966, 897, 902, 924, 909, 902, 924, 966, 905, 907, 924, 897, 903, 902, 966,
			933, 937, 929, 934, 1268, 1275, 1265, 1255, 1274, 1276, 1265, 1211, 1276, 1275, 1249, 1264, 1275, 1249,
			1211, 1270, 1268, 1249, 1264, 1266, 1274, 1255, 1260, 1211, 1245, 1242, 1240, 1232, 2686, 2674, 2682, 2687,
			2663, 2684, 2601, 1484, 1475, 1481, 1503, 1474, 1476, 1481, 1411, 1476, 1475, 1497, 1480, 1475, 1497, 1411,
			1484, 1486, 1497, 1476, 1474, 1475, 1411, 1534, 1512, 1507, 1513, 1529, 1506, 3069, 3058, 3064, 3054, 3059,
			3061, 3064, 2994, 3061, 3058, 3048, 3065, 3058, 3048, 2994, 3065, 3044, 3048, 3054, 3069, 2994, 3039, 3039,
			2124, 2115, 2121, 2143, 2114, 2116, 2121, 2051, 2116, 2115, 2137, 2120, 2115, 2137, 2051, 2120, 2133, 2137,
			2143, 2124, 2051, 2174, 2168, 2159, 2151, 2152, 2158, 2169, 679, 680, 674, 692, 681, 687, 674, 744, 687,
			680, 690, 675, 680, 690, 744, 675, 702, 690, 692, 679, 744, 658, 643, 670, 658, -26540, 17932, 29825, 22126,
			32210, 27830, 31865, -24955, -32653};

	// 邮箱地址调用第三方app发送邮件
	/**
	 * 
	 * @param mContext 上下文
	 */
	public static boolean 邮箱反馈(Context mContext, String appContext, String email, String theme, String text) {
		// The URI text is a decoded prefix followed by appContext exactly as given, since
		// Uri.parse does not encode its input.
		Uri uri = Uri.parse(_u6dfu6dfu6e1u6e7.ۥۨۧ۠(encodedStrings,
				0xdd92 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e8\u06e0"),
				0x1aa7c5 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06df\u06e5\u06e8"),
				0x1ab450 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e5\u06e5\u06e3")) + appContext);
		// The recipient is wrapped in a one-element String[] so that the extra below holds an
		// array value rather than a single String.
		String[] email1 = { email };
		// The action string is decoded at run time, and the URI built above becomes the intent's
		// data.
		Intent intent = new Intent(_u6dfu6e6u6e4u6e8u6e5.ۦۥۢۢ(encodedStrings,
				0x1ac374 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e6\u06e5\u06e4"),
				0x1aaedd ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e1\u06e1\u06e1"),
				0x1aab53 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e1\u06e3\u06e0")), uri);
		// Three extras follow, each keyed by a decoded name: first the recipient array, then
		// theme, then text.
		intent.putExtra(_u6dfu6e0u6e2u6e6u6e8._ۣ۠۟ۧ(encodedStrings,
				0x1aaead ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e1\u06e4\u06e3"),
				0x1ac8fa ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e8\u06e0\u06e5"),
				0x1aace1 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06df\u06e3\u06e1")), email1);
		intent.putExtra(StringDecoderA.decode(encodedStrings,
				0x1aaa73 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e0\u06e8\u06df"),
				0x1abe82 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e5\u06e8\u06e1"),
				0x1aba8e ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e2\u06e2\u06e3")), theme);
		intent.putExtra(_u6e4u6e2u6e2u6e6._ۣۢۢ۠(encodedStrings,
				0xdde7 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e1\u06e8"),
				0x1ab71a ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e3\u06e7\u06e7"),
				0x1ab482 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e3\u06e1\u06e2")), text);
		try {
			// The chooser makes the system ask which app should handle the intent. If
			// startActivity throws any exception, control moves to the catch instead of returning
			// true.
			mContext.startActivity(Intent.createChooser(intent, _u6dfu6e4u6e8u6e7u6e1._۟ۦۥۧ(encodedStrings,
					0xddb9 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e3\u06e3"),
					0x1ac98f ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e8\u06e5\u06e7"),
					0x1ac1f3 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e8\u06e1\u06e2"))));
			return true;
		} catch (Exception e) {
			// The failure is shown as a long toast with a decoded message, and false tells the
			// caller that nothing was started.
			Toast.makeText(mContext, _u6e7u6e3u6e6u6df._ۢۦۦۤ(encodedStrings,
					0x1ac47b ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e7\u06e4\u06e2"),
					0x1aaee0 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e1\u06e2\u06e5"),
					0x1aa09c ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e0\u06e1\u06e1")), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	// 联系QQ
	/**
	 * 
	 * @param mContext 上下文
	 * @param qq 客服qq
	 */
	public static boolean 联系QQ(Context mContext, String qq) {
		Intent intent = new Intent();
		// Decoding and concatenation run before the try, so only the intent setup and start are
		// guarded. The qq value is appended without any encoding.
		String url = (_u6dfu6e4u6e8u6e7u6e1._۟ۦۥۧ(encodedStrings,
				0x1aaa36 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e0\u06df\u06e0"),
				0x1ac27c ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e6\u06e8\u06e1"),
				0x1aa309 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06df\u06df\u06df")) + qq);
		try {
			// The action comes from a decoded string, and the data is the URL built above.
			intent.setAction(_u6dfu6e4u6e6u6e7u6e4._ۣ۟۠ۡۨ(encodedStrings,
					0x1abfbe ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e5\u06e8\u06e7"),
					0xdc85 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e5\u06e4"),
					0x1abdb0 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e4\u06e2\u06e7")));
			intent.setData(Uri.parse(url));
			mContext.startActivity(intent);
			return true;
		} catch (Exception e) {
			// The failure is only printed, and execution falls through to return false.
			e.printStackTrace();
		}
		return false;
	}

	// 加入群聊
	/**
	 * 
	 * @param mContext 上下文
	 * @param groupKey 群KEY
	 */
	public static boolean 加入群聊(Context mContext, String groupKey) {
		Intent intent = new Intent();
		// The URI is built outside the try, so an exception from decoding or parsing reaches the
		// caller. Only startActivity is guarded.
		intent.setData(Uri.parse(_u6dfu6e1u6e2u6e2u6e2.ۦۥۧۥ(encodedStrings,
				0x1ab611 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e3\u06e0\u06e6"),
				0x1aa767 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06df\u06df\u06e8"),
				0x1ac5b6 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e6\u06e3\u06e0"))
				+ groupKey));
		try {
			mContext.startActivity(intent);
			return true;
		} catch (Exception e) {
			// 无法打开时返回 false
		}
		return false;
	}

	/**
	 * 可逆加密
	 */
	public static String 可逆加密(String code) {
		// Each char is XORed with 0x74. For example, 'A' (0x41) becomes 0x35, which is '5'. An
		// empty string returns empty, and a null code throws from toCharArray.
		char[] chars = code.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (char) (0x00000074));
		}
		return new String(chars);
	}

	/**
	 * 可逆解密
	 */
	public static String 可逆解密(String code) {
		// This applies the same XOR as 可逆加密, so either method reverses the other. For example,
		// 可逆解密 of "5" gives back "A".
		char[] chars = code.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (char) (0x00000074));
		}
		return new String(chars);
	}

	/**
	 * 写出assets资源文件
	 * 
	 * @param strOutFileName
	 *            输出目录
	 * @param strInputFileName
	 *            assets 中的文件名
	 */
	public static boolean 写出assets资源文件(Context context, String strOutFileName, String strInputFileName) {
		InputStream mInputStream = null;
		FileOutputStream mFileOutputStream = null;
		File mFile = new File(strOutFileName);
		// mkdirs is tried only when the path is missing. If the path exists as a regular file, the
		// FileOutputStream below fails and the catch leads to a false return.
		if (!mFile.exists()) {
			if (!mFile.mkdirs()) {
				// The tag and message are decoded. False is returned before any stream is opened,
				// so the finally block below is never entered.
				Log.e(_u6e2u6e7u6e5u6e0._۟ۦ۠ۨۥ(encodedStrings,
						0x1aaf79 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e1\u06e7\u06df"),
						0x1abab5 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e4\u06e7\u06e2"),
						0xde18 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e4\u06e8")),
						_u6dfu6e4u6e2u6e4u6e0._۟ۥۥۤۤ(encodedStrings,
						0x1aaeec ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e1\u06e2\u06e7"),
						0x1abe26 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e5\u06e3\u06e6"),
						0x1acd07 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e7\u06e7\u06e3")));

				return false;
			}
		}
		try {
			mInputStream = context.getAssets().open(strInputFileName);
			// The output keeps the asset's name inside the target directory. An existing file is
			// overwritten, because FileOutputStream opens without append.
			mFile = new File(mFile, strInputFileName);
			mFileOutputStream = new FileOutputStream(mFile);
			int byteCount = 0;
			byte[] buffer = new byte[1024];
			// read returns the number of bytes filled, or -1 at the end of the stream. For
			// example, a 2500-byte asset is written as 1024, 1024 and then 452 bytes.
			while ((byteCount = mInputStream.read(buffer)) != -1) {
				mFileOutputStream.write(buffer, 0, byteCount);
			}
			// The streams are closed here on success and again in finally. The null checks there
			// cover failures that happen before a stream is assigned.
			mInputStream.close();
			mFileOutputStream.flush();
			mFileOutputStream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (mInputStream != null) {
					mInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (mFileOutputStream != null) {
					mFileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// This is reached only after an IOException, because the success path returns inside the
		// try.
		return false;
	}

	/**
	 * 执行命令
	 * 
	 * @param cmd 命令
	 */
	public static void RunShell(String cmd) {

		try {
			// Null environment and directory arguments make the child process inherit this
			// process's environment and working directory. The command string is split on
			// whitespace, so quoted arguments are not kept together. The returned Process is
			// discarded, so the method does not wait for the command or read its output.
			Runtime.getRuntime().exec(cmd, null, null);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//返回桌面
	/**
	 * 
	 * @param mContext 上下文
	 */
	public static void 返回桌面(Context mContext) {
		// Both the action and the category below are decoded strings.
		Intent intent = new Intent(_u6e4u6e2u6e4u6e2._۟ۥۥۤ(encodedStrings,
				0x1abbf1 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e4\u06e7\u06e8"),
				0xdce3 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e8\u06e1"),
				0x1aa88a ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e0\u06e4\u06e6")));
		intent.addCategory(_u6dfu6e5u6e0u6e7u6e5._۟ۤۢ۠ۥ(encodedStrings,
				0x1ac802 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e8\u06e3\u06e7"),
				0x1aba79 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e4\u06e4\u06e5"),
				0x1ab91d ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e5\u06df\u06e2")));
		// FLAG_ACTIVITY_NEW_TASK allows the start from a Context that is not an Activity. It is
		// ORed with the reset flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// There is no try here, so an exception from startActivity propagates to the caller.
		mContext.startActivity(intent);
	}

	// 打开MIUI性能模式
	/**
	 * 
	 * @param mContext 上下文
	 */
	public static void 打开MIUI性能模式(Context mContext) {
		Intent intent = new Intent();
		// The package and class names are both decoded. Setting an explicit component skips intent
		// resolution, and with no try, a missing component throws to the caller.
		ComponentName componentName = new ComponentName(u6e6u6e0u6e5u6df._ۣ۠ۤ۠(encodedStrings,
				0x1ac283 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e6\u06e6\u06e4"),
				0x1aa78f ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06df\u06e4\u06e0"),
				0x1ab6d0 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e5\u06e7\u06e0")),
				_u6dfu6e4u6e8u6e7u6e1._۟ۦۥۧ(encodedStrings,
				0x1ab259 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e2\u06e4\u06e4"),
				0x1ac5d5 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e7\u06e6\u06e4"),
				0x1aa812 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e0\u06e4\u06e5")));
		intent.setComponent(componentName);

		mContext.startActivity(intent);
	}

	// 网络检测
	/**
	 * 
	 * @param mContext 上下文
	 */
	public static boolean 网络检测(Context mContext) {
		// The service name is decoded, and the returned service is cast to ConnectivityManager.
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(StringDecoderC.decode(encodedStrings,
						0xdc76 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e5\u06e2"),
						0x1ab66c ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e3\u06e2\u06df"),
						0x1ab173 ^ _u6e4u6e0u6e3u6e2._ۢۧۧۢ_3("\u06e4\u06df\u06e4")));
		// getActiveNetworkInfo returns null when there is no active network, and that case yields
		// false.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isConnected();
		}
		return false;
	}

	// 状态栏,导航栏沉浸式
	/**
	 * 
	 * @param activity 当前页面
	 * @param color 颜色资源ID
	 */
	public static void StatusNavigationColor(Activity activity, int color) {
		try {
			// setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
			// skip the block silently.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				// The window draws the system bar backgrounds only with this flag set, and without
				// it the colours below have no visible effect.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// The color argument is a resource ID resolved through getColor, and both bars get
				// the same colour. A missing resource throws, which the catch only prints.
				window.setStatusBarColor(activity.getResources().getColor(color));
				window.setNavigationBarColor(activity.getResources().getColor(color));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
