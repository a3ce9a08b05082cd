/*
 * Splash screen that picks the first real screen. onCreate applies the stored language to the
 * resources before inflating the layout, starts the launcher image's animation and, after 4000 ms,
 * either opens Login or, when islogged is 1, calls startLogin with the stored session key. login
 * sends that key, a Firebase registration token and the release version through ApiRequestTask and
 * handles the reply in the then callback, storing the user's profile and opening Home on success,
 * or going to Login otherwise.
 */
package com.solbenix.sari.supplier;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import b.a.k.l;

import app.supplier.listeners.ApiRequestTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends l {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Turn full screen ON
        getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        SharedPreferences preferences = getApplicationContext().getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
        String language = preferences.getString("language", "en");

        // Any stored value other than "ar", including a missing one, sets English.
        if (language.equals("ar")) {
            setLocale("ar");
        } else {
            setLocale("en");
        }

        // setLocale must run before this call so the layout's strings resolve in the chosen
        // language.
        setContentView(R.layout.activity_launcher);

        ImageView anyme = (ImageView) findViewById(R.id.launcher_image);

        //Load animation
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.mytransition);

        anyme.startAnimation(myAnim);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);

                // islogged defaults to 0, so a first run goes to Login.
                if (pref.getInt("islogged", 0) == 1) {
                    // Login with the stored session
                    startLogin(Launcher.this, pref.getString("session_key", ""));
                } else {
                    Intent intent = new Intent(getApplicationContext(), Login.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 4000);
    }

    /**
     * Static entry point used by the delayed Runnable in onCreate.
     */
    public static void startLogin(Launcher l, String key) {
        l.login(key);
    }

    public final void login(final String key) {

        // Unlike Home and Change_Password, this request is not waited on here; the reply is
        // handled in the then callback.
        ApiRequestTask req = new ApiRequestTask(getApplicationContext());

        String firebaseRegistrationToken = FirebaseInstanceId.m().b();
        Log.d("newtoken", "registration token received");

        // Arguments are action, session key, registration token, then release version.
        req.execute("session_login", key, firebaseRegistrationToken, getResources().getString(R.string.release_version));
        req.then(() -> {
            try {
                // The reply is in, so get() returns at once.
                String resp = req.get();

                JSONObject response = new JSONObject(resp);
                SharedPreferences prefs = getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                // Codes 404 and 403 both clear islogged and return to Login, and 403 also shows the
                // server's message. Other codes show theirs and open Login with the session kept.
                if (response.has("code")) {
                    if (response.getInt("code") == 404) {
                        // Clearing islogged leaves session_key in storage, yet the next launch
                        // skips session login since islogged is 0.
                        editor.putInt("islogged", 0);
                        editor.commit();
                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                        finish();
                    }
                    if (response.getInt("code") == 403) {
                        editor.putInt("islogged", 0);
                        editor.commit();
                        Toast.makeText(getApplicationContext(),
                                response.getString("message"),
                                Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                        finish();
                    }
                    // After the 404 or 403 branch finish() has run, so isFinishing() is true and
                    // this toast and the fallback below are skipped; optString avoids a
                    // JSONException when message is missing.
                    if (!isFinishing()) {
                        Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Every field is read before commit, so a reply missing any of them commits
                    // none of these changes and ends at the Login fallback below.
                    editor.putInt("islogged", 1);
                    editor.putString("username", response.getString("username"));
                    editor.putString("name", response.getString("name"));
                    editor.putString("phone", response.getString("phone"));
                    // Home's loadHome reads session_key from these preferences, so the key written
                    // here is what its request sends.
                    editor.putString("session_key", key);
                    editor.putInt("id", response.getInt("id"));
                    editor.putString("bank", response.getString("bank"));
                    editor.putString("account_number", response.getString("account_number"));
                    editor.putString("pan", response.getString("pan"));
                    editor.commit();
                    Intent intent = new Intent(getApplicationContext(), Home.class);
                    startActivity(intent);
                    finish();
                }
            } catch (ExecutionException e) {
                // Errors are only logged; flow continues to the isFinishing check.
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A reply that fails to parse, or a code other than 404 or 403, leaves Login to try again.
            if (!isFinishing()) {
                // Reached only when no branch above finished the activity.
                startActivity(new Intent(getApplicationContext(), Login.class));
                finish();
            }
        });
    }

    /**
     * Changes the locale of this activity's resources, e.g. "ar" becomes new Locale("ar"), and
     * pushes it through updateConfiguration with the current display metrics.
     */
    public void setLocale(String lang) {

        Resources res = getResources(); //your activity's resources
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(lang.toLowerCase()));
        res.updateConfiguration(conf, dm); // this line makes the activity use the new locale info.

    }

}
