package pub.devrel.easypermissions.a;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Permission calls go through ActivityCompat with the activity from c().
 */
class b extends d<AppCompatActivity> {
    public b(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }

    @Override
    public void a(int i, String... strArr) {
        // i comes back as the request code in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(c(), strArr, i);
    }

    @Override
    public boolean a(String str) {
        return ActivityCompat.shouldShowRequestPermissionRationale(c(), str);
    }

    @Override
    public Context b() {
        return c();
    }

    @Override
    public FragmentManager a() {
        return c().getSupportFragmentManager();
    }
}
