/*
 * Lists settlements fetched from the server and opens Settlement_Details for the one tapped.
 * onCreate shows a progress dialog and posts a delayed call to reloadSettlements, which forwards
 * to loadSettlements. That method parses the JSON array reply into Balance items in the shared
 * settlements list, cancels the dialog, and binds SettlementAdapter and a click listener. Back
 * navigation goes to Home instead of the default behavior.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import b.a.k.l;

import app.supplier.listeners.ApiRequestTask;
import app.supplier.models.Balance;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settlements extends l {

    public ListView settlementsList;
    /**
     * Backing data for SettlementAdapter and the click handler; loadSettlements appends to it.
     */
    public ArrayList<Balance> settlements = new ArrayList<>();
    public ProgressDialog progressDialog;
    /**
     * Binds each Balance to a settlement_content row, showing balanceValue with the sdg suffix and
     * putting the currency field in the time view.
     */
    public class SettlementAdapter extends ArrayAdapter<Balance> {
        public SettlementAdapter(){
            super(Settlements.this, R.layout.settlement_content, settlements);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.settlement_content, parent, false);
            }
            SharedPreferences settings = getApplicationContext().getSharedPreferences("SariSupplier", MODE_PRIVATE);
            String language = settings.getString("language", "en");
            // Move the column guidelines for the right-to-left layout
            if(language.equals("ar")){
                Guideline center = convertView.findViewById(R.id.guideline48);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) center.getLayoutParams();
                params.guidePercent = (float) 0.9;
                center.setLayoutParams(params);
                Guideline right = convertView.findViewById(R.id.guideline49);
                ConstraintLayout.LayoutParams paramsRight = (ConstraintLayout.LayoutParams) right.getLayoutParams();
                paramsRight.guidePercent = (float) 0.1;
                right.setLayoutParams(paramsRight);
            }
            TextView amount = (TextView) convertView.findViewById(R.id.settlement_amount);
            TextView time = (TextView) convertView.findViewById(R.id.settlement_time);
            amount.setText(String.valueOf(settlements.get(position).balanceValue) + getResources().getString(R.string.sdg));
            time.setText(settlements.get(position).currency);
            return convertView;
        }
    }
    /**
     * Static entry point used by the delayed runnable in onCreate; it only forwards to
     * loadSettlements.
     */
    public static void reloadSettlements(Settlements activity){
        activity.loadSettlements();
    }

    /**
     * Sends the request and fills the list once the response arrives. Results are appended to the
     * list without clearing it first.
     */
    public final void loadSettlements(){
        ApiRequestTask orderRequest = new ApiRequestTask(getApplicationContext());
        SharedPreferences settings = getSharedPreferences("SariSupplier", MODE_PRIVATE);
        String key = settings.getString("session_key", "");
        // Only the action name and session key are sent; unlike the details request, no id is
        // passed.
        orderRequest.execute("settlements", key);
        orderRequest.then(() -> {
            String response = "";
            try {
                response = orderRequest.get();
                // The reply must be a JSON array of objects with integer id and amount and a
                // string time. A parse failure keeps the entries added so far and skips the rest.
                JSONArray settlementsJson = new JSONArray(response);
                for(int i = 0; i < settlementsJson.length(); i++){
                    JSONObject catJson = settlementsJson.getJSONObject(i);
                    int id = catJson.getInt("id");
                    int amount = catJson.getInt("amount");
                    String time = catJson.getString("time");
                    settlements.add(new Balance(id,amount,time));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after the try block even when a caught exception stopped parsing, so the
            // dialog closes and the list is bound with whatever was added.
            progressDialog.cancel();
            SettlementAdapter settlementAdapter = new SettlementAdapter();
            settlementsList.setAdapter(settlementAdapter);
            settlementsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getApplicationContext(), Settlement_Details.class);
                    // Position i indexes the same settlements list the adapter displays, and the
                    // item's balanceId becomes the "id" extra that Settlement_Details reads.
                    intent.putExtra("id", settlements.get(i).balanceId);
                    startActivity(intent);
                }
            });
        });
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
        getWindow();
        // Window features are requested before setContentView, the order the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settlements);
        settlementsList = findViewById(R.id.settlements_list);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting...");
        progressDialog.show();
        // Created on the main thread, so the delayed runnable and loadSettlements start there.
        final Handler handler = new Handler();
        // The 100 ms delay lets onCreate return and the dialog be drawn before loadSettlements
        // sends its request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadSettlements(Settlements.this);
            }
        }, 100);
    }
}
