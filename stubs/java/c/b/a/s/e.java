package c.b.a.s;

import com.bumptech.glide.request.RequestOptions;

/**
 * Library shim: Glide's RequestOptions under its shrunk name. a(2048) tells whether a
 * transformation is set, o whether one is allowed; b(), c(), d() add an optional centre-crop,
 * centre-inside and fit-centre.
 */
public class e implements Cloneable {
    public static final int TRANSFORMATION = 1 << 11;

    public final RequestOptions g;
    public final boolean o;

    public e() {
        this(new RequestOptions());
    }

    private e(RequestOptions options) {
        this.g = options;
        this.o = options.isTransformationAllowed();
    }

    public boolean a(int flag) {
        if (flag != TRANSFORMATION) {
            throw new IllegalArgumentException("Only the transformation flag is known: " + flag);
        }
        return g.isTransformationSet();
    }

    @Override
    public e clone() {
        return new e(g.clone());
    }

    public e b() {
        return new e(g.optionalCenterCrop());
    }

    public e c() {
        return new e(g.optionalCenterInside());
    }

    public e d() {
        return new e(g.optionalFitCenter());
    }
}
