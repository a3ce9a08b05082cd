package c.b.a;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Library shim: Glide's Bitmap RequestBuilder under its shrunk name. a(url) loads, a() gives its
 * options, a(target, listener, options) starts the request into the target.
 */
public class j {
    private RequestBuilder<Bitmap> builder;
    public c.b.a.s.e g_2 = new c.b.a.s.e();
    public final e f = new e();
    public final Class<Bitmap> d = Bitmap.class;

    j(RequestBuilder<Bitmap> builder) {
        this.builder = builder;
    }

    public j a(String url) {
        builder = builder.load(url);
        return this;
    }

    public c.b.a.s.e a() {
        return g_2;
    }

    public <Y extends Target<Bitmap>> Y a(Y target, RequestListener<Bitmap> listener, c.b.a.s.e options) {
        return builder.apply(options.g).listener(listener).into(target);
    }
}
