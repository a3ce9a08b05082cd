/*
 * Displays one settlement: its time, its total amount and the orders it covers, loaded from the
 * server using the id passed in the starting intent. onCreate sets up the views, mirrors the
 * layout guidelines for Arabic, shows a progress dialog and posts a delayed call to reloadOrders,
 * which forwards to loadOrders. loadOrders fills the header views and the shared orders list from
 * the JSON reply, then cancels the dialog and binds OrderAdapter. OrderAdapter renders each order
 * with a status label and color. The views used by the reply handler are set in onCreate before
 * the delayed load is posted.
 */
package com.solbenix.sari.supplier;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import b.a.k.l;

import app.supplier.listeners.ApiRequestTask;
import app.supplier.listeners.SettlementClickListener;
import app.supplier.models.Settlement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one settlement's time, total and orders, fetched by the "id" extra. All loading happens in
 * loadOrders, which handles the reply on the main thread.
 */
public class Settlement_Details extends l {
    /**
     * Settlement id taken from the "id" intent extra in onCreate and sent as the third request
     * argument.
     */
    public int id;
    /**
     * Backing data for OrderAdapter; loadOrders appends to it and getView reads from it by
     * position.
     */
    public List<Settlement> orders = new ArrayList<>();
    /**
     * timeView, amountView and ordersList are looked up in onCreate before loading is scheduled,
     * so they are set by the time the reply handler uses them.
     */
    public TextView timeView;
    public TextView amountView;
    public ListView ordersList;
    /**
     * Shown in onCreate and cancelled by the reply handler in loadOrders, whether parsing
     * succeeded or hit one of the caught exceptions.
     */
    public ProgressDialog progressDialog;
    /**
     * Sends the request and fills the list once the reply is in. Orders are appended to the list
     * and never cleared, so a second call lists every order twice.
     */
    public final void loadOrders(){
        ApiRequestTask orderRequest = new ApiRequestTask(getApplicationContext());
        SharedPreferences settings = getSharedPreferences("SariSupplier", MODE_PRIVATE);
        String key = settings.getString("session_key", "");
        // The request arguments are the action name, the stored session key and the id as text.
        orderRequest.execute("settlementOrders", key, String.valueOf(id));
        orderRequest.then(() -> {
            String response = "";
            try {
                // The task has finished, so get() returns at once.
                response = orderRequest.get();
                // The reply must be one JSON object with "time", an integer "amount" and an
                // "orders" array; a missing key or a non-JSON reply throws JSONException and skips
                // the rest of the try block.
                JSONObject jsonObject = new JSONObject(response);
                timeView.setText(jsonObject.getString("time"));
                // The amount is shown as a plain integer followed by the sdg string, so 1500
                // becomes "1500" with that suffix appended.
                amountView.setText(String.valueOf(jsonObject.getInt("amount")) + getResources().getString(R.string.sdg));
                JSONArray ordersJson = jsonObject.getJSONArray("orders");
                // Each order object needs id, query_id, status, price, order_id and time; if one
                // fails to parse, the orders added before it stay in the list.
                for(int i=0;i<ordersJson.length();i++){
                    JSONObject orderObj = ordersJson.getJSONObject(i);
                    int order_id = orderObj.getInt("id");
                    int orderTemplateId = orderObj.getInt("query_id");
                    int status = orderObj.getInt("status");
                    int price = orderObj.getInt("price");
                    String reference = orderObj.getString("order_id");
                    String time = orderObj.getString("time");
                    orders.add(new Settlement(order_id,status,orderTemplateId,reference,time,price));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the try block even when a caught exception stopped parsing, so the dialog
            // still closes and the list is bound with whatever was added, possibly nothing.
            progressDialog.cancel();

            // A new adapter is built on each call over the orders field, replacing any earlier one
            // on the list.
            OrderAdapter ordersAdapter = new OrderAdapter();
            ordersList.setAdapter(ordersAdapter);
            ordersList.setOnItemClickListener(new SettlementClickListener(Settlement_Details.this));
        });
    }
    /**
     * Binds each Settlement in orders to a list_item_content row, reading the outer activity's
     * orders field and resources directly.
     */
    public class OrderAdapter extends ArrayAdapter<Settlement> {
        public OrderAdapter(){
            super(Settlement_Details.this, R.layout.list_item_content, orders);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; inflating with attachToRoot false leaves
            // attaching the row to the ListView.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_content, parent, false);
            }
            SharedPreferences settings = getApplicationContext().getSharedPreferences("SariSupplier", MODE_PRIVATE);
            // The language is read on every bind, so a change to the stored setting applies to
            // rows bound afterward.
            String language = settings.getString("language", "en");
            int color;
            // Move the column guidelines for the right-to-left layout
            if(language.equals("ar")){
                // These guideline positions are fixed values rather than mirrored ones, so
                // applying them again to a recycled row leaves it unchanged.
                Guideline center = convertView.findViewById(R.id.guideline32);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) center.getLayoutParams();
                params.guidePercent = (float) 0.42;
                center.setLayoutParams(params);
                Guideline right = convertView.findViewById(R.id.guideline34);
                ConstraintLayout.LayoutParams paramsRight = (ConstraintLayout.LayoutParams) right.getLayoutParams();
                paramsRight.guidePercent = (float) 0.9;
                right.setLayoutParams(paramsRight);
                Guideline rightCenter = convertView.findViewById(R.id.guideline35);
                ConstraintLayout.LayoutParams paramsRightCenter = (ConstraintLayout.LayoutParams) rightCenter.getLayoutParams();
                paramsRightCenter.guidePercent = (float) 0.1;
                rightCenter.setLayoutParams(paramsRightCenter);
            }
            TextView order_id = (TextView) convertView.findViewById(R.id.list_item_id);
            TextView time = (TextView) convertView.findViewById(R.id.list_item_time);
            TextView status = (TextView) convertView.findViewById(R.id.list_item_status);
            TextView price = (TextView) convertView.findViewById(R.id.list_item_price);
            // The id, time and price views take the item's bank, accountNumber and total fields;
            // count drives the status below.
            order_id.setText(orders.get(position).bank);
            time.setText(orders.get(position).accountNumber);
            price.setText(String.valueOf(orders.get(position).total) + getResources().getString(R.string.sdg));
            // Status codes 0 to 4 map to cancelled, new, approved, complete and settled, and
            // settled reuses the complete color. Any other code returns the row without setting
            // the status text or color.
            switch (orders.get(position).count){
                case 0:
                    status.setText(getResources().getString(R.string.cancelled));
                    color = getResources().getColor(R.color.status_cancelled);
                    break;
                case 1:
                    status.setText(getResources().getString(R.string.new_));
                    color = getResources().getColor(R.color.status_new);
                    break;
                case 2:
                    status.setText(getResources().getString(R.string.approved));
                    color = getResources().getColor(R.color.status_approved);
                    break;
                case 3:
                    status.setText(getResources().getString(R.string.complete));
                    color = getResources().getColor(R.color.status_complete);
                    break;
                case 4:
                    status.setText(getResources().getString(R.string.settled));
                    color = getResources().getColor(R.color.status_complete);
                    break;
                default:
                    return convertView;
            }
            status.setTextColor(color);
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow();
        // requestWindowFeature has to come before setContentView, or the platform throws. The
        // fullscreen flag is also set before the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settlement__details);
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SariSupplier", MODE_PRIVATE);
        String language = settings.getString("language", "en");
        // Mirror the guidelines for the right-to-left layout
        if(language.equals("ar")){
            Guideline center = findViewById(R.id.guideline42);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) center.getLayoutParams();
            // Each guideline is mirrored around the center, so one at 0.3 moves to 0.7. onCreate
            // runs once per activity instance, so the mirroring is applied once.
            float percent = (float) 1.0 - ((ConstraintLayout.LayoutParams) center.getLayoutParams()).guidePercent;
            params.guidePercent = percent;
            center.setLayoutParams(params);
            Guideline firstGuideline = findViewById(R.id.guideline44);
            ConstraintLayout.LayoutParams firstParams = (ConstraintLayout.LayoutParams) firstGuideline.getLayoutParams();
            float firstP = (float) 1.0 - ((ConstraintLayout.LayoutParams) firstGuideline.getLayoutParams()).guidePercent;
            firstParams.guidePercent = firstP;
            firstGuideline.setLayoutParams(firstParams);
            Guideline secondGuideline = findViewById(R.id.guideline45);
            ConstraintLayout.LayoutParams secondParams = (ConstraintLayout.LayoutParams) secondGuideline.getLayoutParams();
            float secondP = (float) 1.0 - ((ConstraintLayout.LayoutParams) secondGuideline.getLayoutParams()).guidePercent;
            secondParams.guidePercent = secondP;
            secondGuideline.setLayoutParams(secondParams);
            Guideline thirdGuideline = findViewById(R.id.guideline46);
            ConstraintLayout.LayoutParams thirdParams = (ConstraintLayout.LayoutParams) thirdGuideline.getLayoutParams();
            float thirdP = (float) 1.0 - ((ConstraintLayout.LayoutParams) thirdGuideline.getLayoutParams()).guidePercent;
            thirdParams.guidePercent = thirdP;
            thirdGuideline.setLayoutParams(thirdParams);
        }
        Intent orderDetailsIntent = getIntent();
        Bundle extras = orderDetailsIntent.getExtras();
        // The starting intent must carry extras; without an "id" entry, getInt returns 0, which is
        // then sent as the id.
        id = extras.getInt("id");
        timeView = (TextView) findViewById(R.id.settlement_details_time);
        amountView = (TextView) findViewById(R.id.settlement_details_amount);
        ordersList = (ListView)findViewById(R.id.settlement_details_list);
        // The dialog is cancelled once loadOrders has handled the reply.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting...");
        progressDialog.show();
        // Created on the main thread, so the posted runnable also runs there.
        final Handler handler = new Handler();
        // Loading is deferred 100 ms so that onCreate returns and the dialog can be drawn before
        // the request is sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadOrders(Settlement_Details.this);
            }
        }, 100);
    }

    /**
     * Static entry point used by the delayed runnable in onCreate; it only forwards to loadOrders
     * on the given activity.
     */
    public static void reloadOrders(Settlement_Details activity){
        activity.loadOrders();
    }
}
