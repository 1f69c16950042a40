/*
 * When confirm is pressed, reads two RadioGroups, turns the checked type into an int code and the
 * checked order into a boolean, and passes both with the dialog to the Listener. Confirm then
 * falls through to dismiss; cancel only dismisses.
 */
package com.smart.p2p.superfile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.smart.p2p.superfile.R;

/**
 * Picks the sort key (0 name, 1 size, 2 date) and the order, and hands them to the listener.
 */
public class SortDialog extends BaseDialog {

    Listener listener;

    public SortDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sort, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                int checked = ((RadioGroup) contentView.findViewById(R.id.sort_type)).getCheckedRadioButtonId();
                // Any id other than name or size maps to 2, including -1 when nothing is checked.
                // For example, a checked sort_size gives 1.
                int sortType = checked == R.id.sort_name ? 0 : checked == R.id.sort_size ? 1 : 2;
                // If nothing is checked the id is -1, which gives false, so descending order.
                boolean ascending = ((RadioGroup) contentView.findViewById(R.id.sort_order)).getCheckedRadioButtonId() == R.id.sort_asc;
                if (listener != null) {
                    listener.sortFiles(this, sortType, ascending);
                }
                // Falls through: confirming also closes the dialog.
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public interface Listener {
        void sortFiles(Dialog dialog, int sortType, boolean ascending);
    }
}
