/*
 * Holds the path strings to send for SendFileFragment. add, addAll and removeAt do not notify the
 * view. Binding resets each row's progress to 0 and shows or hides its remove button according to
 * removeHidden, so a change to that flag shows only after the rows rebind. A tap on remove deletes
 * that row's path, redraws the list and asks the fragment to update its empty view.
 */
package com.smart.p2p.superfile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.fragment.SendFileFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The paths waiting to be sent. Each row has a progress bar and a remove button, which is hidden
 * while a send runs.
 */
public class SendFileAdapter extends RecyclerView.Adapter<SendFileAdapter.SendFileViewHolder> implements View.OnClickListener {

    Context context;
    SendFileFragment fragment;
    /**
     * Paths may repeat because add does not check; callers can test with contains first.
     */
    List<String> items = new ArrayList<String>();
    boolean removeHidden;

    public SendFileAdapter(Context context, SendFileFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void addAll(List<String> paths) {
        items.addAll(paths);
    }

    public void add(String path) {
        items.add(path);
    }

    public boolean contains(String path) {
        return items.contains(path);
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes show up in the
     * adapter.
     */
    public List<String> getItems() {
        return items;
    }

    public void removeAt(int position) {
        items.remove(position);
    }

    public void setRemoveHidden(boolean removeHidden) {
        this.removeHidden = removeHidden;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SendFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SendFileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_p2p_send_file, parent, false));
    }

    @Override
    public void onBindViewHolder(SendFileViewHolder holder, int position) {
        holder.pathView.setText(items.get(position));
        // Progress is reset on every bind, so a recycled row never keeps another path's progress,
        // and any progress set on a row is lost when it rebinds.
        holder.progressBar.setProgress(0);
        holder.removeView.setVisibility(removeHidden ? View.GONE : View.VISIBLE);
        // The holder is stored as the tag so that the one shared click listener can find the row's
        // current position.
        holder.removeView.setTag(holder);
        holder.removeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so it stays correct after earlier removals.
        // NO_POSITION means the row is being removed or laid out, and the tap is ignored.
        int position = ((SendFileViewHolder) v.getTag()).getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        removeAt(position);
        // Redraws every row before asking the fragment to update, so the fragment sees the
        // shortened list, empty once the last path is removed.
        notifyDataSetChanged();
        fragment.updateEmptyView();
    }

    public static class SendFileViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView pathView;
        public View removeView;

        public SendFileViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            pathView = (TextView) itemView.findViewById(R.id.path);
            removeView = itemView.findViewById(R.id.remove);
        }
    }
}
