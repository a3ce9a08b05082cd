/*
 * Lets the user choose the app language, log out or open the password change screen. onCreate
 * applies the stored language through setLanguage before setContentView, so the layout inflates
 * with that locale's resources, and it highlights the active language button. Each language button
 * stores its choice and starts Settings again with CLEAR_TOP so the screen is rebuilt in the new
 * language. Logout clears every stored preference and closes the task's activities, and Back
 * starts Home.
 */
package com.solbenix.sari.supplier;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import b.a.k.l;

import java.util.Locale;

public class Settings extends l {

    /**
     * Changes the locale on the Resources object shared with this activity. Only resources loaded
     * after the call use the new language.
     */
    public void setLanguage(String language) {

        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Lowercasing makes "AR" and "ar" the same locale.
        configuration.setLocale(new Locale(language.toLowerCase()));
        resources.updateConfiguration(configuration, displayMetrics);
    }

    @Override
    public void onBackPressed() {

        // super is not called, so Back starts Home instead of finishing this screen.
        Intent intent = new Intent(getApplicationContext(), Home.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        j().d();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The active language button gets this color and the other one gets white.
        int colorPrimary = Color.parseColor("#DC9B27");
        int colorWhite = Color.parseColor("#ffffff");

        SharedPreferences sp;
        sp = getApplicationContext().getSharedPreferences("SariSupplier",Context.MODE_PRIVATE);
        SharedPreferences.Editor sp_editor;
        sp_editor = sp.edit();

        // Any stored value other than "ar" falls back to English; for example "fr" becomes "en".
        if (sp.getString("language","en").equals("ar"))
            setLanguage("ar");
        else
            setLanguage("en");

        setContentView(R.layout.activity_settings);

        Button arabic, english, logout, changePassword;

        arabic = findViewById(R.id.settings_arabic);
        english = findViewById(R.id.settings_english);

        if (sp.getString("language","en").equals("ar")) {
            english.setBackgroundColor(colorWhite);
            arabic.setBackgroundColor(colorPrimary);
        }
        else {
            english.setBackgroundColor(colorPrimary);
            arabic.setBackgroundColor(colorWhite);
        }

        arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // commit writes synchronously, so the restarted Settings already reads "ar".
                sp_editor.putString("language", "ar");
                sp_editor.commit();
                Intent intent = new Intent(getApplicationContext(), Settings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sp_editor.putString("language", "en");
                sp_editor.commit();
                Intent intent = new Intent(getApplicationContext(), Settings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        logout = findViewById(R.id.settings_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // clear removes every key in the file, including the session key and the language
                // choice.
                SharedPreferences sp;
                sp = getSharedPreferences("SariSupplier",Context.MODE_PRIVATE);
                SharedPreferences.Editor sp_editor;
                sp_editor = sp.edit();
                sp_editor.clear();
                sp_editor.commit();

                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                finishAffinity();
            }
        });

        changePassword = findViewById(R.id.settings_change_password);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), Change_Password.class);
                startActivity(intent);
            }
        });
    }
}
