package com.solbenix.sari.supplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.SupplierServer;

/** Runs the app against the stand-in server from stubs/, started once on the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static SupplierServer server;
    Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        if (server == null) {
            SupplierServer started = new SupplierServer(new File("stubs/server/stub"));
            started.start(URI.create(context.getString(R.string.server_url)).getPort());
            server = started;
        }
        server.load();
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences("SariSupplier", Context.MODE_PRIVATE);
    }

    /** As after a login: the stored session of the data file's active supplier. */
    void loggedIn(String language) {
        prefs().edit().putInt("islogged", 1).putString("session_key", "stored-session-nile").putString("language", language).commit();
    }

    /** Runs the main looper, letting each request sent meanwhile answer, and its handling send the next. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int i = 0; i < 5; i++) {
            FutureTask<Void> sent = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(sent);
            try {
                sent.get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the action against a server that takes the request and never answers: the main thread
     * has to stay free meanwhile. Then the request fails as unreachable, its handling runs, and
     * the stand-in server is back.
     */
    void silentServer(Runnable action) throws Exception {
        server.stop();
        server = null;
        try (ServerSocket silent = new ServerSocket(URI.create(context.getString(R.string.server_url)).getPort(), 50, InetAddress.getByName("127.0.0.1"))) {
            long begun = System.nanoTime();
            action.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue("the main thread waited on the server", System.nanoTime() - begun < 2_000_000_000L);
        }
        idle(200);
        startServer();
    }

    /** Opens a screen while the server is silent, and gives it once its load has failed. */
    <T extends Activity> T startSilent(Class<T> type, Intent intent) throws Exception {
        List<T> started = new ArrayList<>();
        silentServer(() -> started.add(Robolectric.buildActivity(type, intent).setup().get()));
        return started.get(0);
    }

    /** Starts a screen with the given intent and lets its posted load run. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(200);
        return controller.get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog's button and lets what it posts run. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        idle(200);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(200);
    }

    /** Lays a list out and gives its row views. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        idle(200);
    }
}
