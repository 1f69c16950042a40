/*
 * Runs the send screen of P2pFileManagerActivity end to end under Robolectric. Files written to
 * external storage are passed as path extras, and the fragment lists them. Pressing send starts
 * peer discovery, which P2pShadow only counts. The tests then send the Wi-Fi P2P broadcasts by
 * hand: discovery started, a peer list, and a group owned by 127.0.0.1. That lets P2pFileService,
 * bound through the shadow application, receive the files into ReciverFile. The other tests cover
 * the no-peer timeout and retry dialog, removing the only row, and adding files through the folder
 * picker without duplicates.
 */
package com.smart.p2p.superfile.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.activity.P2pFileManagerActivity;
import com.smart.p2p.superfile.dialog.CantFindDevicesDialog;
import com.smart.p2p.superfile.dialog.DeviceListDialog;
import com.smart.p2p.superfile.service.P2pFileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Installs P2pShadow for WifiP2pManager in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SendFileFragmentTest.P2pShadow.class)
public class SendFileFragmentTest {

    /** Counts discoveries; the framework's discovery needs the Wi-Fi hardware. */
    @Implements(WifiP2pManager.class)
    public static class P2pShadow extends ShadowWifiP2pManager {
        /**
         * Static so the tests can read it, which means it outlives a test and is reset in setUp.
         */
        static int discoveries;

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
            // Only counts; the listener is never called, so no success or failure callback
            // follows.
            discoveries++;
        }

        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        }
    }

    Application app;
    ServiceController<P2pFileService> service;
    File storage;

    @Before
    public void setUp() {
        P2pShadow.discoveries = 0;
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        // The service is created but not bound; the next line maps its component to its binder, so
        // the activity's bindService reaches this instance.
        service = Robolectric.buildService(P2pFileService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, P2pFileService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        // Destroying the service runs its onDestroy before the next test builds a fresh one.
        service.destroy();
    }

    File write(String name, byte[] data) throws Exception {
        File f = new File(storage, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /**
     * Paths go in the "bundle_params" extra as an ArrayList; with no files the extra is left out,
     * as when the receive screen is opened at the end of the first test.
     */
    Activity start(File... files) {
        Intent intent = new Intent(app, P2pFileManagerActivity.class);
        if (files.length > 0) {
            ArrayList<String> paths = new ArrayList<String>();
            for (File f : files) paths.add(f.getAbsolutePath());
            intent.putExtra("bundle_params", paths);
        }
        return Robolectric.buildActivity(P2pFileManagerActivity.class, intent).setup().get();
    }

    SendFileFragment sendFragment(Activity activity) {
        return (SendFileFragment) activity.getFragmentManager().findFragmentByTag(SendFileFragment.TAG);
    }

    void click(SendFileFragment f, int id) {
        f.getView().findViewById(id).performClick();
        // Idling runs work the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sendsFilesToReceivingService() throws Exception {
        byte[] big = new byte[1500000];
        // The fixed seed 7 gives the same bytes on every run, and the received copy is compared to
        // them.
        new Random(7).nextBytes(big);
        File a = write("a.bin", big);
        File b = write("b.txt", "hello peer".getBytes("UTF-8"));
        SendFileFragment f = sendFragment(start(a, b));
        assertEquals(2, f.adapter.getItemCount());

        click(f, R.id.send);
        assertEquals(1, P2pShadow.discoveries);
        // A discovery-started broadcast must put up a showing dialog without any toast.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION).putExtra(
                WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        pickPeer();

        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        // The group owner is the loopback address, so the sender connects to the service running
        // in this process.
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        File dir = new File(storage, "ReciverFile");
        // Polls for up to 200 rounds of 50 ms until every row is sent and REFRESH_ACTION has been
        // broadcast twice. The sleep lets transfer threads work, and idling delivers their
        // main-thread updates.
        for (int i = 0; i < 200 && (f.adapter.getItemCount() > 0 || refreshes() < 2); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, f.adapter.getItemCount());
        assertTrue(f.getView().findViewById(R.id.send).isEnabled());
        // Checked exactly, so a third refresh would fail the test.
        assertEquals(2, refreshes());
        assertEquals(app.getString(R.string.p2p_send_finish), ShadowToast.getTextOfLatestToast());
        // The received copies are compared byte for byte with what was sent.
        assertArrayEquals(big, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        assertEquals("hello peer", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), "UTF-8"));

        // A new activity with no file extras; its receive list shows the two received files.
        ReceiveFileFragment r = (ReceiveFileFragment) start().getFragmentManager().findFragmentByTag(ReceiveFileFragment.TAG);
        RecyclerView list = (RecyclerView) r.getView().findViewById(R.id.recycleView);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** A peer is found; the device dialog offers it and it is picked. */
    void pickPeer() {
        // One device arrives in a peers-changed broadcast. The latest dialog must then be
        // DeviceListDialog, and its first row is clicked to pick the device.
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "peer";
        peer.deviceAddress = "02:00:00:00:00:01";
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(
                WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(Arrays.asList(peer)))));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeviceListDialog);
        ((ViewGroup) dialog.findViewById(R.id.devices)).getChildAt(0).performClick();
    }

    /**
     * Counts REFRESH_ACTION among every broadcast the application has sent so far in the test, so
     * the number only grows.
     */
    int refreshes() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (P2pFileService.REFRESH_ACTION.equals(i.getAction())) n++;
        }
        return n;
    }

    @Test
    public void noPeerInTimeOffersRetry() throws Exception {
        SendFileFragment f = sendFragment(start(write("a.txt", new byte[]{1})));
        click(f, R.id.send);
        // After 29 seconds of looper time there is no retry dialog, and after one more second
        // there is, so the wait ends between 29 and 30 seconds.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CantFindDevicesDialog);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CantFindDevicesDialog);
        assertTrue(dialog.isShowing());
        // Retry hides the dialog and starts discovery a second time.
        dialog.findViewById(R.id.retry).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, P2pShadow.discoveries);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());

        // After a retry a peer can be picked again when connecting to the first one timed out.
        dialog.findViewById(R.id.retry).performClick();
        pickPeer();
        // No connection broadcast follows the pick, so after 30 more seconds the retry dialog
        // shows again.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.retry).performClick();
        pickPeer();
    }

    @Test
    public void removedRowsLeaveNothingToSend() throws Exception {
        SendFileFragment f = sendFragment(start(write("a.txt", new byte[]{1})));
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recycleView);
        // Measuring and laying out the list creates its view holders; without this
        // findViewHolderForAdapterPosition would find none.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        assertEquals(0, f.adapter.getItemCount());
        // With no rows left, the add-file icon is shown.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.add_file_icon).getVisibility());
        click(f, R.id.send);
        assertEquals(app.getString(R.string.p2p_send_no_file), ShadowToast.getTextOfLatestToast());
        // Sending with an empty list only toasts and never starts discovery.
        assertEquals(0, P2pShadow.discoveries);
    }

    @Test
    public void pickedFileIsAddedOnce() throws Exception {
        File a = write("a.txt", new byte[]{1});
        // b.txt is not passed at start; it exists only so it can be picked.
        write("b.txt", new byte[]{2});
        SendFileFragment f = sendFragment(start(a));
        for (String name : new String[]{"a.txt", "b.txt"}) {
            click(f, R.id.add_file);
            // The picker's folder_list items are file names; the position of the wanted name is
            // found and clicked.
            ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.folder_list);
            int pos = 0;
            while (!name.equals(files.getAdapter().getItem(pos))) pos++;
            files.performItemClick(null, pos, 0);
        }
        // Picking a.txt again leaves it listed once, followed by the picked b.txt.
        assertEquals(Arrays.asList(a.getAbsolutePath(), new File(storage, "b.txt").getAbsolutePath()), f.adapter.getItems());
    }
}
