package com.galtenor.kxqp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.SharePreferredActivity;
import com.galtenor.kxqp.qrcode.QrEncoder;
import com.galtenor.kxqp.res.AppResources;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

/**
 * 官方下载: shows the app's download link (SharePreferredActivity.getPreferredUrl) as a QR code.
 * Tapping the dialog closes it.
 */
public class DownloadQrcodeDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        int size = (int) (220 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundResource(AppResources.DrawableRes2.download_qrcode);
        int padding = size / 12;
        root.setPadding(padding, padding, padding, padding);

        ImageView image = new ImageView(context);
        Bitmap bitmap = createQrBitmap(SharePreferredActivity.getPreferredUrl(context), size);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
        root.addView(image, new LinearLayout.LayoutParams(size, size));

        TextView tip = new TextView(context);
        tip.setText(AppResources.StringRes.download_qrcode_tip);
        tip.setTextColor(Color.DKGRAY);
        tip.setGravity(Gravity.CENTER);
        root.addView(tip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return root;
    }

    /**
     * Black modules on white, size x size pixels; null if the text can't be encoded.
     */
    static Bitmap createQrBitmap(String text, int size) {
        try {
            BitMatrix matrix = new QrEncoder().encode(text, BarcodeFormat.QR_CODE, size, size, null);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Log.e("DownloadQrcodeDialog", "encode failed: " + e.getMessage());
            return null;
        }
    }
}
