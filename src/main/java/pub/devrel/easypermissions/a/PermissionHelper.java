package pub.devrel.easypermissions.a;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Holds the host that permission requests go through; subclasses say how for each host type.
 */
abstract class PermissionHelper<T> {
    private final T host;

    public PermissionHelper(T host) {
        this.host = host;
    }

    public T getHost() {
        return host;
    }

    public abstract void directRequestPermissions(int requestCode, String... perms);

    public abstract boolean shouldShowRequestPermissionRationale(String perm);

    public abstract Context getContext();

    public abstract FragmentManager getSupportFragmentManager();
}
