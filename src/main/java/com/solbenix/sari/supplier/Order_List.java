/*
 * Shows a supplier's orders as a list with six filter tabs. onCreate wires the tabs, shows a
 * progress dialog and posts loadOrders to run 100 ms later. loadOrders sends an allOrders request
 * with the stored session key and registers a callback that parses the reply into allOrders,
 * closes the dialog and binds the list. Each tab sets shownOrders to allOrders, or to a new list
 * filtered by status code, and binds a fresh OrderAdapter. OrderAdapter draws rows from
 * shownOrders and moves the row's column guidelines when the stored language is Arabic.
 */
package com.solbenix.sari.supplier;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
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
import app.supplier.listeners.OrderClickListener;
import app.supplier.models.Settlement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order_List extends l {
    public TextView allButton, newButton, approvedButton, rejectedButton, completeButton, settledButton;
    public ListView orderListView;
    public ProgressDialog progressDialog;
    /**
     * Every parsed order, in reply order. Each loadOrders call appends to this list without
     * clearing it, and the tab handlers only read it.
     */
    public List<Settlement> allOrders = new ArrayList<Settlement>();
    /**
     * Either the allOrders list object itself (after loading or the all tab) or a new list built
     * by a filter tab. It is null until loadOrders' callback or a tab first sets it.
     */
    public List<Settlement> shownOrders;

    /**
     * Reads the session key, starts the request, and leaves all parsing and list binding to the
     * callback passed to then, so this method returns before any row exists.
     */
    public final void loadOrders() {
        ApiRequestTask query = new ApiRequestTask(getApplicationContext());
        SharedPreferences sp = getSharedPreferences("SariSupplier", 0);
        // A missing key yields an empty string, which is still sent as the second request
        // argument.
        final String session_key = sp.getString("session_key", "");
        // The progress dialog covers the wait, and the reply is handled once it is in.
        query.execute("allOrders", session_key);
        // The lambda refers to query and this, so it relies on the same task object that execute
        // started.
        query.then(() -> {
            String result = "";

            try {
                // get() returns the task's result string; a failure inside the task surfaces as
                // ExecutionException and an interruption as InterruptedException.
                result = query.get();

                JSONArray ja = new JSONArray(result);

                // An empty array adds nothing, and the list is then bound with no rows. Any
                // non-array reply throws JSONException at the JSONArray constructor above, before
                // the loop.
                for (int i=0; i<ja.length(); i++) {
                    // JSON fields go into Settlement fields under different names: id into
                    // settlementId, status into count, order_id into bank, time into accountNumber
                    // and price into total; query_id is passed but not kept. The filters and
                    // getView rely on this mapping.
                    JSONObject obj = ja.getJSONObject(i);
                    // Each getInt or getString throws JSONException if its key is missing or
                    // cannot be converted. Rows added before the failing element stay in
                    // allOrders.
                    int id = obj.getInt("id");
                    int queryId = obj.getInt("query_id");
                    int status = obj.getInt("status");
                    int price = obj.getInt("price");
                    String reference = obj.getString("order_id");
                    String time = obj.getString("time");

                    // The constructor argument order is (id, status, queryId, reference, time,
                    // price), not the order in which the locals are read.
                    allOrders.add(new Settlement(id, status, queryId, reference, time, price));
                }
            } catch (InterruptedException e) {
                // All three failures are only printed, so control still reaches the dialog cancel
                // and list binding below with whatever rows were parsed.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Closes the dialog opened in onCreate whether parsing succeeded or failed.
            progressDialog.cancel();
            // Assigns the same list object, not a copy, so the all tab and the adapter read
            // allOrders directly.
            shownOrders = allOrders;
            OrderAdapter orderAdapter = new OrderAdapter();
            orderListView.setAdapter(orderAdapter);
            // The click listener receives this activity. It is attached only here, and later tab
            // switches keep it because they replace only the adapter.
            orderListView.setOnItemClickListener(new OrderClickListener(this));
        });
    }

    /**
     * Binds shownOrders to rows of list_item_content. Each tab builds a new instance after
     * reassigning shownOrders.
     */
    public class OrderAdapter extends ArrayAdapter<Settlement> {
        public OrderAdapter() {
            // The superclass keeps the list that shownOrders refers to at this moment, while
            // getView reads the field each time. The two stay in step only because every
            // reassignment of shownOrders is followed by a new adapter.
            super(Order_List.this, R.layout.list_item_content, shownOrders);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so any property not set below keeps its value
            // from the row the view last showed.
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.list_item_content, parent, false);
            }

            // The language is read again for every row drawn, not once per adapter.
            SharedPreferences sp = getApplicationContext().getSharedPreferences("SariSupplier", 0);
            // Arabic rows use different column positions
            if (sp.getString("language","en").equals("ar")){
                Guideline gl = view.findViewById(R.id.guideline32);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) gl.getLayoutParams();
                // Arabic rows set fixed fractions: 0.42, 0.90 and 0.10 for the three guidelines.
                // Other languages keep whatever the row layout, or a reused view, already has.
                layoutParams.guidePercent = 0.42f;
                gl.setLayoutParams(layoutParams);
                Guideline gl2 = view.findViewById(R.id.guideline34);
                ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) gl2.getLayoutParams();
                layoutParams2.guidePercent = 0.90f;
                gl2.setLayoutParams(layoutParams2);
                Guideline gl3 = view.findViewById(R.id.guideline35);
                ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) gl3.getLayoutParams();
                layoutParams3.guidePercent = 0.10f;
                gl3.setLayoutParams(layoutParams3);
            }

            TextView idText, timeText, statusText, priceText;

            idText = view.findViewById(R.id.list_item_id);
            timeText = view.findViewById(R.id.list_item_time);
            statusText = view.findViewById(R.id.list_item_status);
            priceText = view.findViewById(R.id.list_item_price);

            // By the mapping described in loadOrders, bank holds the order_id text and
            // accountNumber holds the time text.
            idText.setText(shownOrders.get(position).bank);
            timeText.setText(shownOrders.get(position).accountNumber);
            // The int total is joined to the resource text by string concatenation, so a total of
            // 250 shows as "250" followed directly by the R.string.sdg text, with no separator.
            priceText.setText(shownOrders.get(position).total + getResources().getString(R.string.sdg));

            // status codes: 0 cancelled, 1 new, 2 approved, 3 complete, 4 settled
            switch (shownOrders.get(position).count) {
                // Any code outside 0 to 4 matches no case, so the status text and color stay as
                // set by the layout or by a reused row.
                case 1:
                    statusText.setText(getResources().getString(R.string.new_));
                    statusText.setTextColor(getResources().getColor(R.color.status_new));
                    break;
                case 2:
                    statusText.setText(getResources().getString(R.string.approved));
                    statusText.setTextColor(getResources().getColor(R.color.status_approved));
                    break;
                // Code 0 is the value the rejected tab filters on, though it is labelled cancelled
                // here.
                case 0:
                    statusText.setText(getResources().getString(R.string.cancelled));
                    statusText.setTextColor(getResources().getColor(R.color.status_cancelled));
                    break;
                case 3:
                    statusText.setText(getResources().getString(R.string.complete));
                    statusText.setTextColor(getResources().getColor(R.color.status_complete));
                    break;
                // Settled rows reuse the complete color, so only the label tells codes 3 and 4
                // apart.
                case 4:
                    statusText.setText(getResources().getString(R.string.settled));
                    statusText.setTextColor(getResources().getColor(R.color.status_complete));
                    break;
            }

            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before setContentView, which Android requires for
        // requestWindowFeature to take effect.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // All findViewById calls below depend on this layout being set first.
        setContentView(R.layout.activity_order__list);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("SariSupplier", 0);
        // mirror the layout for right-to-left Arabic
        if (sp.getString("language","en").equals("ar")){
            Guideline gl = findViewById(R.id.guideline31);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) gl.getLayoutParams();
            // The existing fraction is mirrored across the center, so a guideline at 0.3 moves to
            // 0.7. layoutParams and the second getLayoutParams() call refer to the same params
            // object of the one guideline.
            layoutParams.guidePercent = 1.0f - ((ConstraintLayout.LayoutParams) gl.getLayoutParams()).guidePercent;
            gl.setLayoutParams(layoutParams);
        }

        allButton = findViewById(R.id.order_list_all);
        newButton = findViewById(R.id.order_list_new);
        approvedButton = findViewById(R.id.order_list_approved);
        rejectedButton = findViewById(R.id.order_list_rejected);
        completeButton = findViewById(R.id.order_list_complete);
        settledButton = findViewById(R.id.order_list_settled);

        // Each of the six tab handlers follows the same pattern: paint the clicked tab with
        // button_background2 and the other five with button_background, rebuild shownOrders, then
        // bind a new OrderAdapter.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackground(getResources().getDrawable(R.drawable.button_background2));
                newButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                approvedButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                rejectedButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                completeButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                settledButton.setBackground(getResources().getDrawable(R.drawable.button_background));

                // Shows everything by reusing the allOrders object itself. Before loading finishes
                // it is empty, so the list is bound with no rows.
                shownOrders = allOrders;
                OrderAdapter orderAdapter = new OrderAdapter();
                orderListView.setAdapter(orderAdapter);
            }
        });

        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                newButton.setBackground(getResources().getDrawable(R.drawable.button_background2));
                approvedButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                rejectedButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                completeButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                settledButton.setBackground(getResources().getDrawable(R.drawable.button_background));

                // A fresh list keeps allOrders untouched. Matching orders keep their relative
                // order, and the count field holds the status code according to the loadOrders
                // mapping.
                shownOrders = new ArrayList<Settlement>();
                for(int j=0; j<allOrders.size(); j++) {
                    if(allOrders.get(j).count == 1)
                        shownOrders.add(allOrders.get(j));
                }
                OrderAdapter orderAdapter = new OrderAdapter();
                orderListView.setAdapter(orderAdapter);
            }
        });

        approvedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                newButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                approvedButton.setBackground(getResources().getDrawable(R.drawable.button_background2));
                rejectedButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                completeButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                settledButton.setBackground(getResources().getDrawable(R.drawable.button_background));

                shownOrders = new ArrayList<Settlement>();
                for(int j=0; j<allOrders.size(); j++) {
                    if(allOrders.get(j).count == 2)
                        shownOrders.add(allOrders.get(j));
                }
                OrderAdapter orderAdapter = new OrderAdapter();
                orderListView.setAdapter(orderAdapter);
            }
        });

        rejectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                newButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                approvedButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                rejectedButton.setBackground(getResources().getDrawable(R.drawable.button_background2));
                completeButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                settledButton.setBackground(getResources().getDrawable(R.drawable.button_background));

                shownOrders = new ArrayList<Settlement>();
                for(int j=0; j<allOrders.size(); j++) {
                    // The rejected tab keeps status code 0, the code getView labels as cancelled.
                    if(allOrders.get(j).count == 0)
                        shownOrders.add(allOrders.get(j));
                }
                OrderAdapter orderAdapter = new OrderAdapter();
                orderListView.setAdapter(orderAdapter);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                newButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                approvedButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                rejectedButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                completeButton.setBackground(getResources().getDrawable(R.drawable.button_background2));
                settledButton.setBackground(getResources().getDrawable(R.drawable.button_background));

                shownOrders = new ArrayList<Settlement>();
                for(int j=0; j<allOrders.size(); j++) {
                    if(allOrders.get(j).count == 3)
                        shownOrders.add(allOrders.get(j));
                }
                OrderAdapter orderAdapter = new OrderAdapter();
                orderListView.setAdapter(orderAdapter);
            }
        });

        settledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                newButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                approvedButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                rejectedButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                completeButton.setBackground(getResources().getDrawable(R.drawable.button_background));
                settledButton.setBackground(getResources().getDrawable(R.drawable.button_background2));

                shownOrders = new ArrayList<Settlement>();
                for(int j=0; j<allOrders.size(); j++) {
                    // Code 4 is the settled status in getView's switch.
                    if(allOrders.get(j).count == 4)
                        shownOrders.add(allOrders.get(j));
                }
                OrderAdapter orderAdapter = new OrderAdapter();
                orderListView.setAdapter(orderAdapter);
            }
        });

        // The tab handlers above read orderListView only when a tab is clicked, so assigning it
        // after wiring them still works. loadOrders' callback, however, needs it set before it
        // runs.
        orderListView = findViewById(R.id.order_list_list);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting...");
        // Cancelled only in loadOrders' callback, so the dialog stays up until a reply, or a
        // failure, arrives.
        progressDialog.show();

        // The Handler is bound to the main looper, so loadOrders runs on the main thread. The 100
        // ms delay lets onCreate return and the progress dialog show before the request starts.
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                // Goes through the static helper with the captured activity. The call is
                // equivalent to calling loadOrders on this activity directly.
                reloadOrders(Order_List.this);
            }
        };

        handler.postDelayed(r, 100);
    }

    /**
     * Only forwards to loadOrders on the given instance. A null instance throws
     * NullPointerException.
     */
    public static void reloadOrders(Order_List instance) {
        instance.loadOrders();
    }
}
