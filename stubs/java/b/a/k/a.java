package b.a.k;

import androidx.appcompat.app.ActionBar;

/**
 * Library shim: the support action bar under its shrunk name; d() hides it.
 */
public class a {
    private final ActionBar actionBar;

    public a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void d() {
        actionBar.hide();
    }
}
