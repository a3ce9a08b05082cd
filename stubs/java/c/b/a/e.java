package c.b.a;

import c.b.a.s.i.g;

/**
 * Library shim: Glide's request context under its shrunk name; c makes an ImageView's target.
 */
public class e {
    public final g c = new g();
}
