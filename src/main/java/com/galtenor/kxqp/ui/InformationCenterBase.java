/*
 * Drives a message-center screen. initView inflates the layout, stores any push message passed in
 * the launching intent, binds the views and loads saved push records through DbLock into InfoBean
 * rows shown by an InfoAdapter. parseMessage turns each record's JSON content into display fields,
 * choosing which fields to read by the record's title. Tapping the switch view toggles edit mode,
 * which slides the list right, raises the bottom bar and swaps the edit and cancel views; in edit
 * mode a row tap selects it, and the read and delete buttons act on the selection. The shared
 * bottomState and viewMode fields decide what those buttons show and do, and the animating flag
 * blocks a new toggle while the bottom bar moves. Subclasses supply the loading hooks, the message
 * display and the activity to open on back.
 */
package com.galtenor.kxqp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.spush.DbLock;
import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.android.spush.model.PushData;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;
import com.galtenor.kxqp.adapter.InfoAdapter;
import com.galtenor.kxqp.bean.InfoBean;
import com.galtenor.kxqp.push.listener.InfoSelectionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InformationCenterBase implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "InformationCenter";
    /**
     * Duration in milliseconds, shared by the list slide and the bottom bar slide.
     */
    private static final long DURATION_LIST_MOVEMENT = 300L;
    private static final long DURATION_SWITCH = 150L;
    /**
     * Scale the switch view shrinks to before the two views are swapped, and grows back from.
     */
    private static final float SCALE_SWITCH = 0.2F;

    public Activity activity;
    /**
     * 底部动画状态：包括全未读，部分未读，全已读
     */
    public int bottomState = 0;
    /**
     * True from the start to the end of the bottom bar animation; toggleEditMode returns early
     * while it is set.
     */
    public boolean animating;
    /**
     * 0 when no row is selected, 1 when at least one is; it picks the delete text color and
     * whether a delete click does anything.
     */
    public int viewMode = 0;
    public View rootView;
    public View listView;
    public View bottomBar;
    public View scrollView;
    public View editView;
    public View cancelView;
    public View noInfoLayout;
    public View backView;
    public View hasReadView;
    public View deleteView;
    public View switchView;
    /**
     * Replaced with a new list on each load and filled by the load callback; onClick treats an
     * empty list as nothing to edit.
     */
    public List<InfoBean> items;
    public InfoAdapter adapter;
    /**
     * Set by toggleEditMode; decides whether a row tap flips its checkbox or hands the row to the
     * selection listener.
     */
    public boolean editMode;
    InformationCenterCallback callback;
    InfoSelectionListener itemListener;
    /**
     * Both animators are built on first use and then reused, with only their start and end values
     * replaced on each call.
     */
    public ObjectAnimator listAnimator;
    public ObjectAnimator bottomAnimator;
    /**
     * Bound to the thread that constructs this object; runs the delayed step of a delete.
     */
    public Handler handler = new Handler();

    /**
     * Builds an InfoBean from a push record. For every known title the content is a JSON array
     * whose first object holds the fields, and most types read a nested msg object for title and
     * content. Any parse error, including a missing msg object, is printed and the bean keeps only
     * what was set before the error. Id, time text and time are set from the record in every case,
     * including empty content and unknown titles.
     */
    protected InfoBean parseMessage(PushData item) {
        InfoBean bean = new InfoBean();
        String typeName = item.getTitle();
        // Only a show count of exactly 1 marks the row as shown; 0 or 2 leave it not shown.
        boolean isShown = item.getShowCount() == 1;
        bean.setShown(isShown);
        bean.setTypeName(typeName);
        // The push type becomes the row id, set after parsing.
        int index = item.getPushType();
        String data = item.getContent();
        Log.d(TAG, "data = " + data + ",type = " + item.getTitle());
        if (!TextUtils.isEmpty(data)) {
            JSONObject content;
            try {
                // Each branch compares the record title with one PushItem type constant; the first
                // match decides which JSON fields are read.
                if (TextUtils.equals(item.getTitle(), PushItem.typeVip)) {
                    JSONArray array = new JSONArray(data);
                    content = array.getJSONObject(0);
                    Log.d(TAG, "jsonObject = " + content.toString());
                    String remainDays = content.optString("memberShipDue");
                    JSONObject msg = content.optJSONObject("msg");
                    String title = msg.optString("title");
                    String info = msg.optString("content");
                    bean.setJsonData(content);
                    bean.setTitle(title);
                    // The memberShipDue value is passed to the remain_time format string and the
                    // result is appended to the message text.
                    info = info + String.format(ResourceUtil.getString(activity, "remain_time"), remainDays);
                    bean.setContent(info);
                } else if (TextUtils.equals(item.getTitle(), PushItem.typeOfficialActivity)) {
                    JSONArray array = new JSONArray(data);
                    content = array.getJSONObject(0);
                    String url = content.optString("url");
                    JSONObject msg = content.optJSONObject("msg");
                    String title = msg.optString("title");
                    String info = msg.optString("content");
                    bean.setJsonData(content);
                    bean.setTitle(title);
                    bean.setContent(info);
                    bean.setUrl(url);
                    // The target page name is stored on the bean next to the link url; an absent
                    // key gives an empty string.
                    String targetPage = content.optString("targetActivity");
                    Log.d(TAG, "targetActivity = " + targetPage);
                    bean.setTargetActivity(targetPage);
                } else if (TextUtils.equals(item.getTitle(), PushItem.typeUpdate)) {
                    // Update records also carry download details: url, size, md5, version code and
                    // version name, each read as a string that is empty when absent.
                    JSONArray array = new JSONArray(data);
                    content = array.getJSONObject(0);
                    String url = content.optString("url");
                    String size = content.optString("size");
                    String md5 = content.optString("md5");
                    String verCode = content.optString("verCode");
                    String verName = content.optString("verName");
                    bean.setJsonData(content);
                    bean.setUrl(url);
                    bean.setSize(size);
                    bean.setMd5(md5);
                    bean.setVerCode(verCode);
                    bean.setVerName(verName);
                    JSONObject msg = content.optJSONObject("msg");
                    String title = msg.optString("title");
                    String info = msg.optString("content");
                    bean.setTitle(title);
                    bean.setContent(info);
                } else if (TextUtils.equals(item.getTitle(), PushItem.typeNews)) {
                    JSONArray array = new JSONArray(data);
                    content = array.getJSONObject(0);
                    String url = content.optString("url");
                    JSONObject msg = content.optJSONObject("msg");
                    String title = msg.optString("title");
                    String info = msg.optString("content");
                    bean.setJsonData(content);
                    bean.setTitle(title);
                    bean.setContent(info);
                    bean.setUrl(url);
                } else if (TextUtils.equals(item.getTitle(), PushItem.typeTarget) || TextUtils.equals(item.getTitle(), PushItem.typeBatch)) {
                    JSONArray array = new JSONArray(data);
                    content = array.getJSONObject(0);
                    JSONObject msg = content.optJSONObject("msg");
                    String title = msg.optString("title");
                    String info = msg.optString("content");
                    String tail = msg.optString("tail");
                    bean.setJsonData(content);
                    bean.setTitle(title);
                    bean.setContent(info);
                    bean.setTail(tail);
                } else if (TextUtils.equals(item.getTitle(), PushItem.typeSkipTarget)) {
                    JSONArray array = new JSONArray(data);
                    content = array.getJSONObject(0);
                    JSONObject msg = content.optJSONObject("msg");
                    String title = msg.optString("title");
                    String info = msg.optString("content");
                    String targetPage = content.optString("targetActivity");
                    Log.d(TAG, "targetActivity = " + targetPage);
                    bean.setJsonData(content);
                    bean.setTargetActivity(targetPage);
                    bean.setTitle(title);
                    bean.setContent(info);
                } else if (TextUtils.equals(item.getTitle(), PushItem.typePushJar)) {
                    JSONArray array = new JSONArray(data);
                    content = array.getJSONObject(0);
                    JSONObject msg = content.optJSONObject("msg");
                    String title = msg.optString("title");
                    String info = msg.optString("content");
                    bean.setJsonData(content);
                    bean.setTitle(title);
                    bean.setContent(info);
                    // Push jar records are always marked shown, whatever their show count.
                    bean.setShown(true);
                } else if (TextUtils.equals(item.getTitle(), PushItem.typeMultiTarget)) {
                    JSONArray array = new JSONArray(data);
                    content = array.getJSONObject(0);
                    JSONObject msg = content.optJSONObject("msg");
                    String title = msg.optString("title");
                    String info = msg.optString("content");
                    String targetPage = content.optString("targetActivity");
                    bean.setJsonData(content);
                    bean.setTargetActivity(targetPage);
                    bean.setTitle(title);
                    bean.setContent(info);
                } else {
                    // Unknown titles get no text fields, only the id and time set below.
                    Log.d(TAG, "type = " + item.getTitle());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bean.setId(index);
        // The version holds a timestamp in seconds; formatDate turns it into a date string while
        // the raw value is kept for sorting or display.
        bean.setTimeText(formatDate("" + item.getVersion()));
        bean.setTime(item.getVersion());
        return bean;
    }

    /**
     * Turns a Unix time in seconds into a yyyy/MM/dd string in the default time zone. Appending
     * three zeros to the digits multiplies by 1000, so 1700000000 becomes 1700000000000
     * milliseconds. A non-numeric string throws NumberFormatException.
     */
    String formatDate(String timestamp) {
        SimpleDateFormat fm = new SimpleDateFormat("yyyy/MM/dd");
        String today = fm.format(new Date(Long.parseLong(timestamp + "000")));
        return today;
    }

    /**
     * Hook run at the start of loadInformation, before the database read is requested.
     */
    protected abstract void loadData();

    /**
     * 水平平移列表，触发左移与右移
     *
     * @param from 开始位置
     * @param to   移动到的结束位置
     */
    void animateListTranslation(float from, float to) {
        // The animator is bound to listView once; later calls reuse it with new start and end
        // values.
        if (listAnimator == null) {
            listAnimator = ObjectAnimator.ofFloat(listView,
                    "translationX", from, to);
        } else {
            listAnimator.setFloatValues(from, to);
        }
        listAnimator.setDuration(DURATION_LIST_MOVEMENT);
        listAnimator.start();
    }

    /**
     * Mode 0 paints the delete text gray and mode 1 red; any other value, or a missing delete
     * view, changes nothing.
     */
    void updateDeleteButton(int mode) {
        switch (mode) {
            case 0:
                if (deleteView != null) {
                    ((TextView) deleteView).setTextColor(ResourceUtil.getColor(activity, "notice_center_bottom_delete_gray"));
                }
                break;
            case 1: {
                if (deleteView != null) {
                    ((TextView) deleteView).setTextColor(ResourceUtil.getColor(activity, "notice_center_bottom_delete_red"));
                }
            }
            break;
        }
    }

    /**
     * Must run before the other methods, since it sets the activity and root view they use. The
     * launching intent is stored before the list loads, so a message passed in by the intent
     * already appears in it. If the layout is not found, no views are bound and nothing loads.
     */
    public void initView(Activity activity) {
        this.activity = activity;
        rootView = ResourceUtil.getLayout(this.activity, "activity_information_center");
        activity.setContentView(rootView);
        Intent intent = activity.getIntent();
        handlePushIntent(intent);
        if (rootView != null) {
            bindViews();
            loadInformation();
        }
    }

    /**
     * Called with a resource string when edit mode is refused because the list is empty.
     */
    public abstract void showMessage(Context context, String msg);

    /**
     * Acts only when the from extra equals pushJar. It wraps the title and content extras in the
     * same array-of-object shape that parseMessage reads, saves it as a push jar record and marks
     * that record both read and shown.
     */
    void handlePushIntent(Intent intent) {
        if (intent != null && "pushJar".equals(intent.getStringExtra("from"))) {
            String title = intent.getStringExtra("title");
            String msgText = intent.getStringExtra("content");
            try {
                JSONArray array = new JSONArray();
                JSONObject json = new JSONObject();
                json.put("title", title);
                json.put("content", msgText);
                JSONObject item = new JSONObject();
                item.put("msg", json);
                array.put(0, item);
                // Seconds since the epoch, which formatDate later turns back into milliseconds;
                // the same value is passed to both updates below.
                int version = (int) (System.currentTimeMillis() / 1000);
                PushItem pushItem = new PushItem(version, array, PushItem.typePushJar);
                PushDbHelper helper = PushDbHelper.getInstance(activity);
                helper.saveItem(pushItem);
                helper.updateShowOrReadByType(PushItem.typePushJar, version, "read", 1);
                helper.updateShowOrReadByType(PushItem.typePushJar, version, "show", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays a 400 ms exit on a row: slide left by its own width, collapse vertically and fade out,
     * all together. When it ends, a zero-length animation puts the view back, since ListView
     * reuses row views and the rows themselves are removed later in deleteSelectedItems. Null or
     * not visible views are skipped.
     */
    void dismissView(final View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationX"
                , view.getTranslationX(), view.getTranslationX() - view.getWidth());
        ObjectAnimator animator3y = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.play(animator2).with(animator3y).with(animator4);
        set.setDuration(400).start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AnimatorSet set1 = new AnimatorSet();
                ObjectAnimator animator5 = ObjectAnimator.ofFloat(view, "translationX"
                        , view.getTranslationX(), view.getTranslationX() + view.getWidth());
                ObjectAnimator animator6y = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
                ObjectAnimator animator7 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                set1.play(animator5).with(animator6y).with(animator7);
                set1.setDuration(0).start();
            }
        });
    }

    /**
     * Shrinks the switch view to 20% in 150 ms, swaps the visibility of gone and show while it is
     * small, then grows it back to full size in another 150 ms.
     */
    void switchViews(final View gone, final View show) {
        ObjectAnimator animatorX1 = ObjectAnimator.ofFloat(switchView, "scaleX", 1.0f, SCALE_SWITCH);
        ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(switchView, "scaleY", 1.0f, SCALE_SWITCH);
        AnimatorSet set0 = new AnimatorSet();
        set0.play(animatorX1).with(animatorY1);
        set0.setDuration(DURATION_SWITCH).start();
        set0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                gone.setVisibility(View.GONE);
                show.setVisibility(View.VISIBLE);
                ObjectAnimator animatorX2 = ObjectAnimator.ofFloat(switchView, "scaleX", SCALE_SWITCH, 1.0f);
                ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(switchView, "scaleY", SCALE_SWITCH, 1.0f);
                AnimatorSet set1 = new AnimatorSet();
                set1.play(animatorX2).with(animatorY2);
                set1.setDuration(DURATION_SWITCH).start();
                set1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
    }

    /**
     * Forwards a tapped row to the listener set by setItemListener; with no listener, the tap only
     * marks the row read.
     */
    protected void notifyItemSelected(InfoBean item) {
        if (itemListener != null) {
            itemListener.dispatch(item);
        }
    }

    public void setItemListener(InfoSelectionListener listener) {
        this.itemListener = listener;
    }

    public void setCallback(InformationCenterCallback callback) {
        this.callback = callback;
    }

    /**
     * Hook run after each database load callback, including when no records were found.
     */
    protected abstract void onDataLoaded();

    /**
     * Resets the bottom buttons for an empty selection before sliding the bar: bottomState becomes
     * 0 if any row is unread and 2 otherwise, and viewMode becomes 0. For three rows with one
     * unread, the read button offers all_has_read; with all three read it turns gray. Without an
     * adapter the previous bottomState is kept.
     */
    void animateBottomBar(float from, float to) {
        if (adapter != null) {
            int count = 0;
            for (int i = 0; i < adapter.getInfos().size(); i++) {
                if (!adapter.getInfos().get(i).isRead()) {
                    count++;
                }
            }
            if (count > 0) {
                bottomState = 0;
            } else {
                bottomState = 2;
            }
        }
        viewMode = 0;
        updateReadButton(bottomState);
        updateDeleteButton(viewMode);
        if (bottomAnimator == null) {
            bottomAnimator = ObjectAnimator.ofFloat(bottomBar,
                    "translationY", from, to);
            // The listener is attached once, together with the animator, so the animating flag
            // follows every later run.
            bottomAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animating = true;
                }
            });
        } else {
            bottomAnimator.setFloatValues(from, to);
        }
        bottomAnimator.setDuration(DURATION_LIST_MOVEMENT);
        bottomAnimator.start();
    }

    /**
     * State 0 shows all_has_read and 1 shows has_read, both in the read color; 2 shows has_read in
     * gray. Any other state, or a missing view, changes nothing.
     */
    void updateReadButton(int state) {
        switch (state) {
            case 0:
                if (hasReadView != null) {
                    ((TextView) hasReadView).setText(ResourceUtil.getString(activity, "all_has_read"));
                    ((TextView) hasReadView).setTextColor(ResourceUtil.getColor(activity, "notice_center_bottom_read"));
                }
                break;
            case 1:
                if (hasReadView != null) {
                    ((TextView) hasReadView).setText(ResourceUtil.getString(activity, "has_read"));
                    ((TextView) hasReadView).setTextColor(ResourceUtil.getColor(activity, "notice_center_bottom_read"));
                }
                break;
            case 2:
                if (hasReadView != null) {
                    ((TextView) hasReadView).setText(ResourceUtil.getString(activity, "has_read"));
                    ((TextView) hasReadView).setTextColor(ResourceUtil.getColor(activity, "notice_center_bottom_delete_gray"));
                }
                break;
        }
    }

    /**
     * Stores any message carried by the new intent, then reloads the whole list.
     */
    public void onNewIntent(Intent intent) {
        handlePushIntent(intent);
        loadInformation();
    }

    /**
     * Activity opened on back when the screen was started by a pushJar intent not flagged
     * foreground.
     */
    protected abstract Class getTargetActivity();

    /**
     * Recomputes the bottom buttons from the selected rows after a checkbox change. No selection
     * gives bottomState 0 and viewMode 0. Any selection sets viewMode 1, and bottomState is 2 if
     * every selected row is read, or 1 if at least one is unread. For example, two selected rows
     * with one unread give bottomState 1 and a red delete text.
     */
    void refreshSelectionState() {
        if (adapter != null) {
            bottomState = 0;
            viewMode = 0;
            List<InfoBean> subList = getVisibleItems();
            if (subList == null) {
                return;
            }
            if (subList.size() == 0) {
                updateReadButton(bottomState);
                updateDeleteButton(viewMode);
                return;
            }
            viewMode = 1;
            int count = 0;
            for (int i = 0; i < subList.size(); i++) {
                Log.d(TAG, "i = " + i + ", status = " + subList.get(i).isRead());
                if (!subList.get(i).isRead()) {
                    count++;
                }
            }
            if (count == 0) {
                bottomState = 2;
            } else if (count > 0) {
                bottomState = 1;
            }
            updateReadButton(bottomState);
            updateDeleteButton(viewMode);
        }
    }

    /**
     * Returns the adapter rows marked selected, in list order, as a new list; null only when no
     * adapter exists yet.
     */
    List<InfoBean> getVisibleItems() {
        if (adapter == null) {
            return null;
        }
        List<InfoBean> beans = adapter.getInfos();
        List<InfoBean> shownItems = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).isSelected()) {
                shownItems.add(beans.get(i));
            }
        }
        return shownItems;
    }

    /**
     * Does nothing until bindViews has found the list view. The callback given to DbLock skips
     * third-party app records, parses the rest and installs a new adapter.
     */
    void loadInformation() {
        if (listView != null) {
            loadData();
            ((ListView) listView).setOnItemClickListener(this);
            // A new list is assigned before the read so old rows are not mixed in; until the
            // callback fills it, onClick sees it as empty.
            items = new ArrayList<>();
            DbLock.getInstance().loadPushList(activity, new DbLock.Callback() {
                @Override
                public void onLoaded(List<PushData> list) {
                    if (list != null && list.size() > 0) {
                        int count = list.size();
                        for (int i = 0; i < count; i++) {
                            PushData item = list.get(i);
                            if (!TextUtils.equals(item.getTitle(), PushItem.typeThirdApp)) {
                                InfoBean bean = parseMessage(item);
                                items.add(bean);
                            }
                        }
                        // A new adapter replaces any earlier one, so rows and selection from
                        // before are dropped.
                        adapter = new InfoAdapter(activity, items);
                        ((ListView) listView).setAdapter(adapter);
                        // Only a non-empty result hides the no-info layout; an empty one leaves
                        // both views as they are.
                        if (items.size() > 0) {
                            if (noInfoLayout != null && scrollView != null) {
                                noInfoLayout.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Runs whether or not any records were found.
                    onDataLoaded();
                }
            });
        }
    }

    /**
     * Looks up views by resource name and gives the clickable ones the codes that onClick reads
     * back from their tag: 1 back, 4 read, 5 delete, 6 switch and 7 bottom bar.
     */
    void bindViews() {
        backView = ViewStyleUtil.findView("iv_back",rootView);
        ViewStyleUtil.bindClick(backView, this, "1");
        editView = ViewStyleUtil.findView("iv_edit",rootView);
        cancelView = ViewStyleUtil.findView("tv_cancel",rootView);
        noInfoLayout = ViewStyleUtil.findView("ll_no_info",rootView);
        listView = ViewStyleUtil.findView("lv_info",rootView);
        hasReadView = ViewStyleUtil.findView("tv_has_read",rootView);
        ViewStyleUtil.bindClick(hasReadView, this, "4");
        deleteView = ViewStyleUtil.findView("tv_delete",rootView);
        ViewStyleUtil.bindClick(deleteView, this, "5");
        switchView = ViewStyleUtil.findView("fl_switch",rootView);
        ViewStyleUtil.bindClick(switchView, this, "6");
        bottomBar = ViewStyleUtil.findView("rl_bottom_bar",rootView);
        ViewStyleUtil.bindClick(bottomBar, this, "7");
        scrollView = ViewStyleUtil.findView("sl_view",rootView);
    }

    /**
     * Enters edit mode when the edit view is visible and leaves it otherwise. Entering moves the
     * bar up by 45 dp and the list right by 40 dp from their current offsets; leaving clears the
     * selection and reverses both moves. Because targets are computed from the current offsets, it
     * is ignored while the bar animates, so that quick taps cannot stack the offsets.
     */
    void toggleEditMode() {
        if (animating) {
            return;
        }
        float origin = bottomBar.getTranslationY();
        float originList = listView.getTranslationX();
        float target;
        float targetList;
        View viewGone, viewShow;
        if (editView.getVisibility() == View.VISIBLE) {
            editMode = true;
            target = origin - ResourceUtil.dpToPx(activity, 45);
            targetList = originList + ResourceUtil.dpToPx(activity, 40);
            viewGone = editView;
            viewShow = cancelView;
        } else {
            editMode = false;
            if (adapter != null)
                adapter.clearSelection();
            target = origin + ResourceUtil.dpToPx(activity, 45);
            targetList = originList - ResourceUtil.dpToPx(activity, 40);
            viewGone = cancelView;
            viewShow = editView;
        }
        // The bar animation also resets bottomState and viewMode to their values for an empty
        // selection.
        switchViews(viewGone, viewShow);
        animateListTranslation(originList, targetList);
        animateBottomBar(origin, target);
    }

    /**
     * Deletes only when viewMode is 1, meaning at least one row is selected.
     */
    public void onDeleteClick() {
        switch (viewMode) {
            case 1:
                deleteSelectedItems();
                break;
            case 0:
                break;
        }
    }

    /**
     * State 0 marks every row read, state 1 only the selected rows, and state 2 returns without
     * any change; after a change, edit mode is toggled.
     */
    void onReadClick() {
        switch (bottomState) {
            case 0:
                if (adapter != null) {
                    adapter.markAllRead();
                }
                break;
            case 1:
                if (adapter != null) {
                    adapter.markSelectedRead();
                }
                break;
            default:
                return;
        }
        toggleEditMode();
    }

    /**
     * Animates only the selected rows currently on screen, then after 400 ms, the length of the
     * dismiss animation, removes the selection from the adapter, toggles edit mode and notifies
     * the callback.
     */
    void deleteSelectedItems() {
        if (adapter == null || listView == null) {
            return;
        }
        int first = ((ListView) listView).getFirstVisiblePosition();
        int last = ((ListView) listView).getLastVisiblePosition();
        Log.d(TAG, "first = " + first + ", last = " + last);
        List<InfoBean> list = adapter.getInfos();
        for (int i = 0; i < list.size(); i++) {
            Log.d(TAG, "list = " + i + ", __" + list.get(i).isSelected());
            if (i >= first && i <= last && list.get(i).isSelected()) {
                Log.d(TAG, "first = " + first + ", last = " + last + ", i = " + i);
                // ListView child indexes start at the first visible position, so row i is child i
                // - first; with first 3 and last 8, selected row 5 is child 2.
                View view = ((ListView) listView).getChildAt(i - first);
                if (view != null && view.getVisibility() == View.VISIBLE)
                    dismissView(view);
            }
        }
        if (adapter != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.deleteSelected();
                    toggleEditMode();
                    if (callback != null) {
                        callback.onChanged();
                    }
                    // Checked after the removal, so deleting the last rows brings back the no-info
                    // layout.
                    if (adapter.getInfos().size() == 0) {
                        if (noInfoLayout != null && scrollView != null) {
                            noInfoLayout.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        }
                    }
                }
            }, 400L);
        }
    }

    public void onBackPressed() {
        Intent intent = activity.getIntent();
        // Opens the target activity only for a pushJar launch not flagged foreground while edit
        // mode is off, that is, when the edit view is null or not gone.
        if (intent != null && "pushJar".equals(intent.getStringExtra("from")) &&
                !intent.getBooleanExtra("foreground", false) &&
                (editView == null || editView.getVisibility() != View.GONE)) {
            Intent intent1 = new Intent(activity, getTargetActivity());
            activity.startActivity(intent1);
        }
        closeOrExit();
    }

    /**
     * A gone edit view means edit mode is on, so back then only leaves edit mode instead of
     * finishing.
     */
    void closeOrExit() {
        if (editView != null && editView.getVisibility() == View.GONE) {
            toggleEditMode();
            return;
        }
        activity.finish();
    }

    /**
     * Dispatches on the code set in bindViews; code 7 and any other code do nothing.
     */
    @Override
    public void onClick(View v) {
        Object obj = v.getTag(ViewStyleUtil.getTagKey());
        int index = Integer.parseInt(obj.toString());
        switch (index) {
            case 1:
                Intent intent = activity.getIntent();
                onBackPressed();
                break;
            case 4:
                onReadClick();
                break;
            case 5:
                onDeleteClick();
                break;
            case 6: {
                // Edit mode is refused only after a load produced no rows; a null list does not
                // block it.
                if (items != null && items.size() == 0) {
                    String msg = ResourceUtil.getString(activity, "current_no_informations_for_edit");
                    showMessage(activity, msg);
                    return;
                }
                toggleEditMode();
            }
            break;
        }
    }

    /**
     * In edit mode a tap sets the row's checkbox to the opposite of its selected flag and then
     * recomputes the buttons; outside edit mode it hands the row to the listener and marks it
     * read.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editMode) {
            if (adapter != null) {
                ((CheckBox) view.findViewById(ResourceUtil.getId(activity, "cb_box")))
                        .setChecked(!adapter.getInfos().get(position).isSelected());
                refreshSelectionState();
            }
        } else {
            if (adapter != null) {
                List<InfoBean> infos = adapter.getInfos();
                // Positions beyond the adapter's list are ignored.
                if (position < infos.size()) {
                    InfoBean info = infos.get(position);
                    notifyItemSelected(info);
                    adapter.markRead(info);
                }
            }
        }
    }

    /**
     * Notified after each delete of selected rows.
     */
    public interface InformationCenterCallback {
        void onChanged();
    }
}
