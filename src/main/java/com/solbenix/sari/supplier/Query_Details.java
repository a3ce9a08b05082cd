/*
 * Shows one query's details: its products with quantity and price, the total price, and, when the
 * attachment type is 1, an image fetched from the server. onCreate reads the query id, attachment
 * type, image name, order id and sari id from the launching intent, binds the views and wires two
 * tabs that swap between the product list and the image. It then shows a progress dialog and posts
 * loadDetails. loadDetails sends a "queryDetails" request and, in the callback given to then,
 * parses the reply into products before attaching ProductAdapter. The products list is shared:
 * loadDetails fills it and the adapter reads it by position.
 */
package com.solbenix.sari.supplier;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import b.a.k.l;

import c.b.a.j;

import app.supplier.listeners.ApiRequestTask;
import app.supplier.models.Query;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Query_Details extends l {
    /**
     * Filled only by loadDetails. The adapter wraps this same list, so the rows read the entries
     * added here.
     */
    public ArrayList<Query> products = new ArrayList<>();
    /**
     * Stays 0 when the intent has no order_id, because Bundle.getInt defaults to 0. The
     * check-order button treats 0 as meaning no order.
     */
    public int orderId;
    public String sariId;
    public int queryId;
    public TextView idText;
    public String imageName;
    public int attachmentType;
    public ListView productList;
    public TextView totalPriceText;
    public TextView productsTab;
    public TextView imageTab;
    public Button checkOrderButton;
    public SubsamplingScaleImageView productImage;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_query__details);

        // Mirror the layout guidelines for right-to-left display
        if (getApplicationContext().getSharedPreferences("SariSupplier", Context.MODE_PRIVATE).getString("language", "en").equals("ar")){
            Guideline guideline42 = findViewById(R.id.guideline42);
            ConstraintLayout.LayoutParams params42 = (ConstraintLayout.LayoutParams) guideline42.getLayoutParams();
            // Each of the four guidelines is reflected across the centre, so a value of 0.3
            // becomes 0.7.
            params42.guidePercent = 1 - ((ConstraintLayout.LayoutParams) guideline42.getLayoutParams()).guidePercent;
            guideline42.setLayoutParams(params42);

            Guideline guideline44 = findViewById(R.id.guideline44);
            ConstraintLayout.LayoutParams params44 = (ConstraintLayout.LayoutParams) guideline44.getLayoutParams();
            params44.guidePercent = 1 - ((ConstraintLayout.LayoutParams) guideline44.getLayoutParams()).guidePercent;
            guideline44.setLayoutParams(params44);

            Guideline guideline45 = findViewById(R.id.guideline45);
            ConstraintLayout.LayoutParams params45 = (ConstraintLayout.LayoutParams) guideline45.getLayoutParams();
            params45.guidePercent = 1 - ((ConstraintLayout.LayoutParams) guideline45.getLayoutParams()).guidePercent;
            guideline45.setLayoutParams(params45);

            Guideline guideline46 = findViewById(R.id.guideline46);
            ConstraintLayout.LayoutParams params46 = (ConstraintLayout.LayoutParams) guideline46.getLayoutParams();
            params46.guidePercent = 1 - ((ConstraintLayout.LayoutParams) guideline46.getLayoutParams()).guidePercent;
            guideline46.setLayoutParams(params46);
        }

        // The extras are expected to be present. Each read below yields the default, 0 or null,
        // for a missing key.
        Bundle extras = getIntent().getExtras();
        queryId = extras.getInt("query_id");
        attachmentType = extras.getInt("attachment");
        imageName = extras.getString("image_name");
        orderId = extras.getInt("order_id");
        sariId = extras.getString("sari_id");

        idText = findViewById(R.id.query_details_id);
        // sariId comes straight from the intent and is shown before any request is made.
        idText.setText(sariId);

        productList = findViewById(R.id.query_details_product_list);
        productImage = findViewById(R.id.query_details_image);
        productsTab = findViewById(R.id.query_details_tab1);
        imageTab = findViewById(R.id.query_details_tab2);
        totalPriceText = findViewById(R.id.query_details_total_price);
        checkOrderButton = findViewById(R.id.query_details_check_order);

        // Only attachment type 1 requests an image and gets an image-tab listener. For any other
        // value, no listener is set on the image tab here and productImage is given no image.
        if (attachmentType == 1){
            j requestBuilder = c.b.a.c_2.c(getApplicationContext()).e();
            // The URL is server_url followed by admin/uploads/, the image name and .jpg. For an
            // image name of q17, it ends in admin/uploads/q17.jpg.
            requestBuilder.a(getString(R.string.server_url) + "admin/uploads/" + imageName + ".jpg");
            requestBuilder.a(new c.b.a.s.i.f() {
                @Override
                public void a(Object resource, c.b.a.s.j.b_2 transition) {
                    // The delivered resource is cast to Bitmap and wrapped as an ImageSource for
                    // the scalable image view.
                    Bitmap bitmap = (Bitmap) resource;
                    productImage.setImage(ImageSource.bitmap(bitmap));
                }
            }, null, requestBuilder.a());

            imageTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tabs toggle visibility between image and list rather than removing
                    // either one. The active tab turns white and the other turns grey.
                    productImage.setVisibility(View.VISIBLE);
                    productList.setVisibility(View.INVISIBLE);
                    productsTab.setTextColor(Color.parseColor("#aaaaaa"));
                    imageTab.setTextColor(Color.parseColor("#ffffff"));
                }
            });

        }

        // The products tab listener is set for any attachment type, so the list can be brought
        // back after viewing the image.
        productsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productImage.setVisibility(View.INVISIBLE);
                productList.setVisibility(View.VISIBLE);
                productsTab.setTextColor(Color.parseColor("#ffffff"));
                imageTab.setTextColor(Color.parseColor("#aaaaaa"));
            }
        });


        // Same pattern as the summary screen: the dialog shows first, then the load starts 100 ms
        // later on the main thread.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting...");
        progressDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDetails();
            }
        }, 100);

        // The button navigates only when a non-zero order id was passed; with 0 the tap does
        // nothing.
        checkOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderId != 0){
                    Intent singleOrder = new Intent(getApplicationContext(), Order_Details.class);
                    singleOrder.putExtra("order_id", orderId);
                    startActivity(singleOrder);
                }

            }
        });


    }

    /**
     * Sends the request, then fills products once the reply is in. The adapter is attached even
     * after a caught exception. In that case the list shows only the rows parsed before the
     * failure.
     */
    public final void loadDetails(){
        ApiRequestTask apiRequestTask;
        apiRequestTask = new ApiRequestTask(getApplicationContext());
        // The session key falls back to an empty string, and the query id is sent as text in the
        // third argument.
        String sessionKey = getSharedPreferences("SariSupplier", Context.MODE_PRIVATE).getString("session_key", "");
        apiRequestTask.execute("queryDetails", sessionKey, String.valueOf(queryId));
        // Inside this callback, get() reads the task's result. All parsing and the adapter setup
        // happen here rather than in the body of loadDetails.
        apiRequestTask.then(() -> {
            String responseMessage;
            try {
                responseMessage = apiRequestTask.get();
                JSONObject responseObj = new JSONObject(responseMessage);
                // The currency string is appended directly after the total price, with no
                // separator.
                totalPriceText.setText(responseObj.getString("total_price") + getResources().getString(R.string.sdg));
                JSONArray productsArr = responseObj.getJSONArray("products");
                // A missing field, or a non-numeric quantity, price or id, throws JSONException at
                // that entry.
                for (int i=0; i<productsArr.length(); i++){
                    JSONObject product = productsArr.getJSONObject(i);
                    String name = product.getString("name");
                    int quantity = product.getInt("quantity");
                    int price = product.getInt("price");
                    int id = product.getInt("id");
                    // The adapter reads these entries back through the Query fields queryId,
                    // queryStatus and queryType.
                    products.add(new Query(name, id, price, quantity));

                }

            } catch ( InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cancelled after the try, so the dialog closes on success and after any of the three
            // caught exceptions.
            progressDialog.cancel();
            // The adapter is attached only here, once parsing ends, so the list view has no rows
            // until then.
            ProductAdapter productAdapter =  new ProductAdapter();
            productList.setAdapter(productAdapter);
        });
    }

    /**
     * Turns products into rows of query_products_content, reusing convertView when the list view
     * supplies one.
     */
    public class ProductAdapter extends ArrayAdapter<Query> {
        public ProductAdapter(){
            super(Query_Details.this, R.layout.query_products_content, products);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflates only when no recycled view is given. A recycled row keeps the guideline
            // settings it was given earlier.
            if (convertView == null){
                view = getLayoutInflater().inflate(R.layout.query_products_content, parent, false);
            }

            // The language is re-read for every row. For "ar", the two guides are set to the fixed
            // values 0.9 and 0.1 instead of reflecting the layout's values, and other languages
            // keep the layout's own positions.
            if (getApplicationContext().getSharedPreferences("SariSupplier", Context.MODE_PRIVATE).getString("language", "en").equals("ar")){
                Guideline guideline48 = view.findViewById(R.id.guideline48);
                ConstraintLayout.LayoutParams params48 = (ConstraintLayout.LayoutParams) guideline48.getLayoutParams();
                params48.guidePercent = (float) 0.9;
                guideline48.setLayoutParams(params48);

                Guideline guideline49 = view.findViewById(R.id.guideline49);
                ConstraintLayout.LayoutParams params49 = (ConstraintLayout.LayoutParams) guideline49.getLayoutParams();
                params49.guidePercent = (float) 0.1;
                guideline49.setLayoutParams(params49);
            }

            TextView idH1 = view.findViewById(R.id.query_detail_product);
            TextView typeH2 = view.findViewById(R.id.query_details_quantity);
            TextView typeH3 = view.findViewById(R.id.query_details_price);
            // The row shows the product's name, held in queryId.
            idH1.setText(String.valueOf(products.get(position).queryId));
            // The quantity label is the qty string followed directly by the number, with no
            // separator.
            typeH2.setText(getResources().getString(R.string.qty) + String.valueOf(products.get(position).queryStatus));
            // The third field is shown as plain number text, with nothing added to it.
            typeH3.setText(String.valueOf(products.get(position).queryType));

            return view;
        }
    }
}
