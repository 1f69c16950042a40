package com.smart.p2p.superfile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the app's dialogs: no title, the content view set by the subclass, and layout params
 * that leave a margin on both sides of the screen.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context context;
    protected View contentView;
    protected ViewGroup.LayoutParams layoutParams;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The dialog is as wide as the screen less a sixteenth on each side, and as tall as its
     * content.
     */
    protected void setMarginLayout(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams = new ViewGroup.LayoutParams(width - width / 8, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
    }
}
