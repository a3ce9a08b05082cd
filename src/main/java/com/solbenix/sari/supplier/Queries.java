/*
 * Shows a summary of supplier queries: the total, pending and complete counts, plus up to two
 * pending entries that open a detail screen when tapped. onCreate binds the views and wires the
 * bottom-bar navigation. When the language setting is "ar", it also mirrors one guideline and
 * swaps in alternate icons. It then shows a progress dialog and posts loadSummary 100 ms later.
 * loadSummary sends a "queriesSummary" request with the stored session key, waits for the reply,
 * fills the fields bound in onCreate and cancels the dialog.
 */
package com.solbenix.sari.supplier;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

public class Queries extends l {
    /**
     * Rows for the first two pending queries; only loadSummary sets their visibility and click
     * handlers.
     */
    public LinearLayout firstQueryLayout;
    public LinearLayout secondQueryLayout;
    public TextView totalText;
    public TextView pendingText;
    public TextView completeText;
    public TextView firstSariIdText;
    public TextView secondSariIdText;
    public TextView firstTimeText;
    public TextView secondTimeText;
    /**
     * Created and shown in onCreate and cancelled at the end of loadSummary, which expects it to
     * be non-null by then.
     */
    public ProgressDialog progressDialog;

    /**
     * Waits on the calling thread for the request result through get(), so the caller does not
     * continue until the reply arrives. A reply that has a "total" key is read as a summary, and
     * any other reply is shown raw in a toast.
     */
    public final void loadSummary(){
        ApiRequestTask apiRequestTask;
        apiRequestTask = new ApiRequestTask(getApplicationContext());
        // The session key falls back to an empty string when none is stored, and the request is
        // still sent with it.
        String sessionKey = getSharedPreferences("SariSupplier", Context.MODE_PRIVATE).getString("session_key", "");
        String responseMessage;
        try {
            responseMessage = apiRequestTask.execute("queriesSummary", sessionKey).get();
            JSONObject responseObj = new JSONObject(responseMessage);
            // The presence of "total" is the only check made, so pending, complete and queries are
            // then required. A missing one throws JSONException, which skips the rest of this
            // block.
            if (responseObj.has("total")){
                Integer total = responseObj.getInt("total");
                Integer pending = responseObj.getInt("pending");
                Integer complete = responseObj.getInt("complete");
                JSONArray queries = responseObj.getJSONArray("queries");
                totalText.setText(total.toString());
                pendingText.setText(pending.toString());
                completeText.setText(complete.toString());
                // The number of filled rows follows pending, not the array length: pending 1 fills
                // only the first row, and pending 3 fills both. If queries holds fewer entries
                // than pending implies, getJSONObject throws, and the rows not yet filled are left
                // as they were.
                if (pending > 0){
                    firstQueryLayout.setVisibility(View.VISIBLE);
                    JSONObject query = queries.getJSONObject(0);
                    firstSariIdText.setText(query.getString("sari_id"));
                    firstTimeText.setText(query.getString("time"));
                    // The listener captures this query object and reads its fields only on tap. A
                    // missing id, attachment, image_name or sari_id therefore fails at that moment
                    // and is logged instead of opening the screen.
                    firstQueryLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent queryDetails = new Intent(getApplicationContext(), New_Query_Details.class);
                            try {
                                queryDetails.putExtra("query_id", query.getInt("id"));
                                queryDetails.putExtra("attachment", query.getInt("attachment"));
                                queryDetails.putExtra("image_name", query.getString("image_name"));
                                queryDetails.putExtra("sari_id", query.getString("sari_id"));
                                startActivity(queryDetails);
                            } catch (JSONException e) {
                                Log.d("custom", e.toString());
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Works like the first row but reads index 1, so it is shown only when at least
                // two queries are pending.
                if (pending > 1){
                    secondQueryLayout.setVisibility(View.VISIBLE);
                    JSONObject query = queries.getJSONObject(1);
                    secondSariIdText.setText(query.getString("sari_id"));
                    secondTimeText.setText(query.getString("time"));
                    secondQueryLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent queryDetails = new Intent(getApplicationContext(), New_Query_Details.class);
                            try {
                                queryDetails.putExtra("query_id", query.getInt("id"));
                                queryDetails.putExtra("attachment", query.getInt("attachment"));
                                queryDetails.putExtra("image_name", query.getString("image_name"));
                                queryDetails.putExtra("sari_id", query.getString("sari_id"));
                                startActivity(queryDetails);

                            } catch (JSONException e) {
                                Log.d("custom", e.toString());
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else{
                // A reply without "total" is displayed exactly as received, in a long toast.
                Toast.makeText(getApplicationContext(), responseMessage.toString(), Toast.LENGTH_LONG).show();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after success, after the toast branch and after any of the three caught
        // exceptions, so the dialog closes in each of those cases.
        progressDialog.cancel();
    }

    /**
     * Back goes to Home with CLEAR_TOP instead of finishing this screen. If Home is already in the
     * task, the activities above it are removed.
     */
    @Override
    public void onBackPressed(){
        Intent home = new Intent(getApplicationContext(), Home.class);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow();
        // A window feature must be requested before content is set, which is why this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_queries);
        ImageView ordersIcon = findViewById(R.id.queries_order__icon);
        ImageView queriesIcon = findViewById(R.id.queries_query_icon);
        ImageView settlementIcon = findViewById(R.id.queries_settlement_icon);
        ImageView settingsIcon = findViewById(R.id.settings_icon);
        ImageView homeIcon = findViewById(R.id.queries_home_icon);

        // Mirror the layout and use the Arabic icons for right-to-left display
        if (getApplicationContext().getSharedPreferences("SariSupplier", Context.MODE_PRIVATE).getString("language", "en").equals("ar")){
            Guideline guideline = findViewById(R.id.guideline21);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
            // Reflects the guideline across the centre, so a guidePercent of 0.25 becomes 0.75.
            params.guidePercent = 1 - ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent;
            guideline.setLayoutParams(params);
            ordersIcon.setImageDrawable(getResources().getDrawable(R.drawable.orders_icon_ar));
            queriesIcon.setImageDrawable(getResources().getDrawable(R.drawable.queries_icon_active_ar));
            settlementIcon.setImageDrawable(getResources().getDrawable(R.drawable.settlements_icon_ar));
            settingsIcon.setImageDrawable(getResources().getDrawable(R.drawable.settings_icon_ar));
            homeIcon.setImageDrawable(getResources().getDrawable(R.drawable.home_icon_ar));
        }

        // Each bottom-bar button starts its target screen with CLEAR_TOP. Returning to a screen
        // already in the back stack therefore drops the screens above it.
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(getApplicationContext(), Home.class);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
            }
        });

        ordersIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orders = new Intent(getApplicationContext(), Orders.class);
                orders.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(orders);
            }
        });

        settlementIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settlements = new Intent(getApplicationContext(), Settlements.class);
                settlements.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settlements);
            }
        });

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settings = new Intent(getApplicationContext(), Settings.class);
                settings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settings);
            }
        });

        firstQueryLayout = findViewById(R.id.queries_query1);
        secondQueryLayout = findViewById(R.id.queries_query2);
        // Show more opens the full list without any flags, so the list stacks on top of this
        // screen.
        Button showMoreButton = findViewById(R.id.queries_show_more);
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent queryList = new Intent(getApplicationContext(), Query_List.class);
                startActivity(queryList);
            }
        });
        // These text fields are assigned here, before the delayed load is posted, because
        // loadSummary writes into them.
        totalText = findViewById(R.id.orders_total);
        pendingText = findViewById(R.id.queries_pending);
        completeText = findViewById(R.id.orders_complete);
        firstSariIdText = findViewById(R.id.queries_id1);
        firstTimeText = findViewById(R.id.queries_time1);
        secondSariIdText = findViewById(R.id.queries_id2);
        secondTimeText = findViewById(R.id.queries_time2);

        // The Handler is bound to the main thread's looper. Posting loadSummary 100 ms later lets
        // the dialog appear before the waiting request starts.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting...");
        progressDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSummary();
            }
        }, 100);

    }

}
