package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server (the real one can't be had): a small working server on the JDK's
 * HTTP server. It loads suppliers, sessions, orders with their products, queries with their
 * products and replies, and settlements from data.json beside it, changes them through the
 * actions and answers from them. Actions are POSTed to /<action> as form fields; images are
 * served from uploads/ at GET /admin/uploads/<image_name>.jpg.
 *
 * Order statuses: 0 cancelled, 1 new, 2 approved, 3 complete, 4 settled (paid out in a
 * settlement). Query statuses: 0 rejected, 1 new, 2 replied, 11 missed.
 * An order's price is the sum of its products' quantity x price.
 * home: balance = price of the complete orders (owed, not yet settled); total = price of the
 * complete and settled orders (all earned).
 * ordersSummary: total = all orders, pending = new orders (waiting for approval), complete =
 * complete and settled orders. queriesSummary: total = all queries, pending = new queries
 * (waiting for a reply), complete = replied queries.
 * Run: java stub.SupplierServer [port] [folder of data.json and uploads/]
 */
public class SupplierServer {
    private static final int[] ORDER_STATUSES = {0, 1, 2, 3, 4};
    private static final String[][] ORDER_LABELS = {{"Cancelled", "ملغي"}, {"New", "جديد"},
            {"Approved", "مقبول"}, {"Complete", "مكتمل"}, {"Settled", "مسدد"}};
    private static final int[] QUERY_STATUSES = {0, 1, 2, 11};
    private static final String[][] QUERY_LABELS = {{"Rejected", "مرفوض"}, {"New", "جديد"},
            {"Replied", "تم الرد"}, {"Missed", "فائت"}};

    private final File folder;
    private HttpServer http;
    private JSONObject data;
    /** The form fields of the last request of each action, as received. */
    public final Map<String, Map<String, String>> received = new HashMap<>();

    public SupplierServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server/stub");
        new SupplierServer(folder).start(port);
        System.out.println("Sari Supplier stand-in server on http://127.0.0.1:" + port + "/");
    }

    public void start(int port) throws IOException, JSONException {
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Reads data.json again, dropping every change. */
    public synchronized void load() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(folder, "data.json").toPath()), StandardCharsets.UTF_8));
        received.clear();
    }

    public synchronized JSONObject data() {
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/admin/uploads/")) {
            File image = new File(new File(folder, "uploads"), new File(path).getName());
            if (image.isFile()) {
                body = Files.readAllBytes(image.toPath());
                type = "image/jpeg";
            } else {
                body = new byte[0];
                status = 404;
            }
        } else {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object reply;
            try {
                reply = answer(path.substring(1), parse(form));
            } catch (JSONException | RuntimeException e) {
                reply = message(400, "Bad request: " + e.getMessage());
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static JSONObject message(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized Object answer(String action, Map<String, String> form) throws JSONException {
        received.put(action, form);
        switch (action) {
            case "login":
                return login(form);
            case "register":
                return register(form);
            default:
                break;
        }
        JSONObject supplier = supplierOfSession(form.get("session_key"));
        if (supplier == null) {
            return message(404, "Session not found. Please log in.");
        }
        int supplierId = supplier.getInt("id");
        switch (action) {
            case "session_login":
                if (supplier.getInt("status") != 1) {
                    return message(403, "Your account is no longer active.");
                }
                return profile(supplier);
            case "changePassword":
                if (!supplier.getString("password").equals(form.get("current_password"))) {
                    return message(404, "Current password is incorrect.");
                }
                supplier.put("password", form.get("new_password"));
                return message(200, "Password has been updated.");
            case "home":
                return home(supplierId);
            case "ordersSummary":
                return ordersSummary(supplierId);
            case "allOrders":
                return orderRows(supplierId, -1);
            case "orderDetails":
            case "approveOrder":
            case "cancelOrder":
                return order(action, supplierId, form.get("order_id"));
            case "queriesSummary":
                return queriesSummary(supplierId);
            case "allQueries":
                return queryRows(supplierId, false);
            case "newQueryDetails":
            case "queryDetails":
            case "acceptQuery":
            case "cancelQuery":
                return query(action, supplierId, form);
            case "settlements":
                return settlements(supplierId);
            case "settlementOrders":
                return settlementOrders(supplierId, form.get("settlement_id"));
            default:
                return message(404, "Unknown action " + action + ".");
        }
    }

    private JSONObject supplierOfSession(String key) throws JSONException {
        JSONObject sessions = data.getJSONObject("sessions");
        if (key == null || !sessions.has(key)) {
            return null;
        }
        return find("suppliers", sessions.getInt(key), -1);
    }

    /** The row of the named table with that id, belonging to that supplier unless supplierId is -1. */
    private JSONObject find(String table, int id, int supplierId) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getInt("id") == id && (supplierId == -1 || row.getInt("supplier") == supplierId)) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject profile(JSONObject supplier) throws JSONException {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"username", "name", "phone", "id", "bank", "account_number", "pan"}) {
            profile.put(key, supplier.get(key));
        }
        return profile;
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        JSONArray suppliers = data.getJSONArray("suppliers");
        for (int i = 0; i < suppliers.length(); i++) {
            JSONObject supplier = suppliers.getJSONObject(i);
            if (supplier.getString("phone").equals(form.get("phone"))
                    && supplier.getString("password").equals(form.get("password"))) {
                if (supplier.getInt("status") == 0) {
                    return message(403, "Your account is waiting for approval.");
                }
                if (supplier.getInt("status") != 1) {
                    return message(403, "Your account is no longer active.");
                }
                data.getJSONObject("sessions").put(form.get("session_key"), supplier.getInt("id"));
                return profile(supplier);
            }
        }
        return message(404, "Wrong phone number or password.");
    }

    private JSONObject register(Map<String, String> form) throws JSONException {
        JSONArray suppliers = data.getJSONArray("suppliers");
        int next = 1;
        for (int i = 0; i < suppliers.length(); i++) {
            if (suppliers.getJSONObject(i).getString("phone").equals(form.get("phone"))) {
                return message(409, "This phone number is already registered.");
            }
            next = Math.max(next, suppliers.getJSONObject(i).getInt("id") + 1);
        }
        JSONObject supplier = new JSONObject().put("id", next).put("status", 0).put("username", form.get("phone"));
        for (String key : new String[]{"name", "phone", "location", "email", "password", "bank", "account_number", "pan"}) {
            supplier.put(key, form.get(key));
        }
        suppliers.put(supplier);
        return message(200, "Registration request has been received.");
    }

    private static int price(JSONObject order) throws JSONException {
        int price = 0;
        JSONArray products = order.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            price += products.getJSONObject(i).getInt("quantity") * products.getJSONObject(i).getInt("price");
        }
        return price;
    }

    /** The supplier's rows of a table, newest first. */
    private JSONArray rows(String table, int supplierId) throws JSONException {
        JSONArray all = data.getJSONArray(table);
        JSONArray mine = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getInt("supplier") == supplierId) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    private JSONArray counts(JSONArray rows, int[] statuses, String[][] labels) throws JSONException {
        JSONArray counts = new JSONArray();
        for (int s = 0; s < statuses.length; s++) {
            int count = 0;
            for (int i = 0; i < rows.length(); i++) {
                count += rows.getJSONObject(i).getInt("status") == statuses[s] ? 1 : 0;
            }
            counts.put(new JSONObject().put("status", labels[s][0]).put("status-ar", labels[s][1]).put("count", String.valueOf(count)));
        }
        return counts;
    }

    private JSONObject home(int supplierId) throws JSONException {
        JSONArray orders = rows("orders", supplierId);
        int balance = 0, total = 0;
        for (int i = 0; i < orders.length(); i++) {
            int status = orders.getJSONObject(i).getInt("status");
            balance += status == 3 ? price(orders.getJSONObject(i)) : 0;
            total += status == 3 || status == 4 ? price(orders.getJSONObject(i)) : 0;
        }
        return new JSONObject().put("balance", balance).put("total", total)
                .put("orders", counts(orders, ORDER_STATUSES, ORDER_LABELS))
                .put("queries", counts(rows("queries", supplierId), QUERY_STATUSES, QUERY_LABELS));
    }

    private JSONObject ordersSummary(int supplierId) throws JSONException {
        JSONArray orders = rows("orders", supplierId);
        int pending = 0, complete = 0;
        JSONArray latest = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            pending += order.getInt("status") == 1 ? 1 : 0;
            complete += order.getInt("status") >= 3 ? 1 : 0;
            if (i < 2) {
                latest.put(new JSONObject().put("id", order.getInt("id")).put("order_id", order.getString("order_id")).put("time", order.getString("time")));
            }
        }
        return new JSONObject().put("total", orders.length()).put("pending", pending).put("complete", complete).put("orders", latest);
    }

    /** The supplier's orders as list rows; only those of one settlement unless settlementId is -1. */
    private JSONArray orderRows(int supplierId, int settlementId) throws JSONException {
        JSONArray orders = rows("orders", supplierId);
        JSONArray list = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (settlementId == -1 || order.optInt("settlement") == settlementId) {
                list.put(new JSONObject().put("id", order.getInt("id")).put("query_id", order.optInt("query_id"))
                        .put("status", order.getInt("status")).put("price", price(order))
                        .put("order_id", order.getString("order_id")).put("time", order.getString("time")));
            }
        }
        return list;
    }

    private JSONObject order(String action, int supplierId, String id) throws JSONException {
        JSONObject order = find("orders", Integer.parseInt(id), supplierId);
        if (order == null) {
            return message(404, "Order not found.");
        }
        if (action.equals("orderDetails")) {
            return new JSONObject().put("total_price", price(order)).put("order_id", order.getString("order_id"))
                    .put("status", order.getInt("status")).put("products", order.getJSONArray("products"));
        }
        if (order.getInt("status") != 1) {
            return message(409, "Only a new order can be approved or cancelled.");
        }
        order.put("status", action.equals("approveOrder") ? 2 : 0);
        return message(200, action.equals("approveOrder") ? "Order approved." : "Order cancelled.");
    }

    private JSONObject queriesSummary(int supplierId) throws JSONException {
        JSONArray queries = rows("queries", supplierId);
        int complete = 0;
        for (int i = 0; i < queries.length(); i++) {
            complete += queries.getJSONObject(i).getInt("status") == 2 ? 1 : 0;
        }
        JSONArray pending = queryRows(supplierId, true);
        return new JSONObject().put("total", queries.length()).put("pending", pending.length())
                .put("complete", complete).put("queries", pending);
    }

    private JSONArray queryRows(int supplierId, boolean pendingOnly) throws JSONException {
        JSONArray queries = rows("queries", supplierId);
        JSONArray list = new JSONArray();
        for (int i = 0; i < queries.length(); i++) {
            JSONObject query = queries.getJSONObject(i);
            if (!pendingOnly || query.getInt("status") == 1) {
                list.put(new JSONObject().put("id", query.getInt("id")).put("order_id", query.optInt("order_id"))
                        .put("status", query.getInt("status")).put("attachment", query.getInt("attachment"))
                        .put("sari_id", query.getString("sari_id")).put("time", query.getString("time"))
                        .put("image_name", query.optString("image_name")));
            }
        }
        return list;
    }

    private JSONObject query(String action, int supplierId, Map<String, String> form) throws JSONException {
        JSONObject query = find("queries", Integer.parseInt(form.get("query_id")), supplierId);
        if (query == null) {
            return message(404, "Query not found.");
        }
        JSONArray products = query.getJSONArray("products");
        switch (action) {
            case "newQueryDetails":
                return new JSONObject().put("products", products);
            case "queryDetails":
                JSONArray reply = query.optJSONArray("reply");
                JSONArray shown = new JSONArray();
                int total = 0;
                for (int i = 0; reply != null && i < reply.length(); i++) {
                    JSONObject item = reply.getJSONObject(i);
                    JSONObject requested = null;
                    for (int p = 0; p < products.length(); p++) {
                        if (products.getJSONObject(p).getInt("id") == item.getInt("id")) {
                            requested = products.getJSONObject(p);
                        }
                    }
                    shown.put(new JSONObject().put("name", item.getString("name")).put("id", item.getInt("id"))
                            .put("quantity", requested == null ? 0 : requested.getInt("quantity"))
                            .put("price", item.getInt("unit_price")));
                    total += item.getInt("total_price");
                }
                return new JSONObject().put("total_price", total).put("products", reply == null ? products : shown);
            default:
                if (query.getInt("status") != 1) {
                    return message(409, "Only a new query can be answered.");
                }
                if (action.equals("acceptQuery")) {
                    query.put("reply", new JSONArray(form.get("reply")));
                }
                query.put("status", action.equals("acceptQuery") ? 2 : 0);
                return message(200, action.equals("acceptQuery") ? "Reply sent." : "Query rejected.");
        }
    }

    private int amount(int supplierId, int settlementId) throws JSONException {
        JSONArray orders = rows("orders", supplierId);
        int amount = 0;
        for (int i = 0; i < orders.length(); i++) {
            amount += orders.getJSONObject(i).optInt("settlement") == settlementId ? price(orders.getJSONObject(i)) : 0;
        }
        return amount;
    }

    private JSONArray settlements(int supplierId) throws JSONException {
        JSONArray settlements = rows("settlements", supplierId);
        JSONArray list = new JSONArray();
        for (int i = 0; i < settlements.length(); i++) {
            int id = settlements.getJSONObject(i).getInt("id");
            list.put(new JSONObject().put("id", id).put("amount", amount(supplierId, id)).put("time", settlements.getJSONObject(i).getString("time")));
        }
        return list;
    }

    private JSONObject settlementOrders(int supplierId, String id) throws JSONException {
        JSONObject settlement = find("settlements", Integer.parseInt(id), supplierId);
        if (settlement == null) {
            return message(404, "Settlement not found.");
        }
        return new JSONObject().put("time", settlement.getString("time"))
                .put("amount", amount(supplierId, settlement.getInt("id")))
                .put("orders", orderRows(supplierId, settlement.getInt("id")));
    }
}
