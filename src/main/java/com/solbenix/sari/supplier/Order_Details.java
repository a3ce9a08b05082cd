/*
 * Shows one supplier order loaded from the server and lets the user approve or cancel it while its
 * status is 1. onCreate reads the order id from the launching Intent, mirrors layout guidelines
 * for Arabic, shows a progress dialog and posts loadOrderDetails to run 100 ms later.
 * loadOrderDetails fills the header views and the products list, then binds OrderProductAdapter
 * over that list. Each action button asks for confirmation, then uses the same
 * progress-then-delayed-post steps to call approveOrder or cancelOrder, which return to Orders on
 * code 200.
 */
package com.solbenix.sari.supplier;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import b.a.k.k;
import b.a.k.l;

import app.supplier.listeners.ApiRequestTask;
import app.supplier.models.Query;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order_Details extends l {

    public TextView orderIdView;
    public TextView totalPriceView;
    public TextView statusView;
    public ListView productList;
    /**
     * Made visible only when the loaded status is 1; no code here hides it again.
     */
    public LinearLayout actionLayout;
    public Button approveButton;
    public Button cancelButton;

    /**
     * Shared by onCreate and both confirmation handlers: each confirmed action replaces it with a
     * new dialog, and the request methods cancel whichever one is stored at that moment.
     */
    public ProgressDialog progress;

    /**
     * Filled by loadOrderDetails and handed directly to OrderProductAdapter as its backing list.
     * Rows are only appended and never cleared, so a second call to loadOrderDetails would add
     * every product again.
     */
    public ArrayList<Query> products =  new ArrayList<>();
    /**
     * Sent as the id argument of all three requests.
     */
    public int orderId;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_order__details);

        // The language is read from the same SariSupplier preferences that hold the session key,
        // and defaults to "en" when unset.
        SharedPreferences Preferences = getApplicationContext().getSharedPreferences("SariSupplier", MODE_PRIVATE);
        String lang = Preferences.getString("language", "en");

        // Mirror the guidelines for the right-to-left (Arabic) layout
        if(lang.equals("ar")){

            Guideline guidelineL;

            guidelineL = findViewById(R.id.guideline42);
            ConstraintLayout.LayoutParams r1 = (ConstraintLayout.LayoutParams) guidelineL.getLayoutParams();
            // Reflects the guideline across the centre of the screen. For example, a guideline at
            // 0.3 of the width moves to 1 - 0.3 = 0.7.
            r1.guidePercent = 1 - ((ConstraintLayout.LayoutParams) guidelineL.getLayoutParams()).guidePercent;
            guidelineL.setLayoutParams(r1);


            guidelineL = findViewById(R.id.guideline43);
            ConstraintLayout.LayoutParams r2 = (ConstraintLayout.LayoutParams) guidelineL.getLayoutParams();
            r2.guidePercent = 1 - ((ConstraintLayout.LayoutParams) guidelineL.getLayoutParams()).guidePercent;
            guidelineL.setLayoutParams(r2);


            guidelineL = findViewById(R.id.guideline44);
            ConstraintLayout.LayoutParams r3 = (ConstraintLayout.LayoutParams) guidelineL.getLayoutParams();
            r3.guidePercent = 1 - ((ConstraintLayout.LayoutParams) guidelineL.getLayoutParams()).guidePercent;
            guidelineL.setLayoutParams(r3);


            guidelineL = findViewById(R.id.guideline45);
            ConstraintLayout.LayoutParams r4 = (ConstraintLayout.LayoutParams) guidelineL.getLayoutParams();
            r4.guidePercent = 1 - ((ConstraintLayout.LayoutParams) guidelineL.getLayoutParams()).guidePercent;
            guidelineL.setLayoutParams(r4);


            guidelineL = findViewById(R.id.guideline46);
            ConstraintLayout.LayoutParams r5 = (ConstraintLayout.LayoutParams) guidelineL.getLayoutParams();
            r5.guidePercent = 1 - ((ConstraintLayout.LayoutParams) guidelineL.getLayoutParams()).guidePercent;
            guidelineL.setLayoutParams(r5);
        }

        Bundle intentExtras = getIntent().getExtras();

        // This needs the Intent to carry extras: getExtras() returns null without them. When
        // extras exist but lack "order_id", getInt returns 0.
        orderId = intentExtras.getInt("order_id");
        orderIdView = findViewById(R.id.order_details_id);
        totalPriceView = findViewById(R.id.order_details_total_price);
        productList = findViewById(R.id.order_details_product_list);
        actionLayout = findViewById(R.id.order_details_action);
        statusView = findViewById(R.id.order_details_status);
        approveButton = findViewById(R.id.order_details_approve);
        cancelButton = findViewById(R.id.order_details_cancel);

        // Shown before the request and cancelled at the end of loadOrderDetails, whether or not
        // the request succeeded.
        progress = new ProgressDialog(this);
        progress.setMessage("Connecting...");
        progress.show();

        // The Handler runs on the main thread and the request call waits there with get(). The 100
        // ms delay first returns control to the main loop, which gives the progress dialog a
        // chance to draw before the wait.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadOrderDetails();

            }
        }, 100);

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                k.a_2 dialog = new k.a_2(Order_Details.this);

                dialog.a.h = "Do you want to approve this order?";
                dialog.a.r = false;

                dialog.a.i = "Yes";
                // On Yes, a new progress dialog replaces the field and approveOrder is posted
                // after 100 ms, the same steps onCreate uses for loading.
                dialog.a.k = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        progress = new ProgressDialog(Order_Details.this);
                        progress.setMessage("Connecting...");
                        progress.show();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                approveOrder();

                            }
                        }, 100);
                    }
                };
                dialog.a.l = "No";
                // The No listener does nothing itself, so no request is sent.
                dialog.a.n = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
                dialog.a().show();

            }
        });

        // Same confirmation flow as the approve button, with its own prompt text, ending in
        // cancelOrder.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                k.a_2 dialog = new k.a_2(Order_Details.this);

                dialog.a.h = "Do you want to cancel this order?";
                dialog.a.r = false;

                dialog.a.i = "Yes";
                dialog.a.k = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        progress = new ProgressDialog(Order_Details.this);
                        progress.setMessage("Connecting...");
                        progress.show();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                cancelOrder();

                            }
                        }, 100);
                    }
                };
                dialog.a.l = "No";
                dialog.a.n = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
                dialog.a().show();

            }
        });

    }

    /**
     * Sends "orderDetails" with the stored session key (empty string if none) and the order id,
     * blocks until the response arrives, and parses it as a JSON object. It fills the total, id,
     * status and product rows from that object, then cancels the progress dialog and binds the
     * adapter.
     */
    @SuppressLint("SetTextI18n")
    public final void loadOrderDetails() {

        AsyncTask<String, Void, String> request = new ApiRequestTask(this.getApplicationContext());
        SharedPreferences preferences = getSharedPreferences("SariSupplier", MODE_PRIVATE);
        String session = preferences.getString("session_key", "");
        String action = "orderDetails";
        int id = orderId;

        try {
            // ApiRequestTask receives its arguments in the order action, session, id. get() waits
            // for the result, so this line holds the calling thread until the request ends.
            String response = request.execute(action, session, String.valueOf(id)).get();

            JSONObject object = new JSONObject(response);
            // The total is shown as the raw "total_price" string followed by the sdg resource
            // text. For example, "150" gives "150" plus that suffix, with no separator added.
            totalPriceView.setText(object.getString("total_price") + getResources().getString(R.string.sdg));

            orderIdView.setText(object.getString("order_id"));

            int status = object.getInt("status");
            // Approve and cancel are offered only for status 1, the status the switch below labels
            // as new.
            if(status == 1)
                actionLayout.setVisibility(View.VISIBLE);

            JSONArray array = object.getJSONArray("products");
            // Each element must have name, quantity, price and id. If a key is missing, a
            // JSONException ends the loop, and the rows added before it are still shown.
            for(int i = 0; i < array.length(); i++)
            {
                JSONObject obj =  array.getJSONObject(i);
                String productName = obj.getString("name");
                int productQuantity = obj.getInt("quantity");
                int productPrice = obj.getInt("price");
                int productId = obj.getInt("id");


                // The constructor arguments are passed in the order name, id, price, quantity.
                products.add(new Query(productName, productId, productPrice, productQuantity));
            }

            // Statuses 0 to 4 each get a label and colour. Any other value leaves statusView as
            // the layout defined it. Status 4 reuses the status_complete colour, and status 2 uses
            // the fixed colour #333333.
            switch(object.getInt("status"))
            {
                case 0 :
                    statusView.setText(getResources().getString(R.string.cancelled));
                    statusView.setTextColor(getResources().getColor(R.color.status_cancelled));
                    break;
                case 1 :
                    statusView.setText(getResources().getString(R.string.new_));
                    statusView.setTextColor(getResources().getColor(R.color.status_new));
                    break;
                case 2 :
                    statusView.setText(getResources().getString(R.string.approved));
                    statusView.setTextColor(Color.parseColor("#333333"));
                    break;
                case 3 :
                    statusView.setText(getResources().getString(R.string.complete));
                    statusView.setTextColor(getResources().getColor(R.color.status_complete));
                    break;
                case 4 :
                    statusView.setText(getResources().getString(R.string.settled));
                    statusView.setTextColor(getResources().getColor(R.color.status_complete));
                    break;
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        } catch (ExecutionException e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // This runs on every path out of the try block, including after a caught exception.
        progress.cancel();

        // The adapter is created after the loop because its constructor captures the products list
        // that the loop has just filled.
        OrderProductAdapter adapter = new OrderProductAdapter();
        productList.setAdapter(adapter);
    }

    /**
     * Sends "approveOrder" with the session key and order id and blocks for the response. On code
     * 200 it shows a notice whose ok button opens Orders with FLAG_ACTIVITY_CLEAR_TOP and finishes
     * this activity.
     */
    public final void approveOrder()
    {
        AsyncTask<String, Void, String> request = new ApiRequestTask(this.getApplicationContext());
        SharedPreferences preferences = getSharedPreferences("SariSupplier", MODE_PRIVATE);
        String session = preferences.getString("session_key", "");
        String action = "approveOrder";
        int id = orderId;

        try {
            String response = request.execute(action, session, String.valueOf(id)).get();

            JSONObject object = new JSONObject(response);

            // The else branch belongs to the inner if. A response with a non-200 code gets a
            // toast, while a response with no "code" key gets no message at all.
            if(object.has("code"))
                if(object.getInt("code") == 200) {

                    progress.cancel();

                    k.a_2 dialog = new k.a_2(this);

                    dialog.a.h = "Order has been approved.";
                    dialog.a.r = false;

                    dialog.a.i = "ok";
                    dialog.a.k = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent change = new Intent(Order_Details.this.getApplicationContext(), Orders.class);
                            change.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(change);
                            finish();

                        }
                    };
                    dialog.a().show();

                }
                else {

                    progress.cancel();
                    Toast.makeText(this, "Someting went wrong!", Toast.LENGTH_SHORT).show();
                }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Covers the paths that skip both branches: a missing "code" key, or a caught exception,
        // which here is only printed and not shown to the user.
        progress.cancel();

    }

    /**
     * Mirrors approveOrder but sends "cancelOrder" and shows a cancellation notice. It follows the
     * same rules for code 200, for a missing code and for exceptions.
     */
    public final void cancelOrder()
    {
        AsyncTask<String, Void, String> request = new ApiRequestTask(this.getApplicationContext());
        SharedPreferences preferences = getSharedPreferences("SariSupplier", MODE_PRIVATE);
        String session = preferences.getString("session_key", "");
        String action = "cancelOrder";
        int id = orderId;

        try {
            String response = request.execute(action, session, String.valueOf(id)).get();

            JSONObject object = new JSONObject(response);

            if(object.has("code"))
                if(object.getInt("code") == 200) {

                    progress.cancel();

                    k.a_2 dialog = new k.a_2(this);

                    dialog.a.h = "Order has been cancelled.";
                    dialog.a.r = false;

                    dialog.a.i = "ok";
                    dialog.a.k = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent change = new Intent(Order_Details.this.getApplicationContext(), Orders.class);
                            change.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(change);
                            finish();

                        }
                    };
                    dialog.a().show();

                }
                else {

                    progress.cancel();
                    Toast.makeText(this, "Someting went wrong!", Toast.LENGTH_SHORT).show();
                }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progress.cancel();

    }

    /**
     * Draws one row per entry in the products list that it shares with the activity, using the
     * order_products_content layout.
     */
    public class OrderProductAdapter extends ArrayAdapter<Query>
    {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View itemView = convertView;
            // A recycled row is reused as it is. Only an absent convertView causes a new row to be
            // inflated.
            if (itemView == null)
                itemView = getLayoutInflater().inflate(R.layout.order_products_content, parent, false);

            // The language preference is read again for every row.
            SharedPreferences Preferences = getApplicationContext().getSharedPreferences("SariSupplier", MODE_PRIVATE);
            String lang = Preferences.getString("language", "en");


            // Swap the column guidelines for the right-to-left (Arabic) layout
            if(lang.equals("ar")){

                Guideline guidelineL;

                guidelineL = itemView.findViewById(R.id.guideline48);
                ConstraintLayout.LayoutParams r1 = (ConstraintLayout.LayoutParams) guidelineL.getLayoutParams();
                r1.guidePercent = (float) 0.9;
                guidelineL.setLayoutParams(r1);


                guidelineL = itemView.findViewById(R.id.guideline49);
                ConstraintLayout.LayoutParams r2 = (ConstraintLayout.LayoutParams) guidelineL.getLayoutParams();
                r2.guidePercent = (float) 0.1;
                guidelineL.setLayoutParams(r2);

            }

            TextView productView = itemView.findViewById(R.id.order_details_product);
            TextView priceView = itemView.findViewById(R.id.order_details_price);
            TextView quantityView = itemView.findViewById(R.id.order_details_quantity);

            // Fills the product, quantity and price views from queryId, queryStatus and queryType
            // of the Query at this position. The quantity gets a "Qty # " prefix.
            productView.setText(String.valueOf(products.get(position).queryId));
            quantityView.setText("Qty # " + String.valueOf(products.get(position).queryStatus));
            priceView.setText(String.valueOf(products.get(position).queryType));

            return itemView;
        }

        public OrderProductAdapter()
        {
            // The adapter is bound to the activity's products list itself, so it sees rows added
            // to that list later, although nothing here notifies it of such changes.
            super(Order_Details.this, R.layout.order_products_content, products);
        }
    }
}
