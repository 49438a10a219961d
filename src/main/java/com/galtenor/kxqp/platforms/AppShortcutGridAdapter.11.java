package com.galtenor.kxqp.platforms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.ui.CustomPopupWindow;
import com.galtenor.kxqp.ui.IconAnimation;
import com.galtenor.appmanager.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppShortcutGridAdapter extends ShortcutBaseAdapter {

	private static final HashSet<String> mDownImagMap = new HashSet<String>();

	public static PopupWindow mPopupWindow = null;
	public static int mInApk = -1;
	public static List<GameInfo> recommNum;
	public boolean needAddPriv;
	public boolean needMultiIcon;
	public boolean needAddPlus;
	public boolean needAddShare;
	public boolean needDataMove;
	public boolean needWechatClean;
	public boolean needShrinkFolder;
	private List<GaltenorAppInfo> activityIconList;
	protected Context mContext;

	private List mAppList;
	private ArrayList<GaltenorAppInfo> oneMoreList;
	private IconAnimation iconAnimation;
	private boolean isShowDelete;
	private int mListType;
	private CustomPopupWindow mCustomPopupWindow;
	private DataChangeListener mDataListener;

	private class AddHolder {
		ImageView icon;
		TextView title;
		RelativeLayout root;
	}

	public void clear() {
		if (mAppList != null) {
			mAppList.clear();
			notifyDataSetChanged();
		}
	}

	public boolean dismissPopWindow() {
		// The popup is static and shared by all adapters. It is nulled after dismissing, and true
		// is returned only if something was actually showing.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
			return true;
		}
		return false;
	}

	public void dismissPopupMenu(){
		if (mCustomPopupWindow != null && mCustomPopupWindow.isShowing()) {
            // Any exception from dismiss is logged, not thrown to the caller.
            try {
                mCustomPopupWindow.dismiss();
            } catch (Exception e) {
                Log.e("AppShortcutGridAdapter", "dismissPopupMenu",e);
            }
        }
	}

	/**
	 * 下载图片到指定路径，支持断点续传（临时文件以 .dload 结尾）
	 * @param url 图片地址
	 * @param savePath 保存路径
	 */
	public void downImg(final String url, final String savePath) {
		// Only one download per URL runs at a time; repeat calls return at once. The URL is
		// removed in finally, so after a failure or a finish it can be requested again.
		synchronized (mDownImagMap) {
			if (mDownImagMap.contains(url)) {
				return;
			}
			mDownImagMap.add(url);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				String dirPath = Environment.getExternalStorageDirectory().getPath() + "/proic";
				String tempPath = savePath + ".dload";
				BufferedInputStream in = null;
				RandomAccessFile out = null;
				try {
					new File(dirPath).mkdirs();
					File tempFile = new File(tempPath);
					File savedFile = new File(savePath);
					URL imageUrl = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					// Without identity encoding the body could arrive compressed. The content
					// length would then not match the byte count written to disk, and the resume
					// offsets would be wrong.
					connection.setRequestProperty("Accept-Encoding", "identity");
					int downloaded;
					if (tempFile.exists()) {
						downloaded = (int) tempFile.length();
						connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
						// Any reply other than 206 Partial Content means the range was not
						// honoured. The file is then re-requested without Range so its full length
						// can be compared with what is already on disk.
						if (connection.getResponseCode() != 206) {
							connection.disconnect();
							connection = (HttpURLConnection) imageUrl.openConnection();
							connection.setRequestProperty("Accept-Encoding", "identity");
							int contentLength = connection.getContentLength();
							// A part file exactly as long as the full file is already complete. It
							// is renamed into place without downloading again.
							if (downloaded == contentLength) {
								String finalPath = tempPath.substring(0, tempPath.lastIndexOf(".dload"));
								new File(finalPath).delete();
								new File(tempPath).renameTo(new File(finalPath));
								connection.disconnect();
								return;
							}
							// A part file longer than the full file cannot be resumed, so it is
							// dropped and the download restarts from zero.
							if (downloaded > contentLength) {
								tempFile.delete();
								downloaded = 0;
							}
						}
					} else if (savedFile.exists()) {
						downloaded = (int) savedFile.length();
						connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
						// The saved file is also probed with a range request. If the server will
						// not resume and the length matches, the saved file counts as done.
						// Otherwise it is deleted and fetched again from the start.
						if (connection.getResponseCode() != 206) {
							connection.disconnect();
							connection = (HttpURLConnection) imageUrl.openConnection();
							connection.setRequestProperty("Accept-Encoding", "identity");
							if (downloaded == connection.getContentLength()) {
								connection.disconnect();
								return;
							}
							savedFile.delete();
							downloaded = 0;
						}
					} else {
						downloaded = 0;
					}
					// With a 206 reply the content length is only the remaining bytes, so the
					// bytes already on disk are added back. For example, 400 bytes on disk and a
					// 600-byte partial body give a total of 1000.
					int total = connection.getContentLength() + downloaded;
					in = new BufferedInputStream(connection.getInputStream());
					out = new RandomAccessFile(tempFile, "rw");
					// Writing starts at the current length so resumed bytes append to the part
					// file.
					out.seek(downloaded);
					int lastProgress = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						downloaded += read;
						out.write(buffer, 0, read);
						int progress = (int) ((float) downloaded / total * 100.0F);
						if (progress != lastProgress) {
							lastProgress = progress;
						}
					}
					connection.disconnect();
					in.close();
					out.close();
					// Removing the ".dload" suffix gives back savePath. The old target is deleted
					// first so the rename does not collide with it.
					String finalPath = tempPath.substring(0, tempPath.lastIndexOf(".dload"));
					new File(finalPath).delete();
					new File(tempPath).renameTo(new File(finalPath));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (Exception e) {
					}
					synchronized (mDownImagMap) {
						mDownImagMap.remove(url);
					}
				}
			}
		}).start();
	}

	public int deletabaleItemCount(){
		if (mAppList == null) {
			return 0;
		}
		SharedPreferences sp;
		// MODE_MULTI_PROCESS exists only from API 11, so older versions fall back to MODE_PRIVATE.
		if (Build.VERSION.SDK_INT < 11) {
			sp = this.mContext.getSharedPreferences("platform", Context.MODE_PRIVATE);
		} else {
			sp = this.mContext.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
		}
		sp.getInt("mode", 0);
		String pkgName = "";
		// Only when mInApk is 1 are package names listed in the "components" preference excluded
		// from the count. The check is a substring match on that string.
		if (mInApk == 1) {
			SharedPreferences spExtract = this.mContext.getSharedPreferences("extractInfo",
					Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
			pkgName = spExtract.getString("components", "");
		}
		int count = 0;
		List<GaltenorAppInfo> appList = new ArrayList<GaltenorAppInfo>();
		appList = mAppList;
		for (GaltenorAppInfo app : appList) {
			int downStatus = app.getDownloadStatus();
			// Items being added, downloaded or installed are never counted as deletable.
			if (downStatus == 0 || downStatus == 3 || downStatus == 2) {//添加游戏， 下载游戏，安装游戏
			} else { //普通运行
				if (app.getAppPackageName() != null && pkgName != null && pkgName.length() != 0) {
					if (pkgName.contains(app.getAppPackageName())) {
					} else {
						count ++;
					}
				} else {
					count ++;
				}
			}
		}
		return count;
	}

	public List<GaltenorAppInfo> getActivityIconList() {
		return activityIconList;
	}

	public ArrayList getAppPackageNameList(){
		if(mAppList == null){
			return null;
		}
		ArrayList arrayList = new ArrayList<String>();
		for(GaltenorAppInfo app : (List<GaltenorAppInfo>)mAppList){
			arrayList.add(app.getAppPackageName());
		}
		return arrayList;
	}

	/**
	 * 返回指定游戏包名在列表中的位置信息
	 * @param pkgName
	 * @param gameUid
	 * @return 返回-1说明不在列表中
	 */
	public int getAppIndexFromList(String pkgName, int gameUid) {
        // An item matches only on both package name and uid. If several match, the last one wins.
        int appIndex = -1;
        if(mAppList != null && !mAppList.isEmpty()) {
            for (int index=0; index<mAppList.size(); index++) {
                GaltenorAppInfo item = (GaltenorAppInfo) mAppList.get(index);
                if(TextUtils.equals(item.getAppPackageName(), pkgName)) {
                    if (gameUid == item.getUid()) {
                        appIndex = index;
                    }
                }
            }
        }
        LogUtil.log("AppShortcutGridAdapter", "getAppIndexFromList: appIndex="+ appIndex);
        return appIndex;
	}

	public List getAppInfoList() {
		return mAppList;
	}

	@Override
	public int getCount() {
		int othercount = 0;
		if(needAddPriv){
			othercount++;
		}
		if(needMultiIcon){
			othercount++;
		}
		if(needAddPlus){
			othercount++;
		}
		if(needAddShare){
			othercount++;
		}
		if(needDataMove){
			othercount++;
		}
        if (needWechatClean) {
            othercount++;
        }
        if (needShrinkFolder) {
            othercount++;
        }
		int num = 0;
		int mAppListNum = (mAppList == null) ? 0 : mAppList.size();
		int recommNumNum = (recommNum == null)? 0 : recommNum.size();
		int one = (oneMoreList == null) ? 0 : oneMoreList.size();
        int activityIconNum = checkList(activityIconList);
		num = othercount + mAppListNum + recommNumNum + one + activityIconNum;
		return num;
	}

	@Override
	public DataChangeListener getDataChangeListener() {
		return mDataListener;
	}

	public IconAnimation getIconAnimation() {
		if(iconAnimation != null){
			return iconAnimation;
		}else {
			return null;
		}
	}

	public boolean getIsShowDelete() {
		return isShowDelete;
	}

	@Override
	public Object getItem(int position) {
		if (needAddPriv && position == 0) {
			return null;
		}
		if (needAddPriv) {
			if (needMultiIcon && position == 1) {
				return null;
			}
		} else {
			if (needMultiIcon && position == 0) {
				return null;
			}
		}
		// This count covers the same four flags as getPreCountInGridView. The two must stay in
		// step, or app positions shift.
		int othercount = 0;//特殊项的总数
		if (needAddPriv) {
			othercount++;
		}
		if(needMultiIcon){
			othercount++;
		}
		if(needDataMove){
			othercount++;
		}
		if(needWechatClean){
			othercount++;
		}
		// Unlike getCount, this expects mAppList and oneMoreList to be non-null.
		int mAppListNum = mAppList.size();
		int one = oneMoreList.size();
		int recommendNum = (recommNum == null)? 0 : recommNum.size();
		if (position < othercount + mAppListNum) {//添加游戏，编辑列表，游戏列表
			int appindex = position - othercount;//游戏的position
			return mAppList.get(appindex);
		} else if(position < othercount + mAppListNum + one + recommendNum){//显示一键更多，
			int moreindex = position - othercount - mAppListNum;
			if (recommendNum > 0) {
				moreindex = moreindex - recommendNum;
			}
			LogUtil.log("AppShortcutGridAdapter", "getItem:one more index="+ moreindex);
			return oneMoreList.get(moreindex);
		} else {//平台安装游戏提示
			return null;
		}
	}

    /**
     * 获取grid view的所有项中添加游戏项前面的项数
     *
     * @return
     */
    public int getPreCountInGridView() {
        int preCount = 0;
        if (needAddPriv) {
            preCount++;
        }
        if (needMultiIcon) {
            preCount++;
        }
        if (needDataMove) {
            preCount++;
        }
        if (needWechatClean) {
            preCount++;
        }
        return preCount;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取指定类型item在grid view中的开始位置，通过adapter的getItem方法，获取的是该类型item在各自数据源中的位置。
	 * 如返回5表示正常运行的APP在grid view中属于第5个位置。
	 * @param viewType
	 * @return
	 */
	public int getItemViewStartIndexByType(int viewType) {
		int addPri = (this.needAddPriv == true ? 1 : 0);
		int multiIcon = (this.needMultiIcon == true ? 1 : 0);
		int datamovePlus = (this.needDataMove == true ? 1 : 0);
		int wechatclean = (this.needWechatClean == true ? 1 : 0);
		int foldIcon = (this.needShrinkFolder == true ? 1 : 0);
		int lst = checkList(mAppList);
		int oneMore = checkList(oneMoreList);
		int recomm = checkList(recommNum);
		int startIndex;
		switch (viewType) {
		case 6://添加游戏
			startIndex = 0;
			break;
		case 9://数据迁移
			startIndex = addPri;
			break;
		case 10://分身
			startIndex = addPri + datamovePlus;
			break;
		case 11://一键微信清理
			startIndex = addPri + datamovePlus + multiIcon;
			break;
		case 0://游戏列表
			startIndex = addPri + datamovePlus + multiIcon + wechatclean;
			break;
		case 1://推荐区域
			startIndex = addPri + datamovePlus + multiIcon + wechatclean + lst;
			break;
		case 12://一键更多
			startIndex = addPri + datamovePlus + multiIcon + wechatclean + lst + recomm;
			break;
		case 13://文件夹折叠，收起游戏
			startIndex = addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore;
			break;
		case 8://平台安装器按钮项
			startIndex = addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore + foldIcon;
			break;
		case 4://添加游戏按钮项
			startIndex = addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore + foldIcon + checkList(activityIconList);
			break;
		default:
			startIndex = -1;
			break;
		}
		return startIndex;
	}

	/**
     * 获取每个gridview item的状态
     * 不同的状态对应不同的layout
     *
     * @param position
     * @return
     */
	@Override
	public int getItemViewType(int position) {

        int addPri = (this.needAddPriv == true ? 1 : 0);
		int multiIcon = (this.needMultiIcon == true ? 1 : 0);
		int datamovePlus = (this.needDataMove == true ? 1 : 0);
		int wechatclean = (this.needWechatClean == true ? 1 : 0);
		int foldIcon = (this.needShrinkFolder == true ? 1 : 0);
		int lst = checkList(mAppList);
		int oneMore = checkList(oneMoreList);
        int recomm = checkList(recommNum);

		// Each branch adds one section to a running bound. Changing a section's position here also
		// requires changing getItemViewStartIndexByType, getCount and getItem.
		if (position < addPri) {//添加游戏
			return 6;
		} else if (position < addPri + datamovePlus) {//数据迁移
            return 9;
        } else if (position < addPri + datamovePlus + multiIcon) {//分身
            return 10;
        } else if (position < addPri + datamovePlus + multiIcon + wechatclean) {//一键微信清理
            return 11;
        } else if (position < addPri + datamovePlus + multiIcon + wechatclean + lst) {//游戏列表
            return 0;
        } else if (position < addPri + datamovePlus + multiIcon + wechatclean + lst + recomm) {//推荐区域
            return 1;
        } else if (position < addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore) {//一键更多
            return 12;
        } else if (position < addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore + foldIcon) {
            //该位置需要显示文件夹折叠按钮
            return 13;
		} else if (position < addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore + foldIcon
                + checkList(activityIconList)) {
			return 8;
		} else if(position < addPri + datamovePlus + multiIcon + wechatclean + lst + recomm + oneMore + foldIcon
                + checkList(activityIconList)
				+ (needAddPlus == true ? 1 : 0)) {
			return 4;
		}
		// Positions past the add-plus slot get -1.
		return -1;
	}

	public String getLauncherPackageName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager()
				.resolveActivity(intent, 0);
		if (resolveInfo.activityInfo == null) {
			return "";
		}
		// When no default home app is set, the resolver chooser from the "android" package comes
		// back. That case is reported as an empty string, like no match.
		if ("android".equals(resolveInfo.activityInfo.packageName)) {
			return "";
		}
		return resolveInfo.activityInfo.packageName;
	}

	public int getListType() {
		return mListType;
	}

	//get never remind dialog settings
	public int getNeverRemindSetting(String pkgName){
		// The stored string holds, right after a package name, one separator character, a digit
		// for bit 0, another character, and a digit for bit 1. For example, "pkg:1:1" gives 3. The
		// result is 0 to 3, and it is 0 when the name is null or absent.
		if(pkgName == null){
			return 0;
		}
		String neverReminds = null;
		SharedPreferences sp =  mContext.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
		neverReminds = sp.getString("pref_key_shortcut_games_never_remind", null);
		int neverRemindSettings = 0;
		if (neverReminds != null) {
			if (neverReminds != null) {
				// indexOf takes the first occurrence, so a name contained in a longer stored name
				// may match that one.
				int index = neverReminds.indexOf(pkgName);
				int pkgNameStringLength = pkgName.length();
				if (index >= 0) {
					String bit0 = neverReminds.substring(index + pkgNameStringLength + 1, index + pkgNameStringLength + 2);
					String bit1 = neverReminds.substring(index + pkgNameStringLength + 3, index + pkgNameStringLength + 4);
					neverRemindSettings = Integer.parseInt(bit0) | (Integer.parseInt(bit1) << 1);
				}
			}
		}
		LogUtil.log("AppShortcutGridAdapter", "getNeverRemindSetting neverRemindSettings = " + neverRemindSettings);
		return neverRemindSettings;
	}

}
