/*
 * Builds helper b on an AppCompatActivity. It checks that directRequestPermissions reaches the
 * activity with the same request code and permission order. It checks that
 * shouldShowRequestPermissionRationale follows the value set on the shadow package manager, and
 * that the getters return the activity and its support fragment manager.
 */
package pub.devrel.easypermissions.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    @Test
    public void requestsAndRationale() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String cam = "android.permission.CAMERA", contacts = "android.permission.READ_CONTACTS";
        b helper = new b(activity);
        helper.directRequestPermissions(42, cam, contacts);
        // The shadow activity records the latest permission request, giving its code and
        // permissions.
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertEquals(42, req.requestCode);
        assertArrayEquals(new String[]{cam, contacts}, req.requestedPermissions);
        // False by default; it becomes true only after the shadow package manager is told to show
        // a rationale for that permission.
        assertFalse(helper.shouldShowRequestPermissionRationale(cam));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(cam, true);
        assertTrue(helper.shouldShowRequestPermissionRationale(cam));
        assertSame(activity, helper.getContext());
        assertSame(activity.getSupportFragmentManager(), helper.getSupportFragmentManager());
    }
}
