/*
 * Backs a RecyclerView with a list of File objects and binds each row's text to the file's name.
 * clear and addAll change the list without notifying, so the caller must call a notify method
 * afterwards for the view to update.
 */
package com.smart.p2p.superfile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.smart.p2p.superfile.R;

/**
 * The files in ReciverFile, one row per file with its name.
 */
public class ReceivedFileAdapter extends RecyclerView.Adapter<ReceivedFileAdapter.ViewHolder> {

    Context context;
    List<File> items = new ArrayList<File>();

    public ReceivedFileAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
    }

    public void addAll(List<File> files) {
        // Appends without removing duplicates, so adding the same files twice shows them twice.
        items.addAll(files);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_p2p_received_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getName());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout's root must itself be a TextView, since the whole item view is cast
            // to one.
            nameView = (TextView) itemView;
        }
    }
}
