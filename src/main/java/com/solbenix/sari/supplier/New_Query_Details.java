/*
 * Shows one new supplier query, lets the supplier price each requested item or offer an
 * alternative, and sends either a reply or a rejection to the server. onCreate reads the query's
 * id, attachment flag, image name and display id from the launching intent, wires the tabs and
 * buttons, and then calls loadProducts after a short delay. loadProducts fills two parallel lists,
 * products and productEntries, where the same index refers to the same item. ProductAdapter draws
 * each row from those lists and writes the supplier's typed names and prices back into
 * productEntries, which sendReply later turns into the JSON answer.
 */
package com.solbenix.sari.supplier;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.supplier.listeners.ApiRequestTask;
import app.supplier.models.Order;
import app.supplier.models.Query;

import b.a.k.k;
import b.a.k.l;

import c.b.a.j;
import c.b.a.s.i.f;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the per-query state shared by loading, editing and sending; products, productEntries and
 * rowViews each grow by one element per server item in loadProducts, so row position i means the
 * same item in each.
 */
public class New_Query_Details extends l {

    /**
     * Replaced by a new dialog each time Accept is pressed, and every exit path of sendReply and
     * the loadProducts callback cancels whichever dialog the field holds at that moment.
     */
    public ProgressDialog progressDialog;
    /**
     * Backing list of ProductAdapter, one Query per server item; its queryStatus is flipped
     * together with the matching entry in productEntries.
     */
    public ArrayList<Query> products = new ArrayList<>();
    /**
     * The supplier's answer for each row, kept at the same index as products; sendReply builds
     * every reply field from this list.
     */
    public ArrayList<Order> productEntries = new ArrayList<>();
    public ArrayList<View> rowViews = new ArrayList<>();
    public ArrayAdapter<Query> productAdapter;
    /**
     * Both are read from the intent extras, and an attachment value of 1 turns on image loading
     * and the image tab.
     */
    public int queryId, attachment;
    public String imageName, sariId;
    public ListView productList;
    public SubsamplingScaleImageView productImage;
    public TextView detailsTab, imageTab, idView;
    public Button acceptButton, rejectButton;

    /**
     * Sends cancelQuery with the stored session key and query id, then waits for the result with
     * get() on the calling thread before parsing it. Only a response whose code is 200 shows a
     * message whose button returns to Queries. Any other code, a missing code or a caught
     * exception leaves the screen as it is, with the error printed.
     */
    private void rejectQuery(){
        ApiRequestTask api = new ApiRequestTask(getApplicationContext());
        SharedPreferences prefs = getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
        String key = prefs.getString("session_key", "");
        try
        {
            String result = api.execute("cancelQuery", key, String.valueOf(queryId)).get();
            JSONObject json = new JSONObject(result);
            if(json.has("code")) {
                int response = json.getInt("code");
                if (response == 200) { // On success
                    k.a_2 builder = new k.a_2(this);
                    builder.a.h = "Query has been rejected.";
                    builder.a.r = false;
                    builder.a.i = "ok";
                    builder.a.k = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent back = new Intent(getApplicationContext(), Queries.class);
                                    // CLEAR_TOP closes any screens stacked above an existing
                                    // Queries screen in the task, and finish closes this one so
                                    // Back cannot return to a query already handled.
                                    back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(back);
                                    finish();
                                }
                            };
                    builder.a().show();
                }
            }
        }catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    /**
     * Builds one JSON object per row of productEntries and sends the array as acceptQuery. Rows
     * with queryStatus 0 send the supplier's own name and price, and other rows send the
     * alternative name and price. A row whose chosen price is 0 (left blank or typed as 0) is left
     * out, so the price fields decide which items are answered. Every return path must cancel
     * progressDialog, because the Accept button shows it before calling this method.
     */
    private void sendReply(){
        JSONArray orderArray = new JSONArray();
        try {

            for (int i = 0; i < productEntries.size(); i++) {
                JSONObject productObject = new JSONObject();
                // Indexing products with i relies on it being the same length as productEntries,
                // which loadProducts guarantees.
                Log.d("acceptQuery", products.get(i).queryId);
                //Check feasible answer
                String productName;
                int productPrice;
                int productTotal;
                // The item id comes from the entry in both branches, so an alternative is still
                // sent against the original item's id.
                int productId = productEntries.get(i).productId;
                int alternative;
                if(productEntries.get(i).queryStatus == 0){
                    Log.d("acceptQuery", productEntries.get(i).productName);
                    productName = productEntries.get(i).productName;
                    productPrice = productEntries.get(i).productPrice;
                    //Skip if price is zero
                    if(productPrice == 0){
                        continue;
                    }
                    // Worked example: a productCount of 4 and a price of 15 give a total_price of
                    // 60.
                    productTotal = productEntries.get(i).productCount*productPrice;
                    alternative = productEntries.get(i).queryStatus;
                } else {
                    Log.d("acceptQuery", productEntries.get(i).alternativeName);
                    productName = productEntries.get(i).alternativeName;
                    productPrice = productEntries.get(i).alternativePrice;
                    //Skip if price is zero
                    if(productPrice == 0){
                        continue;
                    }
                    productTotal = productEntries.get(i).productCount*productPrice;
                    // In this branch alternative carries the non-zero status set by the row's
                    // toggle, which tells the server that the name and price belong to a
                    // substitute.
                    alternative = productEntries.get(i).queryStatus;
                }

                //Check item name
                if(productName.matches("")){
                    k.a_2 builder = new k.a_2(this);
                    builder.a.h = "Please enter item name.";
                    builder.a.r = false;
                    builder.a.i = "ok";
                    builder.a.k = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    };
                    builder.a().show();
                    progressDialog.cancel();
                    return;
                }
                // Each item is sent with the keys name, unit_price, total_price, id and
                // alternative.
                productObject.put("name", productName);
                productObject.put("unit_price", productPrice);
                productObject.put("total_price", productTotal);
                productObject.put("id", productId);
                productObject.put("alternative", alternative);
                orderArray.put(productObject);
            }
            Log.d("acceptQuery", orderArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("acceptQuery", e.toString());}

        // Reached when every row was skipped for a zero price, or when the query had no items.
        if(orderArray.length() == 0){
            k.a_2 builder = new k.a_2(this);
            builder.a.h = "Can't send an empty reply..";
            builder.a.r = false;
            builder.a.i = "ok";
            builder.a.k = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            };
            builder.a().show();
            progressDialog.cancel();
            return;
        } else{
            ApiRequestTask api = new ApiRequestTask(getApplicationContext());
            SharedPreferences prefs = getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
            String key = prefs.getString("session_key", "");
            // Unlike rejectQuery, this request is not waited on here; its result is handled in the
            // callback passed to then.
            api.execute("acceptQuery", key, String.valueOf(queryId), orderArray.toString());
            api.then(() -> {
                try
                {
                    // The reply is in, so get() returns at once.
                    String result = api.get();
                    JSONObject json = new JSONObject(result);
                    if(json.has("code")) {
                        int check = json.getInt("code");
                        // Only code 200 gives the success message with its return to Queries; in
                        // every other case the dialog is still cancelled below, which leaves the
                        // supplier on the editable list.
                        if(check == 200){ //Query Reply Sent
                            k.a_2 builder = new k.a_2(this);
                            builder.a.h = "Query reply sent successfully.";
                            builder.a.r = false;
                            builder.a.i = "ok";
                            builder.a.k = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent back = new Intent(getApplicationContext(), Queries.class);
                                    back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(back);
                                    finish();
                                }
                            };
                            builder.a().show();
                        }
                    }
                }catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.cancel();
            });
        }
    };

    /**
     * The launching intent must carry extras, because bundle is used without a null check; a
     * missing int key reads as 0, which means no attachment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow();
        // requestWindowFeature has to run before setContentView, which is why all window setup
        // comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new__query__details);
        Bundle bundle = getIntent().getExtras();
        queryId = bundle.getInt("query_id");
        attachment = bundle.getInt("attachment");
        imageName = bundle.getString("image_name");
        sariId = bundle.getString("sari_id");
        idView = (TextView)findViewById(R.id.query_details_id);
        idView.setText(sariId);
        productList = (ListView)findViewById(R.id.query_details_product_list);
        productImage = (SubsamplingScaleImageView)findViewById(R.id.query_details_image);
        detailsTab = (TextView)findViewById(R.id.query_details_tab1);
        imageTab = (TextView)findViewById(R.id.query_details_tab2);
        acceptButton = (Button)findViewById(R.id.new_query_accept);
        rejectButton = (Button)findViewById(R.id.new_query_reject);

        // Without an attachment, neither the image load nor the image tab listener is set up, so
        // tapping that tab does nothing.
        if(attachment == 1){
            //get image
            j imageRequest = c.b.a.c_2.c(getApplicationContext()).e();
            // The image URL is server_url followed by admin/uploads/, the image name and .jpg, and
            // the same URL is passed to the Image screen below.
            imageRequest.a(getString(R.string.server_url) + "admin/uploads/" + imageName + ".jpg");
            imageRequest.a(new f() {
                @Override
                public void a(Object resource, c.b.a.s.j.b_2 transition) {
                    // The loaded resource is cast to Bitmap and handed to the zoomable image view.
                    Bitmap image = (Bitmap) resource;
                    productImage.setImage(ImageSource.bitmap(image));
                }
            }, null, imageRequest.a());

            // The two tabs swap visibility between the image and the product list, colouring the
            // active tab white and the other one grey.
            imageTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    productImage.setVisibility(View.VISIBLE);
                    productList.setVisibility(View.INVISIBLE);
                    detailsTab.setTextColor(Color.parseColor("#aaaaaa"));
                    imageTab.setTextColor(Color.parseColor("#ffffff"));
                }
            });

            productImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping the image opens the Image screen, passing the URL through the url
                    // extra.
                    Intent image = new Intent(getApplicationContext(), Image.class);
                    image.putExtra("url", getString(R.string.server_url) + "admin/uploads/" + imageName + ".jpg");
                    startActivity(image);
                }
            });
        }

        detailsTab.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v){
                productImage.setVisibility(View.INVISIBLE);
                productList.setVisibility(View.VISIBLE);
                detailsTab.setTextColor(Color.parseColor("#ffffff"));
                imageTab.setTextColor(Color.parseColor("#aaaaaa"));
            }
        });

        // This dialog is cancelled in the loadProducts callback once parsing ends, whether it
        // succeeded or not.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting...");
        progressDialog.show();
        final Handler handler = new Handler();
        // The short delay lets the progress dialog appear before loadProducts sends its request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadProducts();
            }
        }, 100);

        acceptButton.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v) {
                // A button takes no focus in touch mode, so the row field being edited is cleared
                // here and its listener stores the value before sendReply reads the entries.
                productList.clearFocus();
                // Assigning a fresh dialog to the field lets sendReply cancel this one, and
                // setCancelable(true) lets the Back key dismiss it while the request runs.
                progressDialog = new ProgressDialog(New_Query_Details.this);
                progressDialog.setMessage("Connecting...");
                progressDialog.show();
                progressDialog.setCancelable(true);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendReply();
                    }
                }, 100);
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v) {
                // Reject asks for no confirmation and shows no progress dialog, and rejectQuery
                // blocks until the server answers.
                rejectQuery();
            }
        });
    }

    /**
     * Requests newQueryDetails and, in the then callback, reads the products array from the reply.
     * For each item it adds a Query to products, an Order to productEntries and a placeholder View
     * to rowViews, keeping all three lists in step. The adapter is created after the catch blocks,
     * so if an exception stops parsing partway, the list still shows the items read before the
     * error.
     */
    private void loadProducts(){
        ApiRequestTask api = new ApiRequestTask(getApplicationContext());
        SharedPreferences prefs = getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
        String key = prefs.getString("session_key", "");
        api.execute("newQueryDetails", key, String.valueOf(queryId));
        api.then(() -> {
            try
            {
                //get query details
                String apiResult = api.get();
                JSONObject queryDetails = new JSONObject(apiResult);
                //retrieve products
                JSONArray products = queryDetails.getJSONArray("products");
                for (int i = 0; i <products.length();  i++) {
                    JSONObject product = products.getJSONObject(i);
                    String productName = product.getString("name");
                    int productQuantity = product.getInt("quantity");
                    int productPrice = product.getInt("price");
                    int productId = product.getInt("id");
                    //make product list
                    this.products.add(new Query(productName, productId, productPrice, 0,
                            productQuantity, product.getInt("attachment")));

                    // The two Order constructions differ only in the first argument: the server's
                    // name when the item's attachment is 0, or an empty string otherwise, so the
                    // supplier must type a name before that row can be sent priced. The parsed
                    // productPrice is never passed to the Order, so every answer price starts at
                    // 0.
                    if(product.getInt("attachment") == 0){
                        this.productEntries.add(new Order(productName,"" , 0, 0, productQuantity,0, productId));
                    } else {
                        this.productEntries.add(new Order("", "" , 0, 0, productQuantity,0, productId));
                    }
                    rowViews.add(new View(getApplicationContext()));
                }
            }catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog is cancelled before the adapter is attached, so the list appears as soon
            // as the loading message goes away.
            progressDialog.cancel();
            productAdapter = new New_Query_Details.ProductAdapter();
            productList.setAdapter(productAdapter);
        });

    }

    /**
     * Draws each row from products and productEntries by position and binds the row's fields back
     * to productEntries. getView runs again whenever a row is scrolled back or a view is recycled,
     * so a row's state must live in the lists, not in its views.
     */
    public class ProductAdapter extends ArrayAdapter<Query> {

        public ProductAdapter() {
            // products is passed in as the backing list, so the row count comes from it and
            // productEntries must be at least as long.
            super(New_Query_Details.this, R.layout.new_query_list_content, products);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View rowView = view;
            // A recycled row view is reused as is, and every field below is rewritten from the
            // lists so nothing from its previous position stays visible.
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.new_query_list_content, parent, false);
            }

            //check language
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
            String lang = prefs.getString("language", "en");
            // For the ar language the four guidelines are moved to new positions, for example
            // guideline48 to 90% and guideline64 to 7% of the row; for any other language the
            // layout's own percentages are kept.
            if (lang.equals("ar")) {
                Guideline g01 = (Guideline)rowView.findViewById(R.id.guideline48);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)g01.getLayoutParams();
                params.guidePercent = 0.9f;
                g01.setLayoutParams(params);

                g01 = (Guideline)rowView.findViewById(R.id.guideline49);
                params = (ConstraintLayout.LayoutParams)g01.getLayoutParams();
                params.guidePercent = 0.21f;
                g01.setLayoutParams(params);

                g01 = (Guideline)rowView.findViewById(R.id.guideline64);
                params = (ConstraintLayout.LayoutParams)g01.getLayoutParams();
                params.guidePercent = 0.07f;
                g01.setLayoutParams(params);

                g01 = (Guideline)rowView.findViewById(R.id.guideline61);
                params = (ConstraintLayout.LayoutParams)g01.getLayoutParams();
                params.guidePercent = 0.55f;
                g01.setLayoutParams(params);
            }

            final TextView productName = (TextView) rowView.findViewById(R.id.new_query_product_name);
            final EditText productNameEdit = (EditText) rowView.findViewById(R.id.new_query_product_name_edittext);
            final EditText productPrice = (EditText)rowView.findViewById(R.id.new_query_product_price);
            TextView quantity = (TextView) rowView.findViewById(R.id.query_details_quantity);
            final ImageView altButton = (ImageView) rowView.findViewById(R.id.new_query_alt_button);
            final ConstraintLayout alternativeLayout = (ConstraintLayout) rowView.findViewById(R.id.new_query_alternative_layout);
            final EditText alternativeName = (EditText)rowView.findViewById(R.id.new_query_alternative_name);
            final EditText alternativePrice = (EditText)rowView.findViewById(R.id.new_query_alternative_price);

            Query product = products.get(position);
            productName.setText(String.valueOf(product.queryId));
            quantity.setText(getResources().getString(R.string.qty) + String.valueOf(product.queryCount));
            //get current entry
            if(productEntries.get(position).productPrice == 0) {
                productPrice.setText("");
            } else {
                productPrice.setText(String.valueOf(productEntries.get(position).productPrice));
            }
            productNameEdit.setText(productEntries.get(position).productName);
            alternativeName.setText(productEntries.get(position).alternativeName);
            if(productEntries.get(position).alternativePrice == 0) {
                alternativePrice.setText("");
            } else {
                alternativePrice.setText(String.valueOf(productEntries.get(position).alternativePrice));
            }

            // The row's mode is restored from productEntries' queryStatus. In alternative mode the
            // original name and price fields are disabled but keep their values.
            if(productEntries.get(position).queryStatus == 1){
                alternativeLayout.setVisibility(View.VISIBLE);
                altButton.setImageResource(R.drawable.alternative2);
                productNameEdit.setEnabled(false);
                productPrice.setEnabled(false);
            } else {
                alternativeLayout.setVisibility(View.GONE);
                altButton.setImageResource(R.drawable.alternative);
                productNameEdit.setEnabled(true);
                productPrice.setEnabled(true);
            }
            Log.d("acceptQuery", rowView.toString());

            // A queryTotal of 1 hides the fixed name label and shows the editable name field in
            // its place.
            if(products.get(position).queryTotal == 1){
                productName.setVisibility(View.INVISIBLE);
                productNameEdit.setVisibility(View.VISIBLE);
            } else {
                productName.setVisibility(View.VISIBLE);
                productNameEdit.setVisibility(View.INVISIBLE);
            }

            // The toggle reads the Query's queryStatus but flips both lists together, which keeps
            // them equal; sendReply uses the entry's value to choose which name and price to send.
            altButton.setOnClickListener(new View.OnClickListener(){
                public void onClick (View v) {
                    if(products.get(position).queryStatus == 0){
                        alternativeLayout.setVisibility(View.VISIBLE);
                        altButton.setImageResource(R.drawable.alternative2);
                        products.get(position).queryStatus = 1;
                        productEntries.get(position).queryStatus = 1;
                        productNameEdit.setEnabled(false);
                        productPrice.setEnabled(false);
                    } else {
                        alternativeLayout.setVisibility(View.GONE);
                        altButton.setImageResource(R.drawable.alternative);
                        products.get(position).queryStatus = 0;
                        productEntries.get(position).queryStatus = 0;
                        productNameEdit.setEnabled(true);
                        productPrice.setEnabled(true);
                    }
                }
            });

            //change entries
            productNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus listeners fire both when a field gains focus and when it loses it, and
                    // each time they copy the current text into the entry. Text typed into a field
                    // is therefore stored only when its focus changes.
                    productEntries.get(position).productName = productNameEdit.getText().toString();
                }
            });

            productPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d("acceptQuery", String.valueOf(position));
                    // An empty field stores 0. Any other text goes through Integer.valueOf, which
                    // throws NumberFormatException for text that is not a whole number within int
                    // range.
                    if(productPrice.getText().toString().matches("")){
                        productEntries.get(position).productPrice = 0;
                    } else {
                        productEntries.get(position).productPrice = Integer.valueOf(productPrice.getText().toString());
                    }
                }
            });

            alternativeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    productEntries.get(position).alternativeName = alternativeName.getText().toString();
                }
            });

            alternativePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The alternative price follows the same rule as the main price: empty stores
                    // 0, otherwise the parsed integer.
                    if(alternativePrice.getText().toString().matches("")){
                        productEntries.get(position).alternativePrice = 0;
                    } else {
                        productEntries.get(position).alternativePrice = Integer.valueOf(alternativePrice.getText().toString());
                    }
                }
            });

            // The listeners created above capture this row's position, so a recycled view gets new
            // listeners for its new position on every call.
            return rowView;
        }
    }

}
