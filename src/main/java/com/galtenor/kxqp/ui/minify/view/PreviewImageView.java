package com.galtenor.kxqp.ui.minify.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Icon image of the minified grid's preview cells: one app's icon, or the first icons of a space
 * drawn small in a 2x2 grid like a folder. The status tells the drag-to-add state of the cell
 * (0 normal, 2 the dragged app cannot be added here, 3 it can be dropped here); type 1 marks an
 * app that belongs to a group. refresh redraws every live preview, e.g. after the display style
 * changed.
 */
public class PreviewImageView extends ImageView {
    private static final Set<PreviewImageView> LIVE =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<PreviewImageView, Boolean>()));

    private static final int MAX_ICONS = 4;

    private final List<Drawable> icons = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int status;
    private int type;
    /** Icons per row of the preview grid. */
    private int columns = 2;

    public PreviewImageView(Context context) {
        super(context);
        LIVE.add(this);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LIVE.add(this);
    }

    public static void refresh(Context context) {
        PreviewImageView[] views;
        synchronized (LIVE) {
            views = LIVE.toArray(new PreviewImageView[0]);
        }
        for (PreviewImageView view : views) {
            view.postInvalidate();
        }
    }

    public void setColumnInPreview(int columns) {
        this.columns = Math.max(1, columns);
        invalidate();
    }

    public void setApps(List<GaltenorAppInfo> apps, int status) {
        setApps(apps, status, 0);
    }

    public void setApps(List<GaltenorAppInfo> apps, int status, int type) {
        this.status = status;
        this.type = type;
        icons.clear();
        if (apps != null) {
            for (GaltenorAppInfo app : apps) {
                if (icons.size() >= MAX_ICONS) {
                    break;
                }
                Drawable icon = loadIcon(app);
                if (icon != null) {
                    icons.add(icon);
                }
            }
        }
        setImageDrawable(icons.size() == 1 ? icons.get(0) : null);
        invalidate();
    }

    /** The app's own icon (bitmap or icon file), else the icon of the installed package. */
    private Drawable loadIcon(GaltenorAppInfo app) {
        if (app == null) {
            return null;
        }
        Bitmap bitmap = app.getAppIcon();
        if (bitmap != null) {
            return new BitmapDrawable(getResources(), bitmap);
        }
        if (app.getAppPackageName() == null) {
            return null;
        }
        try {
            return getContext().getPackageManager().getApplicationIcon(app.getAppPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (icons.size() > 1 && w > 0 && h > 0) {
            int rows = (icons.size() + columns - 1) / columns;
            int cellW = w / columns;
            int cellH = h / Math.max(rows, columns);
            int gap = Math.max(1, Math.min(cellW, cellH) / 10);
            for (int i = 0; i < icons.size(); i++) {
                int left = getPaddingLeft() + (i % columns) * cellW + gap;
                int top = getPaddingTop() + (i / columns) * cellH + gap;
                Drawable icon = icons.get(i);
                icon.setBounds(left, top, left + cellW - 2 * gap, top + cellH - 2 * gap);
                icon.draw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
        if (status == 2) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(140, 128, 128, 128));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else if (status == 3) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2f, getWidth() / 24f));
            paint.setColor(Color.rgb(0x2e, 0xa0, 0x43));
            float half = paint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        }
        if (type == 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xff, 0x8c, 0x00));
            float r = Math.max(3f, getWidth() / 10f);
            canvas.drawCircle(r, getHeight() - r, r, paint);
        }
    }
}
