package c.c.a.a.j;

import android.content.res.Resources;

/**
 * Chart stand-in: a(dp) converts density-independent pixels to pixels.
 */
public class e {
    public static float a(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
