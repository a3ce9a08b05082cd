package c.b.a.s.i;

import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTargetFactory;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Library shim: Glide's ImageViewTargetFactory under its shrunk name.
 */
public class g {
    private final ImageViewTargetFactory factory = new ImageViewTargetFactory();

    public <Z> ViewTarget<ImageView, Z> a(ImageView view, Class<Z> resourceClass) {
        return factory.buildTarget(view, resourceClass);
    }
}
