/*
 * Runs each screen with Arabic as the stored language, on a display 360 dp wide and 720 dp tall at
 * mdpi. It checks that every shown leaf view fits the window and that the layout guidelines sit at
 * their Arabic percentages. It also checks that list-row columns run right to left, with status
 * left of the id and price left of status. The second test checks that an Arabic item name and a
 * typed price reach the server unchanged.
 */
package com.solbenix.sari.supplier;

import static com.solbenix.sari.supplier.NewQueryDetailsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** In Arabic every screen mirrors its columns, and each of its views stands whole on a 360 dp screen. */
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class ArabicTest extends AppTest {

    /**
     * Works only on a view whose layout params are ConstraintLayout's; it gives the guideline's
     * position as a fraction of its parent.
     */
    static float percent(View guideline) {
        return ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent;
    }

    /** Fails on a shown view, title or row alike, that has no width or is cut by the screen's or its row's side. */
    static void whole(View view, int screenWidth) {
        // Groups are only walked and never measured themselves, so a container wider than the
        // screen passes as long as its shown leaves fit.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) whole(((ViewGroup) view).getChildAt(i), screenWidth);
        } else if (view.isShown()) {
            String which = view.getContext().getClass().getSimpleName() + " " + view;
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(which + " has no width", view.getWidth() > 0);
            // The left edge must be at or after 0 and the right edge at or before the window's
            // width, both in window coordinates.
            assertTrue(which + " lies outside the screen", at[0] >= 0 && at[0] + view.getWidth() <= screenWidth);
            Rect seen = new Rect();
            // getGlobalVisibleRect is false when no part shows, and then only the two checks above
            // apply; a visible width smaller than the full width means a parent clips the view.
            if (view.getGlobalVisibleRect(seen)) assertEquals(which + " is cut", view.getWidth(), seen.width());
        }
    }

    /**
     * Uses the decor view's own width as the screen width, and returns the screen so a call can
     * wrap start(...).
     */
    static <T extends Activity> T whole(T screen) {
        View decor = screen.getWindow().getDecorView();
        whole(decor, decor.getWidth());
        return screen;
    }

    /**
     * Gives the left edge in window coordinates; comparing two of these in one row gives the
     * columns' order from left to right.
     */
    static int x(View row, int id) {
        int[] at = new int[2];
        row.findViewById(id).getLocationInWindow(at);
        return at[0];
    }

    @Test
    public void everyScreenAndRowStandsWholeInMirroredOrder() {
        loggedIn("ar");
        whole(start(Login.class)); // applies the stored language, as the app's start does
        assertEquals(0.28f, percent(whole(start(Register.class)).findViewById(R.id.guideline4)), 0.001f);
        whole(start(Home.class));
        Orders orders = whole(start(Orders.class));
        assertEquals(0.8f, percent(orders.findViewById(R.id.guideline21)), 0.001f);
        assertEquals(R.drawable.orders_icon_active_ar,
                shadowOf(((ImageView) orders.findViewById(R.id.orders_order__icon)).getDrawable()).getCreatedFromResId());
        Queries queries = whole(start(Queries.class));
        assertEquals(R.drawable.queries_icon_active_ar,
                shadowOf(((ImageView) queries.findViewById(R.id.queries_query_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(0.7f, percent(whole(start(Change_Password.class)).findViewById(R.id.guideline60)), 0.001f);
        whole(start(Settings.class));
        whole(start(Settlements.class));
        whole(start(Order_Details.class, new Intent(context, Order_Details.class).putExtra("order_id", 6)));
        assertEquals(0.7f, percent(whole(start(Query_Details.class, new Intent(context, Query_Details.class).putExtra("query_id", 2))).findViewById(R.id.guideline42)), 0.001f);

        // These three list screens' rows carry the same view ids, so one loop checks them all.
        Activity[] lists = {start(Order_List.class), start(Query_List.class),
                start(Settlement_Details.class, new Intent(context, Settlement_Details.class).putExtra("id", 1))};
        int[] listIds = {R.id.order_list_list, R.id.query_list_list, R.id.settlement_details_list};
        for (int i = 0; i < lists.length; i++) {
            View row = ((ListView) whole(lists[i]).findViewById(listIds[i])).getChildAt(0);
            assertEquals(0.9f, percent(row.findViewById(R.id.guideline34)), 0.001f);
            assertTrue(x(row, R.id.list_item_status) < x(row, R.id.list_item_id));
            // Rows of the query list, at index 1, are not compared on price.
            if (i != 1) assertTrue(x(row, R.id.list_item_price) < x(row, R.id.list_item_status));
        }
        assertEquals(0.75f, percent(lists[1].findViewById(R.id.guideline31)), 0.001f);
    }

    @Test
    public void aReplyIsPricedNamedAndSentInArabic() throws Exception {
        loggedIn("ar");
        start(Login.class);
        // Query 4 has no attachment, so its item names are fixed text; the first row's alternative
        // button is tapped before the layout check.
        New_Query_Details plain = start(New_Query_Details.class, new Intent(context, New_Query_Details.class).putExtra("query_id", 4));
        View first = ((ListView) plain.findViewById(R.id.query_details_product_list)).getChildAt(0);
        first.findViewById(R.id.new_query_alt_button).performClick();
        idle(200);
        whole(plain);
        assertEquals(0.55f, percent(first.findViewById(R.id.guideline61)), 0.001f);
        // The order from left to right is button, price, then name, so the name is rightmost,
        // where a right-to-left row is read first.
        assertTrue(x(first, R.id.new_query_alt_button) < x(first, R.id.new_query_product_price));
        assertTrue(x(first, R.id.new_query_product_price) < x(first, R.id.new_query_product_name));

        New_Query_Details photo = whole(start(New_Query_Details.class, new Intent(context, New_Query_Details.class).putExtra("query_id", 5)
                .putExtra("attachment", 1).putExtra("image_name", "q505")));
        View item = ((ListView) photo.findViewById(R.id.query_details_product_list)).getChildAt(0);
        // type() also takes the focus away, which is when the screen keeps the typed value.
        type(item, R.id.new_query_product_name_edittext, "شاي أخضر 250غ");
        type(item, R.id.new_query_product_price, "1500");
        click(photo, R.id.new_query_accept);
        // The reply goes as one form field holding a JSON array text, and its first entry is this
        // item.
        JSONObject sent = new JSONArray(server.received.get("acceptQuery").get("reply")).getJSONObject(0);
        assertEquals("شاي أخضر 250غ", sent.getString("name"));
        assertEquals(1500, sent.getInt("unit_price"));
    }
}
