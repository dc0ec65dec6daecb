// Stand-in for the GSB Capital API server (Utils.MAIN_HOST), which can't be had here.
// A small working replacement on the JDK's HttpServer: it keeps its state in memory, loaded at its
// start from seed.json beside it, and answers the calls the app makes in the shapes its code reads.
// It listens on 127.0.0.1 at the port of the setting gsb.api.port (0: any free port).
// QPay, a payment service, is a plain stand-in inside it: a new invoice and one deep link a bank.
package gsbapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    static final String[] QPAY_BANKS = {"Khan bank", "Xac bank", "Trade and Development bank", "Ulaanbaatar city bank", "Most money"};

    private final HttpServer server;
    private final JSONObject seed;
    public final JSONArray users, loans, notifications;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    public static ApiServer start() throws IOException, JSONException {
        String seedPath = System.getProperty("gsb.api.seed", "stubs/api/seed.json");
        int port = Integer.parseInt(System.getProperty("gsb.api.port", "0"));
        return new ApiServer(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8), port);
    }

    ApiServer(String seedText, int port) throws IOException, JSONException {
        seed = new JSONObject(seedText);
        users = seed.getJSONArray("users");
        loans = seed.getJSONArray("loans");
        notifications = seed.getJSONArray("notifications");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        int code = 200;
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            JSONObject user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            answer = answer(path, params, user);
            if (answer == null) {
                code = 404;
                answer = fail("Not found");
            }
        } catch (JSONException | RuntimeException e) {
            code = 500;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p, JSONObject user) throws JSONException {
        switch (path) {
            case "btcInfo": return ok().put("data", seed.get("btc"));
            case "interest": return ok().put("range_min", seed.get("range_min")).put("range_max", seed.get("range_max")).put("data", seed.get("interest"));
            case "aboutUs": return ok().put("data", seed.get("about"));
            case "contact": return ok().put("data", seed.get("contact"));
            case "faq": return ok().put("data", seed.get("faq"));
            case "privacyPolicy": return ok().put("data", seed.get("privacy"));
            case "banks": return ok().put("data", seed.get("banks"));
            case "bankAccounts": return ok().put("data", seed.get("bank_accounts"));
            case "login": return login(p.get("phone"), p.get("password"));
            case "register": return register(new JSONObject(p.get("data")), p);
            case "passwordRecover": return passwordRecover(p.get("phone"), p.get("email"));
        }
        if (user == null) {
            return fail("Unauthenticated");
        }
        int id = user.getInt("id");
        JSONObject data = p.containsKey("data") ? new JSONObject(p.get("data")) : new JSONObject();
        switch (path) {
            case "userInfo": return ok().put("data", view(user));
            case "loanHistory": return ok().put("data", loansOf(id));
            case "notifications": return notifications(id, false);
            case "NotificationstoRead": return notifications(id, true);
            case "loanPolicy": return loanPolicy(data);
            case "insertLoanRequest": return insertLoanRequest(user, data);
            case "qpay": return qpay(id, p.get("id"));
            case "insertPayBack": return record(id, data.optString("loan_request_id"), "Эргэн төлөлт илгээсэн", data);
            case "userInfoUpdatePassword": return updatePassword(user, data.optString("old_password"), data.optString("password"), data.optString("c_password"));
            case "userInfoUpdate": return updateUser(user, data);
        }
        if (path.startsWith("depositBack/")) {
            return record(id, path.substring("depositBack/".length()), "Барьцаа буцаах хүсэлт", new JSONObject());
        }
        return null;
    }

    private JSONObject login(String phone, String password) throws JSONException {
        JSONObject user = find("phone", phone);
        if (user == null || !user.getString("password").equals(password)) {
            return fail("Утасны дугаар эсвэл нууц үг буруу байна");
        }
        return ok().put("token", tokenFor(user));
    }

    private String tokenFor(JSONObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private JSONObject register(JSONObject data, Map<String, String> p) throws JSONException {
        if (find("phone", data.optString("phone")) != null) {
            return fail("Энэ утасны дугаар бүртгэлтэй байна");
        }
        if (!data.optString("password").equals(data.optString("c_password"))) {
            return fail("Нууц үг тохирохгүй байна");
        }
        if (!p.containsKey("image_1") || !p.containsKey("image_2")) {
            return fail("Иргэний үнэмлэхний зураг оруулна уу");
        }
        JSONObject user = new JSONObject(data.toString());
        user.remove("c_password");
        user.put("id", nextId++).put("phone_prefix", "+976").put("profile_pic", "").put("status", 1)
                .put("admin_approval", 0).put("loan_status", 0).put("user_agreement_no", "")
                .put("image_1", p.get("image_1")).put("image_2", p.get("image_2"))
                .put("gsb_wallet_id", newWalletAddress()).put("loan_deposit_btc_diff", "0")
                .put("register_text", seed.getString("register_text")).put("created_at", now());
        users.put(user);
        return ok().put("token", tokenFor(user));
    }

    private JSONObject passwordRecover(String phone, String email) throws JSONException {
        JSONObject user = phone != null ? find("phone", phone) : find("email", email);
        if (user == null) {
            return fail(phone != null ? "Энэ утасны дугаар бүртгэлгүй байна" : "Энэ и-мэйл хаяг бүртгэлгүй байна");
        }
        String password = String.valueOf(100000 + random.nextInt(900000));
        user.put("password", password);
        System.out.println("[gsb-api] new password for user " + user.get("id") + " would be sent to " + (phone != null ? phone : email));
        return ok();
    }

    private JSONObject notifications(int userId, boolean markRead) throws JSONException {
        JSONArray list = new JSONArray();
        int unread = 0;
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject n = notifications.getJSONObject(i);
            if (n.getInt("user_id") != userId) continue;
            if (markRead && n.isNull("read_at")) n.put("read_at", now());
            if (n.isNull("read_at")) unread++;
            list.put(n);
        }
        return markRead ? ok() : ok().put("unread_count", unread).put("data", new JSONObject().put("data", list));
    }

    private JSONObject loanPolicy(JSONObject data) throws JSONException {
        String text = seed.getString("loan_policy");
        for (String key : new String[]{"loan_amount", "payback_period", "deposit_btc", "loan_fee"}) {
            text = text.replace("{" + key + "}", data.optString(key));
        }
        return ok().put("data", new JSONObject().put("text", text));
    }

    private JSONObject insertLoanRequest(JSONObject user, JSONObject data) throws JSONException {
        if (user.getInt("admin_approval") != 1) {
            return fail(user.getString("register_text"));
        }
        if (user.getInt("loan_status") == 1) {
            return fail("Өмнөх зээлийн хүсэлт хянагдаж байна");
        }
        int id = nextId++;
        JSONObject loan = new JSONObject(data.toString());
        loan.put("id", id).put("user_id", user.getInt("id")).put("loan_invoice_no", String.format("GSB%06d", id))
                .put("created_at", now()).put("pay_date", "").put("payback_date", "")
                .put("loan_status", 1).put("process", new JSONArray());
        addProcess(loan, "1", "Хүсэлт илгээсэн");
        loans.put(loan);
        user.put("loan_status", 1).put("loan_deposit_btc_diff", "-" + data.optString("deposit_btc"));
        return ok().put("data", loan);
    }

    private JSONObject qpay(int userId, String loanId) throws JSONException {
        JSONObject loan = loanOf(userId, loanId);
        if (loan == null) {
            return fail("Зээл олдсонгүй");
        }
        int invoice = nextId++;
        String code = loan.getString("loan_invoice_no") + "-" + invoice;
        JSONArray links = new JSONArray();
        for (String bank : QPAY_BANKS) {
            String scheme = bank.toLowerCase().replace(" ", "");
            links.put(new JSONObject().put("name", bank).put("link", scheme + "://q?qPay_QRcode=" + code));
        }
        return ok().put("result", new JSONObject().put("invoice_id", invoice).put("qPay_QRcode", code)
                .put("qPay_QRimage", "").put("qPay_url", "https://qpay.example/invoice/" + invoice).put("qPay_deeplink", links));
    }

    private JSONObject record(int userId, String loanId, String statusText, JSONObject details) throws JSONException {
        JSONObject loan = loanOf(userId, loanId);
        if (loan == null) {
            return fail("Зээл олдсонгүй");
        }
        addProcess(loan, String.valueOf(loan.getInt("loan_status")), statusText).put("details", details);
        return ok();
    }

    private JSONObject updatePassword(JSONObject user, String old, String password, String confirm) throws JSONException {
        if (!user.getString("password").equals(old)) {
            return fail("Хуучин нууц үг буруу байна");
        }
        if (password.length() < 6 || !password.equals(confirm)) {
            return fail("Нууц үг тохирохгүй байна");
        }
        user.put("password", password);
        return ok();
    }

    private JSONObject updateUser(JSONObject user, JSONObject data) throws JSONException {
        JSONObject other = find("phone", data.optString("phone"));
        if (other != null && other != user) {
            return fail("Энэ утасны дугаар бүртгэлтэй байна");
        }
        JSONObject bank = find(seed.getJSONArray("banks"), "bank_name", data.optString("bank_name"));
        if (bank == null) {
            return fail("Банк олдсонгүй");
        }
        for (String key : new String[]{"lastname", "firstname", "registration_no", "gender", "bank_account_no", "phone", "wallet_id"}) {
            user.put(key, data.get(key));
        }
        user.put("bank_id", bank.getInt("id"));
        return ok();
    }

    // the user as the app reads it: no password, the bank's name and the current loan
    private JSONObject view(JSONObject user) throws JSONException {
        JSONObject view = new JSONObject(user.toString());
        view.remove("password");
        JSONObject bank = find(seed.getJSONArray("banks"), "id", user.optString("bank_id"));
        if (bank != null) view.put("bank_name", bank.getString("bank_name"));
        JSONArray own = loansOf(user.getInt("id"));
        if (own.length() > 0) view.put("loan", own.get(own.length() - 1));
        return view;
    }

    private JSONArray loansOf(int userId) throws JSONException {
        JSONArray own = new JSONArray();
        for (int i = 0; i < loans.length(); i++) {
            if (loans.getJSONObject(i).getInt("user_id") == userId) own.put(loans.get(i));
        }
        return own;
    }

    private JSONObject loanOf(int userId, String loanId) throws JSONException {
        JSONArray own = loansOf(userId);
        for (int i = 0; i < own.length(); i++) {
            if (own.getJSONObject(i).getString("id").equals(loanId)) return own.getJSONObject(i);
        }
        return null;
    }

    private JSONObject addProcess(JSONObject loan, String status, String statusText) throws JSONException {
        JSONObject process = new JSONObject().put("id", nextId++).put("loan_request_id", loan.get("id"))
                .put("status", status).put("statusText", statusText).put("created_at", now());
        loan.getJSONArray("process").put(process);
        return process;
    }

    public JSONObject find(String key, String value) throws JSONException {
        return find(users, key, value);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    private String newWalletAddress() {
        String alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
        StringBuilder address = new StringBuilder("3");
        for (int i = 0; i < 33; i++) address.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return address.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 1);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", 0).put("message", message);
    }

    // query, url-encoded and multipart fields; a file field holds its file's size in bytes
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split);
                String value = part.substring(split + 4, part.length() - 2);
                int nameAt = headers.indexOf("name=\"") + 6;
                String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
                params.put(name, headers.contains("filename=") ? String.valueOf(value.length())
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
