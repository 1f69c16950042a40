/*
 * Robolectric tests for the file browser activity: browsing down and back up, category lists fed
 * from the content providers, search, view mode and sorting, new-folder naming, multi-select file
 * operations, and a folder that disappears. Background work goes through AdIds.executor. Each test
 * swaps that executor for a counting pool, so settle() can wait until both the workers and the
 * main looper are idle before asserting. Helpers create files with chosen modification times,
 * start the activity from an intent, click views and then settle, and read the listed names from
 * the adapter. The adapter tests reuse the static helpers.
 */
package com.smart.p2p.superfile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.smart.p2p.superfile.AdIds;
import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.db.FileExtensions;
import com.smart.p2p.superfile.db.RecentFileUris;
import com.smart.p2p.superfile.model.PasswordStore;
import com.smart.p2p.superfile.util.PreferenceHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewFileActivityTest {
    /**
     * root is the emulated external storage directory, and docs is the subfolder most tests fill.
     */
    File root = Environment.getExternalStorageDirectory();
    File docs = new File(root, "docs");
    ViewFileActivity act;

    /**
     * Creates missing parent folders, writes the text, then sets the modification time, so tests
     * control date ordering.
     */
    static File make(File f, String text, long time) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        f.setLastModified(time);
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * Counts tasks handed to the counting pool that have not yet finished. Because it is static,
     * every test and the adapter tests share it.
     */
    static final AtomicInteger pending = new AtomicInteger();

    @Before
    public void countBackgroundTasks() {
        // Runs before each test, so every activity started afterwards submits its work to the
        // counting pool.
        countTasks();
    }

    /** Swaps in a pool that counts the tasks not yet finished, for settle(). */
    public static void countTasks() {
        // With zero core threads and a SynchronousQueue, each task is handed straight to a thread,
        // up to 64 at once. The count goes up in execute and down in afterExecute, which the pool
        // calls whether the task ends normally or by throwing.
        AdIds.executor = new ThreadPoolExecutor(0, 64, 1, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
            @Override
            public void execute(Runnable r) {
                pending.incrementAndGet();
                super.execute(r);
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                pending.decrementAndGet();
            }
        };
    }

    public static void settle() throws Exception {
        // Runs up to 500 rounds of 10 ms, about five seconds. Each round runs the main looper,
        // which may submit more background work, then sleeps so the workers can finish.
        for (int i = 0; i < 500 && (pending.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with this message if workers are still busy when the rounds run out.
        assertEquals("background work did not end", 0, pending.get());
        // One last idle delivers any main-thread callbacks posted by the final worker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background work without running the main thread's queue. */
    public static void awaitWorkers() throws Exception {
        // Lets a test look at state after the workers end but before their posted results reach
        // the main thread.
        for (int i = 0; i < 500 && pending.get() > 0; i++) Thread.sleep(10);
    }

    void start(Intent intent) throws Exception {
        // setup() runs create, start and resume. settle() then waits for the first listing to
        // load.
        act = Robolectric.buildActivity(ViewFileActivity.class, intent).setup().get();
        settle();
    }

    void startIn(File dir) throws Exception {
        start(new Intent().putExtra("bundle_params2", dir.getAbsolutePath()));
    }

    List<String> names() {
        List<String> names = new ArrayList<String>();
        // Reads the adapter's backing list directly, so the names come back in display order.
        for (File f : act.fileAdapter.files) names.add(f.getName());
        return names;
    }

    String joined() {
        return String.join(",", names());
    }

    void confirm(Dialog d) throws Exception {
        d.findViewById(R.id.confirm).performClick();
        settle();
    }

    void click(int id) throws Exception {
        act.findViewById(id).performClick();
        settle();
    }

    void clickRow(String name) throws Exception {
        RecyclerView rv = act.findViewById(R.id.itemList);
        // Measuring and laying out a very tall list binds view holders for the rows of these short
        // lists, so findViewHolderForAdapterPosition can find the named row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        rv.findViewHolderForAdapterPosition(names().indexOf(name)).itemView.findViewById(R.id.file).performClick();
        settle();
    }

    /**
     * Returns the text of the i-th crumb in the address bar.
     */
    String address(int i) {
        LinearLayout bar = act.findViewById(R.id.addresses);
        return ((TextView) bar.getChildAt(i).findViewById(R.id.address)).getText().toString();
    }

    @Test
    public void browseDownAndBackUp() throws Exception {
        // The Camera folder's time is set after its file is written, because writing a child can
        // change the folder's time.
        File camera = new File(root, "DCIM/Camera");
        make(new File(camera, "p.jpg"), "x", 5000);
        make(new File(camera.getParentFile(), "a.txt"), "a", 1000);
        make(new File(camera.getParentFile(), "b.txt"), "b", 2000);
        make(new File(camera.getParentFile(), ".hid"), "h", 9000);
        camera.setLastModified(3000);
        startIn(camera.getParentFile());
        // Newest first: Camera (3000), b.txt (2000), a.txt (1000). The dot file .hid, at 9000, is
        // left out even though it is the newest.
        assertEquals("Camera,b.txt,a.txt", joined());
        // The first crumb shows the storage label rather than a folder name, and the second shows
        // DCIM.
        assertEquals(act.getString(R.string.sd_card_storen), address(0));
        assertEquals("DCIM", address(1));

        clickRow("Camera");
        assertEquals("p.jpg", joined());
        ((LinearLayout) act.findViewById(R.id.addresses)).getChildAt(1).performClick();
        settle();
        assertEquals(camera.getParent(), act.currentPath);
        assertEquals(3, names().size());

        // The first back steps up from DCIM to root, where only DCIM is listed. The second back,
        // at the root, finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        settle();
        assertEquals(root.getAbsolutePath(), act.currentPath);
        assertEquals("DCIM", joined());
        assertFalse(act.isFinishing());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(act.isFinishing());
    }

    @Test
    public void categoriesListTheirFiles() throws Exception {
        make(new File(root, "m/pic.png"), "p", 4000);
        make(new File(root, "m/song.mp3"), "s", 1000);
        make(new File(root, "m/clip.mp4"), "v", 1000);
        // The image inside the hidden .thumbs folder must not show up in the image category.
        make(new File(root, ".thumbs/t.png"), "t", 1000);
        File txt = make(new File(root, "d/r.txt"), "r", 1000);
        File apk = make(new File(root, "d/x.apk"), "a", 1000);
        File zip = make(new File(root, "d/y.zip"), "z", 1000);
        File secret = make(new File(root, "d/.s.txt"), "s", 1000);
        // Registers .s.txt as private with password pw, so it is the entry listed for type 7.
        PasswordStore.updatePrivateFile(secret, "pw", false);
        // The first four rows go to the doc table with types 3, 4, 5 and 3. gone.txt is registered
        // but never created, so the doc category still shows only r.txt. The last two rows go to
        // the recent table with _modifydate 4 and 5, so pic.png (5) is listed before r.txt (4).
        File[] rows = {txt, apk, zip, new File(root, "gone.txt"), txt, new File(root, "m/pic.png")};
        int[] types = {3, 4, 5, 3, 8, 8};
        for (int i = 0; i < rows.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("_data", rows[i].getAbsolutePath());
            cv.put("_type", types[i]);
            if (i > 3) cv.put("_modifydate", i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(i > 3 ? RecentFileUris.recentUri : FileExtensions.docUri, cv);
        }
        int[] fileTypes = {0, 1, 2, 3, 4, 5, 7, 8};
        String[] expected = {"pic.png", "song.mp3", "clip.mp4", "r.txt", "x.apk", "y.zip", ".s.txt", "pic.png,r.txt"};
        for (int i = 0; i < fileTypes.length; i++) {
            start(new Intent().putExtra("bundle_params", fileTypes[i]).putExtra("bundle_params1", true));
            assertEquals(expected[i], joined());
            // The new-folder button is hidden in every category view.
            assertEquals(View.GONE, act.findViewById(R.id.new_floder).getVisibility());
        }
    }

    @Test
    public void searchByButtonAndImeKey() throws Exception {
        // report3.txt lies outside docs, so the search covers docs and its subfolders only.
        // sub/report2.txt (2000) is newer, so it is listed before report.txt.
        make(new File(docs, "report.txt"), "r", 1000);
        make(new File(docs, "sub/report2.txt"), "r", 2000);
        make(new File(docs, "other.txt"), "o", 1000);
        make(new File(root, "x/report3.txt"), "r", 1000);
        startIn(docs);
        click(R.id.search);
        EditText key = act.findViewById(R.id.search_key);
        key.setText("report");
        click(R.id.search_btn);
        assertEquals("report2.txt,report.txt", joined());
        key.setText("other");
        // The keyboard's search action runs the same search as the button.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("other.txt", joined());
    }

    @Test
    public void viewSwitchIsKeptAndSortOrders() throws Exception {
        make(new File(docs, "a.txt"), "aa", 1000);
        make(new File(docs, "b.txt"), "bbb", 3000);
        make(new File(docs, "c.txt"), "c", 2000);
        startIn(docs);
        // The default order is newest first: b (3000), c (2000), a (1000).
        assertEquals("b.txt,c.txt,a.txt", joined());
        click(R.id.view);
        // The view mode is stored under view_show_type, so starting again in docs brings back the
        // grid layout.
        assertEquals(1, PreferenceHelper.getInt(act, "view_show_type"));
        startIn(docs);
        RecyclerView list = act.findViewById(R.id.itemList);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        click(R.id.view);
        assertEquals(0, PreferenceHelper.getInt(act, "view_show_type"));
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);

        // Sizes are a=2, b=3, c=1 bytes and times a=1000, b=3000, c=2000. For example, size
        // ascending gives c(1), a(2), b(3), and date ascending gives a, c, b.
        int[][] choices = {{R.id.sort_name, R.id.sort_asc}, {R.id.sort_name, R.id.sort_desc}, {R.id.sort_size, R.id.sort_asc},
                {R.id.sort_size, R.id.sort_desc}, {R.id.sort_date, R.id.sort_asc}};
        String[] orders = {"a.txt,b.txt,c.txt", "c.txt,b.txt,a.txt", "c.txt,a.txt,b.txt", "b.txt,a.txt,c.txt", "a.txt,c.txt,b.txt"};
        for (int i = 0; i < choices.length; i++) {
            click(R.id.sort);
            ((RadioGroup) act.sortDialog.findViewById(R.id.sort_type)).check(choices[i][0]);
            ((RadioGroup) act.sortDialog.findViewById(R.id.sort_order)).check(choices[i][1]);
            confirm(act.sortDialog);
            assertEquals(orders[i], joined());
        }
        // After the refresh the list is newest first again, d (4000) leading, rather than the
        // date-ascending order picked last.
        make(new File(docs, "d.txt"), "d", 4000);
        click(R.id.refresh);
        assertEquals("d.txt,b.txt,c.txt,a.txt", joined());
    }

    @Test
    public void newFolderRefusesEmptyNameAndSuffixesTakenOnes() throws Exception {
        docs.mkdirs();
        startIn(docs);
        click(R.id.new_floder);
        EditText name = act.newFolderDialog.findViewById(R.id.name);
        // A blank name shows a toast, keeps the dialog open and creates nothing.
        name.setText(" ");
        act.newFolderDialog.findViewById(R.id.confirm).performClick();
        assertEquals(act.getString(R.string.input_file_name), ShadowToast.getTextOfLatestToast());
        assertTrue(act.newFolderDialog.isShowing());
        assertEquals(0, docs.list().length);
        // The same dialog and name field serve every round. Entering New three times yields New,
        // New(1) and New(2).
        for (int i = 0; i < 3; i++) {
            if (i > 0) click(R.id.new_floder);
            name.setText("New");
            confirm(act.newFolderDialog);
        }
        assertEquals(new HashSet<String>(Arrays.asList("New", "New(1)", "New(2)")), new HashSet<String>(names()));
    }

    @Test
    public void multiSelectCopyMoveDeleteShareZip() throws Exception {
        make(new File(docs, "a.txt"), "a", 1000);
        make(new File(docs, "b.txt"), "b", 2000);
        make(new File(docs, "sub/in.txt"), "i", 3000);
        File out = new File(root, "out");
        out.mkdirs();
        startIn(docs);
        click(R.id.mulit_select);
        // Moving while nothing is selected shows a toast.
        click(R.id.mulit_menu_move);
        assertEquals(act.getString(R.string.deal_file_before_select), ShadowToast.getTextOfLatestToast());
        // Select all picks all three entries, including the sub folder. Copy then refuses with a
        // toast and leaves the copy dialog closed.
        click(R.id.select_all);
        assertEquals(3, act.fileAdapter.selectedFiles.size());
        click(R.id.mulit_menu_copy);
        assertEquals(act.getString(R.string.floder_not_support), ShadowToast.getTextOfLatestToast());
        assertFalse(act.copyDialog.isShowing());
        click(R.id.select_none);

        clickRow("a.txt");
        clickRow("b.txt");
        click(R.id.mulit_menu_copy);
        // navigateTo sets the destination directly instead of clicking through the folder list.
        act.copyDialog.navigateTo(out.getAbsolutePath());
        confirm(act.copyDialog);
        assertTrue(new File(out, "a.txt").exists() && new File(out, "b.txt").exists() && new File(docs, "a.txt").exists());
        // Copying to another folder leaves the current listing at three entries.
        assertEquals(3, names().size());
        act.onResume();
        settle();

        // out/a.txt already exists with other content, so moving a.txt there leaves both files
        // unchanged.
        make(new File(out, "a.txt"), "theirs", 1000);
        clickRow("a.txt");
        click(R.id.mulit_menu_move);
        act.moveDialog.navigateTo(out.getAbsolutePath());
        confirm(act.moveDialog);
        assertEquals("a", read(new File(docs, "a.txt")));
        assertEquals("theirs", read(new File(out, "a.txt")));
        clickRow("b.txt");
        click(R.id.mulit_menu_move);
        // Moving b.txt into docs/sub removes it from docs and keeps its content.
        act.moveDialog.navigateTo(new File(docs, "sub").getAbsolutePath());
        confirm(act.moveDialog);
        assertFalse(new File(docs, "b.txt").exists());
        assertEquals("b", read(new File(docs, "sub/b.txt")));

        clickRow("a.txt");
        click(R.id.mulit_menu_share);
        // Share starts a chooser whose EXTRA_INTENT is a send intent.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        // c.txt is added and the list reloaded, so c.txt can be picked for the archive.
        make(new File(docs, "c.txt"), "c", 500);
        act.onResume();
        settle();
        clickRow("a.txt");
        clickRow("c.txt");
        click(R.id.mulit_menu_zip);
        // Zipping a.txt and c.txt is expected to produce a.zip with two entries and one doc-table
        // row of type 5.
        File zip = new File(docs, "a.zip");
        assertEquals(2, new ZipFile(zip).size());
        Cursor c = act.getContentResolver().query(FileExtensions.docUri, null, "_type=5 and _data=?",
                new String[]{zip.getAbsolutePath()}, null);
        assertEquals(1, c.getCount());
        c.close();

        clickRow("sub");
        click(R.id.mulit_menu_delete);
        act.deleteDialog.findViewById(R.id.confirm).performClick();
        // After the worker ends but before the main looper runs, sub is still listed. It leaves
        // the list, and is confirmed gone on disk, only once settle delivers the posted update.
        awaitWorkers();
        assertTrue(names().contains("sub"));
        settle();
        assertFalse(new File(docs, "sub").exists());
        assertFalse(names().contains("sub"));
    }

    @Test
    public void missingFolderKeepsTheList() throws Exception {
        make(new File(docs, "a.txt"), "a", 1000);
        startIn(docs);
        // With the folder deleted behind the activity, refresh keeps the old list and does not
        // leave the wait dialog showing.
        new File(docs, "a.txt").delete();
        docs.delete();
        click(R.id.refresh);
        assertEquals("a.txt", joined());
        assertFalse(act.waitDialog.isShowing());
    }
}
