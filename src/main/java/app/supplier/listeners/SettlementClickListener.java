/*
 * Opens Order_Details for a tapped row in Settlement_Details, sending as "order_id" the
 * settlementId of the orders entry at that position.
 */
package app.supplier.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solbenix.sari.supplier.Order_Details;
import com.solbenix.sari.supplier.Settlement_Details;

public class SettlementClickListener implements AdapterView.OnItemClickListener {

    public final Settlement_Details settlementDetails;

    public SettlementClickListener(Settlement_Details context) {
        this.settlementDetails = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent orderIntent = new Intent(settlementDetails.getApplicationContext(), Order_Details.class);
        // orders has to list entries in the same order the adapter shows its rows, since the
        // position indexes it directly.
        orderIntent.putExtra("order_id", settlementDetails.orders.get(position).settlementId);
        settlementDetails.startActivity(orderIntent);
    }

}
