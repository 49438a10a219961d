/*
 * Runnable that, when run, shows the stored bitmap in the iconImage view reached through owner's
 * this$0 reference.
 */
package com.galtenor.kxqp.ui;

import android.graphics.Bitmap;

class ImageSetTask implements Runnable {
    final Bitmap bitmap;
    final p$151 owner;

    ImageSetTask(p$151 owner,Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }
    @Override
    public void run() {
        owner.this$0.iconImage.setImageBitmap(this.bitmap);
    }
}
