package com.galtenor.kxqp.photo_selector.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture helpers: picking an image from the gallery, decoding files at a bounded size, EXIF
 * rotation, cropping, saving, and the image loader set-up of the photo selector lists.
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    private static final String PICKER_TAG = "bitmap_util_picker";
    private static final int REQUEST_PICK = 0x5a1;

    private static BitmapUtil instance;

    /**
     * Display options of the photo selector grids; set by init.
     */
    public static DisplayImageOptions displayOptions;

    public static synchronized BitmapUtil getInstance() {
        if (instance == null) {
            instance = new BitmapUtil();
        }
        return instance;
    }

    /**
     * Result of selectImage. imageLoadComplete(String) gets the picked file's path,
     * imageLoadComplete(Bitmap) the decoded picture; which one is called depends on selectImage's
     * arguments.
     */
    public static abstract class ImageLoadCallback {
        public abstract void imageLoadFailed(String message);

        public void imageLoadComplete(String path) {
        }

        public void imageLoadComplete(Bitmap bitmap) {
        }
    }

    /**
     * Picks an image and hands it back as a square-cropped bitmap.
     */
    public void selectImage(Activity activity, ImageLoadCallback callback) {
        selectImage(activity, callback, true, false);
    }

    /**
     * Opens the system picker for an image. The picked image is copied into getImageDir. With
     * returnPath the callback gets that file's path; otherwise it gets the decoded bitmap,
     * cropped to a square when crop is set. Cancelling calls nothing.
     */
    public void selectImage(Activity activity, ImageLoadCallback callback, boolean crop, boolean returnPath) {
        if (activity == null || callback == null) {
            return;
        }
        try {
            FragmentManager manager = activity.getFragmentManager();
            PickerFragment picker = (PickerFragment) manager.findFragmentByTag(PICKER_TAG);
            if (picker == null) {
                picker = new PickerFragment();
                manager.beginTransaction().add(picker, PICKER_TAG).commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
            picker.start(callback, crop, returnPath);
        } catch (Exception e) {
            Log.e(TAG, "selectImage", e);
            callback.imageLoadFailed(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Headless fragment that receives the picker's result for selectImage.
     */
    public static class PickerFragment extends Fragment {
        private ImageLoadCallback callback;
        private boolean crop;
        private boolean returnPath;

        public PickerFragment() {
        }

        void start(ImageLoadCallback callback, boolean crop, boolean returnPath) {
            this.callback = callback;
            this.crop = crop;
            this.returnPath = returnPath;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK || callback == null) {
                return;
            }
            ImageLoadCallback cb = callback;
            callback = null;
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri uri = data == null ? null : data.getData();
            String path = uri == null ? null : copyToImageDir(getActivity(), uri);
            if (path == null) {
                cb.imageLoadFailed("no image");
                return;
            }
            if (returnPath) {
                cb.imageLoadComplete(path);
                return;
            }
            Bitmap bitmap = decodeBitmap(path, 400, 400);
            if (bitmap == null) {
                cb.imageLoadFailed("decode failed");
                return;
            }
            bitmap = rotateBitmap(readPictureDegree(path), bitmap);
            if (crop) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = cropBitmap(bitmap, side, side, 0, 0);
            }
            cb.imageLoadComplete(bitmap);
        }
    }

    static String copyToImageDir(Context context, Uri uri) {
        if (context == null) {
            return null;
        }
        File file = new File(getImageDir(context), "picked_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copyToImageDir", e);
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * The app's picture directory (user icons, picked images), with a trailing separator.
     */
    public static String getImageDir(Context context) {
        return getIconDir(context, "image");
    }

    /**
     * The directory name under the app's files directory, made if absent, with a trailing
     * separator.
     */
    public static String getIconDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Decodes the file sampled down to about reqWidth x reqHeight (no sampling when either is not
     * positive). Null when the file is missing or undecodable.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap to cover width x height and cuts that size out of it, centred and then
     * moved by offsetX/offsetY.
     */
    public static Bitmap cropBitmap(Bitmap source, int width, int height, int offsetX, int offsetY) {
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        float dx = (width - source.getWidth() * scale) / 2f + offsetX;
        float dy = (height - source.getHeight() * scale) / 2f + offsetY;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * The EXIF rotation of the picture in degrees (0, 90, 180, 270); 0 when unreadable.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap scaled to width x height as a PNG named name in dir.
     */
    public void saveBitmap(Bitmap bitmap, int width, int height, String dir, String name) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap", e);
        } finally {
            close(out);
        }
    }

    /**
     * Sets up the image loader (once) and the display options the photo selector lists use.
     */
    public static void init(Context context) {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
