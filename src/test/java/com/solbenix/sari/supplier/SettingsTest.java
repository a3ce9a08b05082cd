/*
 * Covers Settings and Change_Password while logged in. The language buttons write the choice to
 * preferences and restart Settings, which then shows Arabic or English text. Logging out removes
 * the session key and finishes the screen. type() opens a fresh Change_Password screen, fills its
 * three fields and submits, and message() reads the dialog's text, so the tests can tell toasts
 * from dialogs.
 */
package com.solbenix.sari.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** The language at Settings, logging out and changing the password. */
public class SettingsTest extends AppTest {

    @Test
    public void languageButtonsStoreTheLanguageAndRestartSettings() {
        loggedIn("en");
        Settings settings = start(Settings.class);
        click(settings, R.id.settings_arabic);
        assertEquals("ar", prefs().getString("language", null));
        // Starting the intent that Settings handed on gives the restarted screen, now in Arabic,
        // with the Arabic button showing the selected colour.
        Settings arabic = start(Settings.class, next(settings));
        assertEquals("تسجيل الخروج", ((Button) arabic.findViewById(R.id.settings_logout)).getText().toString());
        assertEquals(0xFFDC9B27, ((ColorDrawable) arabic.findViewById(R.id.settings_arabic).getBackground()).getColor());
        click(arabic, R.id.settings_english);
        assertEquals("en", prefs().getString("language", null));
    }

    @Test
    public void logOutClearsTheProfileAndClosesTheApp() {
        loggedIn("en");
        Settings settings = start(Settings.class);
        click(settings, R.id.settings_change_password);
        assertEquals(Change_Password.class.getName(), next(settings).getComponent().getClassName());
        click(settings, R.id.settings_logout);
        // Logging out drops session_key from preferences.
        assertFalse(prefs().contains("session_key"));
        assertTrue(settings.isFinishing());
    }

    Change_Password type(String current, String fresh, String confirm) {
        Change_Password screen = start(Change_Password.class);
        ((EditText) screen.findViewById(R.id.change_password_current_password)).setText(current);
        ((EditText) screen.findViewById(R.id.change_password_new_password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.change_password_confirm)).setText(confirm);
        click(screen, R.id.change_password_button);
        return screen;
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void changePasswordUpdatesItAndReturnsHome() throws Exception {
        loggedIn("en");
        Change_Password screen = type("sari2026", "harvest77", "harvest77");
        // The logged-in supplier is the first stored one, and the server replaces its password.
        assertEquals("harvest77", server.data().getJSONArray("suppliers").getJSONObject(0).getString("password"));
        assertEquals("Password has been updated.", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Home.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksFieldsAndCurrentPassword() {
        loggedIn("en");
        // Empty new fields stop the form before any request. So does a mismatch, which is reported
        // by toast.
        type("sari2026", "", "");
        assertFalse(server.received.containsKey("changePassword"));
        type("sari2026", "harvest77", "harvest78");
        assertEquals("New Password Mismatch.", toast());
        assertFalse(server.received.containsKey("changePassword"));
        // A wrong current password passes the local checks and is refused by the server, which the
        // screen reports in a dialog rather than a toast.
        type("wrong", "harvest77", "harvest77");
        assertEquals("Current password is incorrect.", message());
    }
}
