package com.solbenix.sari.supplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;

/** Job 3: in Arabic every screen mirrors its guidelines, rows included. */
public class ArabicTest extends AppTest {

    static float percent(Activity screen, int guideline) {
        return ((ConstraintLayout.LayoutParams) screen.findViewById(guideline).getLayoutParams()).guidePercent;
    }

    @Test
    public void screensAndRowsMirror() {
        loggedIn("ar");
        Orders orders = start(Orders.class);
        assertEquals(0.8f, percent(orders, R.id.guideline21), 0.001f);
        assertEquals(R.drawable.orders_icon_active_ar,
                shadowOf(((ImageView) orders.findViewById(R.id.orders_order__icon)).getDrawable()).getCreatedFromResId());
        Queries queries = start(Queries.class);
        assertEquals(R.drawable.queries_icon_active_ar,
                shadowOf(((ImageView) queries.findViewById(R.id.queries_query_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(0.28f, percent(start(Register.class), R.id.guideline4), 0.001f);
        assertEquals(0.7f, percent(start(Change_Password.class), R.id.guideline60), 0.001f);

        Activity[] lists = {start(Order_List.class), start(Query_List.class),
                start(Settlement_Details.class, new Intent(context, Settlement_Details.class).putExtra("id", 1))};
        int[] listIds = {R.id.order_list_list, R.id.query_list_list, R.id.settlement_details_list};
        for (int i = 0; i < lists.length; i++) {
            ConstraintLayout.LayoutParams row = (ConstraintLayout.LayoutParams)
                    row((ListView) lists[i].findViewById(listIds[i]), 0).findViewById(R.id.guideline34).getLayoutParams();
            assertEquals(0.9f, row.guidePercent, 0.001f);
        }
        assertEquals(0.75f, percent(lists[1], R.id.guideline31), 0.001f);

        New_Query_Details reply = start(New_Query_Details.class, new Intent(context, New_Query_Details.class).putExtra("query_id", 4));
        ConstraintLayout.LayoutParams row = (ConstraintLayout.LayoutParams) NewQueryDetailsTest.row(reply, 0)
                .findViewById(R.id.guideline61).getLayoutParams();
        assertEquals(0.55f, row.guidePercent, 0.001f);
        Query_Details details = start(Query_Details.class, new Intent(context, Query_Details.class).putExtra("query_id", 2));
        assertEquals(0.7f, percent(details, R.id.guideline42), 0.001f);
    }
}
