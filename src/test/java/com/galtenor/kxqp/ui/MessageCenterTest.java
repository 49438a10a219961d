package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.galtenor.kxqp.adapter.InfoAdapter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private int id(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static JSONArray message(String title, String content) throws Exception {
        return new JSONArray("[{\"msg\":{\"title\":\"" + title + "\",\"content\":\"" + content
                + "\",\"tail\":\"team\"}}]");
    }

    /** PushDbHelper is a process-wide singleton: start and leave its table empty. */
    @Before
    @After
    public void clearStore() {
        PushDbHelper.getInstance(context).getWritableDatabase().delete("pushitemnew", null, null);
    }

    private ListView listOf(InformationCenterActivity center, int rows) throws Exception {
        ListView list = center.findViewById(id("lv_info"));
        long end = System.currentTimeMillis() + 5000;
        while ((list.getAdapter() == null || list.getAdapter().getCount() < rows)
                && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    /** The one path that stores a message besides the pull (whose index check is blank): the
     *  push jar hands it to the message center in the intent. */
    @Test
    public void aMessageHandedInByThePushJarIsStoredAndListedAsRead() throws Exception {
        InformationCenterActivity center = Robolectric.buildActivity(InformationCenterActivity.class, new Intent()
                .putExtra("from", "pushJar").putExtra("title", "Jar").putExtra("content", "Handed in")).setup().get();
        ListView list = listOf(center, 1);
        assertEquals("Jar", ((InfoAdapter) list.getAdapter()).getInfos().get(0).getTitle());
        assertTrue(((InfoAdapter) list.getAdapter()).getInfos().get(0).isRead());
    }

    @Test
    public void twoStoredMessagesAreTwoRowsAndOpeningOneShowsItsDetailAndMarksItRead() throws Exception {
        PushDbHelper db = PushDbHelper.getInstance(context);
        db.saveItem(new PushItem(11, message("Hello", "First body"), PushItem.typeTarget));
        db.saveItem(new PushItem(12, message("Again", "Second body"), PushItem.typeBatch));

        InformationCenterActivity center = Robolectric.buildActivity(InformationCenterActivity.class)
                .setup().get();
        ListView list = listOf(center, 2);

        int row = -1;
        for (int i = 0; i < 2; i++) {
            if ("Hello".equals(((InfoAdapter) list.getAdapter()).getInfos().get(i).getTitle())) {
                row = i;
            }
        }
        int dbId = ((InfoAdapter) list.getAdapter()).getInfos().get(row).getId();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Intent opened = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), opened.getComponent().getClassName());
        Cursor c = db.getReadableDatabase().rawQuery("select read from pushitemnew where _id = ?",
                new String[]{String.valueOf(dbId)});
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();

        // Opened again, the center shows that row read and the other one not.
        for (com.galtenor.kxqp.bean.InfoBean info : ((InfoAdapter) listOf(Robolectric.buildActivity(
                InformationCenterActivity.class).setup().get(), 2).getAdapter()).getInfos()) {
            assertEquals(info.getTitle(), info.getId() == dbId, info.isRead());
        }

        InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, opened).setup().get();
        assertEquals("Hello", ((TextView) detail.findViewById(id("tv_message_title"))).getText().toString());
        assertEquals("First body", ((TextView) detail.findViewById(id("tv_message_content"))).getText().toString());
    }
}
