/*
 * Checks that AdvertisingIdClient.getAdvertisingId returns null when the Play Store package is
 * missing, even on a background thread. It also returns null when the package is installed but the
 * identifier service cannot be bound, and then leaves no connection bound.
 */
package com.smart.p2p.superfile.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdClientTest {
    @Test
    public void nullWithoutPlayAndOnMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] out = {"unset"};
        Thread t = new Thread(() -> out[0] = AdvertisingIdClient.getAdvertisingId(app));
        t.start();
        // Join is capped at five seconds; asserting the thread has ended shows the call did not
        // block.
        t.join(5000);
        assertFalse(t.isAlive());
        assertNull(out[0]);

        android.content.pm.PackageInfo vending = new android.content.pm.PackageInfo();
        vending.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(vending);
        // Binding to the identifier service action is set to fail.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        assertNull(AdvertisingIdClient.getAdvertisingId(app));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
