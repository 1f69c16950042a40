/*
 * Hosts one fragment in R.id.container, added under its own TAG only on first creation. The intent
 * decides which one: a SendFileFragment for the path list in bundle_params, or a
 * ReceiveFileFragment when that extra is absent, as when MainActivity opens this screen.
 */
package com.smart.p2p.superfile.activity;

import android.app.Activity;
import android.os.Bundle;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.fragment.ReceiveFileFragment;
import com.smart.p2p.superfile.fragment.SendFileFragment;

import java.util.ArrayList;

/**
 * Sends the paths in "bundle_params"; without them shows the received files.
 */
public class P2pFileManagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_file_manager);
        // A recreated activity gets its fragment back from the FragmentManager.
        if (savedInstanceState != null) {
            return;
        }
        ArrayList<String> paths = getIntent().getStringArrayListExtra("bundle_params");
        // An empty list still opens the send screen; only a missing extra selects the receive
        // screen.
        if (paths != null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, SendFileFragment.newInstance(paths), SendFileFragment.TAG).commit();
        } else {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, ReceiveFileFragment.newInstance(), ReceiveFileFragment.TAG).commit();
        }
    }
}
