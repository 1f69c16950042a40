/*
 * Lists the files found in the ReciverFile folder on external storage. The RecyclerView and its
 * adapter are set up in onViewCreated, and the list is rebuilt from disk on every onResume, so
 * files that arrived while the screen was away appear when it returns.
 */
package com.smart.p2p.superfile.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.adapter.ReceivedFileAdapter;

import java.io.File;
import java.util.Arrays;

public class ReceiveFileFragment extends BaseFragment {

    public final static String TAG = "com.smart.p2p.superfile.c.b";

    public static ReceiveFileFragment newInstance() {
        Bundle args = new Bundle();
        ReceiveFileFragment fragment = new ReceiveFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_p2p_reciver_file, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = findView(R.id.recycleView);
        adapter = new ReceivedFileAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadReceivedFiles();
    }

    ReceivedFileAdapter adapter;

    /**
     * listFiles returns null when the folder is missing or cannot be read; Arrays.asList then
     * throws, and the catch only logs it after the adapter has been cleared. Files appear in
     * whatever order listFiles gives them.
     */
    private void loadReceivedFiles() {
        File[] files = null;
        try {
            files = new File(Environment.getExternalStorageDirectory(), "ReciverFile").listFiles();
            adapter.clear();
            adapter.addAll(Arrays.asList(files));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
