/*
 * Tests the login and register dialog against a local SignInServer, with the SYSTEM_CONFIG_TABLE
 * emptied first so no account is stored. Each submit fills both fields, clicks one button, then
 * pumps the main looper until the dialog has reported enough results and no request task is
 * running. It then checks the result count and the latest toast. The sequence proves several
 * things: login before registering is refused; registering succeeds, saves the account and closes
 * the dialog; after that a wrong password and a second registration are refused, and the right
 * password logs in.
 */
package com.smart.p2p.superfile.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.smart.p2p.superfile.App;
import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.request.RequestConfig;
import com.smart.p2p.superfile.stub.SignInServer;
import com.smart.p2p.superfile.util.SystemConfigDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterDialogTest {
    SignInServer server;
    Activity act;
    LoginRegisterDialog dialog;
    List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        App.getDatabase().getWritableDatabase().delete("SYSTEM_CONFIG_TABLE", null, null);
        // Port 0 lets the server take a free port, which is read back to build the url.
        server = new SignInServer(0);
        server.start();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // Every boolean the dialog reports is appended in order, so results.get(n) is the n-th
        // outcome across all submits.
        dialog = new LoginRegisterDialog(act, results::add);
        // The url is replaced before show so every request goes to the local server.
        dialog.url = "http://127.0.0.1:" + server.getPort() + "/account";
        dialog.show();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * results is the expected running total, not the count for this submit; toast is a string
     * resource id.
     */
    void submit(String account, String pass, int button, int results, int toast) throws Exception {
        ((EditText) dialog.findViewById(R.id.account)).setText(account);
        ((EditText) dialog.findViewById(R.id.password)).setText(pass);
        dialog.findViewById(button).performClick();
        ThreadPoolExecutor ex = (ThreadPoolExecutor) RequestConfig.executor;
        // Up to 500 rounds of 10 ms, about five seconds. With empty fields results is 0, so the
        // loop ends as soon as the executor has no active task.
        for (int i = 0; i < 500 && (this.results.size() < results || ex.getActiveCount() > 0); i++) {
            // The test thread is the main thread, so callbacks posted to the main looper run only
            // when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(results, this.results.size());
        assertEquals(act.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInAgainstStandIn() throws Exception {
        // An empty account or password only toasts; no request is made and no result is added.
        submit("", "pw", R.id.login, 0, R.string.input_account_pass);
        submit("alice", "", R.id.register, 0, R.string.input_account_pass);
        submit("alice", "pw", R.id.login, 1, R.string.login_refused);
        assertFalse(results.get(0));
        assertNull(SystemConfigDao.loadSystemConfig().account);

        // Registering reports true, stores the account and dismisses the dialog, so it must be
        // shown again below.
        submit("alice", "pw", R.id.register, 2, R.string.login_success);
        assertTrue(results.get(1));
        assertEquals("alice", SystemConfigDao.loadSystemConfig().account);
        assertFalse(dialog.isShowing());

        dialog.show();
        submit("alice", "bad", R.id.login, 3, R.string.login_refused);
        assertFalse(results.get(2));
        submit("alice", "pw", R.id.register, 4, R.string.login_refused);
        assertFalse(results.get(3));
        submit("alice", "pw", R.id.login, 5, R.string.login_success);
        assertTrue(results.get(4));
    }

    @Test
    public void offlineSaysSo() throws Exception {
        // With the server gone the request fails to connect, giving a false result, the
        // network-error toast and no saved account.
        server.stop();
        submit("bob", "pw", R.id.login, 1, R.string.login_net_err);
        assertFalse(results.get(0));
        assertNull(SystemConfigDao.loadSystemConfig().account);
    }
}
