package com.galtenor.kxqp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.platforms.ShortcutBaseAdapter;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.minify.callback.ActionListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The long-press menu of a clone's tile: rename it, add a desktop shortcut for it, or delete it
 * from its space. Rename and shortcut are also run on their own (from the minify roof bar).
 */
public class CustomPopupWindow {
    private PopupWindow popupWindow;

    /** Shows the menu for info under the tile anchor of the grid served by adapter. */
    public void showMenu(final Context context, View anchor, int position, final GaltenorAppInfo info,
                         final ShortcutBaseAdapter adapter) {
        dismiss();
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        final ActionListener refresh = new ActionListener() {
            @Override
            public void onAction(int state) {
                if (state == 2 && adapter != null) {
                    adapter.notifyData();
                }
            }
        };
        addItem(context, menu, AppResources.StringRes.main_menu_rename, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                modifyName(info, context, refresh);
            }
        });
        addItem(context, menu, AppResources.StringRes.main_menu_shortcut, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                addShortcut(info, context, refresh);
            }
        });
        addItem(context, menu, AppResources.StringRes.main_menu_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (adapter != null) {
                    adapter.uninstallApp(info);
                }
            }
        });
        popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    private void addItem(Context context, LinearLayout menu, int textRes, View.OnClickListener listener) {
        TextView item = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(pad * 2, pad, pad * 2, pad);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextColor(Color.parseColor("#FF333333"));
        item.setText(textRes);
        item.setOnClickListener(listener);
        menu.addView(item);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        popupWindow = null;
    }

    /**
     * Asks for a new name for the clone and stores it in its space's record; the listener gets 2
     * when renamed, 1 when cancelled or the name is empty.
     */
    public void modifyName(final GaltenorAppInfo info, final Context context, final ActionListener listener) {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(info.getAppName());
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(context)
                .setTitle(AppResources.StringRes.main_menu_rename)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(listener, 1);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            report(listener, 1);
                            return;
                        }
                        VersionManager vm = VersionManager.getInstance();
                        Map<String, String> values = new HashMap<>();
                        values.put("name", name);
                        boolean saved = vm.updateAppInfo(info.getGameId(), info.getAppPackageName(), values,
                                vm.getAppListFile(info.getUid()));
                        if (saved) {
                            info.setAppName(name);
                        }
                        report(listener, saved ? 2 : 1);
                    }
                })
                .show();
    }

    /** Asks the launcher for a desktop shortcut of the clone; 0 when asked, then 2 or 1. */
    public void addShortcut(GaltenorAppInfo info, Context context, ActionListener listener) {
        report(listener, 0);
        boolean requested = AppHelper.getInstance().createShortcut(context, info, false);
        report(listener, requested ? 2 : 1);
    }

    /**
     * One-key repair (UserCenterFragment) hands arm64 clones here: they run in the 64-bit
     * component, so their cache is not rebuilt here; the user is told so. Safe from any thread.
     */
    public static void show(Context context, GaltenorAppInfo info) {
        ToastUtil.showToast(context, context.getString(AppResources.StringRes.repair_arm64_app, info.getAppName()));
    }

    private static void report(ActionListener listener, int state) {
        if (listener != null) {
            listener.onAction(state);
        }
    }
}
