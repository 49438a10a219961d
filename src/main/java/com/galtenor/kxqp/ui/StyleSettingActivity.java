/*
 * Lets the user choose between two display styles, shown as a grid of preview images. onCreate
 * loads the blue preview as a bitmap only to learn its aspect ratio, then builds StyleAdapter on
 * the main thread; until that load succeeds the grid has no adapter. Tapping a cell saves that
 * style id, refreshes the previews and the in-process style, and redraws so the check mark moves
 * to the chosen cell. The back button finishes the activity through onClick, which drops taps that
 * come within 300 ms of the previous one.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.minify.view.PreviewImageView;
import com.galtenor.appmanager.util.ActivityConfigurator;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.DensityUtil;

import java.util.ArrayList;

public class StyleSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private GridView gridView;
    private Context context;
    /**
     * Holds the previous and the latest click times in milliseconds, in that order.
     */
    private long[] clickTimes = new long[2]; // 会双击问题

    /**
     * Preview for the cell whose styleKey is "style_blue"; every other cell uses otherImageUrl.
     */
    private String blueImageUrl;
    private String otherImageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(AppResources.layout.style_setting, null);
        setContentView(rootView);
        initViews(rootView);

        blueImageUrl = CommonData.STYLE_BLUE_PREVIEW_URL;
        otherImageUrl = CommonData.STYLE_OTHER_PREVIEW_URL;
        // Both callbacks return false, so Glide's own handling continues. On failure the grid
        // stays without an adapter.
        Glide.with(this).asBitmap().load(blueImageUrl).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                           DataSource dataSource, boolean isFirstResource) {
                Log.d("StyleSettingActivity", "onResourceReady: ");
                // submit() calls this on the loader's thread; the grid is set on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setGridAdapter(resource);
                    }
                });
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                Log.d("StyleSettingActivity", "onLoadFailed: ");
                return false;
            }
        }).submit();
    }

    private void setGridAdapter(Bitmap bitmap) {
        StyleAdapter sa = new StyleAdapter(bitmap);
        gridView.setAdapter(sa);
    }

    /**
     * The tag set here is what onClick parses to choose an action.
     */
    private View findViewAndSetTag(int id, int tag) {
        View view = findViewById(id);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }

    private void initViews(View rootView) {
        context = this;
        // Tag 0 is the back action in onClick. The grid is also tagged 0, but no click listener is
        // attached to it.
        backButton = (ImageView) findViewAndSetTag(AppResources.id.more_setting_iv_back, 0);
        backButton.setOnClickListener(this);

        gridView = (GridView) findViewAndSetTag(AppResources.id.gv, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A tap that comes less than 300 ms after the previous one is ignored, yet still updates the
     * stored time. For taps at 1000 and 1200 ms the gap is 200, so the second one returns early.
     */
    @Override
    public void onClick(View v) {
        // 双击屏蔽
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }

        // The tag is parsed from its string form; only 0 is handled, and any other tag does
        // nothing.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 0:
                finish();
                break;
        }
    }


    /**
     * Puts the in-process style cache on the stored style, so screens drawn from now on use it.
     */
    private void refreshStyle() {
        ActivityConfigurator.setDisplayStyle(GlobalConfigStore.getDisplayStyle2(context));
    }

    public class StyleAdapter extends BaseAdapter {
        public ArrayList<StyleItem> items = new ArrayList<StyleItem>();
        public int itemHeight;
        public int columnWidth;

        /**
         * Builds two items, ids 7 and 8, with the name and key both taken from getStyleName. Only
         * the first is flagged selected, but getView draws the check mark from the stored style
         * instead.
         */
        public StyleAdapter(Bitmap bitmap) {
            StyleItem smallItem = new StyleItem();
            smallItem.styleId = 7;
            smallItem.styleName = ActivityConfigurator.getStyleName(smallItem.styleId);
            smallItem.styleKey = ActivityConfigurator.getStyleName(smallItem.styleId);
            smallItem.selected = true;
            items.add(smallItem);

            StyleItem folItem = new StyleItem();
            folItem.styleId = 8;
            folItem.styleName = ActivityConfigurator.getStyleName(folItem.styleId);
            folItem.styleKey = ActivityConfigurator.getStyleName(folItem.styleId);
            items.add(folItem);

            String screenPixels = DensityUtil.getScreenPixels(context);
            String[] screenArray = screenPixels.split(",");
            int screrrnWidth = new Integer(screenArray[0]);
            int margin = DensityUtil.dpToPx(context, 37.0F);
            // Width is the first number of the screen pixel string, minus 37 dp, divided by 3. For
            // example, 1080 px at density 3 gives (1080 - 111) / 3 = 323.
            columnWidth = (screrrnWidth - margin) / 3 ;


            // Keeps the preview's aspect ratio. A 400 by 800 bitmap with a column of 323 gives 323
            // * 800 / 400 = 646.
            itemHeight = columnWidth * bitmap.getHeight() / bitmap.getWidth();
            Log.d("StyleSettingActivity", "StyleAdapter: "
                    + itemHeight + "\t" + columnWidth + "\t" +bitmap.getHeight() + "\t" + bitmap.getWidth());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates and builds a holder only when there is no recycled view. Every bind resets the
         * minimum heights, the name, the preview image, the check mark and the click listener, so
         * a reused view never keeps another item's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(AppResources.layout.style_item, null);
                StyleItemHolder siHolder = new StyleItemHolder();
                siHolder.rootView = convertView.findViewById(AppResources.id.root_drawable);
                siHolder.imageView = (ImageView) convertView.findViewById(AppResources.id.drawable);
                siHolder.selectedView = convertView.findViewById(AppResources.id.iv_selected);
                siHolder.nameView = (TextView) convertView.findViewById(AppResources.id.textName);
                siHolder.officeRecomView = (TextView) convertView.findViewById(AppResources.id.office_recom);
                convertView.setTag(siHolder);
            }

            final StyleItemHolder siHolder = (StyleItemHolder) convertView.getTag();
            final StyleItem item = items.get(position);

            siHolder.imageView.setMinimumHeight(itemHeight);
            siHolder.selectedView.setMinimumHeight(itemHeight);
            siHolder.officeRecomView.setVisibility(View.GONE);
            siHolder.nameView.setText(NotchHelper.getStringByName(context, item.styleName));

            Glide.with(context)
                    .asBitmap()
                    .load(TextUtils.equals(item.styleKey, "style_blue") ? blueImageUrl : otherImageUrl)
                    .into(siHolder.imageView);
            // The check mark follows the stored style rather than item.selected, so it is correct
            // after every redraw.
            siHolder.selectedView.setVisibility((GlobalConfigStore.getDisplayStyle2(context) == item.styleId) ? View.VISIBLE : View.GONE);
            // Saving comes first so that the preview refresh and refreshStyle read the new id.
            // notifyDataSetChanged then runs getView again to move the check mark.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalConfigStore.saveDisplayStyle(context, item.styleId);
                    PreviewImageView.refresh(context);
                    refreshStyle();
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    public class StyleItemHolder {
        public View rootView;
        public ImageView imageView;
        public View selectedView;
        public TextView nameView;
        public TextView officeRecomView;
    }

    public class StyleItem {
        public int styleId;
        public String styleName;
        public String styleKey;
        public boolean selected = false;
    }
}
