package a.a.a.a;

import com.bumptech.glide.util.Preconditions;

/**
 * Library shim: Glide's not-null check under its shrunk name.
 */
public class a_2 {
    public static <T> T a(T object, String message) {
        return Preconditions.checkNotNull(object, message);
    }
}
