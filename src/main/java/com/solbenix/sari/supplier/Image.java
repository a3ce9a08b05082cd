/*
 * Shows a full-screen image from the "url" extra: a request made through c.b.a.c_2 for the
 * application context is passed the URL, its options are adjusted to the ImageView's scale type,
 * and the view and options go to request.a at the end.
 */
package com.solbenix.sari.supplier;

import a.a.a.a.a_2;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import b.a.k.l;

import c.b.a.j;
import c.b.a.s.e;
import c.b.a.u.h;

public class Image extends l {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Turn full screen ON
        getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image);

        // The starting intent must carry extras, since getExtras() returns null when none were
        // added.
        String imageUrl = getIntent().getExtras().getString("url");

        ImageView productImage = findViewById(R.id.image_image);

        j request = c.b.a.c_2.c(getApplicationContext()).e();
        request.a(imageUrl);
        h.a();
        a_2.a((Object) productImage, "Argument must not be null");

        // Pick the transformation matching the view's scale type
        e options = request.g_2;
        // The switch runs only when options.a(2048) is false, options.o is set and the view has a
        // scale type; MATRIX, CENTER and other unlisted types keep the options unchanged.
        if (!options.a(2048) && options.o && productImage.getScaleType() != null) {
            switch (productImage.getScaleType()) {
                case CENTER_CROP:
                    options = options.clone().b();
                    break;
                case CENTER_INSIDE:
                case FIT_XY:
                    options = options.clone().c();
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    options = options.clone().d();
                    break;
                default:
                    break;
            }
        }

        c.b.a.e requestContext = request.f;
        Class resourceClass = request.d;
        request.a(requestContext.c.a(productImage, resourceClass), null, options);

    }
}
