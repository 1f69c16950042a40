/*
 * Sets up the home screen. onCreate draws used storage as a single segment of the capacity chart,
 * sends the storage, receive and category entries to onClick, and starts DocFileScanService.
 * onClick opens P2pFileManagerActivity with no extras for receive. Any other entry opens
 * ViewFileActivity, with the storage root path in bundle_params2 or a fileType in bundle_params
 * plus bundle_params1 set true.
 */
package com.smart.p2p.superfile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.db.DocFileScanService;
import com.smart.p2p.superfile.util.FileUtils;
import com.smart.p2p.superfile.view.CapacityDistributedView;

/**
 * The launcher: the storage chart, the storage root, one entry per file category and the receive
 * screen. It also starts the document scan.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Entry views and the fileType each one opens; the storage root has none.
     */
    static final int[] CATEGORY_IDS = {R.id.image, R.id.audio, R.id.vedio, R.id.doc, R.id.apk, R.id.zip, R.id.private_type, R.id.recent};
    /**
     * Matched to CATEGORY_IDS by index, so both arrays must keep the same length and order. For
     * example, R.id.private_type at index 6 opens type 7, and no entry opens type 6.
     */
    static final int[] CATEGORY_TYPES = {0, 1, 2, 3, 4, 5, 7, 8};

    CapacityDistributedView capacityView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        capacityView = (CapacityDistributedView) findViewById(R.id.capacity);
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Used space is total capacity less free blocks times block size. The cast to long before
        // multiplying keeps large volumes from overflowing int: 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000 bytes, which is beyond int range.
        long used = FileUtils.getTotalCapacity() - (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        capacityView.setSegments(new CapacityDistributedView.CapacitySegment(getResources().getColor(android.R.color.holo_blue_dark), used));

        findViewById(R.id.storage).setOnClickListener(this);
        findViewById(R.id.receive).setOnClickListener(this);
        for (int id : CATEGORY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Called on every onCreate, so a recreated screen asks the service to start again.
        startService(new Intent(this, DocFileScanService.class));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.receive) {
            startActivity(new Intent(this, P2pFileManagerActivity.class));
            return;
        }
        Intent intent = new Intent(this, ViewFileActivity.class);
        // The storage entry sends only the root path; it is not in CATEGORY_IDS, so no fileType is
        // added.
        if (v.getId() == R.id.storage) {
            intent.putExtra("bundle_params2", Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        // Searches the eight entries for the tapped one. A tap on R.id.doc, at index 3, sends
        // fileType 3 with bundle_params1 true.
        for (int i = 0; i < CATEGORY_IDS.length; i++) {
            if (v.getId() == CATEGORY_IDS[i]) {
                intent.putExtra("bundle_params", CATEGORY_TYPES[i]);
                intent.putExtra("bundle_params1", true);
            }
        }
        startActivity(intent);
    }
}
