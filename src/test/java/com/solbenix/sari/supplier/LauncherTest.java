/*
 * Starts whichever activity the manifest marks as the launcher, lets it run, and checks where it
 * leads. With no stored session it reaches Login, and after a session login that also stores the
 * profile it reaches Home. An unknown or inactive session goes back to Login, and so does a silent
 * server, which keeps the session.
 */
package com.solbenix.sari.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash, started as the host starts the app. */
public class LauncherTest extends AppTest {

    Activity splash;

    /** Resolves the manifest's launcher activity, lets the splash run and gives the screen it reached. */
    Intent launch() throws Exception {
        Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        splash = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        // 4.1 s of main-looper time, with requests answered in between, is enough in these tests
        // for the splash to start its next screen.
        idle(4100);
        Intent reached = next(splash);
        System.out.println("Reached: " + reached.getComponent().getShortClassName());
        return reached;
    }

    @Test
    public void noStoredSessionOpensLogin() throws Exception {
        assertEquals(Login.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void storedSessionLogsInAndOpensHome() throws Exception {
        loggedIn("en");
        // Removing the name first shows that the session login is what stores it again.
        prefs().edit().remove("name").commit();
        assertEquals(Home.class.getName(), launch().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("Nile Foods", prefs().getString("name", null));
        assertEquals("1.0", server.received.get("session_login").get("version"));
    }

    @Test
    public void unknownSessionReturnsToLoginAndSuspendedAccountSaysWhy() throws Exception {
        loggedIn("en");
        prefs().edit().putString("session_key", "no-such-session").commit();
        assertEquals(Login.class.getName(), launch().getComponent().getClassName());
        // An unknown session clears the logged-in flag.
        assertEquals(0, prefs().getInt("islogged", -1));

        loggedIn("en");
        prefs().edit().putString("session_key", "stored-session-old").commit();
        assertEquals(Login.class.getName(), launch().getComponent().getClassName());
        assertEquals("Your account is no longer active.", toast());
    }

    @Test
    public void silentServerLeavesTheSplashForLoginKeepingTheSession() throws Exception {
        loggedIn("en");
        silentServer(() -> {
            splash = Robolectric.buildActivity(Launcher.class).setup().get();
            // This runs while the server holds the request unanswered; the failure and its
            // handling come after it, inside silentServer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        });
        assertEquals(Login.class.getName(), next(splash).getComponent().getClassName());
        assertEquals("Couldn't reach the server.", toast());
        // Unlike a refused session, an unreachable server leaves the flag at 1.
        assertEquals(1, prefs().getInt("islogged", 0));
    }
}
