package c.b.a.s.j;

import com.bumptech.glide.request.transition.Transition;

/**
 * Library shim: Glide's Transition under its shrunk name.
 */
public class b_2 {
    public final Transition<?> transition;

    public b_2(Transition<?> transition) {
        this.transition = transition;
    }
}
