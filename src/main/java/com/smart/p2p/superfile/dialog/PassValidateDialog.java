/*
 * Asks for a password, shows the typed characters in a row of indicator boxes, and hands the
 * listener a hash of the entry. The constructor wires the confirm and cancel buttons to onClick
 * and a text watcher to updatePassIndicator. The field is emptied on every show, and the file set
 * by the caller is passed back with the hash.
 */
package com.smart.p2p.superfile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.util.AppUtils;
import com.smart.p2p.superfile.wifidirect.SimpleTextWatcher;

import java.io.File;

public class PassValidateDialog extends BaseDialog {

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Handed back untouched to the listener; it stays null unless setFile was called before
     * confirming.
     */
    File file;
    OnPassEnteredListener listener;

    public PassValidateDialog(Context context, OnPassEnteredListener listener) {
        super(context);
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_validata_pass, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        contentView.findViewById(R.id.cacle).setOnClickListener(this);
        contentView.findViewById(R.id.comfirm).setOnClickListener(this);
        EditText passEdit = findViewById(R.id.pass);
        passEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updatePassIndicator(s);
            }
        });
    }

    /**
     * Writes character i of the text into the i-th child of the ps layout and blanks the rest, so
     * with four boxes the text "ab" shows a, b, empty, empty. Each child must be a TextView or the
     * cast fails.
     */
    private void updatePassIndicator(Editable s) {
        if (s == null) {
            return;
        }
        LinearLayout layout = findViewById(R.id.ps);
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView textView = (TextView) layout.getChildAt(i);
            textView.setText(s.length() > i ? s.subSequence(i, i + 1) : "");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // An empty field shows a toast and returns, keeping the dialog open. Otherwise the
            // listener gets the md5Hex value rather than the text, and control falls through into
            // the cancel case, so the dialog is dismissed.
            case R.id.comfirm:
                EditText editText = (EditText) findViewById(R.id.pass);
                if (TextUtils.isEmpty(editText.getText())) {
                    AppUtils.showToast(context, R.string.input_pass);
                    return;
                }
                if (listener != null) {
                    listener.onPassEntered(this, AppUtils.md5Hex(editText.getText().toString()), file);
                }
            case R.id.cacle:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Clearing the text also fires the watcher, which resets the indicator boxes for the next
        // entry.
        EditText editText = (EditText) findViewById(R.id.pass);
        editText.getText().clear();
    }

    public interface OnPassEnteredListener {
        void onPassEntered(Dialog dialog, String pass, File file);
    }
}
