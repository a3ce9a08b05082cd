/*
 * Opens the dashboard against the server's data, logged in as one supplier. It checks the balance
 * and total texts and the order and query pie charts, with one slice per status. It also checks
 * the empty case, the Arabic mirroring, labels and icons, that each chart and icon opens its
 * screen, and the double back press that exits.
 */
package com.solbenix.sari.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.charts.PieChart;

import org.json.JSONArray;
import org.junit.Test;

/** The dashboard. */
public class HomeTest extends AppTest {

    @Test
    public void dashboardShowsBalanceAndChartsByStatus() {
        loggedIn("en");
        Home home = start(Home.class);
        assertEquals("7200 SDG", ((TextView) home.findViewById(R.id.home_balance)).getText().toString());
        assertEquals("27700 SDG", ((TextView) home.findViewById(R.id.home_total)).getText().toString());
        PieChart orders = home.findViewById(R.id.home_orders_pie);
        // Five order statuses give five slices; the last, at index 4, is Settled and counts two
        // orders.
        assertEquals(5, orders.slices.size());
        assertEquals("Settled", orders.slices.get(4).label);
        assertEquals(2f, orders.slices.get(4).value, 0f);
        assertEquals("Orders", orders.centerText);
        PieChart queries = home.findViewById(R.id.home_queries_pie);
        assertEquals(4, queries.slices.size());
        assertEquals("Queries", queries.centerText);
    }

    @Test
    public void emptyStatusesGiveNoSliceAndNoOrdersText() throws Exception {
        loggedIn("en");
        // The orders list is emptied before the screen loads, so there are no statuses to count.
        server.data().put("orders", new JSONArray());
        Home home = start(Home.class);
        PieChart orders = home.findViewById(R.id.home_orders_pie);
        assertEquals(0, orders.slices.size());
        assertEquals("No orders", orders.centerText);
    }

    @Test
    public void arabicMirrorsAndUsesArabicLabelsAndIcons() {
        loggedIn("ar");
        Home home = start(Home.class);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) home.findViewById(R.id.guideline13).getLayoutParams();
        assertEquals(0.7f, params.guidePercent, 0.001f);
        assertEquals(R.drawable.home_icon_active_ar,
                shadowOf(((ImageView) home.findViewById(R.id.home_home_icon)).getDrawable()).getCreatedFromResId());
        // The slice at index 4 carries the Arabic label in the place where English shows Settled.
        assertEquals("مسدد", ((PieChart) home.findViewById(R.id.home_orders_pie)).slices.get(4).label);
    }

    @Test
    public void chartsAndIconsNavigate() {
        loggedIn("en");
        Home home = start(Home.class);
        // These are parallel arrays: a click on each view must start the screen at the same index.
        // next() takes the started intent off the queue, so each check sees only the latest click.
        int[] views = {R.id.home_orders_pie, R.id.home_queries_pie, R.id.home_order_icon, R.id.home_query_icon,
                R.id.home_settlement_icon, R.id.settings_icon};
        Class<?>[] screens = {Orders.class, Queries.class, Orders.class, Queries.class, Settlements.class, Settings.class};
        for (int i = 0; i < views.length; i++) {
            click(home, views[i]);
            assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        loggedIn("en");
        Home home = start(Home.class);
        // The first press only shows the toast. After 2.1 s the window has passed, so the second
        // press again only warns, and the third, within the window, finishes the screen.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", toast());
        idle(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
