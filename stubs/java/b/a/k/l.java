package b.a.k;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Library shim: AppCompatActivity under the shrunk name the activities extend.
 * j() gives the support action bar, whose d() hides it.
 */
public class l extends AppCompatActivity {

    public a j() {
        return new a(getSupportActionBar());
    }
}
