/*
 * Runs the data dump off the main thread and then shows the resulting file path as a short toast.
 * The constructor fetches the shared repository and a main-looper handler. dumpAndShow hands
 * dumpAppData to a background runner and posts the toast back through that handler.
 */
package com.galtenor.kxqp.ui.dump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galtenor.kxqp.ui.AboutActivity;
import com.galtenor.appmanager.util.ThreadUtil;

public class DumpNotifier {

    private AboutActivity activity;
    private Context context;
    private Handler handler;
    private DumpDataRepository repository;

    public DumpNotifier(AboutActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        repository = DumpDataRepository.getInstance(context);
        // Bound to the main looper so that the toast posted from the worker thread runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void dumpAndShow() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final String path = repository.dumpAppData();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, path, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
