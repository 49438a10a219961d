package com.galtenor.kxqp.photo_selector.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.galtenor.kxqp.photo_selector.adapter.AlbumAdapter;
import com.galtenor.kxqp.photo_selector.model.ImageItem;

import java.util.ArrayList;

/**
 * The photo picker: a grid of the device's images with a camera tile first. A picked image, or a
 * photo taken with the camera, is returned with RESULT_OK (the image's path in the "path" extra
 * and its uri as the data; the camera's own result intent is passed back as it is).
 */
public class ImageShowActivity extends Activity {
    public static final String EXTRA_PATH = "path";
    private static final int REQUEST_CAMERA = 1001;

    private PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onPermissionResult(boolean result);
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        AlbumAdapter adapter = new AlbumAdapter(this, loadImages());
        adapter.setListener(new AlbumAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, ImageItem item, int position) {
                if (item == null) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_PATH, item.path);
                if (item.uri != null) {
                    data.setData(item.uri);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        gridView.setAdapter(adapter);
        setContentView(gridView);
    }

    /**
     * The images of the shared image store, newest first.
     */
    private ArrayList<ImageItem> loadImages() {
        ArrayList<ImageItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    items.add(new ImageItem(cursor.getString(1), uri));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallback != null) {
            boolean granted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            permissionCallback.onPermissionResult(granted);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
