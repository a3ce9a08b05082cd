package c.b.a.u;

import com.bumptech.glide.util.Util;

/**
 * Library shim: Glide's Util under its shrunk name; a() asserts the main thread.
 */
public class h {
    public static void a() {
        Util.assertMainThread();
    }
}
