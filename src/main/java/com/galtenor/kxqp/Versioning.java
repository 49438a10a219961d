package com.galtenor.kxqp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class Versioning {

    public static void setBackground(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    public static void setBackgroundDrawable(int id, View v, Context context) {
        if (id > 0) {
            try {
                if (Build.VERSION.SDK_INT >= 16) {
                    v.setBackground(context.getResources().getDrawable(id));
                } else {
                    v.setBackgroundDrawable(context.getResources().getDrawable(id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setBackgroundDrawable(int id, View v, Resources resources) {
        if (id > 0) {
            if (Build.VERSION.SDK_INT >= 16) {
                v.setBackground(resources.getDrawable(id));
            } else {
                v.setBackgroundDrawable(resources.getDrawable(id));
            }
        }
    }
}
