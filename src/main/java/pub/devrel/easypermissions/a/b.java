/*
 * Permission helper for an AppCompatActivity host. It forwards permission requests and rationale
 * checks to ActivityCompat, and supplies the activity itself as the context along with its support
 * FragmentManager.
 */
package pub.devrel.easypermissions.a;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Permission calls go through ActivityCompat with the activity from getHost().
 */
class b extends PermissionHelper<AppCompatActivity> {
    /**
     * The activity passed here is what getHost returns in every override below.
     */
    public b(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }

    @Override
    public void directRequestPermissions(int requestCode, String... perms) {
        // requestCode comes back in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(getHost(), perms, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        // Delegates to ActivityCompat, which reports whether a rationale should be shown for perm
        // on this activity.
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
    }

    @Override
    public Context getContext() {
        return getHost();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return getHost().getSupportFragmentManager();
    }
}
