/*
 * Loads a supplier's queries from the server and shows them in a list with five filter tabs.
 * onCreate binds the views, wires the tabs and shows a progress dialog, then after 100 ms calls
 * load, which runs fetchQueries. fetchQueries sends "allQueries" with the stored session key,
 * parses the JSON reply into allQueries and shows it all. Each tab rebuilds shownQueries from
 * allQueries by the status code kept in price and swaps in a new QueryAdapter and click listener.
 * allQueries fills once per activity, so a tab tapped before the reply arrives filters an empty
 * list.
 */
package com.solbenix.sari.supplier;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import b.a.k.l;

import app.common.ui.util.TabHighlighter;
import app.supplier.listeners.ApiRequestTask;
import app.supplier.models.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Query_List extends l {

    public ListView listView;
    public TextView allTab, newTab, repliedTab, rejectedTab, missedTab;
    public ProgressDialog progressDialog;

    /**
     * Every query parsed from the reply. The tab filters only read it, so switching tabs never
     * loses rows.
     */
    public List<Product> allQueries = new ArrayList<>();
    /**
     * The list the current adapter and click listener index by position. It is null until the
     * reply is handled or a tab is tapped. After the All tab it is the same object as allQueries;
     * other tabs give it a fresh list.
     */
    public List<Product> shownQueries;

    /**
     * Static entry used by the delayed runnable in onCreate; it forwards to fetchQueries on the
     * given activity.
     */
    public static void load(Query_List context_query_list) {

        context_query_list.fetchQueries();
    }

    /**
     * Row adapter. The list passed to super sets the row count, while getView reads the
     * shownQueries field. The two stay in step only because a new adapter is built every time
     * shownQueries is replaced.
     */
    public class QueryAdapter extends ArrayAdapter<Product> {

        public QueryAdapter() {

            super(Query_List.this,R.layout.list_item_content,shownQueries);
        }

        @Override
        public View getView(int i,View view,ViewGroup viewGroup) {

            Guideline itemView, itemMain;
            TextView sari_idTextView, queryTimeTextView, statusTextView, priceTextView_new;

            // Inflates only when no recycled row is offered. attachToRoot is false because the
            // ListView adds the row itself.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.list_item_content, viewGroup, false);

            // Move the item guidelines for the right-to-left layout
            if (getApplicationContext().getSharedPreferences("SariSupplier", Context.MODE_PRIVATE).getString("language", "en").equals("ar")) {

                // These are fixed percentages, not a 1 − x flip as in onCreate, because recycled
                // rows pass through here again. Setting 0.42 twice still gives 0.42, whereas a
                // flip would undo itself on every second reuse.
                itemMain = view.findViewById(R.id.guideline32);
                ConstraintLayout.LayoutParams cn1 = (ConstraintLayout.LayoutParams) itemMain.getLayoutParams();
                cn1.guidePercent = 0.42f;
                itemMain.setLayoutParams(cn1);

                itemView = view.findViewById(R.id.guideline34);
                ConstraintLayout.LayoutParams cn3 = (ConstraintLayout.LayoutParams) itemView.getLayoutParams();
                cn3.guidePercent = 0.9f;
                itemView.setLayoutParams(cn3);

                itemView = view.findViewById(R.id.guideline35);
                cn3 = (ConstraintLayout.LayoutParams) itemView.getLayoutParams();
                cn3.guidePercent = 0.1f;
                itemView.setLayoutParams(cn3);
            }

            sari_idTextView = view.findViewById(R.id.list_item_id);
            queryTimeTextView = view.findViewById(R.id.list_item_time);
            statusTextView = view.findViewById(R.id.list_item_status);
            priceTextView_new = view.findViewById(R.id.list_item_price);

            // Both texts come from the Product at position i of shownQueries, the same index the
            // click listener uses.
            sari_idTextView.setText(shownQueries.get(i).name);
            queryTimeTextView.setText(shownQueries.get(i).category);
            // The price view is hidden on every row.
            priceTextView_new.setVisibility(View.INVISIBLE);

            // price holds a status code: 0 rejected, 1 new, 2 replied, 11 missed. Any other value
            // sets nothing, so the status view keeps the text and color it already had, from the
            // layout or from a recycled row.
            switch (shownQueries.get(i).price) {
                case 0:
                    statusTextView.setText(getResources().getString(R.string.rejected));
                    statusTextView.setTextColor(getResources().getColor(R.color.status_cancelled));
                    break;
                case 1:
                    statusTextView.setText(getResources().getString(R.string.new_));
                    statusTextView.setTextColor(getResources().getColor(R.color.status_new));
                    break;
                case 2:
                    statusTextView.setText(getResources().getString(R.string.replied));
                    statusTextView.setTextColor(getResources().getColor(R.color.status_complete));
                    break;
                case 11:
                    statusTextView.setText(getResources().getString(R.string.missed));
                    statusTextView.setTextColor(getResources().getColor(R.color.status_cancelled));
            }

            return view;
        }
    }

    /**
     * Replaces the list's click listener. Every place that swaps the adapter calls it again, so
     * position i reads the same shownQueries the rows were drawn from.
     */
    public final void setOnItemClick() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent,details;

                // Code 1 (new) opens New_Query_Details. Every other code opens Query_Details,
                // which also receives order_id taken from quantity. Both screens get query_id,
                // attachment, image_name and, just below, sari_id.
                if (shownQueries.get(i).price == 1) {

                    details = new Intent(getApplicationContext(), New_Query_Details.class);
                    details.putExtra("query_id", shownQueries.get(i).productId);
                    details.putExtra("attachment", shownQueries.get(i).stock);
                    details.putExtra("image_name", shownQueries.get(i).imageUrl);
                    intent = details;
                }
                else {

                    details = new Intent(getApplicationContext(), Query_Details.class);
                    details.putExtra("query_id", shownQueries.get(i).productId);
                    details.putExtra("attachment", shownQueries.get(i).stock);
                    details.putExtra("image_name", shownQueries.get(i).imageUrl);
                    details.putExtra("order_id", shownQueries.get(i).quantity);
                    intent = details;
                }
                intent.putExtra("sari_id", shownQueries.get(i).name);

                startActivity(intent);
            }
        });
    }

    /**
     * Runs on the main thread, posted from onCreate, and sends the "allQueries" request; the list
     * is filled once the reply is in. It must run after listView and progressDialog are assigned,
     * since both are used below.
     */
    public final void fetchQueries() {

        String session_key;
        SharedPreferences sp;
        // The session key comes from the app's preferences and falls back to "" when none is
        // stored. It is sent right after the action name.
        sp = getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
        session_key = sp.getString("session_key","");

        ApiRequestTask secondTask = new ApiRequestTask(getApplicationContext());
        secondTask.execute("allQueries", session_key);
        // The callback reads the reply through get(), which can throw the interrupted and
        // execution exceptions caught below.
        secondTask.then(() -> {
            String returnResult;

            try {

                returnResult = secondTask.get();

                // The reply must be a JSON array of objects. Each object needs int keys id,
                // order_id, status and attachment, and string keys sari_id, time and image_name. A
                // missing key or wrong type throws JSONException and ends the loop, but objects
                // already added stay in allQueries.
                JSONArray jsonArray = new JSONArray(returnResult);
                for (int i=0;i<jsonArray.length();i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int id = jsonObject.getInt("id");
                    int order_id = jsonObject.getInt("order_id");
                    int status = jsonObject.getInt("status");
                    int attachment = jsonObject.getInt("attachment");
                    String sari_id = jsonObject.getString("sari_id");
                    String time = jsonObject.getString("time");
                    String image = jsonObject.getString("image_name");

                    // Arguments go to Product in the order id, order_id, status, attachment,
                    // sari_id, time, image_name.
                    allQueries.add(new Product(id, order_id, status, attachment, sari_id, time, image));
                }

            } catch (InterruptedException e) {
                // Every failure is only printed and execution falls through. An empty or partial
                // list is then shown with no message.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached on success and on every caught failure, so the dialog shown in onCreate
            // always closes.
            progressDialog.cancel();

            // Shows everything, as the All tab does, by sharing the allQueries object.
            shownQueries = allQueries;

            // The adapter must be set before setOnItemClick so that clicks index the list now on
            // screen.
            QueryAdapter queryAdapter = new QueryAdapter();
            listView.setAdapter(queryAdapter);

            setOnItemClick();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; Android throws if content is
        // already set.
        this.getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_query__list);

        // Mirror the guideline for the right-to-left layout
        if (getApplicationContext().getSharedPreferences("SariSupplier", Context.MODE_PRIVATE).getString("language", "en").equals("ar")) {

            Guideline guideline31 = findViewById(R.id.guideline31);
            ConstraintLayout.LayoutParams cn1 = (ConstraintLayout.LayoutParams) guideline31.getLayoutParams();
            // Replaces guidePercent with 1 − guidePercent, e.g. 0.3 becomes 0.7.
            cn1.guidePercent = 1 - ((ConstraintLayout.LayoutParams) guideline31.getLayoutParams()).guidePercent;
            guideline31.setLayoutParams(cn1);
        }

        allTab = findViewById(R.id.query_list_all);
        newTab = findViewById(R.id.query_list_new);
        repliedTab = findViewById(R.id.query_list_replied);
        rejectedTab = findViewById(R.id.query_list_rejected);
        missedTab = findViewById(R.id.query_list_missed);

        // Each tab gives its own button button_background2 and the other four button_background,
        // then rebuilds the list.
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background2, allTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, newTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, repliedTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, rejectedTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, missedTab);

                shownQueries = allQueries;

                QueryAdapter queryAdapter = new QueryAdapter();
                listView.setAdapter(queryAdapter);

                setOnItemClick();
            }
        });

        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, allTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background2, newTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, repliedTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, rejectedTab);
                missedTab.setBackground(getResources().getDrawable(R.drawable.button_background));

                // Each filter copies matching entries into a new list and leaves allQueries
                // unchanged. For example, codes [1, 2, 1, 11] give the New tab 2 rows.
                shownQueries = new ArrayList<>();
                for (int i=0;i<allQueries.size();i++) {

                    if (allQueries.get(i).price == 1)
                        shownQueries.add(allQueries.get(i));
                }

                QueryAdapter queryAdapter = new QueryAdapter();
                listView.setAdapter(queryAdapter);

                setOnItemClick();
            }
        });

        repliedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, allTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, newTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background2, repliedTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, rejectedTab);
                missedTab.setBackground(getResources().getDrawable(R.drawable.button_background));

                // Replied tab keeps code 2.
                shownQueries = new ArrayList<>();
                for (int i=0;i<allQueries.size();i++) {

                    if (allQueries.get(i).price == 2)
                        shownQueries.add(allQueries.get(i));
                }

                QueryAdapter queryAdapter = new QueryAdapter();
                listView.setAdapter(queryAdapter);

                setOnItemClick();
            }
        });

        rejectedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, allTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, newTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, repliedTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background2, rejectedTab);
                missedTab.setBackground(getResources().getDrawable(R.drawable.button_background));

                // Rejected tab keeps code 0.
                shownQueries = new ArrayList<>();
                for (int i=0;i<allQueries.size();i++) {

                    if (allQueries.get(i).price == 0)
                        shownQueries.add(allQueries.get(i));
                }

                QueryAdapter queryAdapter = new QueryAdapter();
                listView.setAdapter(queryAdapter);

                setOnItemClick();
            }
        });

        missedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, allTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, newTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, repliedTab);
                TabHighlighter.applyBackground(Query_List.this, R.drawable.button_background, rejectedTab);
                missedTab.setBackground(getResources().getDrawable(R.drawable.button_background2));

                // Missed tab keeps code 11.
                shownQueries = new ArrayList<>();
                for (int i=0;i<allQueries.size();i++) {

                    if (allQueries.get(i).price == 11)
                        shownQueries.add(allQueries.get(i));
                }

                QueryAdapter queryAdapter = new QueryAdapter();
                listView.setAdapter(queryAdapter);

                setOnItemClick();
            }
        });

        // Assigned after the tab listeners, which is enough because they only use it on click. It
        // must still be set before the delayed load, which calls setAdapter on it.
        listView = findViewById(R.id.query_list_list);

        // fetchQueries' callback cancels this dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting...");
        progressDialog.show();

        // Load after a short delay so the progress dialog is shown first
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                load(Query_List.this);
            }
        }, 100);
    }
}
