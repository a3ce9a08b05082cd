/*
 * Shows an orders summary: three counters, up to two latest orders and a bottom navigation bar.
 * onCreate binds the views, wires navigation and a show-more button to Order_List, shows a
 * progress dialog and posts loadSummary 100 ms later. loadSummary runs an ordersSummary request
 * with the stored session key and waits for the reply. It then fills the counters and up to two
 * order rows that open Order_Details, and closes the dialog on every path. A reply without a total
 * key is shown raw in a toast.
 */
package com.solbenix.sari.supplier;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import b.a.k.l;

import app.supplier.listeners.ApiRequestTask;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orders extends l {
    public LinearLayout firstOrderLayout, secondOrderLayout;
    public TextView totalText, pendingText, completeText;
    public TextView firstOrderIdText, secondOrderIdText, firstOrderTimeText, secondOrderTimeText;
    /**
     * Shown in onCreate and cancelled at the end of loadSummary, so each screen creation opens one
     * dialog.
     */
    public ProgressDialog progressDialog;

    /**
     * Unlike Order_List, this method waits for the reply itself through get(), so every view is
     * filled before it returns.
     */
    public final void loadSummary() {
        AsyncTask<String, Void, String> query = new ApiRequestTask(getApplicationContext());
        SharedPreferences sp = getSharedPreferences("SariSupplier", 0);
        String session_key = sp.getString("session_key", "");

        try {
            // execute starts the task and get() waits for its result, so the request and the
            // parsing happen within this one call.
            String result = query.execute("ordersSummary", session_key).get();

            JSONObject jsonResponse = new JSONObject(result);
            // Only the total key is checked. If pending, complete or orders is missing, getInt or
            // getJSONArray throws JSONException after some counters may already be set.
            if (jsonResponse.has("total")) {
                final Integer total = jsonResponse.getInt("total");
                Integer pending = jsonResponse.getInt("pending");
                Integer complete = jsonResponse.getInt("complete");

                JSONArray orders = jsonResponse.getJSONArray("orders");

                totalText.setText(total.toString());
                pendingText.setText(pending.toString());
                completeText.setText(complete.toString());

                // show up to the two latest orders
                if (orders.length() > 0) {
                    firstOrderLayout.setVisibility(LinearLayout.VISIBLE);
                    JSONObject order1 = orders.getJSONObject(0);
                    firstOrderIdText.setText(order1.getString("order_id"));
                    firstOrderTimeText.setText(order1.getString("time"));
                    // The numeric id field, not the order_id text shown in the row, is parsed to
                    // int and passed on as the order_id extra. For example, an id of "17" opens
                    // Order_Details with the extra set to 17.
                    final int id1 = Integer.valueOf(order1.getString("id"));
                    firstOrderLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), Order_Details.class);
                            intent.putExtra("order_id", id1);
                            startActivity(intent);
                        }
                    });
                }

                // An orders array of length 1 fills only the first row, and length 0 fills neither
                // row. These rows are made visible only here.
                if (orders.length() > 1) {
                    secondOrderLayout.setVisibility(LinearLayout.VISIBLE);
                    JSONObject order2 = orders.getJSONObject(1);
                    secondOrderIdText.setText(order2.getString("order_id"));
                    secondOrderTimeText.setText(order2.getString("time"));
                    final int id2 = Integer.valueOf(order2.getString("id"));
                    secondOrderLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), Order_Details.class);
                            intent.putExtra("order_id", id2);
                            startActivity(intent);
                        }
                    });
                }
            } else
                Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_LONG).show();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // All three failures are printed only. Counters and rows already set keep their
            // values.
            e.printStackTrace();
        }

        // Reached on every path, including parse failures, so the dialog never stays open after
        // loadSummary returns.
        progressDialog.cancel();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_orders);

        ImageView ordersButton = findViewById(R.id.orders_order__icon);
        ImageView queriesButton = findViewById(R.id.orders_query_icon);
        ImageView settlementsButton = findViewById(R.id.orders_settlement_icon);
        ImageView settingsButton = findViewById(R.id.settings_icon);
        ImageView homeButton = findViewById(R.id.orders_home_icon);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("SariSupplier", 0);
        // mirror the layout and use right-to-left icons for Arabic
        if (sp.getString("language","en").equals("ar")){
            Guideline gl = findViewById(R.id.guideline21);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) gl.getLayoutParams();
            layoutParams.guidePercent = 1.0f - ((ConstraintLayout.LayoutParams) gl.getLayoutParams()).guidePercent;
            gl.setLayoutParams(layoutParams);
            ordersButton.setImageDrawable(getResources().getDrawable(R.drawable.orders_icon_active_ar));
            queriesButton.setImageDrawable(getResources().getDrawable(R.drawable.queries_icon_ar));
            settlementsButton.setImageDrawable(getResources().getDrawable(R.drawable.settlements_icon_ar));
            settingsButton.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon_ar));
            homeButton.setImageDrawable(getResources().getDrawable(R.drawable.home_icon_ar));
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Each navigation tab opens its screen with FLAG_ACTIVITY_CLEAR_TOP, the same way Home and
        // Back do.
        queriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Queries.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        settlementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Settlements.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Settings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        Button showMore = findViewById(R.id.orders_show_more);
        showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full list is opened without CLEAR_TOP, so it is stacked above this screen
                // and Back from it returns here.
                Intent intent = new Intent(getApplicationContext(), Order_List.class);
                startActivity(intent);
            }
        });

        // These views are bound before the delayed loadSummary runs, which is required because it
        // writes to them without null checks.
        firstOrderLayout = findViewById(R.id.orders_order1);
        secondOrderLayout = findViewById(R.id.orders_order2);

        totalText = findViewById(R.id.orders_total);
        pendingText = findViewById(R.id.orders_pending);
        completeText = findViewById(R.id.orders_complete);

        firstOrderIdText = findViewById(R.id.orders_id1);
        firstOrderTimeText = findViewById(R.id.orders_time1);
        secondOrderIdText = findViewById(R.id.orders_id2);
        secondOrderTimeText = findViewById(R.id.orders_time2);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting...");
        progressDialog.show();

        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                reloadSummary(Orders.this);
            }
        };

        // The summary is loaded on the Handler's looper after onCreate returns, which gives the
        // progress dialog the chance to appear first.
        handler.postDelayed(r, 100);
    }

    /**
     * Forwards to loadSummary on the given instance, the same way reloadOrders does in Order_List.
     */
    public static void reloadSummary(Orders instance) {
        instance.loadSummary();
    }
}
