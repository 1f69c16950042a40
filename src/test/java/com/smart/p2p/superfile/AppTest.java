/*
 * Checks App startup: the test expects P2pFileService to be started, ImageLoader to be
 * initialized, AdInitializer to hold the app id and native id array, and one SYSTEM_CONFIG_TABLE
 * row holding the app id, package name and, once written, the ANDROID_ID.
 */
package com.smart.p2p.superfile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.adlibrary.AdInitializer;
import com.smart.p2p.superfile.service.P2pFileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startSetsUpServiceConfigLoaderAds() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(P2pFileService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("YOUR_APP_ID", AdInitializer.appId);
        // assertSame requires the very array from AdIds, not a copy.
        assertSame(AdIds.facebookNativeIds, AdInitializer.facebookNativeIds);
        assertEquals("com.smart.p2p.superfile", query()[1]);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // A second onCreate after ANDROID_ID is set must fill androidId in the same single row.
        app.onCreate();
        String[] row = query();
        // The androidId column is filled asynchronously, so the row is polled up to 300 times, 10
        // ms apart, idling the looper each time.
        for (int i = 0; i < 300 && row[2] == null; i++, row = query()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertArrayEquals(new String[]{"YOUR_APP_ID", "com.smart.p2p.superfile", "a1b2"}, row);
    }

    static String[] query() {
        Cursor c = App.getDatabase().getReadableDatabase().rawQuery("select appId, appPkgName, androidId from SYSTEM_CONFIG_TABLE", null);
        // Every query requires exactly one row, so a repeated startup must update the row rather
        // than add another.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String[] row = {c.getString(0), c.getString(1), c.getString(2)};
        c.close();
        return row;
    }
}
