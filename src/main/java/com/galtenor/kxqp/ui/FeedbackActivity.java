/*
 * Shows a feedback form in which the user picks a problem type, writes up to 128 characters, can
 * add a phone number and a qq number, attaches up to three images, and submits it through
 * VersionManager. onCreate inflates the layout and calls initViews, which binds the fields and the
 * submit and finish handlers. It then registers the activity as TextWatcher on the input fields,
 * so afterTextChanged enables the submit button and toggles the clear icons, and finally builds
 * the picture row, type buttons, title bar, help link and contact rows. The parallel lists
 * pictures and picturePaths are shared by pickImage, refreshPictures and the submit handler, and
 * selectedType links the type buttons to submit.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.photo_selector.util.BitmapUtil;
import com.galtenor.kxqp.swipe.SwipeManager;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own TextWatcher, so one afterTextChanged handles every edit in the address,
 * qq and feedback fields and recomputes the whole form state from all three fields, not only from
 * the field that changed.
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher {
    private String tag = "FeedbackActivity";
    private EditText addressEdit;
    private EditText feedbackEdit;
    private EditText qqEdit;
    private Context context;
    private TextView wordNumView;
    private TextView wordNumTotalView;
    private Button submitButton;
    /**
     * Scratch variable reused throughout setup to hold whichever resource id is being looked up
     * next; its value has no meaning between calls.
     */
    private int tempId;
    private VersionManager versionManager;
    private ImageView clearAddressIcon;
    private ImageView clearQqIcon;
    private TextView typeTitleView;
    private RelativeLayout typeLayout;
    /**
     * Maps the position of each entry in the feedback_tag_list array to the integer type value
     * parsed after its "||" separator; that value ends up in the button tag and then in
     * selectedType.
     */
    private Map<Integer, Integer> typeValueMap = new HashMap<>();
    /**
     * Maps the same array position to the label text shown on the type button; initTypeSection
     * iterates 0..size-1, so keys must stay contiguous from 0.
     */
    private Map<Integer, String> typeNameMap = new HashMap<>();
    /**
     * Every type button created, kept so the checked listener can uncheck the others by hand,
     * because the buttons are added straight to a RelativeLayout and not to a RadioGroup.
     */
    private List<RadioButton> typeButtons = new ArrayList<>();
    /**
     * -1 means no type chosen; submit refuses to send while it is negative and shows the
     * type_notice toast instead.
     */
    private int selectedType = -1;

    private LinearLayout uploadPicLayout;
    private TextView uploadPicTitleView;
    /**
     * Caps both the number of images kept and the number of slots refreshPictures draws.
     */
    private final int maxPictureCount = 3;
    private final int maxPictureBytes = 204800;
    /**
     * Decoded, rotated previews; index i here always pairs with index i in picturePaths, since
     * both lists are appended and removed together.
     */
    private ArrayList<Bitmap> pictures = new ArrayList<>();
    /**
     * Original file paths of the chosen images, handed to FeedbackRequestInfo at submit so the
     * images are sent from their source files and not from the scaled previews.
     */
    private ArrayList<String> picturePaths = new ArrayList<>();

    /**
     * Clickable span for the FAQ keyword; the listener passed in is stored but onClick ignores it
     * and always opens HelpCenterActivity.
     */
    class HelpLinkSpan extends ClickableSpan {
        private final View.OnClickListener clickListener;

        public HelpLinkSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // setPackage limits the intent to this app's own package, so the help screen is
            // resolved only inside the app.
            Intent intent = new Intent(view.getContext(), HelpCenterActivity.class);
            intent.setPackage(view.getContext().getPackageName());
            view.getContext().startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set here; without calling super the default link underline is not
            // applied, so the keyword shows as colored text.
            ds.setColor(getResources().getColor(AppResources.ColorRes.feedback_tx_c2));
        }
    }

    /**
     * Converts dp to pixels using the display density; the cast truncates, e.g. 24 dp at density
     * 2.75 gives 66.0, so 66 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Hides the soft keyboard attached to the given view's window; does nothing if either argument
     * or the input service is null.
     */
    private void hideKeyboard(Context context, View view) {
        if (view != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the image selector; on success the picked image is decoded at the size of the tapped
     * slot, so the preview fits that ImageView.
     */
    private void pickImage(final ImageView imageView) {
        Log.d(tag, "getBitmap: ");
        BitmapUtil.getInstance().selectImage(this, new BitmapUtil.ImageLoadCallback() {
            @Override
            public void imageLoadFailed(String path) {
                Log.d(tag, "imageLoadFailed: ");
                ToastUtil.showToast(context, getResources().getString(AppResources.StringRes.custom_more_error));
            }

            @Override
            public void imageLoadComplete(String originPath) {
                Log.d(tag, "imageLoadComplete: path = " + originPath);
                // Uses the slot's current width and height as the decode target, so the slot must
                // already be laid out when the callback runs.
                Bitmap bitmap = BitmapUtil.decodeBitmap(originPath, imageView.getWidth(), imageView.getHeight());
                if (bitmap != null) {
                    // Reads the rotation stored in the file's EXIF data and rotates the bitmap so
                    // the preview appears upright.
                    int exif = BitmapUtil.readPictureDegree(originPath);
                    bitmap = BitmapUtil.rotateBitmap(exif, bitmap);
                    // Bitmap and path are appended in the same step to keep both lists the same
                    // length and aligned by index; refreshPictures then redraws the row with the
                    // new image.
                    pictures.add(bitmap);
                    picturePaths.add(originPath);
                    refreshPictures();
                } else {
                    // A null bitmap means decoding failed; the same error toast is shown as for a
                    // failed pick and neither list changes.
                    ToastUtil.showToast(context, context.getResources().getString(AppResources.StringRes.custom_more_error));
                }
            }
        }, false, true);
    }

    /**
     * Builds one RadioButton per entry of feedback_tag_list and lays them out in wrapped rows
     * inside typeLayout; if either view is missing the section is skipped.
     */
    private void initTypeSection() {
        int tid_type_title = AppResources.IdRes.type_title;
        int tid_rl_type = AppResources.IdRes.rl_type;
        typeTitleView = findViewById(tid_type_title);
        typeLayout = findViewById(tid_rl_type);
        if (typeTitleView != null && typeLayout != null) {
            // 获取问题类型列表
            String[] tagStrs = getResources().getStringArray(AppResources.ArrayRes.feedback_tag_list);
            for (int i = 0; i < tagStrs.length; i++) {
                // Each entry must have the form "label||value"; split[1] is parsed as an integer,
                // so an entry without the separator or with a non-numeric value throws here.
                String[] split = tagStrs[i].split("\\|\\|");
                Log.d(tag, "initType: split = " + split[0] + ", " + split[1]);
                typeNameMap.put(i, split[0]);
                typeValueMap.put(i, Integer.valueOf(split[1]));
            }
            // An empty array hides both the title and the layout, and no buttons are created.
            if (typeNameMap.size() < 1) {
                typeTitleView.setVisibility(View.GONE);
                typeLayout.setVisibility(View.GONE);
                return;
            }
            typeTitleView.setVisibility(View.VISIBLE);
            typeLayout.setVisibility(View.VISIBLE);
            // 设置问题类型
            typeLayout.measure(0, 0);
            // Available row width is the screen width minus 24 dp, used as the limit for wrapping
            // buttons to the next row.
            int parentWidth = getWindowManager().getDefaultDisplay().getWidth() - dpToPx(24);
            int marginTop = 0;
            int marginLeft = 0;
            // Flow layout: each button is measured, then placed at the current left and top
            // margin; a button that would overflow the row starts a new row 40 dp lower.
            for (int i = 0; i < typeNameMap.size(); i++) {
                String btnText = String.valueOf(typeNameMap.get(i));
                if (!TextUtils.isEmpty(btnText)) {
                    RadioButton typeButton = new RadioButton(context);
                    RelativeLayout.LayoutParams typeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpToPx(32));
                    // Removes the radio circle so the drawable background set below is the only
                    // visual for the checked state.
                    typeButton.setButtonDrawable(null);
                    typeButton.setText(btnText);
                    typeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    typeButton.setTextColor(Color.parseColor("#555555"));
                    typeButton.setSingleLine();
                    typeButton.setPadding(dpToPx(15), 0, dpToPx(15), 0);
                    typeButton.setBackgroundResource(AppResources.DrawableRes2.item_feedback_type);
                    typeButtons.add(typeButton);
                    typeLayout.addView(typeButton);
                    typeButton.measure(0, 0);
                    int itemWidth = typeButton.getMeasuredWidth();
                    // Example at density 1 with parentWidth 336: widths 150 and 150 sit at left 0
                    // and 157; the third would end at 314+150=464>336, so it moves to top 40, left
                    // 0.
                    if (marginLeft + itemWidth > parentWidth) {
                        marginTop += dpToPx(40);
                        marginLeft = 0;
                    }
                    typeLayoutParams.leftMargin = marginLeft;
                    typeLayoutParams.topMargin = marginTop;
                    typeButton.setLayoutParams(typeLayoutParams);
                    // Next button starts after this one plus a 7 dp gap.
                    marginLeft += itemWidth + dpToPx(7);

                    // Checked buttons turn highlight color and record their tag as selectedType;
                    // the others are unchecked by hand so at most one stays checked.
                    typeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                buttonView.setTextColor(Color.parseColor("#4267b2"));
                                // The tag read here is the Integer set a few lines below; it is in
                                // place before any user tap, so the cast always finds a value.
                                selectedType = (int) buttonView.getTag();
                                for (int j = 0; j < typeButtons.size(); j++) {
                                    RadioButton child = typeButtons.get(j);
                                    if (buttonView != child) {
                                        child.setChecked(false);
                                    }
                                }
                            } else {
                                buttonView.setTextColor(Color.parseColor("#555555"));
                            }
                        }
                    });
                    Log.d(tag, "initType: " + typeNameMap.get(i) + ", " + typeValueMap.get(i));
                    // Stores the parsed type value, not the array position, so submit sends the
                    // server value from the "||" suffix.
                    typeButton.setTag(typeValueMap.get(i));
                }
            }
            // Layout height covers the last row: its top margin plus one 40 dp row. With two rows,
            // marginTop is 40 dp and the height is 80 dp.
            typeLayout.getLayoutParams().height = marginTop + dpToPx(40);
            typeLayout.invalidate();
        }
    }

    /**
     * Fills the phone and group contact rows from the "appsConfig" preferences, falling back to
     * string resources when a saved value is null or empty.
     */
    private void initContactSection() {
        final SharedPreferences prefs = getSharedPreferences("appsConfig", 0);

        tempId = AppResources.IdRes.tv_tel;
        if (tempId != 0) {
            final TextView tv = findViewById(tempId);
            String tel = prefs.getString("tel", null);
            // The saved "tel" value wins; the telephone string resource is used only when nothing
            // or an empty string was stored.
            if (tel == null || tel.length() == 0) {
                tempId = AppResources.StringRes.telephone;
                if (tempId != 0) {
                    tel = context.getResources().getString(tempId);
                }
            }

            tempId = AppResources.StringRes.tx_tel;
            // The number is wrapped in <u> before formatting into tx_tel, so Html.fromHtml shows
            // it underlined as a link.
            String src = context.getResources().getString(tempId, "<u>" + tel + "</u>");
            final String telNumber = tel; // 内部类使用只能时final修饰
            tv.setText(Html.fromHtml(src));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber));
                    startActivity(intent);
                }
            });
        }

        tempId = AppResources.IdRes.tv_qg;
        if (tempId != 0) {
            final TextView textViewQq = findViewById(tempId);
            String qg = prefs.getString("qg", null);
            if (qg == null || qg.length() == 0) {
                tempId = AppResources.StringRes.qq_group;
                if (tempId != 0) {
                    qg = context.getResources().getString(tempId);
                }
            }

            tempId = AppResources.StringRes.tx_qg;
            if (tempId != 0) {
                String src = context.getResources().getString(tempId, "<u>" + qg + "</u>");
                textViewQq.setText(Html.fromHtml(src));
            }

            // Tapping launches the first of two listed packages that is installed and does nothing
            // if neither is; a failing launch is caught and only logged.
            textViewQq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageManager packageManager = getPackageManager();
                    try {
                        if (AppHelper.isInstalled(context, "com.tencent.mobileqq")) {
                            Intent i = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
                            startActivity(i);
                        } else if (AppHelper.isInstalled(context, "com.tencent.qqlite")) {
                            Intent i = packageManager.getLaunchIntentForPackage("com.tencent.qqlite");
                            startActivity(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Turns the occurrence of the faq string inside the prompt text into a clickable HelpLinkSpan;
     * LinkMovementMethod is needed for the span to receive taps.
     */
    private void initFaqLink() {
        tempId = AppResources.IdRes.tx_prompt;
        if (tempId != 0) {
            TextView faqTextView = (TextView) findViewById(tempId);
            faqTextView.setTypeface(NotchHelper.getDefaultTypeface(this));
            String keyword = getResources().getString(AppResources.StringRes.faq);
            String srcString = faqTextView.getText().toString();
            if (keyword != null) {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(srcString);
                // The span covers the first match of the keyword; with no match startIndex is
                // moved to 0.
                int startIndex = srcString.indexOf(keyword);
                int endIndex = startIndex + keyword.length();
                if (startIndex < 0) {
                    startIndex = 0;
                }
                spannableString.setSpan(new HelpLinkSpan(null), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                faqTextView.setText(spannableString);
                faqTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Sets up the back button and, when a theme name is set, restyles the title bar from the theme
     * drawable add_title_bg.
     */
    private void initTitleBar() {
        ImageButton ib = (ImageButton) findViewById(AppResources.IdRes.ib_back);
        ib.setImageResource(AppResources.DrawableRes2.button_back);


        TextView view_title = findViewById(AppResources.IdRes.title);

        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the filter flag before closing, the same step onKeyDown takes for the
                // hardware back key, so both ways of leaving behave alike.
                ServiceFactory.getInstance().setFilterWithContext(context, true);
                FeedbackActivity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (Build.VERSION.SDK_INT >= 3) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Compares references with !=, so the theme background is applied unless getThemeName
        // returns the very same "" string instance.
        if (ResourceUtil.getThemeName() != "") {
            ViewParent view = ib.getParent();
            if (view != null && view instanceof View) {
                ViewStyleUtil.setBackground((View) view,
                        ResourceUtil.getDrawable(context, "add_title_bg"), "viewParent");
            }
        }
    }

    /**
     * Rebuilds the picture row from scratch: one slot per stored picture plus a trailing add slot
     * while there is room, up to maxPictureCount slots.
     */
    private void refreshPictures() {
        uploadPicLayout.removeAllViews();
        // Examples: 0 pictures gives 1 slot (add only); 2 pictures gives min(3,3)=3 slots, two
        // previews and one add; 3 pictures gives min(4,3)=3 slots, all previews.
        int pictureCount = Math.min(pictures.size() + 1, maxPictureCount);
        for (int i = 0; i < pictureCount; i++) {
            final View viewChild = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_feedback_upload_pic, null);
            final ImageView picView = viewChild.findViewById(AppResources.IdRes.iv_upload_pic);
            final ImageView delImageView = viewChild.findViewById(AppResources.IdRes.iv_upload_pic_del);
            // Only the last slot becomes the add slot, and only while the list is below the cap;
            // at the cap every slot shows a picture with its delete icon.
            if (i == pictureCount - 1 && pictures.size() != maxPictureCount) {
                delImageView.setVisibility(View.GONE);
                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard(context, picView);
                        // Checked again at tap time so that a stale add slot cannot push the list
                        // past the cap.
                        if (pictures.size() < maxPictureCount) {
                            pickImage(picView);
                        }
                    }
                });
            } else {
                delImageView.setVisibility(View.VISIBLE);
                picView.setImageBitmap(pictures.get(i));
                // Captures the slot index for the delete handler; it stays valid because the row
                // is rebuilt right after each removal, giving every slot a fresh index.
                final int position = i;
                delImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes from both lists at the same index to keep them aligned, then
                        // redraws so indexes shift down.
                        pictures.remove(position);
                        picturePaths.remove(position);
                        refreshPictures();
                    }
                });
            }
            uploadPicLayout.addView(viewChild);
        }
    }

    /**
     * Binds the input fields and counters, wires the submit and finish buttons, and builds the
     * contact-group line whose key depends on VIP state.
     */
    public void initViews() {
        tempId = AppResources.IdRes.et_address;
        addressEdit = (EditText) findViewById(tempId);
        addressEdit.setTypeface(NotchHelper.getDefaultTypeface(this));

        tempId = AppResources.IdRes.et_qq;
        qqEdit = (EditText) findViewById(tempId);
        qqEdit.setTypeface(NotchHelper.getDefaultTypeface(this));

        tempId = AppResources.IdRes.editTextFeedback;
        feedbackEdit = (EditText) findViewById(tempId);
        feedbackEdit.setTypeface(NotchHelper.getDefaultTypeface(this));

        tempId = AppResources.IdRes.word_num;
        wordNumView = (TextView) findViewById(tempId);

        tempId = AppResources.IdRes.word_num_total;
        wordNumTotalView = (TextView) findViewById(tempId);

        tempId = AppResources.IdRes.button_feedback_submit;
        // The submit handler is wired only when the id resource resolves; afterTextChanged uses
        // submitButton, so the text listeners added later depend on this.
        if (tempId > 0) {
            submitButton = (Button) findViewById(tempId);
            ViewStyleUtil.setBackground(submitButton, ResourceUtil.getSelectorDrawable(context, "dr_feedback_br_dr"), "button_feedback_submit");
            // 提交
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the string resource id of whatever message ends the click; the
                    // success path returns before the toast is shown.
                    int tips;
                    // An address that fails isValidPhone is sent as empty, not rejected, so a bad
                    // phone number never blocks submission.
                    String address = addressEdit.getText().toString();
                    if (!isValidPhone(address)) {
                        address = "";
                    }
                    String feedback = feedbackEdit.getText().toString();
                    String qq = qqEdit.getText().toString();
                    if (!isValidQq(qq)) {
                        qq = "";
                    }

                    // Refreshes shared app state before the network check reads it.
                    AppHelper.refreshState();
                    // Checks run in a fixed order and the first failure picks the toast: no
                    // network, address over 32 characters, empty feedback, feedback over 128
                    // characters, then missing type.
                    if (PhoneInfoUser.isNetworkConnected(context) == false) {
                        tips = AppResources.StringRes.network_error_retry;
                    } else if (address.length() > 32) {
                        tips = AppResources.StringRes.error_ceelphone_long;
                    } else if (feedback == null || feedback.length() <= 0) {
                        tips = AppResources.StringRes.error_feedback_content;
                    } else if (feedback.length() > 128) {
                        tips = AppResources.StringRes.error_feedback_content_long;
                    } else {
                        // Fields are only sent once a type button has been chosen; otherwise
                        // type_notice is shown and the form is kept.
                        if (selectedType >= 0) {
                            FeedbackRequestInfo info = new FeedbackRequestInfo();
                            info.setContent(feedback);
                            info.setType(selectedType);
                            info.setPhoneNum(address);
                            info.setQqNum(qq);
                            info.setLocalPathList(picturePaths);
                            // The request carries the picked type value, the cleaned phone and qq
                            // strings and the original image paths, not the preview bitmaps;
                            // versionManager is set in onCreate after initViews, so it exists by
                            // the time of any click.
                            versionManager.submitFeedback(info);
                            tips = AppResources.StringRes.feedback_success_tips;

                            // Clearing the fields fires afterTextChanged, which disables submit
                            // and hides the counters and clear icons.
                            addressEdit.setText("");
                            feedbackEdit.setText("");
                            qqEdit.setText("");
                            int id = AppResources.IdRes.noInput;
                            // tips was just set to a resource id, so this branch runs after every
                            // successful send: the input area is hidden and the finish view is
                            // shown in its place.
                            if (tips > 0) {
                                ((LinearLayout) findViewById(id)).setVisibility(View.GONE);
                                id = AppResources.IdRes.finish;
                                if (tips > 0) {
                                    final View finish = findViewById(id);
                                    finish.setVisibility(View.VISIBLE);
                                    InputMethodManager mInputManager =
                                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (mInputManager != null) {
                                        mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    }
                                    ViewStyleUtil.setBackground((View) ViewStyleUtil.findChild("feedbakc_finish", finish),
                                            ResourceUtil.getSelectorDrawable(context, "feedbakc_finish"), "feedbakc_finish");
                                }
                            }
                            // Returning here skips the toast at the end; success is shown by the
                            // finish view instead.
                            return;
                        } else {
                            tips = AppResources.StringRes.type_notice;
                        }
                    }
                    // Uses the application context so the toast does not hold a reference to this
                    // activity.
                    Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // The finish button, shown on the success view, only closes the activity.
        Button finishButton = findViewById(AppResources.IdRes.button_feedback_finish);
        ViewStyleUtil.setBackground(finishButton,
                ResourceUtil.getSelectorDrawable(context, "user_button_bg_selector"),
                "button_feedback_finish");

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });

        tempId = AppResources.IdRes.tv_contact_qq;
        TextView tvContactQQ = findViewById(tempId);
        // The VIP variant of the group info is used only when the stored user status is true and
        // VIP state is cached as true; then every key below gets the "vip_" prefix.
        boolean status = ConfigManager.getInstance().getBoolean(getSharedPreferences("USERINFO", Context.MODE_PRIVATE), CommonData.USER_STATUS);
        Log.d(tag, "status = " + status);
        String prefix = "";
        if (status && VipManager.isVipCached(context)) {
            prefix = "vip_";
        }

        String defaultGroup = null;
        final SharedPreferences prefs = getSharedPreferences("appsConfig", 0);
        // Looks the string up by name at runtime so the prefixed and unprefixed names can both be
        // tried; a missing name gives 0 and leaves defaultGroup null.
        int id = getResources().getIdentifier(prefix + "qq_group", "string", getPackageName());
        if (id > 0) {
            defaultGroup = getResources().getString(id);
        }
        // A saved value under prefix+"qg" overrides the resource default; with neither, the
        // contact line keeps its layout text.
        String qq_group = prefs.getString(prefix + "qg", defaultGroup);
        Log.d(tag, "qq_group = " + qq_group + ", " + defaultGroup);
        if (!TextUtils.isEmpty(qq_group)) {
            String src = String.format(getResources().getString(AppResources.StringRes.feedback_contact_qq), qq_group);
            // Html.fromHtml treats newlines as spaces, so they become <br> to keep the line breaks
            // of the formatted string.
            src = src.replace("\n", "<br>");
            // Wraps every occurrence of the group number in a color tag so the number stands out
            // in the rendered text.
            src = src.replace(qq_group, "<font color='#4267b2'>" + qq_group + "</font>");
            tvContactQQ.setText(Html.fromHtml(src));
        }
        final String finalPrefix = prefix;
        tvContactQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key;
                // The key is read at tap time, so a value saved while the screen is open is used;
                // an empty or missing saved key falls back to the prefixed resource.
                key = prefs.getString(finalPrefix + "qgk", null);
                if (key == null || key.length() == 0) {
                    int id = getResources().getIdentifier(finalPrefix + "qq_group_key", "string", getPackageName());
                    if (id > 0) {
                        key = getResources().getString(id);
                    }
                }
                // The key may still be null here if neither the preference nor the resource
                // exists.
                AppHelper.joinQqGroup(context, key);
            }
        });
    }

    /**
     * Returns true only if the whole string matches the phone pattern; the submit handler and
     * afterTextChanged both use it to decide whether the address field counts.
     */
    public boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits: a 3-digit prefix (13x; 14x or 15x with x any digit but 4;
        // 17x; 18x; or 166, 198, 199) followed by 8 digits. E.g. 14 then 4 fails, 14 then 5
        // passes.
        String expression = "^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[\\d])|(18[0-9])|166|198|199)\\d{8}$";
        CharSequence inputStr = phone;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after each edit in any watched field and recomputes submit state, the character counter
     * and both clear icons from the current text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String address = addressEdit.getText().toString();
        String feedback = feedbackEdit.getText().toString();
        String qq = qqEdit.getText().toString();
        // Submit is enabled when there is feedback and either a valid phone in the address field
        // or a valid qq number; with feedback but neither valid contact it stays disabled.
        boolean b = address != null && address.length() > 0 && feedback != null && feedback.length() > 0 && isValidPhone(address);
        if (qq != null && qq.length() > 0 && feedback != null && feedback.length() > 0 && isValidQq(qq)) {
            b = true;
        }
        submitButton.setEnabled(b);
        int len = feedbackEdit.getText().toString().length();
        if (len == 0) {
            wordNumView.setVisibility(View.GONE);
            wordNumTotalView.setVisibility(View.GONE);
        } else {
            wordNumView.setVisibility(View.VISIBLE);
            wordNumTotalView.setVisibility(View.VISIBLE);
            // The counter text updates only up to 128 characters; past that it keeps its last
            // value while the submit handler rejects the length.
            if (len <= 128) {
                wordNumView.setText(String.valueOf(len));

            }
        }
        // Each clear icon is shown only while its own field has text.
        if (addressEdit.getText().toString().length() > 0) {
            clearAddressIcon.setVisibility(View.VISIBLE);
        } else {
            clearAddressIcon.setVisibility(View.GONE);
        }
        if (qqEdit.getText().toString().length() > 0) {
            clearQqIcon.setVisibility(View.VISIBLE);
        } else {
            clearQqIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Setup order matters: the layout and initViews come first so fields exist, then text
     * listeners and clear icons, then the picture row and the other sections.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a window without a title bar; the layout supplies its own through initTitleBar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        tempId = AppResources.LayoutRes.ly_feedback;
        if (tempId > 0) {
            setContentView(tempId);
            initViews();
        }
        // Obtained and initialised here, after initViews has wired the submit handler that uses
        // it.
        versionManager = VersionManager.getInstance();
        versionManager.init(context);
        tempId = AppResources.IdRes.et_address;
        if (tempId > 0) {
            EditText et = (EditText) findViewById(tempId);
            tempId = AppResources.DrawableRes2.dr_feeback2;
            Versioning.setBackgroundDrawable(tempId, et, getResources());
            // Registers this activity as watcher so edits in the address field reach
            // afterTextChanged.
            et.addTextChangedListener(this);
        }

        tempId = AppResources.IdRes.et_qq;
        if (tempId > 0) {
            EditText et = (EditText) findViewById(tempId);
            tempId = AppResources.DrawableRes2.dr_feeback2;
            Versioning.setBackgroundDrawable(tempId, et, getResources());
            et.addTextChangedListener(this);
        }
        // Clear icon for the address field starts visible only if the field already holds
        // non-blank text; tapping it empties the field, which in turn runs afterTextChanged.
        tempId = AppResources.IdRes.iv_clear;
        if (tempId > 0) {
            clearAddressIcon = (ImageView) findViewById(tempId);
            // Trimmed here, so text of only spaces counts as empty at start-up, while
            // afterTextChanged counts any length above zero.
            if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                clearAddressIcon.setVisibility(View.GONE);
            } else {
                clearAddressIcon.setVisibility(View.VISIBLE);
            }
            clearAddressIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addressEdit != null) {
                        addressEdit.setText("");
                    }
                }
            });
            addressEdit.addTextChangedListener(this);
        }
        tempId = AppResources.IdRes.iv_clear_qq;
        if (tempId > 0) {
            clearQqIcon = (ImageView) findViewById(tempId);
            if (TextUtils.isEmpty(qqEdit.getText().toString().trim())) {
                clearQqIcon.setVisibility(View.GONE);
            } else {
                clearQqIcon.setVisibility(View.VISIBLE);
            }
            clearQqIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (qqEdit != null) {
                        qqEdit.setText("");
                    }
                }
            });
            qqEdit.addTextChangedListener(this);
        }


        tempId = AppResources.IdRes.editTextFeedback;
        if (tempId > 0) {
            EditText et = (EditText) findViewById(tempId);
            tempId = AppResources.DrawableRes2.dr_feeback2;
            Versioning.setBackgroundDrawable(tempId, et, getResources());
            et.addTextChangedListener(this);
        }

        tempId = AppResources.IdRes.noInput;
        if (tempId > 0) {
            findViewById(tempId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (Build.VERSION.SDK_INT >= 3) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }
        // Picture row and its title must be bound before refreshPictures, which adds slots into
        // uploadPicLayout.
        uploadPicLayout = findViewById(AppResources.IdRes.ll_upload_pic);
        uploadPicTitleView = findViewById(AppResources.IdRes.tv_upload_pic_title);
        // The title is formatted with maxPictureCount, so the shown limit follows the constant.
        String title = String.format(context.getResources().getString(AppResources.StringRes.upload_pic_title), maxPictureCount);
        SpannableString spannableString = new SpannableString(title);
        // Colors the title from the first "(" to its end, leaving the text before it in the
        // default color.
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(AppResources.ColorRes.add_header_text_color)),
                title.indexOf("("), title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        uploadPicTitleView.setText(spannableString);
        // First draw shows only the add slot, since no pictures are chosen yet.
        refreshPictures();
        initTypeSection();
        initTitleBar();
        initFaqLink();
        initContactSection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A first press of the back key sets the same filter flag as the title bar back button, then
     * default handling closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getRepeatCount()==0 limits this to the initial press, so a held key does not repeat the
        // call.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ServiceFactory.getInstance().setFilterWithContext(context, true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes the swipe state each time the screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SwipeManager.refresh();
    }

    /**
     * Touches not consumed by any child view reach here; a down event hides the keyboard so
     * tapping blank space dismisses it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Masking drops the pointer index bits so multi-touch down events are compared on the
        // action alone.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (Build.VERSION.SDK_INT >= 3) {
                if (submitButton != null) {
                    imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Refreshes swipe state again when focus changes, covering cases where the window regains
     * focus without onResume.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SwipeManager.refresh();
    }

    /**
     * Returns true only if the whole string matches: used to decide whether the qq field counts as
     * a contact and whether it is sent.
     */
    public boolean isValidQq(String qq) {
        // Accepts 5 to 10 digits with no leading zero; e.g. "10001" passes, "01234" and "1234"
        // fail.
        String expression = "^[1-9][0-9]{4,9}$";
        CharSequence inputStr = qq;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }
}
