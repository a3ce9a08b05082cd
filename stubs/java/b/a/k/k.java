package b.a.k;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Library shim: the AppCompat alert dialog under its shrunk name. k.a_2 is its builder, whose
 * field a holds what the screens set (message, cancelable, positive and negative buttons);
 * a() hands them on to androidx AlertDialog.Builder and creates the dialog.
 */
public class k {

    public static class b {
        public CharSequence h;
        public boolean r = true;
        public CharSequence i;
        public DialogInterface.OnClickListener k;
        public CharSequence l;
        public DialogInterface.OnClickListener n;
    }

    public static class a_2 {
        public final b a = new b();
        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        public AlertDialog a() {
            return new AlertDialog.Builder(context)
                    .setMessage(a.h)
                    .setCancelable(a.r)
                    .setPositiveButton(a.i, a.k)
                    .setNegativeButton(a.l, a.n)
                    .create();
        }
    }
}
