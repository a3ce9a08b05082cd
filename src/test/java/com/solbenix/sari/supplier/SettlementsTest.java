/*
 * Checks the Settlements list and Settlement_Details against one seeded settlement of two orders.
 * The list row carries the amount and time and opens the details screen with the id extra. The
 * details screen repeats those values and lists the settled orders, each of which opens
 * Order_Details. With a silent server both screens must still start with empty lists.
 */
package com.solbenix.sari.supplier;

import static com.solbenix.sari.supplier.OrdersTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Settlements and a settlement's orders. */
public class SettlementsTest extends AppTest {

    @Test
    public void settlementsListAmountsAndOpenDetails() {
        loggedIn("en");
        Settlements settlements = start(Settlements.class);
        ListView list = settlements.findViewById(R.id.settlements_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("20500SDG", text(row(list, 0), R.id.settlement_amount));
        assertEquals("2026-11-30 12:00", text(row(list, 0), R.id.settlement_time));
        clickRow(list, 0);
        Intent opened = next(settlements);
        assertEquals(Settlement_Details.class.getName(), opened.getComponent().getClassName());
        // The settlement's id travels in the extra named id, which Settlement_Details reads below.
        assertEquals(1, opened.getIntExtra("id", 0));
    }

    @Test
    public void detailsListTheOrdersWithStatusAndOpenThem() {
        loggedIn("en");
        Settlement_Details details = start(Settlement_Details.class, new Intent(context, Settlement_Details.class).putExtra("id", 1));
        assertEquals("2026-11-30 12:00", text(details.getWindow().getDecorView(), R.id.settlement_details_time));
        assertEquals("20500SDG", text(details.getWindow().getDecorView(), R.id.settlement_details_amount));
        ListView list = details.findViewById(R.id.settlement_details_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("ORD-1002", text(row, R.id.list_item_id));
        assertEquals("Settled", text(row, R.id.list_item_status));
        // Settled orders use the status_complete colour, so settled and complete share one colour.
        assertEquals(context.getColor(R.color.status_complete), ((TextView) row.findViewById(R.id.list_item_status)).getCurrentTextColor());
        // Row 1 is order 1, the older order in the settlement, so these rows run newest first as
        // in the order list.
        clickRow(list, 1);
        Intent opened = next(details);
        assertEquals(Order_Details.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("order_id", 0));
    }

    @Test
    public void silentServerLeavesBothScreensLiveAndEmpty() throws Exception {
        loggedIn("en");
        Settlements settlements = startSilent(Settlements.class, new Intent(context, Settlements.class));
        assertEquals(0, ((ListView) settlements.findViewById(R.id.settlements_list)).getAdapter().getCount());
        Settlement_Details details = startSilent(Settlement_Details.class, new Intent(context, Settlement_Details.class).putExtra("id", 1));
        assertEquals(0, ((ListView) details.findViewById(R.id.settlement_details_list)).getAdapter().getCount());
    }
}
