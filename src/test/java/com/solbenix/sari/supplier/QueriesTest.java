/*
 * Checks the query screens against the test server: the Queries summary, Query_List with its
 * status tabs, Query_Details with its products and attachment, and the full-screen Image. A
 * query's status decides where it opens. New queries go to New_Query_Details with their attachment
 * extras, and replied ones go to Query_Details with their order id. Images arrive asynchronously,
 * so those tests poll with waitFor while letting the main looper run. Five queries are seeded,
 * newest first.
 */
package com.solbenix.sari.supplier;

import static com.solbenix.sari.supplier.OrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The queries summary, the query list, a query's details and the full-screen image. */
public class QueriesTest extends AppTest {

    /** Lets the main looper run until the image fetched from the server has arrived. */
    static boolean waitFor(BooleanSupplier arrived) throws InterruptedException {
        // Polls up to 200 times, each pass running the looper for 20 ms and sleeping 20 ms, so a
        // missing image gives up after about four seconds of sleep plus looper time instead of
        // hanging.
        for (int i = 0; i < 200 && !arrived.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(20);
        }
        // The condition is checked once more so that an image landing on the last pass still
        // counts.
        return arrived.getAsBoolean();
    }

    @Test
    public void summaryShowsCountsAndPendingQueries() {
        loggedIn("en");
        Queries queries = start(Queries.class);
        View screen = queries.getWindow().getDecorView();
        // The summary fills the orders_total and orders_complete ids with its own counts: 5
        // queries, 2 pending, 1 complete.
        assertEquals("5", text(screen, R.id.orders_total));
        assertEquals("2", text(screen, R.id.queries_pending));
        assertEquals("1", text(screen, R.id.orders_complete));
        assertEquals("SARI-505", text(screen, R.id.queries_id1));
        assertEquals("SARI-504", text(screen, R.id.queries_id2));
        // Query 505 is new and has an attachment, so its slot opens New_Query_Details with the
        // attachment flag and the image name.
        click(queries, R.id.queries_query1);
        Intent opened = next(queries);
        assertEquals(New_Query_Details.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("query_id", 0));
        assertEquals(1, opened.getIntExtra("attachment", 0));
        assertEquals("q505", opened.getStringExtra("image_name"));
        click(queries, R.id.queries_show_more);
        assertEquals(Query_List.class.getName(), next(queries).getComponent().getClassName());
        click(queries, R.id.queries_order__icon);
        assertEquals(Orders.class.getName(), next(queries).getComponent().getClassName());
    }

    @Test
    public void listShowsStatusesTabsFilterAndRowsOpenTheirScreen() {
        loggedIn("en");
        Query_List list = start(Query_List.class);
        ListView rows = list.findViewById(R.id.query_list_list);
        // Five rows, newest first. These statuses fix the tab counts below: New 2, and Replied,
        // Rejected and Missed 1 each.
        String[] statuses = {"New", "New", "Rejected", "Replied", "Missed"};
        for (int i = 0; i < statuses.length; i++) {
            assertEquals(statuses[i], text(row(rows, i), R.id.list_item_status));
        }
        assertEquals("SARI-505", text(row(rows, 0), R.id.list_item_id));

        int[] tabs = {R.id.query_list_new, R.id.query_list_replied, R.id.query_list_rejected, R.id.query_list_missed};
        int[] counts = {2, 1, 1, 1};
        for (int i = 0; i < tabs.length; i++) {
            click(list, tabs[i]);
            assertEquals(counts[i], rows.getAdapter().getCount());
        }
        // Clicks Replied again to select that tab before opening its only row, query 2, which
        // belongs to order 4.
        click(list, R.id.query_list_replied);
        clickRow(rows, 0);
        Intent opened = next(list);
        assertEquals(Query_Details.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("query_id", 0));
        assertEquals(4, opened.getIntExtra("order_id", 0));
        click(list, R.id.query_list_new);
        // Row 1 under New is still a new query, so it opens New_Query_Details rather than
        // Query_Details.
        clickRow(rows, 1);
        assertEquals(New_Query_Details.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void detailsShowTheReplyAndCheckOrderOpensIt() {
        loggedIn("en");
        // Query 2 is opened with the extras Query_List passes for a replied query. Its product
        // list and total come from the server.
        Query_Details details = start(Query_Details.class, new Intent(context, Query_Details.class)
                .putExtra("query_id", 2).putExtra("order_id", 4).putExtra("sari_id", "SARI-502"));
        assertEquals("5600SDG", text(details.getWindow().getDecorView(), R.id.query_details_total_price));
        View product = row(details.findViewById(R.id.query_details_product_list), 0);
        assertEquals("Lentils 1kg", text(product, R.id.query_detail_product));
        assertEquals("Qty # 8", text(product, R.id.query_details_quantity));
        assertEquals("700", text(product, R.id.query_details_price));
        click(details, R.id.query_details_check_order);
        assertEquals(4, next(details).getIntExtra("order_id", 0));
    }

    @Test
    public void silentServerLeavesListAndDetailsLiveAndEmpty() throws Exception {
        loggedIn("en");
        // With no server reply both screens must come up with empty lists instead of failing.
        // Query_Details gets only query_id here.
        Query_List list = startSilent(Query_List.class, new Intent(context, Query_List.class));
        assertEquals(0, ((ListView) list.findViewById(R.id.query_list_list)).getAdapter().getCount());
        Query_Details details = startSilent(Query_Details.class, new Intent(context, Query_Details.class).putExtra("query_id", 2));
        assertEquals(0, ((ListView) details.findViewById(R.id.query_details_product_list)).getAdapter().getCount());
    }

    @Test
    public void attachmentShowsTheUploadedImageUnderItsTab() throws Exception {
        loggedIn("en");
        Query_Details details = start(Query_Details.class, new Intent(context, Query_Details.class)
                .putExtra("query_id", 5).putExtra("attachment", 1).putExtra("image_name", "q505").putExtra("sari_id", "SARI-505"));
        SubsamplingScaleImageView image = details.findViewById(R.id.query_details_image);
        // The image arrives while the products tab is active, so it is loaded but kept invisible
        // until tab2 is chosen.
        assertTrue(waitFor(image::hasImage));
        assertEquals(View.INVISIBLE, image.getVisibility());
        click(details, R.id.query_details_tab2);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The two tabs swap visibility: the product list becomes invisible when the image shows.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.query_details_product_list).getVisibility());
        assertFalse(details.isFinishing());
    }

    @Test
    public void imageScreenLoadsTheUrl() throws Exception {
        // The Image screen takes a full URL built from the server_url string plus the uploads
        // path, and needs no login.
        Image screen = start(Image.class, new Intent(context, Image.class)
                .putExtra("url", context.getString(R.string.server_url) + "admin/uploads/q505.jpg"));
        ImageView view = screen.findViewById(R.id.image_image);
        assertTrue(waitFor(() -> view.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertNotNull(bitmap);
        // The served image is 4:3, so width times 3 equals height times 4 only if the bitmap keeps
        // its proportions, for example 400 by 300.
        assertEquals("fitted, in its own proportions", bitmap.getWidth() * 3, bitmap.getHeight() * 4);
    }
}
