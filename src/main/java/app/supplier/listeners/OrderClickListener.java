/*
 * Opens Order_Details for a tapped row of Order_List, passing as the "order_id" extra the
 * settlementId of the shownOrders entry at the tapped position.
 */
package app.supplier.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solbenix.sari.supplier.Order_Details;
import com.solbenix.sari.supplier.Order_List;

public class OrderClickListener implements AdapterView.OnItemClickListener {

    public final Order_List orderList;

    public OrderClickListener(Order_List context) {
        this.orderList = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent orderIntent = new Intent(orderList.getApplicationContext(), Order_Details.class);
        // shownOrders must be in the adapter's row order, or another entry's id is sent.
        orderIntent.putExtra("order_id", orderList.shownOrders.get(position).settlementId);
        orderList.startActivity(orderIntent);
    }

}
