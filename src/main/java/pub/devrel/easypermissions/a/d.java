package pub.devrel.easypermissions.a;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Holds the host that permission requests go through; subclasses say how for each host type.
 */
abstract class d<T> {
    private final T host;

    public d(T host) {
        this.host = host;
    }

    public T c() {
        return host;
    }

    public abstract void a(int i, String... strArr);

    public abstract boolean a(String str);

    public abstract Context b();

    public abstract FragmentManager a();
}
