/*
 * Opens new queries from the server's data and checks replying. It covers prices typed per item,
 * an alternative product in place of an item, and unpriced items being dropped. It covers an empty
 * reply or an unnamed attachment item being refused, and the reply sent as a JSON array in
 * acceptQuery's reply field. It also covers rejection through cancelQuery, screens that stay
 * responsive while the server is silent, and the attached image shown and opened full size.
 */
package com.solbenix.sari.supplier;

import static com.solbenix.sari.supplier.OrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Replying to or rejecting a new query. */
public class NewQueryDetailsTest extends AppTest {

    /**
     * Logs in with English and opens the query with an attachment flag, an image name and a Sari
     * id made from "SARI-50" and the query id, so 4 gives "SARI-504".
     */
    New_Query_Details open(int queryId, int attachment, String image) {
        loggedIn("en");
        return start(New_Query_Details.class, new Intent(context, New_Query_Details.class).putExtra("query_id", queryId)
                .putExtra("attachment", attachment).putExtra("image_name", image).putExtra("sari_id", "SARI-50" + queryId));
    }

    /**
     * Lays the list out first, since rows exist as children only once it has been measured and
     * placed.
     */
    static View row(New_Query_Details screen, int position) {
        return AppTest.row((ListView) screen.findViewById(R.id.query_details_product_list), position);
    }

    /** Types into a field of a row and leaves it, as a user moving on to the next field. */
    static void type(View row, int id, String text) {
        EditText field = row.findViewById(id);
        field.setText(text);
        // setText alone does not move the focus, so calling the listener with false acts as
        // leaving the field, which is when the row stores the value.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void replyCarriesPricesAndTheAlternativeAndIsStored() throws Exception {
        New_Query_Details screen = open(4, 0, "");
        assertEquals("Rice 5kg", text(row(screen, 0), R.id.new_query_product_name));
        assertEquals("Qty # 3", text(row(screen, 0), R.id.query_details_quantity));
        // Row 0 has quantity 3, so a price of 2600 gives a total of 7800.
        type(row(screen, 0), R.id.new_query_product_price, "2600");
        row(screen, 1).findViewById(R.id.new_query_alt_button).performClick();
        assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.new_query_alternative_layout).getVisibility());
        // With the alternative open, the row's own price field is disabled.
        assertFalse(row(screen, 1).findViewById(R.id.new_query_product_price).isEnabled());
        type(row(screen, 1), R.id.new_query_alternative_name, "Brown sugar 1kg");
        type(row(screen, 1), R.id.new_query_alternative_price, "650");

        click(screen, R.id.new_query_accept);
        JSONArray reply = new JSONArray(server.received.get("acceptQuery").get("reply"));
        assertEquals(2, reply.length());
        JSONObject rice = reply.getJSONObject(0), sugar = reply.getJSONObject(1);
        assertEquals("Rice 5kg", rice.getString("name"));
        assertEquals(2600, rice.getInt("unit_price"));
        assertEquals(7800, rice.getInt("total_price"));
        assertEquals(11, rice.getInt("id"));
        assertEquals(0, rice.getInt("alternative"));
        assertEquals("Brown sugar 1kg", sugar.getString("name"));
        // A price of 650 with a total of 3250 means row 1's quantity is 5.
        assertEquals(3250, sugar.getInt("total_price"));
        // alternative is 0 for the rice and 1 for the product that replaces sugar.
        assertEquals(1, sugar.getInt("alternative"));
        assertEquals("Query reply sent successfully.", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Queries.class.getName(), next(screen).getComponent().getClassName());

        Query_Details details = start(Query_Details.class, new Intent(context, Query_Details.class).putExtra("query_id", 4));
        // The stored reply totals 7800 + 3250 = 11050, shown with SDG right after the number.
        assertEquals("11050SDG", text(details.getWindow().getDecorView(), R.id.query_details_total_price));
    }

    @Test
    public void unpricedItemsAreLeftOutAndAnEmptyReplyIsRefused() throws Exception {
        New_Query_Details screen = open(4, 0, "");
        // Nothing is priced yet, so nothing is sent and the progress dialog is not left showing.
        click(screen, R.id.new_query_accept);
        assertEquals("Can't send an empty reply..", message());
        assertFalse(screen.progressDialog.isShowing());
        assertFalse(server.received.containsKey("acceptQuery"));

        // typed, then the button tapped straight away: the field still has the focus
        EditText price = row(screen, 1).findViewById(R.id.new_query_product_price);
        assertTrue(price.requestFocus());
        price.setText("600");
        click(screen, R.id.new_query_accept);
        JSONArray reply = new JSONArray(server.received.get("acceptQuery").get("reply"));
        // Rice was never priced and is dropped; Sugar's price is picked up even though its field
        // never lost the focus.
        assertEquals(1, reply.length());
        assertEquals("Sugar 1kg", reply.getJSONObject(0).getString("name"));
    }

    @Test
    public void attachmentItemNeedsAName() {
        New_Query_Details screen = open(5, 1, "q505");
        View item = row(screen, 0);
        // An attachment query gives an editable name field in place of the fixed name text.
        assertEquals(View.VISIBLE, item.findViewById(R.id.new_query_product_name_edittext).getVisibility());
        assertEquals(View.INVISIBLE, item.findViewById(R.id.new_query_product_name).getVisibility());
        assertEquals("Qty # 2", text(item, R.id.query_details_quantity));
        type(item, R.id.new_query_product_price, "1500");
        click(screen, R.id.new_query_accept);
        assertEquals("Please enter item name.", message());
        assertFalse(screen.progressDialog.isShowing());
        type(row(screen, 0), R.id.new_query_product_name_edittext, "Green tea 250g");
        ListView list = screen.findViewById(R.id.query_details_product_list);
        // Row 1's view is handed back for reuse as row 0, and the typed name still shows, so the
        // name is kept apart from any one view.
        View reused = screen.productAdapter.getView(0, screen.productAdapter.getView(1, null, list), list);
        assertEquals("Green tea 250g", text(reused, R.id.new_query_product_name_edittext));
        click(screen, R.id.new_query_accept);
        assertTrue(server.received.containsKey("acceptQuery"));
    }

    @Test
    public void silentServerLeavesLoadAndReplyLive() throws Exception {
        loggedIn("en");
        New_Query_Details empty = startSilent(New_Query_Details.class, new Intent(context, New_Query_Details.class).putExtra("query_id", 4));
        // The load failed during the silence, so the list has no items.
        assertEquals(0, ((ListView) empty.findViewById(R.id.query_details_product_list)).getAdapter().getCount());
        // This second screen is opened once the server is back, then sends a reply while the
        // server is silent.
        New_Query_Details screen = open(4, 0, "");
        type(row(screen, 0), R.id.new_query_product_price, "2600");
        silentServer(() -> screen.findViewById(R.id.new_query_accept).performClick());
        assertFalse(screen.progressDialog.isShowing());
    }

    @Test
    public void rejectSendsCancelQueryAndReturnsToQueries() throws Exception {
        New_Query_Details screen = open(4, 0, "");
        click(screen, R.id.new_query_reject);
        // Index 3 of the server's queries array now has status 0.
        assertEquals(0, server.data().getJSONArray("queries").getJSONObject(3).getInt("status"));
        assertEquals("Query has been rejected.", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Queries.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void imageTabShowsTheImageAndATapOpensIt() throws Exception {
        New_Query_Details screen = open(5, 1, "q505");
        SubsamplingScaleImageView image = screen.findViewById(R.id.query_details_image);
        // Waits until the view holds the loaded image before checking the tab.
        assertTrue(QueriesTest.waitFor(image::hasImage));
        click(screen, R.id.query_details_tab2);
        assertEquals(View.VISIBLE, image.getVisibility());
        click(screen, R.id.query_details_image);
        Intent full = next(screen);
        assertEquals(Image.class.getName(), full.getComponent().getClassName());
        // The full-size screen gets the server address plus "admin/uploads/", the image name and
        // ".jpg".
        assertEquals(context.getString(R.string.server_url) + "admin/uploads/q505.jpg", full.getStringExtra("url"));
    }
}
