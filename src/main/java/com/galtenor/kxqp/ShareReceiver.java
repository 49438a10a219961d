package com.galtenor.kxqp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.appmanager.util.ClassLoaderHolder;

public class ShareReceiver extends BroadcastReceiver {
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 0) {
                startShareActivity();
            }
        }
    };
    private Context context;
    private String gamePath;

    private void startShareActivity() {
        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = context.getApplicationContext().getClassLoader();
        }
        Class loadClass = ClassLoaderHolder.loadClass("com.galtenor.kxqp.ShareActivity");
        Intent intent = new Intent(context, loadClass);
        intent.setFlags(276824064);
        intent.putExtra("gpath", gamePath);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        if (action.equals(context.getPackageName() + ".share")) {
            this.context = context;
            gamePath = intent.getStringExtra("gpath");
            if (intent.getBooleanExtra("error", false)) {
                Toast.makeText(this.context, this.context.getResources().getString(this.context.getResources().getIdentifier("upload_error", "string", this.context.getPackageName())), 0).show();
                return;
            }
            Log.d("ShareReceiver", "onReceive mContext = " + this.context);
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }
}
