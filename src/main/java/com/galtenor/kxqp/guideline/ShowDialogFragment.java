/*
 * Shows a full-screen dialog with a message that, once its effect stub is inflated, plays numbered
 * gifs (0.gif, 1.gif, …) from an asset or file directory and then shows a confirm or replay panel.
 * onAttach reads the arguments, lists the gif directory, loads per-gif play counts from
 * config.prop and builds launchIntent. onViewCreated wires the buttons and, when back interception
 * is off, inflates the effect at once. initViews then drives playback through loadGif and the gif
 * end listener. gifIndex, loopCount and dismissed are shared between these callbacks, and
 * onSaveInstanceState sets dismissed so that later taps skip dismiss().
 */
package com.galtenor.kxqp.guideline;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.guideline.device.DeviceModel;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.AppListLoader;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

public class ShowDialogFragment extends DialogFragment {
    /**
     * Names listed in the gif directory; loadGif plays an index only if its "N.gif" name appears
     * here.
     */
    private final ArrayList<String> gifFiles = new ArrayList<>();
    private final Properties config = new Properties();
    private Intent launchIntent;
    private String message;
    private String propKey;
    private Context context;
    private GifView gifView;
    /**
     * Stops the ViewStub being inflated twice; it is set before inflation, so a failed inflate is
     * not retried.
     */
    boolean inflated = false;
    private int layoutResId;
    /**
     * Counts every entry in the directory, not just gifs, and bounds the indexes loadGif tries.
     * Example: a directory holding 0.gif, 1.gif and 3.gif gives gifCount 3, so index 2 is skipped
     * as missing and 3.gif is never tried.
     */
    private int gifCount = 0;
    private int gifIndex = 0;
    private boolean fromAssets = true;
    /**
     * Counts the replays of the current gif; loadGif, the last-gif branch, onResume and the gif
     * click reset it to 0.
     */
    private int loopCount = 0;
    private String currentGifName = "";
    private boolean interceptBackKey;
    private boolean dismissed = false;

    private String gifFileName;
    private ViewGroup dialogLayout;
    private String gifDir;

    public DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss2();
    }

    private void inflateEffect(ViewStub vStub, ViewGroup vLayout) {
        try {
            if (!inflated) {
                inflated = true;
                vStub.inflate();
                // initViews looks up views inside the inflated stub, so it must run after
                // inflate(); if either step throws, vLayout stays visible.
                initViews();
                vLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ShowDialogFragment", "e:" + e.getLocalizedMessage());
        }
    }

    private void initViews() {
        // These lookups must come before resetGif, which uses both dialogLayout and gifView.
        dialogLayout = (ViewGroup) getView().findViewById(AppResources.IdRes.ll_dialog2);
        gifView = (GifView) getView().findViewById(AppResources.IdRes.gif);
        gifView.loop = false;
        gifView.setOnEndListener(new GifView.OnEndListener() {
            @Override
            public void onEnd() {
                // With a count of "3", the test 2 > loopCount passes for loopCount 0 and 1, so the
                // gif replays twice after its first play, three plays in all; a missing entry
                // gives "1" and no replay.
                boolean flag = false;
                // config.prop maps a gif file name to how many times it is played
                if ((Integer.parseInt(config.getProperty(currentGifName, "1")) - 1) > loopCount) {
                    flag = true;
                }
                if (flag) {
                    loopCount++;
                    gifView.setMovie(gifView.getMovie());
                    gifView.setPaused(false);
                } else {
                    // After the last index the gif stays stopped and the button panel is shown
                    // instead.
                    if (gifIndex < gifCount - 1) {
                        gifIndex++;
                        loadGif();
                    } else {
                        dialogLayout.setVisibility(View.VISIBLE);
                        loopCount = 0;
                    }
                }
            }
        });
        gifView.setOnClickListener(new GifClickListener());
        resetGif();
        getView().findViewById(AppResources.IdRes.bt_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "no" button replays the whole sequence from index 0 and hides the panel
                // again.
                resetGif();
            }
        });
        View buttonYes = getView().findViewById(AppResources.IdRes.bt_yes);
        TextView tv_goto = (TextView) getView().findViewById(AppResources.IdRes.tv_goto);
        View.OnClickListener onClickListener;
        // Without back interception, the confirm button only calls dismiss() while not dismissed. With
        // it, the button starts launchIntent and calls dismiss() in every case through finally.
        if (!interceptBackKey) {
            tv_goto.setText(AppResources.StringRes.now_to_close);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!dismissed) {
                        dismiss();
                    }
                }
            };
        } else {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(launchIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ShowDialogFragment", DeviceModel.getModelName(context) + " is error!");
                        String manufactor = AppListLoader.getManufacturer(context);
                        if ("huawei".equals(manufactor)) {
                            boolean openNotification = AppListLoader.isNotificationEnabled(context, false, null);
                            if (!openNotification) {
                                AppListLoader.openNotificationSettings(context);
                            }
                        }
                        Toast.makeText(context, AppResources.StringRes.jump_set_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        dismiss();
                    }
                }
            };
        }
        buttonYes.setOnClickListener(onClickListener);
    }

    private void resetGif() {
        gifIndex = 0;
        loadGif();
        dialogLayout.setVisibility(View.GONE);
    }

    /**
     * Starts at the current gifIndex and moves past names that are not listed or fail to open,
     * leaving gifIndex on the gif that loaded. The path is opened through assets or used as a file
     * path, depending on fromAssets.
     */
    private void loadGif() {
        loopCount = 0;
        gifView.setClickable(false);
        for (; gifIndex < gifCount; gifIndex++) {
            gifFileName = gifIndex + ".gif";
            Log.v("ShowDialogFragment",
                    "gifFile:" + gifFileName + " gifCount:" + gifCount);
            if (gifFiles.contains(gifFileName)) {
                String gifPath = gifDir + "/" + gifFileName;
                try {
                    if (fromAssets) {
                        gifView.setMovieResource(context.getAssets().open(gifPath));
                    } else {
                        gifView.setMovieResource(gifPath);
                    }
                    currentGifName = gifFileName;
                    break;
                } catch (Exception e) {
                    Log.e("ShowDialogFragment",
                            gifPath + "is not exist. e:" + e.getLocalizedMessage());
                }
            }
        }
        Log.v("ShowDialogFragment", "gifIndex:" + gifIndex + " gifCount:" + gifCount);
        // No loadable gif remains at or after the start index, so the dialog closes; this also
        // happens when a click skips past the last gif.
        if (gifIndex >= gifCount) {
            dismiss();
            Log.e("ShowDialogFragment", "gif file no exist");
        }
    }

    @Override
    public void onResume() {
        // The window is set to match the parent on every call, before super.onResume(). A gif that is
        // already set up is then unpaused with its loop count reset.
        final Window window = this.getDialog().getWindow();
        final ViewGroup.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getDialog().getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
        super.onResume();
        if (gifView != null) {
            loopCount = 0;
            gifView.setPaused(false);
            gifView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.v("ShowDialogFragment", "onCreateView " + interceptBackKey);
        boolean resumeActivity = interceptBackKey;
        final Bundle arguments = getArguments();
        layoutResId = arguments.getInt("layoutName", 0);
        View view = NotchHelper.inflateLayout(context, "notification_main");

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.FILL);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (view != null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v("ShowDialogFragment", "onAttach");
        // onAttach runs before onCreate and onCreateView, so context, launchIntent and the gif
        // fields are ready for them.
        context = this.getActivity();
        launchIntent = new Intent();
        if (activity instanceof DismissListener) {
            dismissListener = (DismissListener) activity;
        }
        Bundle arguments = this.getArguments();
        message = arguments.getString("tx_message");
        propKey = arguments.getString("keyOfProp");
        String gifDirParent = arguments.getString("girParentPath");
        // Example: "girParentPath" of "guide" gives gifs under "guide/gif" and the config at
        // "guide/config.prop".
        gifDir = gifDirParent + "/gif";
        // interceptBackKey defaults to true and is_asset to false when the arguments omit them.
        interceptBackKey = arguments.getBoolean("interceptBackKey", true);
        Log.d("ShowDialogFragment", "mInterceptBackKey = " + interceptBackKey);
        fromAssets = arguments.getBoolean("is_asset", false);
        if (fromAssets) {
            try {
                String[] list = activity.getAssets().list(gifDir);
                gifCount = (list == null ? 0 : list.length);
                gifFiles.clear();
                if (gifCount > 0) {
                    gifFiles.addAll(Arrays.asList(list).subList(0, gifCount));
                }
                try (InputStream in = context.getAssets().open(gifDirParent + "/config.prop")) {
                    // If config.prop can't be read, config stays empty and each gif plays once.
                    config.load(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("ShowDialogFragment", "e :" + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ShowDialogFragment", "e: " + e.getLocalizedMessage());
            }

        } else {
            File file = new File(gifDir);
            try {
                // If the directory can't be listed, list is null, gifCount becomes 0,
                // Arrays.asList throws and the outer catch also skips loading config.prop.
                String[] list = file.list();
                gifCount = (list == null ? 0 : list.length);
                gifFiles.clear();
                gifFiles.addAll(Arrays.asList(list).subList(0, gifCount));
                try (InputStream in = new FileInputStream(gifDirParent + "/config.prop")) {
                    config.load(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("ShowDialogFragment", "e :" + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ShowDialogFragment", "e: " + e.getLocalizedMessage());
            }
        }

        String packageName = arguments.getString("packageName");
        String activityName = arguments.getString("activityName");
        // The component is set only when both names are non-empty; the action is set on its own,
        // so the intent can carry either one, both or neither.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
            launchIntent.setComponent(new ComponentName(packageName, activityName));
        }

        String action = arguments.getString("jumpAction");
        if (!TextUtils.isEmpty(action)) {
            launchIntent.setAction(action);
        }

        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @SuppressWarnings("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("ShowDialogFragment", "onCreate");
        // dismissed becomes true in onSaveInstanceState, and the buttons skip dismiss() while it is set.
        this.dismissed = false;
        // setStyle has to be called before the dialog is created, which is why it sits in
        // onCreate.
        setStyle(STYLE_NO_TITLE, AppResources.StyleRes.theme_dialog_no_title);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.v("ShowDialogFragment", "onCreateView");
        super.onViewCreated(view, savedInstanceState);
        final ViewStub vStub = (ViewStub) getView().findViewById(AppResources.IdRes.vs_dynamic_effect);
        final TextView tvGo = (TextView) getView().findViewById(AppResources.IdRes.bt_go);
        ViewStyleUtil.setBackground(tvGo, ResourceUtil.getDrawable(context, "dialog_bt_right_selector"), "bt_go");
        final ViewGroup vLayout = (ViewGroup) getView().findViewById(AppResources.IdRes.ll_folder_dialog);
        ViewGroup viewGroup = (ViewGroup) getView().findViewById(AppResources.IdRes.fl_root);
        // 全屏显示这个dialog
        DisplayMetrics dm = new DisplayMetrics();
        // The parent of the message panel is sized to the display's full pixel width and height.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup parent = (ViewGroup) vLayout.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.width = dm.widthPixels;
        layoutParams.height = dm.heightPixels;
        parent.setLayoutParams(layoutParams);

        ((TextView) getView().findViewById(AppResources.IdRes.tx_message)).setText(message);
        TextView tvVanish = (TextView) getView().findViewById(AppResources.IdRes.bt_vanish);
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inflateEffect(vStub, vLayout);
            }
        });
        // With back interception off, the background changes and the gif effect is inflated at
        // once, so the message panel is hidden before the user sees it.
        if (!interceptBackKey) {
            viewGroup.setBackgroundColor(context.getResources().getColor(AppResources.ColorRes.user_center_bg));
            inflateEffect(vStub, vLayout);
        }
        tvVanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ShowDialogFragment", "bt_vanish onClick: " + dismissed + ", "+ dismissListener);
                // The listener is told on every tap, even after dismissed is set; dismiss() runs only
                // while it is not.
                if (dismissListener != null) {
                    dismissListener.onDismiss2();
                }
                if (!dismissed) {
                    dismiss();
                }
            }
        });

        // The checkbox row shows only when its resource ids are non-zero and propKey is non-empty.
        // Each change stores the checked state under propKey in the "sp_permisson" preferences,
        // and tapping the row toggles the box through performClick.
        if (AppResources.IdRes.ll_checkbox != 0) {
            LinearLayout ctlCheckbox = (LinearLayout) getView().findViewById(AppResources.IdRes.ll_checkbox);
            if (ctlCheckbox != null) {
                if (!TextUtils.isEmpty(propKey)) {
                    ctlCheckbox.setVisibility(View.VISIBLE);
                    if (AppResources.IdRes.cb_noToast != 0) {
                        final CheckBox checkBox = (CheckBox) ctlCheckbox.findViewById(AppResources.IdRes.cb_noToast);
                        checkBox.setButtonDrawable(AppResources.DrawableRes2.checkbox_add);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                PrefsHelper.putBoolean(context, "sp_permisson", propKey, isChecked);
                            }
                        });
                        ctlCheckbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkBox.performClick();
                            }
                        });
                    }
                } else {
                    ctlCheckbox.setVisibility(View.GONE);
                    Log.v("ShowDialogFragment", "onViewCreated: " + propKey);
                }
            }
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("ShowDialogFragment", "onActivityCreated");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after the state is saved, so button taps stop calling dismiss(); onCreate clears it
        // for a new instance.
        this.dismissed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // A dim amount of 0 leaves whatever is behind the dialog undimmed.
            layoutParams.dimAmount = 0;
            window.setAttributes(layoutParams);
        }
    }

    // Tapping the gif skips to the next one
    private class GifClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Moves to the next index even while the current gif still has replays left; past the
            // last index, loadGif dismisses the dialog.
            loopCount = 0;
            gifIndex++;
            loadGif();
        }
    }
}
