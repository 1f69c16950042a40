/*
 * Robolectric test of the home screen. It fakes storage numbers for the external storage path,
 * starts MainActivity, and checks three things: that the document scan service is started, that
 * the capacity chart reflects the faked figures, and that each entry button launches the expected
 * screen with the expected extras. The single test drains the shadow's started-service and
 * started-activity queues in order as it clicks.
 */
package com.smart.p2p.superfile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.view.SurfaceHolder;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.db.DocFileScanService;
import com.smart.p2p.superfile.view.CapacityDistributedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsChartAndOpensEveryEntry() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Arguments are path, total blocks (100), free blocks (40) and available blocks (30). The
        // chart's first segment is expected to be 100 - 30 = 70 blocks, and the total 100 blocks.
        ShadowStatFs.registerStats(root, 100, 40, 30);
        MainActivity act = Robolectric.setupActivity(MainActivity.class);

        boolean scanStarted = false;
        // Every queued service start is drained, because the scan service need not be the first
        // one started.
        for (Intent i; (i = shadowOf(act).getNextStartedService()) != null; ) {
            scanStarted |= i.getComponent().getClassName().equals(DocFileScanService.class.getName());
        }
        assertTrue(scanStarted);

        CapacityDistributedView chart = act.findViewById(R.id.capacity);
        // The chart holds sizes in bytes, so block counts are multiplied by the shadowed block
        // size.
        long block = new StatFs(root).getBlockSize();
        CapacityDistributedView.CapacitySegment[] segments = ReflectionHelpers.getField(chart, "segments");
        assertEquals(70 * block, (long) segments[0].size);
        // The fake holder's callbacks are fired by hand, so the chart sees a created surface
        // before totalCapacity is read.
        for (SurfaceHolder.Callback cb : shadowOf(chart).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(chart.getHolder());
        }
        assertEquals(100 * block, (long) ReflectionHelpers.getField(chart, "totalCapacity"));

        act.findViewById(R.id.storage).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(ViewFileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(root, open.getStringExtra("bundle_params2"));

        // ids and types are parallel arrays: private_type maps to 7 and recent to 8, and no entry
        // here uses type 6.
        int[] ids = {R.id.image, R.id.audio, R.id.vedio, R.id.doc, R.id.apk, R.id.zip, R.id.private_type, R.id.recent};
        int[] types = {0, 1, 2, 3, 4, 5, 7, 8};
        for (int i = 0; i < ids.length; i++) {
            act.findViewById(ids[i]).performClick();
            open = shadowOf(act).getNextStartedActivity();
            assertEquals(ViewFileActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(types[i], open.getIntExtra("bundle_params", -1));
            assertTrue(open.getBooleanExtra("bundle_params1", false));
        }

        act.findViewById(R.id.receive).performClick();
        open = shadowOf(act).getNextStartedActivity();
        assertEquals(P2pFileManagerActivity.class.getName(), open.getComponent().getClassName());
        // The receive entry opens the transfer screen with no extras at all.
        assertNull(open.getExtras());
    }
}
