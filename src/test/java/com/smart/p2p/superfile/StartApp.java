/*
 * Launches MainActivity under Robolectric and prints the text of every visible view. Its only
 * assertion is that the home screen shows "Storage". A sign-in server runs on port 8765 for the
 * duration of the run. When start.path is given, the test also follows the storage click into
 * ViewFileActivity and prints that screen once its list has items.
 */
package com.smart.p2p.superfile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.p2p.superfile.activity.MainActivity;
import com.smart.p2p.superfile.activity.ViewFileActivity;
import com.smart.p2p.superfile.stub.SignInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the launcher activity through App under Robolectric, with
 * the stand-in sign-in server on this machine, and prints the texts of the visible views. With
 * -Dstart.path=FOLDER that folder is the storage root, and the storage entry opens it in
 * ViewFileActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty path leaves storage unchanged and prints only the home screen.
        String path = System.getProperty("start.path", "");
        if (!path.isEmpty()) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(path).toAbsolutePath());
        }
        SignInServer server = null;
        try {
            server = new SignInServer(8765);
            server.start();
        } catch (BindException e) {
            System.out.println("sign-in server already running on port 8765");
        }
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(print(home).contains("Storage"));
            if (!path.isEmpty()) {
                home.findViewById(R.id.storage).performClick();
                // Robolectric only records the launch, so the intent is taken from the shadow and
                // the activity is built by hand.
                Intent intent = shadowOf(home).getNextStartedActivity();
                ViewFileActivity folder = Robolectric.buildActivity(ViewFileActivity.class, intent).setup().get();
                RecyclerView list = (RecyclerView) folder.findViewById(R.id.itemList);
                // The list fills asynchronously: up to 100 rounds of a 30 ms sleep plus 20 ms of
                // looper time, then a 200 ms settle so that late tasks reach the screen.
                for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
                    Thread.sleep(30);
                    ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                }
                Thread.sleep(200);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                print(folder);
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /**
     * Returns the collected text as well as printing it, so callers can assert on it.
     */
    static String print(Activity activity) {
        StringBuilder screen = new StringBuilder();
        collect(activity.getWindow().getDecorView(), screen);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===\n" + screen);
        return screen.toString();
    }

    static void collect(View view, StringBuilder screen) {
        // A view that is not visible skips its whole subtree, since none of its children are on
        // screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses count too; views with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), screen);
            }
        }
    }
}
