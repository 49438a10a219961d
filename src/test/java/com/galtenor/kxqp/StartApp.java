package com.galtenor.kxqp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.kxqp.service.DynamicJarProcessService;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

/**
 * The start command (README): Robolectric plays the Android host. It starts the activity that the
 * manifest names as launcher, with the manifest's Application, and prints what the first screen
 * shows: the visible texts of its views and of its dialogs, with their view ids.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        hostStorage();
        LocalAppServer server = new LocalAppServer();
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(launcherActivity(), launcherIntent()).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println(screen(activity));
        } finally {
            server.stop();
        }
    }

    /**
     * Launches the app as the launcher does and, as the host, runs the plain start of
     * DynamicJarProcessService that the launcher screen asks for (reading the app's switches from
     * the server) until the service stops itself.
     */
    public static Activity launchAndRunItsStartService() throws InterruptedException {
        Activity hello = Robolectric.buildActivity(launcherActivity(), launcherIntent()).setup().get();
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getAction() == null && DynamicJarProcessService.class.getName().equals(i.getComponent().getClassName())) {
                DynamicJarProcessService service = Robolectric.buildService(DynamicJarProcessService.class, i)
                        .create().startCommand(0, 1).get();
                for (int n = 0; n < 200 && !Shadows.shadowOf(service).isStoppedBySelf(); n++) {
                    Thread.sleep(50);
                }
            }
        }
        return hello;
    }

    /** The device's data partition, as the host reports it: this machine's own free space. */
    public static void hostStorage() {
        File root = new File("/");
        ShadowStatFs.registerStats("/data", (int) (root.getTotalSpace() / 4096),
                (int) (root.getFreeSpace() / 4096), (int) (root.getUsableSpace() / 4096));
    }

    public static Class<? extends Activity> launcherActivity() {
        Intent main = launcherIntent();
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        try {
            String name = found.get(0).activityInfo.targetActivity != null
                    ? found.get(0).activityInfo.targetActivity : found.get(0).activityInfo.name;
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The visible texts of the activity's window and of every dialog showing, with view ids. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("== dialog\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            out.append(id).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
