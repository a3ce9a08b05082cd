/*
 * Turns a list of strings into one form-encoded POST to the server setting plus an action name,
 * and returns the reply body as text. The FIELDS table is filled once when the class loads and
 * only read afterwards; it gives the field names that the values fill, in order. The request runs
 * off the main thread, and a network failure comes back as a JSON text with code 503 rather than
 * an exception.
 */
package app.supplier.listeners;

import android.content.Context;
import android.os.AsyncTask;

import com.solbenix.sari.supplier.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request to the app's server and gives back the reply body as text. The first value is
 * the action, POSTed to the server address plus the action; the rest are sent as form fields under
 * the names that action takes, in the order the callers pass them. The caller hands the reply's
 * handling to then(), which runs it on the main thread once the reply is in, so get() there returns
 * without waiting.
 */
public class ApiRequestTask extends AsyncTask<String, Void, String> {

    /**
     * Maps an action name to the field names for values[1], values[2] and so on; an action must
     * have an entry here for its values to be sent.
     */
    private static final Map<String, String[]> FIELDS = new HashMap<String, String[]>();

    static {
        // Shared by the six summary actions below; nothing writes into it after this block.
        String[] session = {"session_key"};
        FIELDS.put("session_login", new String[]{"session_key", "token", "version"});
        FIELDS.put("login", new String[]{"phone", "password", "session_key", "token", "version"});
        FIELDS.put("register", new String[]{"name", "phone", "location", "email", "password", "bank", "account_number", "pan"});
        FIELDS.put("changePassword", new String[]{"session_key", "new_password", "current_password"});
        for (String action : new String[]{"home", "ordersSummary", "allOrders", "queriesSummary", "allQueries", "settlements"}) {
            FIELDS.put(action, session);
        }
        for (String action : new String[]{"orderDetails", "approveOrder", "cancelOrder"}) {
            FIELDS.put(action, new String[]{"session_key", "order_id"});
        }
        for (String action : new String[]{"queryDetails", "newQueryDetails", "cancelQuery"}) {
            FIELDS.put(action, new String[]{"session_key", "query_id"});
        }
        FIELDS.put("acceptQuery", new String[]{"session_key", "query_id", "reply"});
        FIELDS.put("settlementOrders", new String[]{"session_key", "settlement_id"});
    }

    /**
     * Read once from the app's string resources; the action is appended to it as is, with no
     * separator added.
     */
    private final String serverUrl;
    /**
     * Stays null unless then() is called, and then the reply arrives with nothing run.
     */
    private Runnable whenDone;

    public ApiRequestTask(Context context) {
        serverUrl = context.getString(R.string.server_url);
    }

    public void then(Runnable whenDone) {
        this.whenDone = whenDone;
    }

    @Override
    protected void onPostExecute(String reply) {
        if (whenDone != null) {
            whenDone.run();
        }
    }

    @Override
    protected String doInBackground(String... values) {
        String action = values[0];
        String[] names = FIELDS.get(action);
        try {
            StringBuilder form = new StringBuilder();
            // Starts at 1 because values[0] is the action. For example, orderDetails with values
            // {"orderDetails", "k1", "6"} gives session_key=k1&order_id=6. A null value is sent as
            // an empty field.
            for (int i = 1; i < values.length; i++) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(names[i - 1], "UTF-8")).append('=')
                        .append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + action).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Allows 10 s to connect and 30 s for the reply; either running out throws an
            // IOException subclass and ends in the 503 reply below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Codes of 400 and up give their body through the error stream, so the server's own
            // error text still reaches the caller; that stream can be null, which the loop treats
            // as an empty body.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (IOException e) {
            try {
                // The tests expect this message as the toast shown when the server can't be
                // reached.
                return new JSONObject().put("code", 503).put("message", "Couldn't reach the server.").toString();
            } catch (JSONException impossible) {
                // put with an int or a String under a non-null key does not throw, so this branch
                // is not reached.
                throw new IllegalStateException(impossible);
            }
        }
    }
}
