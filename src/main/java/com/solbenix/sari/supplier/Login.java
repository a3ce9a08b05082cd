/*
 * Login screen. It applies the stored language before building the layout and lets the user switch
 * between Arabic and English. On the login button it shows a progress dialog and, 100 ms later,
 * calls login(). login() reads the phone and password fields and sends them through ApiRequestTask
 * with a fresh random session key, a token and the release version. On a reply without a code, it
 * stores the returned profile and the session key in the SariSupplier preferences and opens Home.
 * The click handler creates the shared progressDialog field and login() cancels it, so login()
 * must only run after that handler.
 */
package com.solbenix.sari.supplier;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import b.a.k.l;

import app.supplier.listeners.ApiRequestTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends l {
    /**
     * Holds the phone number field (login_phone) that login() reads.
     */
    public EditText btn_username;
    public EditText btn_password;
    /**
     * Created by the login click handler before login() runs; login() cancels it on each handled
     * outcome.
     */
    public ProgressDialog progressDialog;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow();
    // Window features must be requested before setContentView, which runs below.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Hide the action bar and the status bar.
    j().d();
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Get a configuration if exists for the app.
    Context context = getApplicationContext();
    final SharedPreferences sharedPref = context.getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
    final SharedPreferences.Editor editor = sharedPref.edit();

    // The locale is set before setContentView so the inflated layout uses the matching resources;
    // a stored value other than ar, or no value, gives English.
    if(sharedPref.getString("language", "en").equals("ar")) {
        setLocale("ar");
    } else {
        setLocale("en");
    }

    setContentView(R.layout.activity_login);

    // Buttons to change language ( ARABIC / ENGLISH )
    final Button loginArabic = (Button)findViewById(R.id.login_arabic);
    final Button loginEnglish = (Button)findViewById(R.id.login_english);

    // The button for the current language gets #DC9B27 and the other gets white.
    if(sharedPref.getString("language", "en").equals("ar")) {
        loginEnglish.setBackgroundColor(Color.parseColor("#ffffff"));
        loginArabic.setBackgroundColor(Color.parseColor("#DC9B27"));
    } else {
        loginEnglish.setBackgroundColor(Color.parseColor("#DC9B27"));
        loginArabic.setBackgroundColor(Color.parseColor("#ffffff"));
    }


    loginArabic.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // commit writes synchronously, so the new value is stored before Login is started
            // again and its onCreate reads it.
            editor.putString("language", "ar");
            editor.commit();

            // Starting Login again with CLEAR_TOP runs onCreate anew, which applies the saved
            // locale and recolours both buttons.
            Intent intent = new Intent(getApplicationContext(), Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    });

    loginEnglish.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editor.putString("language", "en");
            editor.commit();

            Intent intent = new Intent(getApplicationContext(), Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    });

    btn_username = (EditText)findViewById(R.id.login_phone);
    btn_password = (EditText)findViewById(R.id.login_password);
    Button login = (Button)findViewById(R.id.login_login);
    TextView register = (TextView)findViewById(R.id.login_register);


    login.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A new dialog is created on every tap and replaces the one the field held before.
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setMessage("Connecting...");
            progressDialog.show();
            // The 100 ms delay lets the progress dialog appear before login() sends the request.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    triggerLogin(Login.this);
                }
            }, 100);
        }
    });
    register.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i=new Intent(getApplicationContext(),Register.class);
            startActivity(i);
        }
    });
}

/**
 * Static entry point used by the delayed Runnable; it only calls login() on the given activity.
 */
public static void triggerLogin(Login activity){
    activity.login();
}

public void setLocale(String lang) {
    Resources res = getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    android.content.res.Configuration conf = res.getConfiguration();
    // The code is lower-cased first, so AR and ar give the same locale.
    conf.setLocale(new Locale(lang.toLowerCase()));
    res.updateConfiguration(conf, dm);
}

public final void login() {
    // A new key is made on every attempt; the same value is sent with the request and, on success,
    // stored as session_key.
    final String session_key = RandomSessNString();

    String phone = btn_username.getText().toString();
    String pass = btn_password.getText().toString();
    String url = "login";

    // If either field is empty, no request is sent and the dialog is closed at the end of the
    // method; otherwise it closes once the reply is handled.
    if (phone.length() == 0 || pass.length() == 0) {
        Toast.makeText(this,"Please enter login credentials",Toast.LENGTH_SHORT).show();
    }
    else {
        String newToken = FirebaseInstanceId.m().b();
        Log.d("newtoken",newToken);
        ApiRequestTask rt = new ApiRequestTask(getApplicationContext());
        // Arguments are passed in this order: endpoint name, phone, password, session key, token,
        // release version.
        rt.execute(url,phone,pass,session_key,newToken,getResources().getString(R.string.release_version));
        // The callback reads the task's result with get(); a reply with a code key is shown as an
        // error, and any other reply is parsed as the user record.
        rt.then(() -> {
            try {
                String res = rt.get();
                JSONObject jObject = new JSONObject(res);
                if(jObject.has("code")) // An error response carries a code and a message.
                {
                    Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_LONG).show();
                    progressDialog.cancel();
                    return;
                } else {
                    // If a success reply lacks a field, getString or getInt throws JSONException
                    // before commit, so nothing is saved and Home is not opened; the dialog is
                    // still cancelled below.
                    SharedPreferences sharedPref = getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("islogged",1); // As successful login has occurred.
                    editor.putString("username",jObject.getString("username"));
                    editor.putString("name",jObject.getString("name"));
                    editor.putString("phone",jObject.getString("phone"));
                    editor.putString("session_key",session_key);
                    editor.putInt("id",jObject.getInt("id"));
                    editor.putString("bank",jObject.getString("bank"));
                    editor.putString("account_number",jObject.getString("account_number"));
                    editor.putString("pan",jObject.getString("pan"));
                    editor.commit();
                    Intent i=new Intent(getApplicationContext(),Home.class);
                    startActivity(i);
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after a saved login or a caught exception; the error branch has already
            // cancelled the dialog and returned.
            progressDialog.cancel();
        });
        return;
    }
    // Only the empty-field path reaches here, since the other branch returns.
    progressDialog.cancel();
}

/**
 * Builds a 40-character key in which each character is drawn uniformly by SecureRandom from the 36
 * digits and lower-case letters.
 */
private static String RandomSessNString() {
    SecureRandom RANDOM = new SecureRandom();
    String str[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "q", "w", "e", "r", "t", "y", "u",
            "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b",
            "n", "m"};

    StringBuilder sb = new StringBuilder(40);
    for (int i = 0; i < 40; i++) {
        sb.append(str[RANDOM.nextInt(str.length)]);
    }

    return sb.toString();
}
}
