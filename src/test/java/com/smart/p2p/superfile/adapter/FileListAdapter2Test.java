/*
 * Robolectric tests of the per-row actions in the browser's list adapter: open, the more panels,
 * details, rename, copy, move, delete, share, transfer, zip and unzip. Setup fills docs with three
 * small text files and a sub/in folder, opens the browser there and settles. Row helpers lay out
 * the list so any row's view can be found and clicked, then settle. rows() reads the _type values
 * a provider holds for a path, so tests can check what an action recorded.
 */
package com.smart.p2p.superfile.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.*;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.activity.*;
import com.smart.p2p.superfile.db.*;
import com.smart.p2p.superfile.dialog.CheckFolderDialog;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapter2Test {
    File dir;
    ViewFileActivity act;
    FileListAdapter2 adapter;

    @Before
    public void setUp() throws Exception {
        ViewFileActivityTest.countTasks();
        dir = new File(Environment.getExternalStorageDirectory(), "docs");
        // sub/in gives docs a folder entry, and gives the copy picker a folder with a child.
        new File(dir, "sub/in").mkdirs();
        write(new File(dir, "a.txt"), "hello".getBytes());
        write(new File(dir, "b.txt"), "bee".getBytes());
        write(new File(dir, "c.txt"), "sea".getBytes());
        act = Robolectric.buildActivity(ViewFileActivity.class,
                new Intent().putExtra("bundle_params2", dir.getAbsolutePath())).setup().get();
        adapter = (FileListAdapter2) ((RecyclerView) act.findViewById(R.id.itemList)).getAdapter();
        settle();
    }

    static void write(File f, byte[] b) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(b);
        out.close();
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * Delegates to the activity test's settle, which waits on the counting pool installed in
     * setUp.
     */
    static void settle() throws Exception {
        ViewFileActivityTest.settle();
    }

    /** The view with this id in the row of the named file. */
    View row(String name, int id) {
        RecyclerView rv = act.findViewById(R.id.itemList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        // Rows are looked up by File in the adapter list, so name must be a direct child of dir.
        int pos = adapter.files.indexOf(new File(dir, name));
        assertTrue(name + " not listed", pos >= 0);
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    void click(String name, int id) throws Exception {
        row(name, id).performClick();
        settle();
    }

    /**
     * Clicks the folder-list entry equal to name through performItemClick, passing a freshly built
     * row view. Fails the test if no entry matches.
     */
    static void pick(CheckFolderDialog d, String name) throws Exception {
        ListView lv = d.findViewById(R.id.folder_list);
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i).equals(name)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        fail(name + " not offered");
    }

    /** The _type of each row recorded for f. */
    String rows(Uri uri, File f) {
        Cursor c = act.getContentResolver().query(uri, new String[]{"_type"}, "_data=?", new String[]{f.getAbsolutePath()}, null);
        // Concatenates each matching row's _type, so one row of type 8 reads "8" and two such rows
        // would read "88".
        String types = "";
        while (c.moveToNext()) types += c.getInt(0);
        c.close();
        return types;
    }

    String text(int id) {
        return ((TextView) adapter.detailDialog.findViewById(id)).getText().toString();
    }

    @Test
    public void openDetailAndMorePanels() throws Exception {
        // Registering txt lets the view intent carry the text/plain type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        File a = new File(dir, "a.txt");
        // After two clicks on the row, the next started activity is an ACTION_VIEW of the file,
        // and the recent table holds exactly one type-8 row for it.
        click("a.txt", R.id.file);
        click("a.txt", R.id.file);
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(a), view.getData());
        assertEquals("text/plain", view.getType());
        assertEquals("8", rows(RecentFileUris.recentUri, a));

        View panel = row("a.txt", R.id.more_deal);
        // file_more toggles the more_deal panel open, then closed.
        click("a.txt", R.id.file_more);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click("a.txt", R.id.file_more);
        assertEquals(View.GONE, panel.getVisibility());
        View spaceA = row("a.txt", R.id.space), spaceB = row("b.txt", R.id.space);
        // Opening one row's more space closes the one open on another row, and opening details
        // closes it too.
        click("a.txt", R.id.more);
        assertEquals(View.VISIBLE, spaceA.getVisibility());
        click("b.txt", R.id.more);
        assertEquals(View.GONE, spaceA.getVisibility());
        assertEquals(View.VISIBLE, spaceB.getVisibility());

        click("a.txt", R.id.detail);
        assertEquals(View.GONE, spaceB.getVisibility());
        assertTrue(adapter.detailDialog.isShowing());
        assertTrue(text(R.id.name).contains("a.txt"));
        assertTrue(text(R.id.path).contains(a.getAbsolutePath()));
        // a.txt holds "hello", five bytes, so the size text shows 5 B.
        assertTrue(text(R.id.size).contains("5 B"));
    }

    @Test
    public void renameRefusesTakenName() throws Exception {
        click("a.txt", R.id.file);
        click("a.txt", R.id.rename);
        EditText name = adapter.renameDialog.findViewById(R.id.name);
        // The rename field starts filled with the current name.
        assertEquals("a.txt", name.getText().toString());
        // c.txt is taken, so a toast reports it and neither file changes.
        name.setText("c.txt");
        adapter.renameDialog.findViewById(R.id.confirm).performClick();
        settle();
        assertEquals(act.getString(R.string.rename_file_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("hello", read(new File(dir, "a.txt")));
        assertEquals("sea", read(new File(dir, "c.txt")));

        click("a.txt", R.id.rename);
        // Renaming to a free name moves the content and the recent-table row to d.txt. row() then
        // asserts that d.txt is listed.
        name.setText("d.txt");
        adapter.renameDialog.findViewById(R.id.confirm).performClick();
        settle();
        assertFalse(new File(dir, "a.txt").exists());
        assertEquals("hello", read(new File(dir, "d.txt")));
        assertEquals("8", rows(RecentFileUris.recentUri, new File(dir, "d.txt")));
        row("d.txt", R.id.file);
    }

    @Test
    public void moveCopyDelete() throws Exception {
        click("a.txt", R.id.copy);
        CheckFolderDialog d = adapter.copyDialog;
        // Picking docs then sub builds a three-crumb bar. Clicking crumb 1 steps back to docs, so
        // sub is picked again before confirming.
        pick(d, "docs");
        pick(d, "sub");
        LinearLayout bar = d.findViewById(R.id.addresses);
        assertEquals(3, bar.getChildCount());
        bar.getChildAt(1).performClick();
        pick(d, "sub");
        d.findViewById(R.id.confirm).performClick();
        settle();
        File sub = new File(dir, "sub");
        assertEquals("hello", read(new File(sub, "a.txt")));
        assertTrue(new File(dir, "a.txt").exists());
        // The copy lands in sub, so it does not appear in the docs list.
        assertFalse(adapter.files.contains(new File(sub, "a.txt")));

        // The copy fails on the taken name, so the move keeps the source.
        click("a.txt", R.id.move);
        adapter.moveDialog.navigateTo(sub.getAbsolutePath());
        adapter.moveDialog.findViewById(R.id.confirm).performClick();
        settle();
        assertTrue(new File(dir, "a.txt").exists());

        click("b.txt", R.id.move);
        // Confirming without navigating still moves b.txt into sub, the folder chosen on the
        // previous move.
        adapter.moveDialog.findViewById(R.id.confirm).performClick();
        settle();
        assertFalse(new File(dir, "b.txt").exists());
        assertEquals("bee", read(new File(sub, "b.txt")));
        assertFalse(adapter.files.contains(new File(dir, "b.txt")));

        click("sub", R.id.delete);
        assertTrue(adapter.deleteDialog.isShowing());
        adapter.deleteDialog.findViewById(R.id.confirm).performClick();
        // As in the activity test, sub stays listed until settle runs the result posted by the
        // finished worker.
        ViewFileActivityTest.awaitWorkers();
        assertTrue(adapter.files.contains(sub));
        settle();
        assertFalse(sub.exists());
        assertFalse(adapter.files.contains(sub));
    }

    @Test
    public void shareAndTransfer() throws Exception {
        File a = new File(dir, "a.txt");
        click("a.txt", R.id.share);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Folders show no transfer button.
        assertEquals(View.GONE, row("sub", R.id.transfer).getVisibility());
        click("a.txt", R.id.transfer);
        Intent transfer = shadowOf(act).getNextStartedActivity();
        assertEquals(P2pFileManagerActivity.class.getName(), transfer.getComponent().getClassName());
        // Transfer opens the transfer screen with a one-path list under bundle_params.
        assertEquals(new ArrayList<String>(Arrays.asList(a.getAbsolutePath())),
                transfer.getStringArrayListExtra("bundle_params"));
    }

    @Test
    public void zipThenUnzipGivesBackTheBytes() throws Exception {
        // 50000 random bytes from seed 7 give a repeatable payload for the round trip.
        byte[] data = new byte[50000];
        new Random(7).nextBytes(data);
        write(new File(dir, "data.bin"), data);
        // Zipping a folder is refused with a toast, and no sub.zip is created.
        click("sub", R.id.zip);
        assertEquals(act.getString(R.string.file_floder_not_support), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "sub.zip").exists());

        // Refreshing gives data.bin, written after the list loaded, a row to click.
        act.findViewById(R.id.refresh).performClick();
        settle();
        click("data.bin", R.id.zip);
        File zip = new File(dir, "data.zip");
        // The archive is recorded in the doc table with type 5.
        assertEquals("5", rows(FileExtensions.docUri, zip));

        // Deleting data.bin before unzipping shows the restored bytes come from the archive.
        assertTrue(new File(dir, "data.bin").delete());
        click("data.zip", R.id.unzip);
        // Unzipping extracts into a folder named data and offers to open it. Confirming moves the
        // browser into that folder.
        File out = new File(dir, "data");
        assertArrayEquals(data, Files.readAllBytes(new File(out, "data.bin").toPath()));
        assertTrue(adapter.openDirDialog.isShowing());
        assertTrue(((TextView) adapter.openDirDialog.findViewById(R.id.message)).getText().toString().contains(out.getAbsolutePath()));
        adapter.openDirDialog.findViewById(R.id.confirm).performClick();
        settle();
        assertEquals(out.getAbsolutePath(), act.currentPath);
        assertEquals(Arrays.asList(new File(out, "data.bin")), adapter.files);
    }
}
