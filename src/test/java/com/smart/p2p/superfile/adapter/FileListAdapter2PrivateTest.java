/*
 * Tests the adapter's private-file flow. Adding a file to the private set first requires a saved
 * account and then shows the privacy tip. The password callback hides a file by renaming it with a
 * leading dot, and restores it only with the same password. Setup clears SYSTEM_CONFIG_TABLE, puts
 * two one-byte files in folder p, opens the browser there and settles with the shared helper.
 */
package com.smart.p2p.superfile.adapter;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.smart.p2p.superfile.App;
import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.activity.ViewFileActivity;
import com.smart.p2p.superfile.activity.ViewFileActivityTest;
import com.smart.p2p.superfile.dialog.LoginRegisterDialog;
import com.smart.p2p.superfile.model.PasswordStore;
import com.smart.p2p.superfile.util.SystemConfigDao;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapter2PrivateTest {
    File dir, a, b;
    ViewFileActivity act;
    FileListAdapter2 adapter;

    @Before
    public void setUp() throws Exception {
        ViewFileActivityTest.countTasks();
        // Clearing the config table means each test starts with no user name saved.
        App.getDatabase().getWritableDatabase().delete("SYSTEM_CONFIG_TABLE", null, null);
        dir = new File(Environment.getExternalStorageDirectory(), "p");
        dir.mkdirs();
        FileListAdapter2Test.write(a = new File(dir, "a.txt"), new byte[1]);
        FileListAdapter2Test.write(b = new File(dir, "b.txt"), new byte[1]);
        act = Robolectric.buildActivity(ViewFileActivity.class,
                new Intent().putExtra("bundle_params2", dir.getAbsolutePath())).setup().get();
        adapter = (FileListAdapter2) ((RecyclerView) act.findViewById(R.id.itemList)).getAdapter();
        FileListAdapter2Test.settle();
    }

    void clickAddPrivate() throws Exception {
        RecyclerView rv = act.findViewById(R.id.itemList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        // The list is laid out at full height so a.txt's view holder exists before its add_private
        // button is clicked.
        rv.findViewHolderForAdapterPosition(adapter.files.indexOf(a)).itemView.findViewById(R.id.add_private).performClick();
        FileListAdapter2Test.settle();
    }

    @Test
    public void addPrivateNeedsAccountThenQuota() throws Exception {
        clickAddPrivate();
        // With no account saved, the login/register dialog appears. It is dismissed before the
        // next attempt.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginRegisterDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ContentValues v = new ContentValues();
        // Once a user name is saved, the click shows the privacy tip toast instead. The
        // add-private dialog stays closed and a.txt is untouched.
        v.put("usrName", "bob");
        SystemConfigDao.updateSystemConfig(v);
        clickAddPrivate();
        assertEquals(act.getString(R.string.open_privacy_func_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(adapter.addPrivateDialog.isShowing());
        assertTrue(a.exists());
    }

    @Test
    public void hideAndRestoreNeedSamePassword() throws Exception {
        File hidden = new File(dir, ".a.txt");
        // Calls the password callback directly, bypassing the dialog UI. a.txt becomes .a.txt, is
        // stored as the only private file, and drops out of the list.
        adapter.onPassEntered(adapter.addPrivateDialog, "p1", a);
        FileListAdapter2Test.settle();
        assertTrue(hidden.exists() && !a.exists());
        assertEquals(Arrays.asList(hidden), PasswordStore.getInstance().getPrivateFiles());
        assertEquals(Arrays.asList(b), adapter.files);

        // A different password is refused both when hiding b.txt and when restoring .a.txt, and
        // both files stay where they are.
        adapter.onPassEntered(adapter.addPrivateDialog, "p2", b);
        assertEquals(act.getString(R.string.pass_err), ShadowToast.getTextOfLatestToast());
        adapter.onPassEntered(adapter.removePrivateDialog, "p2", hidden);
        assertEquals(act.getString(R.string.pass_err), ShadowToast.getTextOfLatestToast());
        assertTrue(b.exists() && hidden.exists());

        // The matching password renames the file back, clears the private list, and the adapter
        // lists both files again.
        adapter.onPassEntered(adapter.removePrivateDialog, "p1", hidden);
        FileListAdapter2Test.settle();
        assertTrue(a.exists() && !hidden.exists());
        assertTrue(PasswordStore.getInstance().getPrivateFiles().isEmpty());
        assertEquals(2, adapter.files.size());

        // Neither way overwrites a file that already has the other name.
        FileListAdapter2Test.write(hidden, "old".getBytes());
        // Each call meets an existing target: .a.txt when hiding, a.txt when restoring. The toast
        // after the restore reports the taken name, and both files keep their bytes.
        adapter.onPassEntered(adapter.addPrivateDialog, "p1", a);
        adapter.onPassEntered(adapter.removePrivateDialog, "p1", hidden);
        assertEquals(act.getString(R.string.rename_file_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.length());
        assertEquals("old", FileListAdapter2Test.read(hidden));
    }
}
