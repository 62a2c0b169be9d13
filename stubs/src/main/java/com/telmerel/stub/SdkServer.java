/*
 * Stand-in for the SDK's backend (sign-in, content and billing service), for runs and tests on
 * this machine. Requests are POSTed as "data=" + the SDK's encrypted JSON; answers are encrypted
 * JSON. Accounts live in memory; the lists come from sdk-server.json; SMS codes are made here and
 * printed; as billing it answers unpaid: orders are created, never paid, and balance pay is refused.
 * Files listed in the data file are served under /files/; an update's filemd5 left empty there
 * is sent as the MD5 of its file.
 *
 * Run alone: java com.telmerel.stub.SdkServer [port] (see README).
 */
package com.telmerel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telmerel.sdk.utils.CyptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes every path under /files/ to serveFile and all other paths to serveApi. Each API post is
 * decrypted, stored in requests and answered by answer under the server's own lock, so tests
 * calling requests(), addAccount or smsCode see a consistent state. The placeholder {server} in
 * any answer is then replaced by base() before encryption. answer picks its reply by the request's
 * protocol number and finds the account by loginname in accounts; ok and fail build replies whose
 * result is 1 or 0. Any exception while handling a post is printed and gives an empty 200 reply.
 */
public class SdkServer {
    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<JSONObject> requests = new ArrayList<JSONObject>();
    private final Random random = new Random();
    private int nextId = 1000;

    private SdkServer(int port) throws Exception {
        data = new JSONObject(new String(read(SdkServer.class.getResourceAsStream("/sdk-server.json")),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/files/", exchange -> serveFile(exchange));
        server.createContext("/", exchange -> serveApi(exchange));
        server.start();
    }

    public static SdkServer start(int port) throws Exception {
        return new SdkServer(port);
    }

    public static void main(String[] args) throws Exception {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SDK stand-in server: " + server.url());
    }

    /** The address the SDK posts to (its sdk.url). */
    public String url() {
        return base() + "/apis";
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The data file's content; a test may change it. */
    public JSONObject data() {
        return data;
    }

    /** The requests received so far, decrypted, oldest first. */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<JSONObject>(requests);
    }

    /** An account registered before the test, as a register request would make it. */
    public synchronized JSONObject addAccount(String name, String password) throws Exception {
        return newAccount(name, password);
    }

    /** The last SMS code sent to a phone number (or account). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void serveFile(HttpExchange exchange) throws java.io.IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        int size = data.optJSONObject("files").optInt(name, -1);
        if (size < 0) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] file = fileBytes(name);
        exchange.sendResponseHeaders(200, size);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }

    /** A listed file's content: its size in the data file, filled from its name. */
    private byte[] fileBytes(String name) {
        // The content is made up: a Random seeded with the name's hashCode gives the same bytes
        // for the same name and size on every call, so the filemd5 computed for protocol 10001
        // matches what /files/ serves.
        byte[] file = new byte[data.optJSONObject("files").optInt(name)];
        new Random(name.hashCode()).nextBytes(file);
        return file;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void serveApi(HttpExchange exchange) throws java.io.IOException {
        byte[] reply;
        try {
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String text = CyptoUtils.decrypt(URLDecoder.decode(
                    body.substring(body.indexOf("data=") + 5), "UTF-8"));
            JSONObject answer;
            synchronized (this) {
                JSONObject request = new JSONObject(text);
                requests.add(request);
                answer = answer(request);
            }
            reply = CyptoUtils.encrypt(answer.toString().replace("{server}", base()))
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new byte[0];
        }
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JSONObject answer(JSONObject req) throws Exception {
        int protocol = req.optInt("protocol");
        String name = req.optString("loginname");
        JSONObject account = accounts.get(name);
        switch (protocol) {
        case 10000: // activation
            return ok().put("payways", data.getString("payways")).put("isShow", data.getInt("isShow"));
        case 10001: { // version
            JSONObject version = data.getJSONObject("version");
            String file = version.optString("file");
            boolean newer = req.optInt("version") < version.getInt("code");
            return ok().put("flag", newer ? 1 : 0).put("msg", version.getString("msg"))
                    .put("filepath", file.isEmpty() ? "" : "{server}/files/" + file)
                    .put("filemd5", version.getString("filemd5").isEmpty() && !file.isEmpty()
                            ? md5(fileBytes(file)) : version.getString("filemd5"));
        }
        case 10002: { // register
            if (account != null) {
                return fail("账号已存在");
            }
            if (req.has("verify") && !req.getString("verify").equals(smsCodes.get(name))) {
                return fail("验证码错误");
            }
            account = newAccount(name, req.optString("password"));
            return ok().put("msg", "注册成功").put("datas", datas(account));
        }
        case 10003: // login
            if (account == null) {
                return fail("账号不存在");
            }
            if (!account.getString("password").equals(plain(req.optString("password")))) {
                return fail("密码错误");
            }
            account.put("sessionid", Long.toHexString(random.nextLong()));
            return ok().put("datas", datas(account)).put("isChannel", data.getString("isChannel"))
                    .put("advert_data", data.getJSONObject("advert"));
        case 10004: // change password
            if (account == null || !account.getString("password").equals(plain(req.optString("password")))) {
                return fail("账号或旧密码错误");
            }
            account.put("password", req.getString("newpassword"));
            return ok().put("msg", "修改成功");
        case 10005: { // SMS code
            String phone = req.has("pnumber") ? req.getString("pnumber") : name;
            if (!phone.matches("1[3-9]\\d{9}")) {
                return fail("手机号码格式错误");
            }
            return sendSms(phone);
        }
        case 10006: // bind phone
            if (account == null || !account.getString("password").equals(plain(req.optString("password")))) {
                return fail("账号或密码错误");
            }
            if (!req.optString("random").equals(smsCodes.get(req.optString("pnumber")))) {
                return fail("验证码错误");
            }
            account.put("phone", req.getString("pnumber"));
            return ok().put("msg", "绑定成功");
        case 10007: // SMS code for a password reset
            if (account == null) {
                return fail("账号不存在");
            }
            if (account.has("phone") && !account.getString("phone").equals(req.optString("pnumber"))) {
                return fail("手机号码与账号不符");
            }
            return sendSms(req.optString("pnumber"));
        case 10008: { // reset password
            String phone = req.has("pnumber") ? req.getString("pnumber") : name;
            if (account == null) {
                return fail("账号不存在");
            }
            if (!req.optString("random").equals(smsCodes.get(phone))) {
                return fail("验证码错误");
            }
            account.put("password", req.getString("newpassword"));
            return ok().put("msg", "密码已重置");
        }
        case 10009: // trial account
            account = newAccount("try" + (nextId + 1), Long.toHexString(random.nextLong()));
            return ok().put("datas", datas(account));
        case 10010: // report server
            return req.optString("serverid").isEmpty() ? fail("区服不能为空") : ok();
        case 10011: // alipay order
            return ok().put("order_info", "out_trade_no=\"" + order(req) + "\"&total_fee=\""
                    + req.opt("amount") + "\"").put("sign", "stand-in").put("sign_type", "RSA");
        case 10012: // unionpay order
            return ok().put("tn", order(req));
        case 10013: // wechat order
            return ok().put("token_id", order(req));
        case 10014:
            return page(data.getJSONArray("games"), req);
        case 10015:
            return page(data.getJSONArray("gifts"), req);
        case 10016:
            return page(data.getJSONArray("notices"), req);
        case 10017: // gift code
            return giftCode(req);
        case 10018: // pay types
            return ok().put("datas", data.getJSONArray("paytypes"));
        case 10019: // role report
            return ok();
        case 10020: // gift code, or balance
            if (req.has("gifttypeid")) {
                return giftCode(req);
            }
            return ok().put("balance", 0);
        case 10021: // balance pay
            return fail("余额不足，支付失败");
        default:
            return fail("未知协议");
        }
    }

    private JSONObject newAccount(String name, String password) throws Exception {
        JSONObject account = new JSONObject().put("id", ++nextId).put("loginname", name)
                .put("password", password).put("sessionid", Long.toHexString(random.nextLong()));
        accounts.put(name, account);
        return account;
    }

    private JSONObject datas(JSONObject account) throws Exception {
        return new JSONObject().put("id", String.valueOf(account.getInt("id")))
                .put("loginname", account.getString("loginname"))
                .put("sessionid", account.getString("sessionid"))
                .put("session_id", account.getString("sessionid"))
                .put("systemname", "android").put("channelid", data.getString("channelid"))
                .put("phone", account.optString("phone"));
    }

    /** Part 003 sends the password encrypted with the SDK's cipher: take it off, as often as it was put on. */
    private static String plain(String password) {
        String decrypted;
        while ((decrypted = CyptoUtils.decrypt(password)) != null) {
            password = decrypted;
        }
        return password;
    }

    private JSONObject sendSms(String phone) throws Exception {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok().put("msg", "验证码已发送");
    }

    private String order(JSONObject req) {
        return "SO" + System.currentTimeMillis() + req.optString("cporderid");
    }

    private JSONObject giftCode(JSONObject req) throws Exception {
        for (JSONObject account : accounts.values()) {
            if (account.getInt("id") == req.optInt("userid")) {
                return ok().put("code", Long.toHexString(random.nextLong()).toUpperCase());
            }
        }
        return fail("用户不存在");
    }

    private JSONObject page(JSONArray all, JSONObject req) throws Exception {
        int size = req.optInt("pageSize", 10);
        int from = (req.optInt("pageIndex", 1) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(from + size, all.length()); i++) {
            page.put(all.get(i));
        }
        return page.length() == 0 ? fail("没有数据") : ok().put("datas", page);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", 1);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("result", 0).put("msg", msg);
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
