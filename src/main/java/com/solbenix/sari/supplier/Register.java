/*
 * Collects a supplier registration form and sends it to the server. The register button requires
 * the terms box, copies all eight fields into the string fields, and checks the required ones. It
 * then shows a progress dialog and after 100 ms calls submit, which runs sendRegistration.
 * sendRegistration passes "register" and the fields to ApiRequestTask and reads a JSON reply. Code
 * 200 shows a dialog built through k.a_2 with a listener that returns to Login; any other code
 * shows a toast. The bank checkbox disables the three bank fields and lifts their required check.
 */
package com.solbenix.sari.supplier;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import b.a.k.k;
import b.a.k.l;

import app.supplier.listeners.ApiRequestTask;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends l {

    public EditText nameField, phoneField, locationField, emailField, passwordField, bankField, accountNumberField, panField;
    public CheckBox termsCheckBox, createBankCheckBox;
    public Button registerButton;

    public ProgressDialog progressDialog;

    /**
     * A snapshot of the form taken at click time. sendRegistration reads these after the 100 ms
     * delay, so edits made in between are not sent.
     */
    public String name, phone, location, email, password, bankName, accountNumber, pan;

    /**
     * Sends the form and handles the reply once it is in. The arguments go in a fixed order:
     * action, name, phone, location, email, password, bank name, account number, pan.
     */
    public final void sendRegistration() {

        ApiRequestTask secondTask = new ApiRequestTask(getApplicationContext());
        secondTask.execute("register", name, phone, location, email, password, bankName, accountNumber, pan);
        secondTask.then(() -> {
            String returnResult;

            try {

                returnResult = secondTask.get();

                // The reply must be a JSON object. Without a "code" key nothing is shown and only
                // the progress dialog closes. A code other than 200 gives the toast.
                JSONObject jsonObject = new JSONObject(returnResult);

                if (jsonObject.has("code")) {

                    int responseCode = jsonObject.getInt("code");
                    if (responseCode==200) {

                        k.a_2 builder = new k.a_2(this);
                        builder.a.h = "Registration request has been send. We will contact you.";
                        builder.a.r = false;
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // CLEAR_TOP removes activities above an existing Login in the
                                // task, and finish also removes this screen, so Back does not
                                // return to the form.
                                Intent intent = new Intent(getApplicationContext(),Login.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        };
                        builder.a.i = "ok";
                        builder.a.k = dialogClickListener;
                        builder.a().show();
                    } else
                        Toast.makeText(this, "Couldn't create account.", Toast.LENGTH_SHORT).show();
                }

            } catch (InterruptedException e) {
                // Failures are only printed, and the user sees the dialog close with no message.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs in every outcome, including a parse failure, so the dialog from the register
            // click never stays open.
            progressDialog.cancel();
        });
    }


    /**
     * Static entry used by the delayed runnable; it forwards to sendRegistration.
     */
    public static void submit(Register context_register) {

        context_register.sendRegistration();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView.
        this.getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);

        // For Arabic, the guideline gets a fixed 0.28 and the header gets the flipped background.
        // This runs once per onCreate on a freshly inflated layout.
        if (getApplicationContext().getSharedPreferences("SariSupplier", Context.MODE_PRIVATE).getString("language", "en").equals("ar")) {

            Guideline guideline = findViewById(R.id.guideline4);
            ConstraintLayout.LayoutParams cn1 = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
            cn1.guidePercent = 0.28f;
            guideline.setLayoutParams(cn1);

            TextView textView = findViewById(R.id.textView2);
            textView.setBackground(getResources().getDrawable(R.drawable.login_background_flipped));
        }

        nameField = findViewById(R.id.register_name);
        phoneField = findViewById(R.id.register_phone);
        locationField = findViewById(R.id.register_location);
        emailField = findViewById(R.id.register_email);
        passwordField = findViewById(R.id.register_password);
        bankField = findViewById(R.id.register_bank);
        accountNumberField = findViewById(R.id.register_account_number);
        panField = findViewById(R.id.register_pan);
        termsCheckBox = findViewById(R.id.register_terms);
        registerButton = findViewById(R.id.register_button);
        createBankCheckBox = findViewById(R.id.register_create_bank_account);

        createBankCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A checked box disables all three bank fields. Any text already typed in them is
                // still read and sent.
                bankField.setEnabled(!createBankCheckBox.isChecked());
                accountNumberField.setEnabled(!createBankCheckBox.isChecked());
                panField.setEnabled(!createBankCheckBox.isChecked());
            }
        });

        TextView termsTextView = findViewById(R.id.register_terms_text);
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the terms page in whatever app handles a web link.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.vendor.example/terms.php"));
                startActivity(urlIntent);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean valid;

                // Nothing is read or checked until the terms box is ticked.
                if (termsCheckBox.isChecked()) {

                    name = nameField.getText().toString();
                    phone = phoneField.getText().toString();
                    location = locationField.getText().toString();
                    email = emailField.getText().toString();
                    password = passwordField.getText().toString();
                    bankName = bankField.getText().toString();
                    accountNumber = accountNumberField.getText().toString();
                    pan = panField.getText().toString();

                    valid = true;

                    // matches("") is true only for an empty string, so whitespace passes. Email is
                    // optional here.
                    if (name.matches("") || phone.matches("") || location.matches("") || password.matches("")) {

                        valid = false;
                        Toast.makeText(Register.this, "Please fill all fields.", Toast.LENGTH_SHORT).show();
                    }

                    else if ((bankName.matches("") || accountNumber.matches("") || pan.matches("")) && (!createBankCheckBox.isChecked())) {

                        // The bank fields count only while the create-bank box is unchecked. For
                        // example, checked with an empty bank name is still valid.
                        valid = false;
                        Toast.makeText(Register.this, "Please fill bank account information.", Toast.LENGTH_SHORT).show();
                    }

                    if (valid) {

                        // A new dialog is made for each valid attempt; sendRegistration's callback
                        // cancels it.
                        progressDialog = new ProgressDialog(Register.this);
                        progressDialog.setMessage("Connecting...");
                        progressDialog.show();

                        // Send after a short delay so the progress dialog is shown first
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                submit(Register.this);
                            }
                        }, 100);
                    }
                }
                else
                    Toast.makeText(Register.this, "Please make sure to accept terms of use.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
