package app.common.ui.util;

import android.app.Activity;
import android.view.View;

/**
 * Sets a tab's background, as Query_List's other tabs do inline.
 */
public class TabHighlighter {
    public static void applyBackground(Activity activity, int drawableId, View view) {
        view.setBackground(activity.getResources().getDrawable(drawableId));
    }
}
