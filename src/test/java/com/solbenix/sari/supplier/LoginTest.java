/*
 * Types credentials into Login and checks what the login button leads to. Good credentials store
 * the profile and session and open Home, and server errors show as toasts with nothing stored. An
 * empty field sends no request, and a silent server leaves the screen responsive. It also checks
 * that the Arabic button stores the language and restarts Login in Arabic, and that the register
 * link opens Register.
 */
package com.solbenix.sari.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

/** Logging in, and switching the language at Login. */
public class LoginTest extends AppTest {

    /**
     * Starts a fresh Login on each call, so two calls in one test use two screens.
     */
    Login typeAndLogIn(String phone, String password) {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        click(login, R.id.login_login);
        return login;
    }

    @Test
    public void logInStoresProfileAndSessionAndOpensHome() throws Exception {
        Login login = typeAndLogIn("0912000001", "sari2026");
        assertEquals(Home.class.getName(), next(login).getComponent().getClassName());
        assertEquals(1, prefs().getInt("islogged", 0));
        assertEquals("Nile Foods", prefs().getString("name", null));
        assertEquals("100200300", prefs().getString("account_number", null));
        String key = prefs().getString("session_key", "");
        // The key is 40 characters, and the login request carries the same key the app then
        // stores.
        assertEquals(40, key.length());
        assertEquals(key, server.received.get("login").get("session_key"));
        // The server records the key under sessions with the value 1.
        assertEquals(1, server.data().getJSONObject("sessions").getInt(key));
    }

    @Test
    public void serverErrorsAreShownAndNothingIsStored() {
        Login login = typeAndLogIn("0912000001", "wrong");
        assertEquals("Wrong phone number or password.", toast());
        assertNull(next(login));
        // This account gives the right password but is not yet approved; islogged stays 0 after
        // both tries.
        typeAndLogIn("0912000002", "bake2026");
        assertEquals("Your account is waiting for approval.", toast());
        assertEquals(0, prefs().getInt("islogged", 0));
    }

    @Test
    public void emptyFieldSendsNothing() {
        // The empty password is caught before any request goes out.
        typeAndLogIn("0912000001", "");
        assertEquals("Please enter login credentials", toast());
        assertFalse(server.received.containsKey("login"));
    }

    @Test
    public void silentServerLeavesTheScreenLiveThenSaysItIsUnreachable() throws Exception {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText("0912000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("sari2026");
        silentServer(() -> login.findViewById(R.id.login_login).performClick());
        assertEquals("Couldn't reach the server.", toast());
        // The progress dialog is hidden again once the failed request's handling has run.
        assertFalse(login.progressDialog.isShowing());
    }

    @Test
    public void arabicButtonStoresLanguageAndRestartsInArabic() {
        Login login = start(Login.class);
        // With no stored language, English is the highlighted button.
        assertEquals(0xFFDC9B27, ((ColorDrawable) login.findViewById(R.id.login_english).getBackground()).getColor());
        click(login, R.id.login_arabic);
        assertEquals("ar", prefs().getString("language", null));
        Intent restart = next(login);
        assertEquals(Login.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TOP is set, so starting this intent closes any screens above Login.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Login arabic = start(Login.class, restart);
        assertEquals("تسجيل الدخول", ((Button) arabic.findViewById(R.id.login_login)).getText().toString());
        // The highlight swaps: Arabic gets the colour and English turns white.
        assertEquals(0xFFDC9B27, ((ColorDrawable) arabic.findViewById(R.id.login_arabic).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) arabic.findViewById(R.id.login_english).getBackground()).getColor());
    }

    @Test
    public void registerLinkOpensRegister() {
        Login login = start(Login.class);
        click(login, R.id.login_register);
        assertEquals(Register.class.getName(), next(login).getComponent().getClassName());
    }
}
