/*
 * Shows a wait dialog from the dialog_wait layout that the user cannot cancel, so it stays up
 * until code dismisses it.
 */
package com.smart.p2p.superfile.dialog;

import android.content.Context;
import android.view.LayoutInflater;

import com.smart.p2p.superfile.R;

public class WaitDialog extends BaseDialog {

    public WaitDialog(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        //让该弹层不能被点击外围消失
        setCancelable(false);
    }
}
