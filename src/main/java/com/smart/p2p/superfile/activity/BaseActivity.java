/*
 * Keeps each file screen bound to P2pFileService for its whole life: onCreate binds with
 * BIND_AUTO_CREATE, the connection stores the local service and calls onServiceBound, and
 * onDestroy unbinds. service is null until onServiceBound runs, and again after a disconnect, so
 * subclasses must not use it earlier. showProgress and hideProgress share one wait dialog, created
 * on first use and dismissed in onDestroy before unbinding.
 */
package com.smart.p2p.superfile.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.smart.p2p.superfile.dialog.WaitDialog;
import com.smart.p2p.superfile.service.P2pFileService;

/**
 * Base of the file screens: the intent extras (never null), the bound P2pFileService, a
 * main-thread handler for posting results of background work, and one wait dialog.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    protected Bundle extras;
    protected Context context;
    protected P2pFileService service;
    protected Handler taskObserver = new Handler(Looper.getMainLooper());

    WaitDialog waitDialog;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of another type, as from a service in another process, is ignored, so
            // service stays null and onServiceBound is not called.
            if (!(binder instanceof P2pFileService.LocalBinder)) return;
            service = ((P2pFileService.LocalBinder) binder).getService();
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the field is cleared and subclasses get no callback, so code that runs after a
            // disconnect sees null.
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        bindService(new Intent(this, P2pFileService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called on the main thread once service is set.
     */
    protected void onServiceBound() {
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, so it is not left attached to a
        // destroyed activity.
        hideProgress();
        unbindService(serviceConnection);
        super.onDestroy();
    }

    protected void showProgress() {
        // No dialog is shown once the screen is finishing, because its window is about to go.
        if (isFinishing()) return;
        if (waitDialog == null) {
            waitDialog = new WaitDialog(this);
        }
        // A second showProgress while the dialog is up does nothing, so one hideProgress closes it
        // no matter how many times show was called.
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    protected void hideProgress() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
