/*
 * Drives the order screens end to end against the shared test server: the Orders summary,
 * Order_List with its status tabs, and Order_Details with its approve and cancel dialogs. Each
 * test logs in, starts a screen, reads its TextViews through text(), clicks views and checks the
 * Intent the screen hands to next(). For state changes it reads the server's stored JSON. The
 * seeded data holds seven orders listed newest first, so ids, counts and array indexes line up:
 * order n sits at index n-1 of the orders array.
 */
package com.solbenix.sari.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The orders summary, the order list and an order's details. */
public class OrdersTest extends AppTest {

    /**
     * Finds a TextView by id under any parent, either a whole window's decor view or a single list
     * row, and returns its text as a String. QueriesTest and SettlementsTest import it too.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Opens Order_Details for one order, passing its id in the order_id extra that the screen
     * reads.
     */
    Order_Details details(int orderId) {
        return start(Order_Details.class, new Intent(context, Order_Details.class).putExtra("order_id", orderId));
    }

    @Test
    public void summaryShowsCountsAndTwoLatestOrders() {
        loggedIn("en");
        Orders orders = start(Orders.class);
        assertEquals("7", text(orders.getWindow().getDecorView(), R.id.orders_total));
        assertEquals("2", text(orders.getWindow().getDecorView(), R.id.orders_pending));
        assertEquals("3", text(orders.getWindow().getDecorView(), R.id.orders_complete));
        // The second slot shows ORD-1006 because the summary lists the newest orders first, so
        // orders_order1 holds order 7, as the click below confirms.
        assertEquals("ORD-1006", text(orders.getWindow().getDecorView(), R.id.orders_id2));
        click(orders, R.id.orders_order1);
        assertEquals(7, next(orders).getIntExtra("order_id", 0));
        click(orders, R.id.orders_show_more);
        assertEquals(Order_List.class.getName(), next(orders).getComponent().getClassName());
        // Going back from the summary opens Home rather than only closing the screen.
        orders.onBackPressed();
        assertEquals(Home.class.getName(), next(orders).getComponent().getClassName());
    }

    @Test
    public void listShowsRowsAndTabsFilterByStatus() {
        loggedIn("en");
        Order_List list = start(Order_List.class);
        ListView rows = list.findViewById(R.id.order_list_list);
        assertEquals(7, rows.getAdapter().getCount());
        View first = row(rows, 0);
        assertEquals("ORD-1007", text(first, R.id.list_item_id));
        // The list shows the price with a decimal part (3600.0), while Order_Details shows 9300
        // without one, so each assertion pins its own screen's format.
        assertEquals("3600.0SDG", text(first, R.id.list_item_price));
        assertEquals("New", text(first, R.id.list_item_status));
        assertEquals(context.getColor(R.color.status_new), ((TextView) first.findViewById(R.id.list_item_status)).getCurrentTextColor());

        // The three arrays run in parallel. The counts 2+1+1+1+2 add up to the seven orders, and
        // the rejected tab's rows read Cancelled.
        int[] tabs = {R.id.order_list_new, R.id.order_list_approved, R.id.order_list_rejected, R.id.order_list_complete, R.id.order_list_settled};
        String[] labels = {"New", "Approved", "Cancelled", "Complete", "Settled"};
        int[] counts = {2, 1, 1, 1, 2};
        for (int i = 0; i < tabs.length; i++) {
            click(list, tabs[i]);
            assertEquals(counts[i], rows.getAdapter().getCount());
            // Row 0 of each filtered list must carry that tab's label, which shows the filter
            // matches on status and not only on count.
            assertEquals(labels[i], text(row(rows, 0), R.id.list_item_status));
        }
        // The Settled tab is still selected from the last loop pass, so row 1 is the older settled
        // order, order 1.
        clickRow(rows, 1);
        assertEquals(1, next(list).getIntExtra("order_id", 0));
        click(list, R.id.order_list_all);
        assertEquals(7, rows.getAdapter().getCount());
    }

    @Test
    public void silentServerLeavesTheListLiveAndEmpty() throws Exception {
        loggedIn("en");
        // With no reply from the server the list must stay at zero rows and the progress dialog
        // must be dismissed, or the screen would stay blocked.
        Order_List list = startSilent(Order_List.class, new Intent(context, Order_List.class));
        assertEquals(0, ((ListView) list.findViewById(R.id.order_list_list)).getAdapter().getCount());
        assertFalse(list.progressDialog.isShowing());
    }

    @Test
    public void detailsShowProductsAndApproveMovesTheOrder() throws Exception {
        loggedIn("en");
        Order_Details details = details(6);
        View screen = details.getWindow().getDecorView();
        assertEquals("ORD-1006", text(screen, R.id.order_details_id));
        assertEquals("9300SDG", text(screen, R.id.order_details_total_price));
        assertEquals("New", text(screen, R.id.order_details_status));
        View product = row(details.findViewById(R.id.order_details_product_list), 1);
        assertEquals("Salt 1kg", text(product, R.id.order_details_product));
        assertEquals("Qty # 12", text(product, R.id.order_details_quantity));
        assertEquals("150", text(product, R.id.order_details_price));
        assertEquals(View.VISIBLE, details.findViewById(R.id.order_details_action).getVisibility());

        click(details, R.id.order_details_approve);
        assertEquals("Do you want to approve this order?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The approve request carries the id as the string "6", and order 6 at index 5 of the
        // stored array gets status 2.
        assertEquals("6", server.received.get("approveOrder").get("order_id"));
        assertEquals(2, server.data().getJSONArray("orders").getJSONObject(5).getInt("status"));
        // The second positive press dismisses the success dialog, which opens Orders and finishes
        // Order_Details.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Orders.class.getName(), next(details).getComponent().getClassName());
        assertTrue(details.isFinishing());

        // A fresh summary counts one pending order instead of two, so the approval reached the
        // server's data.
        Orders orders = start(Orders.class);
        assertEquals("1", text(orders.getWindow().getDecorView(), R.id.orders_pending));
    }

    @Test
    public void cancelMovesTheOrderAndARefusalSaysSo() throws Exception {
        loggedIn("en");
        Order_Details details = details(7);
        click(details, R.id.order_details_cancel);
        press(DialogInterface.BUTTON_POSITIVE);
        // Cancelling order 7 sets its stored status to 0.
        assertEquals(0, server.data().getJSONArray("orders").getJSONObject(6).getInt("status"));

        Order_Details again = details(6);
        // Setting order 6 to status 2 behind the open screen makes the server refuse the approval,
        // so the screen shows a toast and opens nothing.
        server.data().getJSONArray("orders").getJSONObject(5).put("status", 2);
        click(again, R.id.order_details_approve);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Someting went wrong!", toast());
        assertNull(next(again));
    }

    @Test
    public void settledOrderOffersNoActionsAndArabicMirrors() {
        loggedIn("ar");
        Order_Details details = details(1);
        // Order 1 is settled, so the approve and cancel area is removed from the layout entirely.
        assertEquals(View.GONE, details.findViewById(R.id.order_details_action).getVisibility());
        // Under Arabic this guideline sits at 70 percent. The delta absorbs float rounding.
        assertEquals(0.7f, ((androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)
                details.findViewById(R.id.guideline42).getLayoutParams()).guidePercent, 0.001f);
    }
}
