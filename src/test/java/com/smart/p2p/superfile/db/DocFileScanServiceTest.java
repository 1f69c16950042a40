/*
 * Tests the document scan service and the two content providers. The scan test creates files
 * across storage and inserts a stale row. It then starts the service and polls the main looper
 * until a change broadcast appears, and checks that the doc table holds exactly the recognised
 * files. The provider test runs insert, update, query and delete against each URI, and checks that
 * a URI with an extra path segment is refused.
 */
package com.smart.p2p.superfile.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DocFileScanServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    ContentResolver cr = app.getContentResolver();

    static ContentValues row(String data, int type) {
        ContentValues cv = new ContentValues();
        cv.put("_data", data);
        cv.put("_type", type);
        return cv;
    }

    @Test
    public void scanRebuildsDocTable() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        String[] names = {"d/r.txt", "d/deep/t.pdf", "d/x.apk", "y.zip", "pic.png", ".hid/h.txt"};
        for (String name : names) {
            File f = new File(root, name);
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        // /stale.txt does not exist on disk. Its absence from the final table shows the scan
        // replaces old rows.
        cr.insert(FileExtensions.docUri, row("/stale.txt", 3));

        // Starts the service with flags 0 and start id 1.
        Robolectric.buildService(DocFileScanService.class).create().startCommand(0, 1);
        boolean sent = false;
        // Polls up to 300 times at 10 ms, idling the main looper each time so anything the worker
        // posts back gets delivered.
        for (int i = 0; i < 300 && !sent; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                sent |= "com.zwhd.fileexplorer.docchange.action".equals(intent.getAction());
            }
        }
        assertTrue(sent);
        Set<String> rows = new TreeSet<String>();
        Cursor c = cr.query(FileExtensions.docUri, new String[]{"_data", "_type"}, null, null, null);
        while (c.moveToNext()) rows.add(c.getString(0).substring(root.getAbsolutePath().length()) + c.getInt(1));
        c.close();
        assertEquals("[/d/deep/t.pdf3, /d/r.txt3, /d/x.apk4, /y.zip5]", rows.toString());
    }

    @Test
    public void providersServeTheirTablesOnly() {
        Uri[] uris = {FileExtensions.docUri, RecentFileUris.recentUri};
        for (Uri uri : uris) {
            Uri inserted = cr.insert(uri, row("/a.txt", 3));
            assertTrue(Long.parseLong(inserted.getLastPathSegment()) > 0);
            assertEquals(1, cr.update(uri, row("/b.txt", 4), "_data=?", new String[]{"/a.txt"}));
            Cursor c = cr.query(uri, new String[]{"_data", "_type"}, "_type=?", new String[]{"4"}, null);
            assertTrue(c.moveToFirst());
            assertEquals("/b.txt", c.getString(0));
            c.close();
            assertEquals(1, cr.delete(uri, "_data=?", new String[]{"/b.txt"}));

            // Appending x gives a URI neither provider accepts: insert and query return null, and
            // update and delete return 0.
            Uri other = uri.buildUpon().appendPath("x").build();
            assertNull(cr.insert(other, row("/a.txt", 3)));
            assertNull(cr.query(other, null, null, null, null));
            assertEquals(0, cr.update(other, row("/a.txt", 3), null, null));
            assertEquals(0, cr.delete(other, null, null));
        }
    }
}
