package com.android.spush;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.android.spush.model.PushData;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PushStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPushIsStoredOnceAndADeletedOneIsNotListed() throws Exception {
        PushDbHelper db = PushDbHelper.getInstance(context);
        db.saveItem(new PushItem(1, new JSONArray("[\"a\"]"), PushItem.typeNews));
        db.saveItem(new PushItem(1, new JSONArray("[\"a\"]"), PushItem.typeNews));        // the same push again
        db.saveItem(new PushItem(2, new JSONArray("[\"b\"]"), PushItem.typeMultiTarget));
        db.saveItem(new PushItem(2, new JSONArray("[\"b\"]"), PushItem.typeMultiTarget)); // kept each time
        db.saveItem(new PushItem(3, new JSONArray("[\"c\"]"), PushItem.typeVip));
        Cursor c = db.queryLatestByType(PushItem.typeVip);
        c.moveToFirst();
        db.markDeleted(c.getInt(c.getColumnIndex("_id")));
        c.close();

        final AtomicReference<List<PushData>> loaded = new AtomicReference<>();
        DbLock.getInstance().loadPushList(context, new DbLock.Callback() {
            @Override
            public void onLoaded(List<PushData> list) {
                loaded.set(list);
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (loaded.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, loaded.get().size());
    }
}
