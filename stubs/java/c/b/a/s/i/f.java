package c.b.a.s.i;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import c.b.a.s.j.b_2;

/**
 * Library shim: a Glide target under its shrunk name; a(resource, transition) receives the
 * loaded Bitmap.
 */
public abstract class f extends CustomTarget<Bitmap> {

    public abstract void a(Object resource, b_2 transition);

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        a(resource, new b_2(transition));
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
