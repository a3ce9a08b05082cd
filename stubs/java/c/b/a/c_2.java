package c.b.a;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Library shim: Glide's entry point under its shrunk name. c(context) gives the request manager,
 * whose e() starts a Bitmap request.
 */
public class c_2 {
    private final RequestManager manager;

    private c_2(Context context) {
        this.manager = Glide.with(context);
    }

    public static c_2 c(Context context) {
        return new c_2(context);
    }

    public j e() {
        return new j(manager.asBitmap());
    }
}
