/*
 * Supplier home screen showing balance, total and two pie charts of orders and queries by status,
 * with links to the other screens. onCreate sets up full screen, mirrors the layout and swaps
 * icons for Arabic, wires every icon and chart to its screen, then shows a progress dialog and
 * posts startLoad 100 ms later. loadHome fetches the "home" reply through ApiRequestTask, waiting
 * on the main thread, fills the texts and charts, and cancels the dialog. onBackPressed uses
 * exitPending and a 2000 ms timer so that a second press exits.
 */
package com.solbenix.sari.supplier;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import b.a.k.l;

import c.c.a.a.d.f;
import c.c.a.a.d.g;
import c.c.a.a.d.h;
import c.c.a.a.j.a_2;
import c.c.a.a.j.e;

import app.supplier.listeners.ApiRequestTask;

import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends l {

    /**
     * Shown in onCreate before the delayed load and cancelled at the end of loadHome.
     */
    public ProgressDialog progressDialog;
    /**
     * Set by a Back press and cleared by a reset posted 2000 ms later; a press while it is true
     * exits the app.
     */
    public Boolean exitPending = false;

    public TextView balanceText;
    public TextView totalText;

    public PieChart ordersChart;
    public PieChart queriesChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Turn full screen ON
        getWindow();
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_home);

        ImageView ordersIcon = (ImageView) findViewById(R.id.home_order_icon);
        ImageView queryIcon = (ImageView) findViewById(R.id.home_query_icon);
        ImageView settlementIcon = (ImageView) findViewById(R.id.home_settlement_icon);
        ImageView settingsIcon = (ImageView) findViewById(R.id.settings_icon);
        ImageView homeIcon = (ImageView) findViewById(R.id.home_home_icon);

        SharedPreferences preferences1 = getApplicationContext().getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
        String language = preferences1.getString("language", "en");

        if (language.equals("ar")) {
            Guideline guideline = (Guideline) findViewById(R.id.guideline13);
            ConstraintLayout.LayoutParams par =
                    (ConstraintLayout.LayoutParams) guideline.getLayoutParams();

            // With new percentage value
            par.guidePercent = 1-((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent;
            // Mirrors the guideline for Arabic, e.g. 0.3 becomes 0.7.
            guideline.setLayoutParams(par);

            // Each of the five icons gets its _ar drawable; the home one uses the active variant.
            ordersIcon.setImageDrawable(getResources().getDrawable(R.drawable.orders_icon_ar));
            queryIcon.setImageDrawable(getResources().getDrawable(R.drawable.queries_icon_ar));
            settlementIcon.setImageDrawable(getResources().getDrawable(R.drawable.settlements_icon_ar));
            settingsIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon_ar));
            homeIcon.setImageDrawable(getResources().getDrawable(R.drawable.home_icon_active_ar));
        }

        balanceText = (TextView) findViewById(R.id.home_balance);
        totalText = (TextView) findViewById(R.id.home_total);

        ordersChart = (PieChart) findViewById(R.id.home_orders_pie);
        queriesChart = (PieChart) findViewById(R.id.home_queries_pie);

        // Each chart opens the same screen as its matching icon.
        ordersChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Orders.class);
                Home.this.startActivity(intent);
            }
        });
        queriesChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Queries.class);
                Home.this.startActivity(intent);
            }
        });
        ordersIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Orders.class);
                Home.this.startActivity(intent);
            }
        });
        queryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Queries.class);
                Home.this.startActivity(intent);
            }
        });
        settlementIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Settlements.class);
                Home.this.startActivity(intent);
            }
        });
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Settings.class);
                // Only the settings link uses CLEAR_TOP, so an existing Settings in the task is
                // reused and activities above it close.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Home.this.startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(Home.this);
        progressDialog.setMessage("Connecting...");
        progressDialog.show();
        // The 100 ms delay lets the dialog draw before loadHome blocks the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                startLoad(Home.this);
            }
        }, 100);
    }

    /**
     * Back at 0 ms and again at 1500 ms exits through finishAffinity; Back at 0 ms and 2500 ms
     * does not, since the first press's reset ran at 2000 ms. Each press posts its own reset, so
     * an older reset can clear a newer press's flag early.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            finishAffinity();
        }
        exitPending = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    /**
     * Static entry point called by the delayed Runnable in onCreate.
     */
    public static void startLoad(Home home) {
        home.loadHome();
    }

    public final void loadHome() {
        AsyncTask<String, Void, String> req = new ApiRequestTask(getApplicationContext());

        SharedPreferences prefs = getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
        String key = prefs.getString("session_key", "");

        try {
            // get() blocks the main thread until the task ends; the request carries the "home"
            // action and the stored session key, empty if none.
            String resp = (String) req.execute("home", key).get();

            JSONObject response = new JSONObject(resp);

            // A balance key marks a good reply; any other reply is shown raw in a long toast.
            if (response.has("balance")) {
                String balanceValue = response.getString("balance");
                String totalValue = response.getString("total");

                // All four keys are read before any view changes, so a reply missing one leaves
                // the screen as it was and only logs the JSONException.
                JSONArray orders = response.getJSONArray("orders");
                JSONArray queries = response.getJSONArray("queries");

                // Both amounts get the sdg string as a suffix, e.g. "150" shows as 150 followed by
                // that string.
                balanceText.setText(balanceValue + " " + getResources().getString(R.string.sdg));
                totalText.setText(totalValue + " " + getResources().getString(R.string.sdg));


                ArrayList<h> orderEntries = new ArrayList<h>();

                // Counts arrive as strings; only those above zero become slices, e.g. counts "3"
                // and "0" give one slice of 3.
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);

                    if (Integer.valueOf(order.getString("count")) > 0) {
                        // Only the exact value "en" picks status; "ar" or any other stored
                        // language picks status-ar.
                        if (prefs.getString("language", "en").equals("en"))
                            orderEntries.add(new h(Integer.valueOf(order.getString("count")), order.getString("status")));
                        else
                            orderEntries.add(new h(Integer.valueOf(order.getString("count")), order.getString("status-ar")));
                    }
                }

                g orderDataSet = new g(orderEntries, getResources().getString(R.string.orders));

                orderDataSet.a = a_2.a(a_2.a);
                orderDataSet.c(Color.BLACK);
                orderDataSet.o = e.a(12.0F);

                orderDataSet.c(Color.WHITE);

                orderDataSet.y = g.a_2.OUTSIDE_SLICE;

                f orderData = new f(orderDataSet);
                ordersChart.setData(orderData);
                ordersChart.getDescription().a = false;
                ordersChart.setEntryLabelColor(Color.BLACK);
                // The orders title is set first and replaced by no_orders when no count was above
                // zero, which includes an empty orders array.
                ordersChart.setCenterText(getResources().getString(R.string.orders));
                if (orderEntries.size() == 0) {
                    ordersChart.setCenterText(getResources().getString(R.string.no_orders));
                }
                ordersChart.setCenterTextSize(20);
                ordersChart.setHoleRadius(70);
                ordersChart.g();
                // invalidate asks the view to redraw with the new data.
                ordersChart.invalidate();


                ArrayList<h> queryEntries = new ArrayList<h>();

                // Same filtering and label choice as the orders loop, applied to queries.
                for (int i = 0; i < queries.length(); i++) {
                    JSONObject query = queries.getJSONObject(i);

                    if (Integer.valueOf(query.getString("count")) > 0) {
                        if (prefs.getString("language", "en").equals("en"))
                            queryEntries.add(new h(Integer.valueOf(query.getString("count")), query.getString("status")));
                        else
                            queryEntries.add(new h(Integer.valueOf(query.getString("count")), query.getString("status-ar")));
                    }
                }

                g queryDataSet = new g(queryEntries, getResources().getString(R.string.queries));

                queryDataSet.a = a_2.a(a_2.a);
                queryDataSet.c(Color.BLACK);
                queryDataSet.o = e.a(12.0F);

                queryDataSet.y = g.a_2.OUTSIDE_SLICE;

                f queryData = new f(queryDataSet);
                queriesChart.setData(queryData);
                queriesChart.getDescription().a = false;
                queriesChart.setEntryLabelColor(Color.BLACK);
                queriesChart.setCenterText(getResources().getString(R.string.queries));
                // An empty result, including an empty array, shows no_queries instead of the
                // queries title.
                if (queryEntries.size() == 0) {
                    queriesChart.setCenterText(getResources().getString(R.string.no_queries));
                }
                queriesChart.setCenterTextSize(20);
                queriesChart.setHoleRadius(70);
                // Only the queries chart adds 5 of extra top offset.
                queriesChart.setExtraTopOffset(5);
                queriesChart.g();
                queriesChart.invalidate();
            } else {
                // resp.toString() shows the reply text as received.
                Toast.makeText(getApplicationContext(),
                        resp.toString(),
                        Toast.LENGTH_LONG).show();
            }
        } catch (ExecutionException e) {
            // Errors are only logged; the cancel below still runs.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after success, a reply without balance, or any of the caught exceptions.
        progressDialog.cancel();
    }
}
