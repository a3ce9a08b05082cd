/*
 * Lets the signed-in supplier change the password. The update button's click handler reads the
 * three fields into instance fields, stops if any is empty, and for a matching new and confirm
 * pair shows a progress dialog and posts startUpdate 100 ms later. updatePassword then sends the
 * change through ApiRequestTask with the stored session key, waits on the main thread for the
 * reply, shows a dialog for codes 200 and 404, and cancels the progress dialog that the click
 * created.
 */
package com.solbenix.sari.supplier;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import b.a.k.k;
import b.a.k.l;

import app.supplier.listeners.ApiRequestTask;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Change_Password extends l {

    public EditText newPasswordField;
    public EditText confirmPasswordField;
    public EditText currentPasswordField;
    /**
     * Copied from the fields on each click and read later by updatePassword, which does not touch
     * the EditTexts.
     */
    public String newPassword;
    public String confirmPassword;
    public String currentPassword;
    /**
     * Set in the click handler just before the delayed update, so updatePassword can cancel it; it
     * is null until the first accepted click.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Turn full screen ON
        getWindow();
        // Window features have to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_change__password);

        SharedPreferences preferences1 = getApplicationContext().getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
        String language = preferences1.getString("language", "en");

        if (language.equals("ar")) {
            Guideline guideline = (Guideline) findViewById(R.id.guideline60);
            ConstraintLayout.LayoutParams par =
                    (ConstraintLayout.LayoutParams) guideline.getLayoutParams();

            // With new percentage value
            par.guidePercent = 1-((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent;
            // Mirrors the guideline for Arabic, e.g. 0.25 becomes 0.75.
            guideline.setLayoutParams(par);
        }

        newPasswordField = (EditText) findViewById(R.id.change_password_new_password);
        confirmPasswordField = (EditText) findViewById(R.id.change_password_confirm);
        currentPasswordField = (EditText) findViewById(R.id.change_password_current_password);

        Button updateButton = (Button) findViewById(R.id.change_password_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPassword = newPasswordField.getText().toString();
                confirmPassword = confirmPasswordField.getText().toString();
                currentPassword = currentPasswordField.getText().toString();

                // Check fields are filled
                if (newPassword.matches("") || confirmPassword.matches("") || currentPassword.matches("")) {
                    // matches("") is true only for an empty string, so a field holding just spaces
                    // counts as filled; an empty field ends the click with no message.
                    return;
                }

                // Check new and confirm are same
                if (newPassword.equals(confirmPassword)) {
                    progressDialog = new ProgressDialog(Change_Password.this);
                    progressDialog.setMessage("Connecting...");
                    progressDialog.show();
                    Handler handler = new Handler();
                    // The short delay lets the main looper draw the dialog before updatePassword
                    // blocks that thread.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            startUpdate(Change_Password.this);
                        }
                    }, 100);
                } else {
                    // On mismatch no request is sent.
                    Toast.makeText(Change_Password.this,
                            "New Password Mismatch.",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    public final void updatePassword() {
        AsyncTask<String, Void, String> req = new ApiRequestTask(getApplicationContext());

        SharedPreferences prefs = getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
        // With no stored session the empty default is still sent.
        String key = prefs.getString("session_key", "");

        try {
            // get() waits on the calling main thread until the task ends; arguments go as action,
            // session key, new password, then current password.
            String resp = (String) req.execute("changePassword", key, newPassword, currentPassword).get();
            JSONObject response = new JSONObject(resp);
            // A reply without code, or with a code other than 200 and 404, shows nothing beyond
            // closing the progress dialog.
            if (response.has("code")) {
                if (response.getInt("code") == 200) {
                    k.a_2 builder = new k.a_2(this);
                    builder.a.h = "Password has been updated.";
                    builder.a.r = false;
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(getApplicationContext(), Home.class);
                            // CLEAR_TOP returns to an existing Home in the task, closing
                            // activities above it, and finish removes this screen as well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Change_Password.this.startActivity(intent);
                            finish();
                        }
                    };
                    builder.a.i = "ok";
                    builder.a.k = dialogClickListener;
                    Dialog dialog = builder.a();
                    dialog.show();

                } else if (response.getInt("code") == 404) {
                    // For 404 the listener is empty, so tapping ok only closes the dialog and the
                    // user stays here to retry.
                    k.a_2 builder = new k.a_2(this);
                    builder.a.h = "Current password is incorrect.";
                    builder.a.r = false;
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    builder.a.i = "ok";
                    builder.a.k = dialogClickListener;
                    Dialog dialog = builder.a();
                    dialog.show();
                }
            }
        } catch (InterruptedException e) {
            // Failures are only logged; control still reaches the cancel below.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressDialog.cancel();
    }

    /**
     * Static entry point called by the delayed Runnable in the click handler.
     */
    public static void startUpdate(Change_Password changePassword) {
        changePassword.updatePassword();
    }
}
