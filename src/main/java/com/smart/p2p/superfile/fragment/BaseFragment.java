/*
 * Base for the app's fragments. It keeps the host activity both as context and as activity,
 * supplies one lazily created wait dialog, and gives empty request and click callbacks for
 * subclasses to override. On destroy it hides the wait dialog and asks RequestManager to cancel
 * the requests tied to its handler.
 */
package com.smart.p2p.superfile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.smart.p2p.superfile.dialog.WaitDialog;
import com.smart.p2p.superfile.request.RequestCallback;
import com.smart.p2p.superfile.request.RequestManager;
import com.smart.p2p.superfile.request.Response;
import com.smart.p2p.superfile.request.ResponseHandler;

public class BaseFragment extends Fragment implements View.OnClickListener, RequestCallback {
    /**
     * 请求接口结果回调
     */
    protected ResponseHandler handler = new ResponseHandler(this);
    protected Context context;
    /**
     * 当前Activity
     */
    protected Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideWaitDialog();
        RequestManager.getInstance().cancelRequests(this.handler);
    }

    WaitDialog waitDialog;

    /**
     * Creates the dialog once and reuses it after that; context must already have been set by
     * onCreate.
     */
    protected void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new WaitDialog(context);
        }
        waitDialog.show();
    }

    protected void hideWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(Response respResult) {

    }

    @Override
    public void onError2(Response respResult) {

    }

    @Override
    public void onFinish(Response respResult) {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Returns null for id -1. Otherwise the unchecked cast gives the caller's expected type, and
     * getView must be non-null, so call it only after onCreateView.
     */
    public final <T extends View> T findView(int id) {
        if (id == -1) {
            return null;
        }
        return (T) getView().findViewById(id);
    }
}
