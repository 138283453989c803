// Stand-in for the SDK's backend (ApiUrls.BASE_URL) and its image host (ApiUrls.STATIC_URL), not
// the real service: an HTTPS server on port 443 of the loopback address that the JVM's hosts file
// (jdk.net.hosts.file) gives the backend's host name; it keeps accounts, phones, tokens, SMS
// codes, gifts and orders in memory. SMS codes are printed instead of sent, and an order stays
// unpaid until a test calls setOrderPaid, or pays it from the coins a test gave (setCoins).
package com.valbelor.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valbelor.gson.Gson;
import com.valbelor.gson.GsonBuilder;
import com.valbelor.gson.JsonElement;
import com.valbelor.gson.JsonParser;
import com.valbelor.ylsdk.api2.ApiUrls;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static final int OK = 200;
    private static final int ERROR = 50000;          // plain error; the message says why
    private static final int BAD_SIGN = 50001;
    private static final int OFFLINE = 50005;        // heartbeat: the session was logged out or replaced
    private static final int TOKEN_EXPIRED = 50017;  // unknown or logged-out token
    private static final int NO_ACCOUNT = 50018;
    private static final int WRONG_PASSWORD = 50021;
    private static final int PAY_WAY_FAILED = 50040;
    private static final int NO_COINS = 50041;        // platform coins don't cover the amount
    private static final int NEED_REAL_NAME = 50078; // no identity: trial hour over, or paying
    private static final int MINOR_BLOCKED = 50080;  // minors get no play time here
    private static final int MINOR_VERIFIED = 50085; // real name accepted, but the user is a minor

    private static final String MINOR_MESSAGE = "根据国家防沉迷规定，未成年人当前时段无法进行游戏";
    public static long trialSeconds = 3600; // a test may end the trial hour early
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final String[][] GIFTS = {
            {"1", "新手礼包", "金币 x1000，体力 x50"},
            {"2", "公众号礼包", "钻石 x100，招募券 x2"},
            {"3", "每日登录礼包", "经验药水 x5"}};
    private static final String[][] PAY_WAYS = {
            {"alipay_app", "ali", "支付宝"},
            {"wechat_app", "wechat", "微信支付"},
            {"web_h5", "h5", "网页支付"},
            {"alipay_wap", "ali_wap", "支付宝网页"},      // opened as a scheme link
            {"platform_coin", "coin", "平台币"}};         // paid from coins: nothing to open

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("uuuuMMdd")
            .withResolverStyle(ResolverStyle.STRICT);

    private static final Map<String, User> accounts = new HashMap<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final Map<String, User> openIds = new HashMap<>();
    private static final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {code, action}
    private static final Set<String> checkedPhones = new HashSet<>();      // old phones verified for a change
    private static final Map<String, Order> orders = new HashMap<>();
    private static final Map<String, String> giftCodes = new HashMap<>();   // uid:gift_id -> code
    private static final Map<String, String> reports = new HashMap<>();     // action -> last content

    private static HttpsServer server;
    private static String signKey = "";
    private static int nextUid = 10001;
    private static int nextOrder = 1;

    /** Field names are the JSON keys of the SDK's UserInfo. */
    static class User {
        String uid, token, account, password, identity, real_name, third_age;
        int binded_phone;
        String bind_phone, create_time;
        List<Map<String, String>> report_requite = new ArrayList<>();
        transient String role = "";
        transient long loginAt;
        transient BigDecimal coins = BigDecimal.ZERO;
    }

    static class Order {
        String id, uid, amount;
        boolean paid;
    }

    public static synchronized void start(String keyStorePath, String keyStorePassword, String productKey) {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            char[] password = keyStorePassword.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStorePath)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(URI.create(ApiUrls.BASE_URL).getHost()), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", BackendServer::handle);
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            https.start();
            signKey = productKey == null ? "" : productKey;
            server = https;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** The last code sent to that phone, or null. */
    public static String lastSmsCode(String phone) {
        synchronized (accounts) {
            String[] sms = smsCodes.get(phone);
            return sms == null ? null : sms[0];
        }
    }

    /** The content of the last report of that action, or null. */
    public static String lastReport(String action) {
        synchronized (accounts) {
            return reports.get(action);
        }
    }

    public static void setOrderPaid(String orderId, boolean paid) {
        synchronized (accounts) {
            Order order = orders.get(orderId);
            if (order != null) {
                order.paid = paid;
            }
        }
    }

    /** Gives the user platform coins; only a test's own call does. */
    public static void setCoins(String uid, String coins) {
        synchronized (accounts) {
            for (User user : accounts.values()) {
                if (user.uid.equals(uid)) {
                    user.coins = new BigDecimal(coins);
                }
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            if (host.equals(URI.create(ApiUrls.STATIC_URL).getHost()) && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path));
            } else if (path.startsWith("/h5/")) {
                String html;
                synchronized (accounts) {
                    html = page(path.substring(4), exchange.getRequestURI().getRawQuery());
                }
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/") && "POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String json;
                synchronized (accounts) {
                    json = api(path.substring(5), parseForm(body));
                }
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** MD5 of "k1=v1&...&key=productKey" over the fields sent before "sign". */
    private static boolean signOk(Map<String, String> form) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getKey().equals("sign")) {
                break;
            }
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        text.append("key=").append(signKey);
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(form.get("sign"));
    }

    private static String api(String name, Map<String, String> p) throws Exception {
        if (!signOk(p)) {
            return error(BAD_SIGN, "签名校验失败");
        }
        switch (name) {
            case "appinit":
                return ok(initInfo(), "");
            case "register":
                return "GUEST".equals(get(p, "source")) ? registerGuest() : error(ERROR, "不支持的注册方式");
            case "affirmAccount":
                return affirmAccount(get(p, "account"), get(p, "password"));
            case "login":
                return login(p);
            case "thirdLogin":
                return thirdLogin(p);
            case "logout":
                User out = tokens.remove(get(p, "token"));
                if (out != null) {
                    out.token = null;
                }
                return ok(null, "退出登录成功");
            case "phone/getCode":
                return sendCode(get(p, "phone"), get(p, "action"));
            case "phone/isCheck":
                return checkCode(get(p, "phone"), get(p, "code"));
            case "bindPhone":
                return bindPhone(p);
            case "forgetPassword":
                return forgetPassword(get(p, "account"));
            case "updatePassword":
                return updatePassword(p);
            case "report":
                return report(p);
            default:
                break;
        }
        User user = tokens.get(get(p, "token"));
        if (user == null) {
            return error(TOKEN_EXPIRED, "登录已失效，请重新登录");
        }
        switch (name) {
            case "userProfile":
                return userProfile(user, get(p, "real_name"), get(p, "identity"));
            case "gift":
                return giftList(number(get(p, "page"), 1), number(get(p, "limit"), 99));
            case "receiveGift":
                return receiveGift(user, get(p, "gift_id"));
            case "getPayConfig":
                return payConfig(get(p, "amount"));
            case "order":
                return createOrder(user, p);
            case "orderStatus":
                Order order = orders.get(get(p, "order_num"));
                if (order == null || !order.uid.equals(user.uid)) {
                    return error(ERROR, "订单不存在");
                }
                return ok(map("order_num", order.id, "status", order.paid ? 1 : 0), order.paid ? "已支付" : "未支付");
            case "WeChatSubscription":
                return ok(map("QR_code", ApiUrls.STATIC_URL + "img/subscription_qr_code.png",
                        "background", ApiUrls.STATIC_URL + "img/subscription_bg.png",
                        "name", "游戏官方服务号"), "");
            default:
                return error(ERROR, "接口不存在");
        }
    }

    private static Map<String, Object> initInfo() {
        Map<String, Object> modules = new LinkedHashMap<>();
        modules.put("account", module("账号", "account", ""));
        modules.put("gift", module("礼包", "gifts", ""));
        modules.put("subscription", module("公众号", "subscription", ""));
        modules.put("service", module("客服", "web", ApiUrls.BASE_URL + "h5/service"));
        return map("enable_charge", 1, "assistive_touch", 1, "real_name_auth", 1, "prevention_of_addiction", 1,
                "h5_page", map("agreement", ApiUrls.BASE_URL + "h5/agreement",
                        "accountretrieve", ApiUrls.BASE_URL + "h5/accountretrieve",
                        "queryOrder", ApiUrls.BASE_URL + "h5/queryOrder"),
                "official_account_name", "游戏官方服务号",
                "app_module", modules);
    }

    private static Map<String, Object> module(String name, String type, String url) {
        return map("is_open", 1, "name", name, "img_url", ApiUrls.STATIC_URL + "img/module_" + type + ".png",
                "type", type, "url", url);
    }

    /** A new account name and password, saved only when affirmAccount confirms them. */
    private static String registerGuest() {
        User guest = new User();
        do {
            guest.account = "yl" + (100000 + RANDOM.nextInt(900000));
        } while (accounts.containsKey(guest.account));
        guest.password = random(8);
        return ok(guest, "");
    }

    private static String affirmAccount(String account, String password) {
        if (!account.matches("[A-Za-z0-9_]{4,20}")) {
            return error(ERROR, "账号为4~20位字母或数字");
        }
        if (password.length() < 6 || password.length() > 20) {
            return error(ERROR, "密码为6~20位数字或字母");
        }
        if (accounts.containsKey(account)) {
            return error(ERROR, "账号已存在，请更换账号");
        }
        User user = newUser(account);
        user.password = password;
        return session(user, true, "注册成功");
    }

    private static String login(Map<String, String> p) {
        String source = get(p, "source");
        if ("DEFAULT".equals(source)) {
            User user = accounts.get(get(p, "account"));
            if (user == null) {
                return error(NO_ACCOUNT, "账号不存在");
            }
            if (user.password == null || !user.password.equals(get(p, "password"))) {
                return error(WRONG_PASSWORD, "密码错误，请重新输入");
            }
            return session(user, true, "登录成功");
        } else if ("MOBILE".equals(source)) {
            String phone = get(p, "phone");
            if (!codeMatches(phone, get(p, "code"), "registerOrLogin")) {
                return error(ERROR, "验证码错误或已失效");
            }
            smsCodes.remove(phone);
            User user = phoneOwner(phone);
            if (user == null) {
                user = newUser(accounts.containsKey(phone) ? "m" + phone : phone);
                user.binded_phone = 1;
                user.bind_phone = phone;
            }
            return session(user, true, "登录成功");
        } else if ("TOKEN".equals(source)) {
            User user = tokens.get(get(p, "token"));
            if (user == null) {
                return error(TOKEN_EXPIRED, "登录已过期，请重新登录");
            }
            return session(user, false, "登录成功");
        }
        return error(ERROR, "不支持的登录方式");
    }

    private static String thirdLogin(Map<String, String> p) {
        String openId = get(p, "open_id");
        if (openId.isEmpty() || get(p, "open_token").isEmpty()) {
            return error(ERROR, "第三方账号信息不完整");
        }
        User user = openIds.get(openId);
        if (user == null) {
            user = newUser("tp_" + openId);
            openIds.put(openId, user);
        }
        if (!get(p, "real_name").isEmpty()) {
            user.real_name = get(p, "real_name");
        }
        if (!get(p, "age").isEmpty()) {
            user.third_age = get(p, "age");
        }
        return session(user, true, "登录成功");
    }

    /** Logs the user in: a new token replaces (logs out) the older one unless the token is reused. */
    private static String session(User user, boolean newToken, String message) {
        if (age(user) >= 0 && age(user) < 18) {
            return error(MINOR_BLOCKED, MINOR_MESSAGE);
        }
        if (newToken || user.token == null) {
            tokens.remove(user.token);
            user.token = random(32);
            tokens.put(user.token, user);
        }
        user.loginAt = System.currentTimeMillis() / 1000;
        Map<String, String> row = new LinkedHashMap<>();
        row.put("update_at", LocalDateTime.now().format(TIME));
        row.put("repot_role", user.role.isEmpty() ? user.account : user.role);
        row.put("type", "登录");
        user.report_requite = new ArrayList<>(Arrays.asList(row));
        return ok(user, message);
    }

    private static User newUser(String account) {
        User user = new User();
        user.create_time = String.valueOf(System.currentTimeMillis() / 1000);
        user.uid = String.valueOf(nextUid++);
        user.account = account;
        accounts.put(account, user);
        return user;
    }

    private static String sendCode(String phone, String action) {
        if (!phone.matches("1\\d{10}")) {
            return error(ERROR, "请输入正确的手机号");
        }
        User owner = phoneOwner(phone);
        if (action.equals("binding") || action.equals("newUserBinding")) {
            if (owner != null) {
                return error(ERROR, "该手机号已绑定账号");
            }
        } else if (action.equals("untying") || action.equals("resetPassword")) {
            if (owner == null) {
                return error(ERROR, "该手机号未绑定任何账号");
            }
        } else if (!action.equals("registerOrLogin")) {
            return error(ERROR, "验证码类型错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, action});
        System.out.println("[backend] sms " + phone + " " + code);
        return ok(null, "验证码已发送");
    }

    /** Checks a code without using it up; an "untying" code marks the old phone as verified. */
    private static String checkCode(String phone, String code) {
        if (!codeMatches(phone, code)) {
            return error(ERROR, "验证码错误或已失效");
        }
        if ("untying".equals(smsCodes.get(phone)[1])) {
            checkedPhones.add(phone);
        }
        return ok(null, "验证成功");
    }

    private static boolean codeMatches(String phone, String code, String... actions) {
        String[] sms = smsCodes.get(phone);
        return sms != null && sms[0].equals(code) && (actions.length == 0 || Arrays.asList(actions).contains(sms[1]));
    }

    private static User phoneOwner(String phone) {
        for (User user : accounts.values()) {
            if (user.binded_phone == 1 && phone.equals(user.bind_phone)) {
                return user;
            }
        }
        return null;
    }

    private static String bindPhone(Map<String, String> p) {
        User user = tokens.get(get(p, "token"));
        if (user == null) {
            return error(TOKEN_EXPIRED, "登录已失效，请重新登录");
        }
        String phone = get(p, "bind_phone");
        if (phone.equals(user.bind_phone)) {
            return error(ERROR, "更换绑定的手机不能和之前绑定的一致！");
        }
        if (phoneOwner(phone) != null) {
            return error(ERROR, "该手机号已绑定其他账号");
        }
        if (user.binded_phone == 1 && !checkedPhones.contains(user.bind_phone)) {
            return error(ERROR, "请先验证原绑定手机号");
        }
        if (!codeMatches(phone, get(p, "code"), "binding", "newUserBinding")) {
            return error(ERROR, "验证码错误或已失效");
        }
        smsCodes.remove(phone);
        checkedPhones.remove(user.bind_phone);
        user.binded_phone = 1;
        user.bind_phone = phone;
        return ok(user, "绑定手机成功");
    }

    /** The account's bound phone, unmasked (the dialog masks it); "" when it has none. */
    private static String forgetPassword(String account) {
        User user = accounts.get(account);
        if (user == null) {
            return error(NO_ACCOUNT, "账号不存在");
        }
        return ok(map("phone", user.binded_phone == 1 ? user.bind_phone : ""), "");
    }

    private static String updatePassword(Map<String, String> p) {
        User user = accounts.get(get(p, "account"));
        if (user == null) {
            user = tokens.get(get(p, "token"));
        }
        if (user == null) {
            return error(NO_ACCOUNT, "账号不存在");
        }
        String password = get(p, "new_password");
        if (password.length() < 6 || password.length() > 20) {
            return error(ERROR, "密码为6~20位数字或字母");
        }
        String phone = get(p, "phone");
        if (user.binded_phone == 0 || !phone.equals(user.bind_phone)) {
            return error(ERROR, "手机号与账号绑定的手机号不一致");
        }
        if (!codeMatches(phone, get(p, "code"), "resetPassword")) {
            return error(ERROR, "验证码错误或已失效");
        }
        smsCodes.remove(phone);
        user.password = password;
        return ok(user, "修改密码成功");
    }

    private static String userProfile(User user, String realName, String identity) {
        if (realName.isEmpty()) {
            return error(ERROR, "请输入真实姓名");
        }
        if (birth(identity) == null) {
            return error(ERROR, "身份证号码格式不正确");
        }
        if (user.identity != null && !user.identity.isEmpty()) {
            return error(ERROR, "该账号已完成实名认证");
        }
        user.real_name = realName;
        user.identity = identity.toUpperCase();
        if (age(user) < 18) {
            return error(MINOR_VERIFIED, "实名认证成功。" + MINOR_MESSAGE);
        }
        return ok(user, "实名认证成功");
    }

    /** The birth date of an 18-character ID (17 digits, then a digit or X), or null. */
    private static LocalDate birth(String identity) {
        if (!identity.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            LocalDate date = LocalDate.parse(identity.substring(6, 14), BIRTH);
            return date.getYear() < 1900 || date.isAfter(LocalDate.now()) ? null : date;
        } catch (Exception e) {
            return null;
        }
    }

    /** Age from the ID number, else from the third-party age; -1 when unknown. */
    private static int age(User user) {
        if (user.identity != null && birth(user.identity) != null) {
            return Period.between(birth(user.identity), LocalDate.now()).getYears();
        }
        return number(user.third_age == null ? "" : user.third_age, -1);
    }

    private static String giftList(int page, int limit) {
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * limit); i < GIFTS.length && i < page * limit; i++) {
            list.add(map("gift_id", Integer.parseInt(GIFTS[i][0]), "gift_title", GIFTS[i][1],
                    "image_url", ApiUrls.STATIC_URL + "img/gift_" + GIFTS[i][0] + ".png"));
        }
        return ok(list, "");
    }

    /** Claiming a gift again gives the same code. */
    private static String receiveGift(User user, String giftId) {
        for (String[] gift : GIFTS) {
            if (gift[0].equals(giftId)) {
                String key = user.uid + ":" + giftId;
                if (!giftCodes.containsKey(key)) {
                    giftCodes.put(key, random(12).toUpperCase());
                }
                return ok(map("gift_title", gift[1], "content", gift[2], "code", giftCodes.get(key),
                        "func", "进入游戏后在设置-兑换码中输入礼包码领取",
                        "image_url", ApiUrls.STATIC_URL + "img/gift_" + gift[0] + ".png"), "领取成功");
            }
        }
        return error(ERROR, "礼包不存在");
    }

    private static String payConfig(String amount) {
        if (!positive(amount)) {
            return error(ERROR, "充值金额不正确");
        }
        List<Object> list = new ArrayList<>();
        for (String[] way : PAY_WAYS) {
            Map<String, Object> bean = map("pay_channel", way[0], "type", way[1], "name", way[2],
                    "image", ApiUrls.STATIC_URL + "img/pay_" + way[1] + ".png");
            if (list.isEmpty()) {
                bean.put("is_default", 1);
            }
            list.add(bean);
        }
        return ok(map("config_info", list), "");
    }

    private static String createOrder(User user, Map<String, String> p) {
        if (!user.uid.equals(get(p, "uid"))) {
            return error(ERROR, "用户信息不一致，请重新登录");
        }
        if (!positive(get(p, "amount"))) {
            return error(ERROR, "充值金额不正确");
        }
        if (age(user) < 0) {
            return error(NEED_REAL_NAME, "根据国家规定，未实名的用户不能充值，请先完成实名认证");
        }
        String payWay = get(p, "pay_way");
        boolean app = payWay.equals("ali") || payWay.equals("wechat");
        boolean coin = payWay.equals("coin");
        if (!app && !coin && !payWay.equals("ali_wap") && !payWay.contains("h5")) {
            return error(PAY_WAY_FAILED, "此支付方式暂不可用");
        }
        if (coin && user.coins.compareTo(new BigDecimal(get(p, "amount"))) < 0) {
            return error(NO_COINS, "平台币余额不足");
        }
        Order order = new Order();
        order.id = "YL" + System.currentTimeMillis() + (nextOrder++);
        order.uid = user.uid;
        order.amount = get(p, "amount");
        orders.put(order.id, order);
        System.out.println("[backend] order " + order.id + " " + order.amount + " " + payWay);
        if (coin) {
            user.coins = user.coins.subtract(new BigDecimal(order.amount));
            order.paid = true;
            return ok(map("type", "close"), "支付成功");
        }
        if (app || payWay.equals("ali_wap")) {
            String url = (payWay.startsWith("ali") ? "alipays://platformapi/startapp?order=" : "weixin://app/pay?order=") + order.id;
            return ok(map("type", app ? "app" : "schemes", "url", url), "下单成功");
        }
        return ok(map("type", "h5", "url", ApiUrls.BASE_URL + "h5/pay?order=" + order.id,
                "referer", ApiUrls.BASE_URL), "下单成功");
    }

    private static String report(Map<String, String> p) {
        String action = get(p, "action");
        List<String> actions = Arrays.asList("activation", "heartbeat", "login", "register", "customevent",
                "chat", "create_role", "role_level_up");
        if (!actions.contains(action)) {
            return error(ERROR, "未知的上报类型");
        }
        reports.put(action, get(p, "content"));
        User user = tokens.get(get(p, "token"));
        if (action.equals("heartbeat")) {
            if (user == null) {
                return error(OFFLINE, "您的账号已退出或在其他设备登录，请重新登录");
            }
            if (age(user) >= 0 && age(user) < 18) {
                return error(MINOR_BLOCKED, MINOR_MESSAGE);
            }
            if (age(user) < 0 && System.currentTimeMillis() / 1000 - user.loginAt > trialSeconds) {
                return error(NEED_REAL_NAME, "未实名的用户只能试玩1小时，请完成实名认证");
            }
        } else if (user != null && (action.equals("create_role") || action.equals("role_level_up"))) {
            JsonElement content = JsonParser.parseString(get(p, "content"));
            if (content.isJsonObject() && content.getAsJsonObject().has("role_name")) {
                user.role = content.getAsJsonObject().get("role_name").getAsString();
            }
        }
        return ok(null, "");
    }

    private static String page(String name, String query) {
        Map<String, String> titles = new HashMap<>();
        titles.put("agreement", "用户注册服务协议");
        titles.put("accountretrieve", "账号申诉");
        titles.put("queryOrder", "账号修复");
        titles.put("service", "客服中心");
        titles.put("pay", "支付");
        String title = titles.containsKey(name) ? titles.get(name) : "页面";
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h3>").append(title).append("</h3>");
        if (name.equals("pay")) {
            Order order = orders.get(get(parseForm(query), "order"));
            // Only an order that is paid (setOrderPaid, or coins) offers the finish that reports it paid.
            html.append("<p>").append(order == null ? "订单不存在</p>" : "订单 " + order.id + "，金额 ¥" + order.amount
                    + (order.paid ? "，已支付</p><button id=\"pay\" onclick=\"window.JSObjHandlers.onPayFinished()\">完成支付</button>"
                    : "，未支付</p>"));
        }
        return html.append("</body></html>").toString();
    }

    /** A small solid-colour PNG, the colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String ok(Object data, String message) {
        return envelope(OK, message, data);
    }

    private static String error(int code, String message) {
        return envelope(code, message, null);
    }

    private static String envelope(int code, String message, Object data) {
        return GSON.toJson(map("code", code, "message", message, "data", data));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String get(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean positive(String amount) {
        try {
            return new BigDecimal(amount.trim()).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String random(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return text.toString();
    }
}
