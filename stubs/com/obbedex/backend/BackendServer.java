/*
 * Stand-in for the MuMu channel's account and payment backend (GUIDE stand-in 5), which this
 * project can't have. A small HTTP server on 127.0.0.1 that answers every call of
 * hex.MumuApi (form POSTs, JSON answers {code, msg, ...}) from in-memory state computed from what
 * it is sent: devices, accounts by mobile, uid, password and WeChat id, SMS codes (printed as
 * "SMS to <mobile>: <code>", as a gateway would deliver them), tokens and tickets, WeChat QR codes,
 * heartbeats (with the anti-addiction rule for guests, accounts with no phone), orders, coupons,
 * coins and gift codes, and which accounts logged in on each device (the share-login page lists
 * them). It also serves the info pages and the QR
 * pictures. Started with a file, it keeps that state there: read at the start, written after each
 * request. What the user's phone does is a request of its own:
 * GET phone/scan?wechat_ticket=T&wechat_id=W scans a QR code, GET phone/sms?mobile=M reads the
 * last code sent to M.
 */
package com.obbedex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class BackendServer implements Serializable {
    /** Seconds to the next heartbeat. */
    static final int HEARTBEAT_TTL = 60;
    /** The seconds the client waits for a session's first heartbeat. */
    static final int FIRST_BEAT = 120;
    /** Anti-addiction: the seconds of play an account with no phone (a guest) has a session. */
    static final int GUEST_SECONDS = 120;
    /** Coins per yuan; a coin balance is worth coins * 100 / RATE fen. */
    static final int RATE = 10;
    static final int CUSTOM_CHOICE_ID = 99;
    static final int[] COIN_PRICES = {6, 30, 98, 198, 328, 648};
    static final long DAY = 86400;

    private transient String base;
    private transient Path file;
    private final Map<String, String> devices = new HashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Integer> smsCount = new HashMap<>();
    private final Map<String, Account> tickets = new HashMap<>();
    private final Map<String, Qr> qrs = new HashMap<>();
    private final Map<String, List<Integer>> deviceAccounts = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextUid = 10001;
    private int nextId = 1;

    private static final class Account implements Serializable {
        int uid;
        String mobile, password, payPassword, wechatId, token, gameToken, beatSession;
        int online;
        int coins, unreadCoupons, wrongPasswords;
        final List<Coupon> coupons = new ArrayList<>();
        final Set<String> redeemed = new HashSet<>();
    }

    private static final class Coupon implements Serializable {
        String id, title, typeDesc;
        int value, discount, threshold;
        long begin, end;
        boolean mobileOnly;
    }

    private static final class Sms implements Serializable {
        String code;
        long time;
    }

    private static final class Qr implements Serializable {
        String kind, scannedBy;
        Account owner;
    }

    /** A coin order (coins to credit, price in yuan) or a game order; priceFen and coinPart in fen. */
    private static final class Order implements Serializable {
        Account account;
        int coins, price, status;
        long time;
        String id, token, productId, productName;
        int priceFen, coinPart;
        Coupon coupon;
    }

    /** A refused request: answered as {code, msg}. */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private BackendServer() {
    }

    /**
     * Starts a server with empty state on 127.0.0.1 (port 0: any free port) and returns its base
     * URL, e.g. "http://127.0.0.1:41234/".
     */
    public static String start(int port) throws IOException {
        return start(port, null);
    }

    /** As start(port), keeping the state in the file (if not null): the one there is read, if any. */
    public static String start(int port, Path file) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer server = new BackendServer();
        if (file != null) {
            Files.createDirectories(file.toAbsolutePath().getParent());
        }
        if (file != null && Files.exists(file)) {
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                server = (BackendServer) in.readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
        }
        server.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        server.file = file;
        http.createContext("/", server::handle);
        http.start();
        return server.base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> p = parse(query != null ? query
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("page/")) {
                type = "text/html; charset=utf-8";
                body = page(path.substring(5)).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("wechat/qr.png")) {
                type = "image/png";
                body = picture(p.get("wechat_ticket"));
            } else if (path.startsWith("phone/")) {
                type = "text/plain; charset=utf-8";
                body = phone(path.substring(6), p).getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject answer = answer(path, p);
                if (answer.has("user_token")) {
                    // A login on this device: its account is offered to the device's share-login page, newest first.
                    List<Integer> shared = deviceAccounts.computeIfAbsent(p.getOrDefault("device_id", ""), d -> new ArrayList<>());
                    shared.remove((Integer) answer.getInt("uid"));
                    shared.add(0, answer.getInt("uid"));
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            body = ("{\"code\":" + f.code + ",\"msg\":" + JSONObject.quote(f.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        save();
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Writes the state to the file, if any: a new file moved over the old one, so that a process ended meanwhile leaves a whole one. */
    private void save() throws IOException {
        if (file != null) {
            Path next = file.resolveSibling(file.getFileName() + ".new");
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(next))) {
                out.writeObject(this);
            }
            Files.move(next, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "device/init": {
                String id = "d" + nextId++;
                devices.put(id, UUID.randomUUID().toString());
                return ok().put("device_id", id).put("device_key", devices.get(id));
            }
            case "sms/send": return sendSms(p);
            case "sms/verify": {
                Account a = user(p);
                checkSms(p.get("mobile"), p.get("code"));
                return ok().put("ticket", ticket(a));
            }
            case "login/sms": {
                checkSms(p.get("mobile"), p.get("code"));
                Account a = find(x -> p.get("mobile").equals(x.mobile));
                boolean register = a == null;
                if (register) {
                    a = newAccount();
                    a.mobile = p.get("mobile");
                }
                return login(a, register);
            }
            case "login/password": {
                String account = p.getOrDefault("account", "");
                Account a = find(x -> account.equals(x.mobile) || account.equals(String.valueOf(x.uid)));
                if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                    if (a != null) {
                        a.wrongPasswords++;
                    }
                    throw new Fail(4005, "账号或密码错误");
                }
                JSONObject answer = login(a, false);
                // After three wrong passwords in a row the login passes the web security check first.
                if (a.wrongPasswords >= 3) {
                    answer.put("url", "page/verify").put("ticket", ticket(a)).put("cancelable", true);
                }
                a.wrongPasswords = 0;
                return answer;
            }
            case "share/accounts": {
                JSONArray list = new JSONArray();
                for (int uid : deviceAccounts.getOrDefault(p.getOrDefault("device_id", ""), List.of())) {
                    list.put(new JSONObject().put("id", uid).put("desc", nick(accounts.get(uid))));
                }
                return ok().put("accounts", list);
            }
            case "share/remove": {
                deviceAccounts.getOrDefault(p.getOrDefault("device_id", ""), new ArrayList<>()).remove(Integer.valueOf(p.get("uid")));
                return ok();
            }
            case "password/forget": {
                // The mobile's SMS code proves the account is the player's: a ticket to set a new password.
                Account a = find(x -> p.getOrDefault("mobile", "").equals(x.mobile));
                if (a == null) {
                    throw new Fail(4009, "该手机号未注册");
                }
                checkSms(a.mobile, p.get("code"));
                return ok().put("ticket", ticket(a));
            }
            case "password/reset": {
                String password = password(p);
                takeTicket(p).password = password;
                return ok().put("msg", "密码已重置，请使用新密码登录");
            }
            case "register/password": {
                Account a = newAccount();
                a.password = password(p);
                return ok().put("uid", a.uid).put("game_uid", "g" + a.uid).put("ticket", ticket(a)).put("register", true);
            }
            case "login/ticket": return login(takeTicket(p), false);
            case "bind/mobile/ticket": {
                // A wrong code leaves the ticket for the next try.
                String mobile = p.get("mobile");
                checkSms(mobile, p.get("code"));
                Account a = takeTicket(p);
                Account owner = find(x -> mobile.equals(x.mobile));
                if (owner != null && owner != a) {
                    // The mobile has its own account: the login goes on as that one, taking the WeChat id along.
                    owner.wechatId = a.wechatId != null ? a.wechatId : owner.wechatId;
                    a.wechatId = null;
                    return login(owner, false).put("code", 2001).put("msg", "该手机号已有账号，已为你登录该账号");
                }
                a.mobile = mobile;
                return login(a, false);
            }
            case "bind/mobile":
            case "change/mobile": {
                // The code and the mobile are checked before the ticket is used: a refused one leaves it for the next try.
                Account a = user(p);
                if (tickets.get(p.get("ticket")) != a) {
                    throw new Fail(4007, "验证已失效，请重新验证");
                }
                String mobile = p.get("mobile");
                checkSms(mobile, p.get("code"));
                if (find(x -> mobile.equals(x.mobile) && x != a) != null) {
                    throw new Fail(4008, "该手机号已绑定其他账号");
                }
                verified(a, p);
                a.mobile = mobile;
                return ok().put("msg", "手机号绑定成功");
            }
            case "user/info": {
                Account a = user(p);
                return ok().put("nick_name", nick(a)).put("mobile", a.mobile).put("bind_mobile", a.mobile != null)
                        .put("set_psw", a.password != null).put("set_pay_psw", a.payPassword != null).put("bind_wechat", a.wechatId != null);
            }
            case "user/password": {
                Account a = user(p);
                String password = password(p);
                // Changing a password the account has takes a passed verification.
                if (a.password != null) {
                    verified(a, p);
                }
                a.password = password;
                return ok();
            }
            case "user/pay_password": {
                Account a = user(p);
                if (!p.getOrDefault("password", "").matches("\\d{6}")) {
                    throw new Fail(4015, "支付密码需为6位数字");
                }
                verified(a, p);
                a.payPassword = p.get("password");
                return ok();
            }
            case "wechat/qrcode/login":
            case "wechat/qrcode/bind":
            case "wechat/qrcode/verify": return qrcode(path.substring(14), p);
            case "wechat/login": {
                Qr qr = scanned(p, "login", null);
                if (qr.scannedBy == null) {
                    return pending();
                }
                qrs.remove(p.get("wechat_ticket"));
                Account a = find(x -> qr.scannedBy.equals(x.wechatId));
                if (a != null && a.mobile != null) {
                    return login(a, false);
                }
                if (a == null) {
                    a = newAccount();
                    a.wechatId = qr.scannedBy;
                }
                return ok().put("code", 3002).put("msg", "微信授权成功，请绑定手机号").put("uid", a.uid).put("ticket", ticket(a));
            }
            case "wechat/bind": {
                Account a = user(p);
                Qr qr = scanned(p, "bind", a);
                if (qr.scannedBy == null) {
                    return pending();
                }
                qrs.remove(p.get("wechat_ticket"));
                if (find(x -> qr.scannedBy.equals(x.wechatId) && x != a) != null) {
                    throw new Fail(4012, "该微信已绑定其他账号");
                }
                a.wechatId = qr.scannedBy;
                return ok().put("msg", "微信绑定成功");
            }
            case "wechat/verify": {
                Account a = user(p);
                Qr qr = scanned(p, "verify", a);
                if (qr.scannedBy == null) {
                    return pending();
                }
                qrs.remove(p.get("wechat_ticket"));
                if (!qr.scannedBy.equals(a.wechatId)) {
                    throw new Fail(4013, "该微信与当前账号绑定的微信不一致");
                }
                return ok().put("msg", "微信验证成功").put("wechat_ticket", ticket(a));
            }
            case "heartbeat": {
                Account a = find(x -> p.getOrDefault("game_token", "").equals(x.gameToken) && p.getOrDefault("game_uid", "").equals("g" + x.uid));
                if (a == null) {
                    throw new Fail(4010, "登录已失效，请重新登录");
                }
                // The session's online time: the first beat comes FIRST_BEAT seconds after the login, the next ones a ttl apart.
                a.online = p.getOrDefault("session_id", "").equals(a.beatSession) ? a.online + HEARTBEAT_TTL : FIRST_BEAT;
                a.beatSession = p.get("session_id");
                System.out.println("heartbeat " + p.get("game_uid") + " " + p.get("session_id") + ": ttl " + HEARTBEAT_TTL + ", online " + a.online + " s");
                JSONObject data = new JSONObject().put("ttl", HEARTBEAT_TTL);
                if (a.mobile == null && a.online >= GUEST_SECONDS) {
                    data.put("warning", "<b>你当前为游客身份</b><br>未绑定手机号的账号每次登录可游戏" + GUEST_SECONDS / 60
                            + "分钟，本次游戏时间已用完，将退出登录。绑定手机号后可不受此限制。").put("logout", true);
                }
                return ok().put("data", data);
            }
            case "pay/methods": {
                Account a = user(p);
                JSONArray items = new JSONArray();
                String[][] methods = {{"payment_alipay_app", "支付宝"}, {"payment_alipay_qrcode", "支付宝扫码"},
                        {"payment_weixin_qrcode", "微信扫码"}, {"payment_weixin_h5", "微信支付"}, {"payment_sdk_coin", "MuMu币"}};
                for (String[] m : methods) {
                    // Coins can't be bought with coins.
                    if (!m[0].equals("payment_sdk_coin") || !"2".equals(p.get("pay_type"))) {
                        items.put(new JSONObject().put("key", m[0]).put("name", m[1]).put("label", "").put("enabled", true));
                    }
                }
                return ok().put("items", items).put("default_choice", "payment_alipay_app").put("coin_balance", a.coins * 100 / RATE);
            }
            case "coupon/best": {
                Account a = user(p);
                int price = Integer.parseInt(p.get("price"));
                Coupon best = null;
                int usable = 0;
                for (Coupon c : a.coupons) {
                    // Coupons don't apply to buying coins.
                    if (!"2".equals(p.get("pay_type")) && reason(a, c, price) == null) {
                        usable++;
                        best = best == null || deduct(c, price) > deduct(best, price) ? c : best;
                    }
                }
                int deduct = best == null ? 0 : deduct(best, price);
                return ok().put("usable_count", usable).put("order_info", new JSONObject().put("coupon_id", best == null ? "" : best.id)
                        .put("deduct_price", deduct).put("should_pay", price - deduct).put("coupon_par", best == null ? 0 : best.value));
            }
            case "coupon/query": {
                Account a = user(p);
                int price = Integer.parseInt(p.get("price"));
                List<JSONObject> coupons = new ArrayList<>();
                JSONArray reasons = new JSONArray();
                for (Coupon c : a.coupons) {
                    // Unexpired ones, the one chosen so far first.
                    if (c.end >= now()) {
                        coupons.add(c.id.equals(p.get("coupon_id")) ? 0 : coupons.size(), coupon(c));
                        if (reason(a, c, price) != null) {
                            reasons.put(new JSONObject().put("coupon_id", c.id).put("reason", reason(a, c, price)));
                        }
                    }
                }
                return ok().put("coupons", new JSONArray(coupons)).put("reasons", reasons);
            }
            case "coupon/list": {
                Account a = user(p);
                JSONArray coupons = new JSONArray();
                for (Coupon c : a.coupons) {
                    coupons.put(coupon(c));
                }
                a.unreadCoupons = 0;
                return ok().put("coupons", coupons);
            }
            case "coupon/exchange": {
                Account a = user(p);
                String code = p.getOrDefault("code", "").trim().toUpperCase();
                Coupon c;
                if (code.equals("MUMU2025")) {
                    c = coupon("满50减10", "满减券", 1000, 0, 5000, 0, 30);
                } else if (code.equals("XIANXIA88")) {
                    c = coupon("8.8折券", "折扣券", 0, 88, 0, 0, 7);
                } else {
                    throw new Fail(4022, "兑换码无效");
                }
                if (!a.redeemed.add(code)) {
                    throw new Fail(4023, "该兑换码已兑换过");
                }
                a.coupons.add(0, c);
                a.unreadCoupons++;
                return ok().put("info", coupon(c));
            }
            case "wallet/info": {
                Account a = user(p);
                boolean coupons = a.unreadCoupons > 0;
                return ok().put("data", new JSONObject()
                        .put("coin", new JSONObject().put("enabled", true).put("un_read_count", 0).put("is_selected", !coupons))
                        .put("coupon", new JSONObject().put("enabled", true).put("un_read_count", a.unreadCoupons).put("is_selected", coupons)));
            }
            case "coin/choices": {
                Account a = user(p);
                JSONArray choices = new JSONArray();
                for (int i = 0; i < COIN_PRICES.length; i++) {
                    choices.put(new JSONObject().put("choice_id", i + 1).put("price", COIN_PRICES[i])
                            .put("coins", COIN_PRICES[i] * RATE).put("label", ""));
                }
                return ok().put("data", new JSONObject().put("balance", a.coins).put("rate", RATE)
                        .put("custom_choice_id", CUSTOM_CHOICE_ID).put("choices", choices));
            }
            case "coin/order": {
                Account a = user(p);
                int choice = Integer.parseInt(p.get("choice_id"));
                int price = Integer.parseInt(p.get("price"));
                int coins = Integer.parseInt(p.get("coins"));
                boolean level = choice >= 1 && choice <= COIN_PRICES.length && COIN_PRICES[choice - 1] == price;
                if (!(level || choice == CUSTOM_CHOICE_ID && price > 0) || coins != price * RATE) {
                    throw new Fail(4021, "充值档位有误");
                }
                Order order = new Order();
                order.account = a;
                order.coins = coins;
                order.price = price;
                order.time = now();
                String id = "C" + System.currentTimeMillis() + nextId++;
                order.id = id;
                orders.put(id, order);
                return ok().put("data", new JSONObject().put("order_id", id).put("product_id", "coin_" + choice)
                        .put("product_name", coins + "MuMu币").put("product_price", price + ".00").put("notify_url", base + "pay/notify"));
            }
            case "order/create": {
                // A coin purchase pays the coin order already made; a game purchase gets an order of its own.
                Account a = user(p);
                Order order = orders.get(p.getOrDefault("game_order_id", ""));
                if (order == null || order.account != a || order.coins == 0) {
                    order = new Order();
                    order.account = a;
                    order.id = "P" + System.currentTimeMillis() + nextId++;
                    orders.put(order.id, order);
                }
                order.token = "o" + UUID.randomUUID().toString().replace("-", "");
                order.productId = p.get("product_id");
                order.productName = p.get("product_name");
                order.priceFen = new java.math.BigDecimal(p.get("price")).movePointRight(2).intValueExact();
                if (order.priceFen <= 0) {
                    throw new Fail(4025, "商品价格有误");
                }
                return ok().put("data", new JSONObject().put("order_id", order.id).put("token", order.token).put("goods_id", order.productId)
                        .put("product_id", order.productId).put("goods_name", order.productName).put("goods_desc", order.productName)
                        .put("price", p.get("price")).put("goods_type", order.coins > 0 ? 2 : 1)
                        .put("tips", order.coins > 0 ? "充值成功" : "").put("content", order.coins > 0 ? order.coins + "MuMu币已到账" : ""));
            }
            case "pay/verify": {
                Account a = open(p).account;
                if (a.payPassword != null && !a.payPassword.equals(p.get("pay_password"))) {
                    throw new Fail(4027, "支付密码错误");
                }
                return ok();
            }
            case "pay/start": {
                // What the provider is to charge: the price less the coins put in and the coupon, if it can be used.
                Order order = open(p);
                String couponId = p.get("coupon_id");
                order.coupon = null;
                for (Coupon c : order.account.coupons) {
                    if (order.coins == 0 && c.id.equals(couponId) && reason(order.account, c, order.priceFen) == null) {
                        order.coupon = c;
                    }
                }
                int amount = order.priceFen - order.coinPart - (order.coupon == null ? 0 : deduct(order.coupon, order.priceFen - order.coinPart));
                return ok().put("order_id", order.id).put("amount", amount).put("subject", order.productName)
                        .put("notify_url", base + "pay/notify");
            }
            case "pay/coin": {
                // Coins cover the price: paid now. Too few: all are put in, taken when the rest is paid.
                Order order = open(p);
                int due = order.priceFen - order.coinPart;
                int balance = order.account.coins * 100 / RATE;
                if (order.coins > 0 || balance == 0) {
                    throw new Fail(4026, "MuMu币不可用于此订单");
                }
                if (balance >= due) {
                    order.account.coins -= (due * RATE + 99) / 100;
                    order.status = 1;
                    return ok().put("msg", "支付成功").put("coin_deduct", due).put("cash_price", 0);
                }
                order.coinPart += balance;
                return ok().put("coin_deduct", balance).put("cash_price", due - balance);
            }
            case "coin/bill": {
                // The user's coin orders, newest first, ten a page (page counts from 1).
                Account a = user(p);
                List<Order> mine = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.account == a && o.coins > 0) {
                        mine.add(0, o);
                    }
                }
                JSONArray bills = new JSONArray();
                int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * 10;
                for (Order o : mine.subList(Math.min(from, mine.size()), Math.min(from + 10, mine.size()))) {
                    bills.put(new JSONObject().put("order_type", 1).put("occurred_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(o.time * 1000))
                            .put("coin", o.coins).put("order_price", o.price).put("product_name", o.coins + "MuMu币")
                            .put("order_pay_type", 2).put("status", o.status));
                }
                return ok().put("orders", bills);
            }
            case "order/query": {
                Order order = orders.get(p.get("order_id"));
                if (order == null) {
                    throw new Fail(4020, "订单不存在");
                }
                return ok().put("data", new JSONObject().put("orderid", p.get("order_id")).put("status", order.status));
            }
            case "pay/notify": {
                // The pay provider reports an order paid; a coin order then credits its coins.
                Order order = orders.get(p.get("order_id"));
                if (order == null) {
                    throw new Fail(4020, "订单不存在");
                }
                if (order.status == 0) {
                    order.status = 1;
                    order.account.coins += order.coins - order.coinPart * RATE / 100;
                    order.account.coupons.remove(order.coupon);
                }
                return ok();
            }
            case "gift/list": {
                Account a = user(p);
                JSONArray gifts = new JSONArray()
                        .put(gift(a, 1, "新手礼包", "灵石×100，回灵丹×5", now() - DAY, now() + 30 * DAY))
                        .put(gift(a, 2, "开服庆典礼包", "仙玉×50，坐骑体验卡×1", now() - 40 * DAY, now() - DAY));
                return ok().put("gift_list", gifts);
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    /** The order of the order_token, while it is still to be paid. */
    private Order open(Map<String, String> p) throws Fail {
        for (Order o : orders.values()) {
            if (o.token != null && o.token.equals(p.get("order_token"))) {
                if (o.status != 0) {
                    throw new Fail(4024, "订单已支付");
                }
                return o;
            }
        }
        throw new Fail(4020, "订单不存在");
    }

    private JSONObject sendSms(Map<String, String> p) throws Exception {
        if (!devices.containsKey(p.getOrDefault("device_id", ""))) {
            throw new Fail(4001, "设备未注册");
        }
        String mobile = p.get("mobile");
        if (mobile == null) {
            mobile = user(p).mobile;
            if (mobile == null) {
                throw new Fail(4014, "账号未绑定手机号");
            }
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(4002, "请输入正确的手机号");
        }
        Sms last = sms.get(mobile);
        if (last != null && now() - last.time < 60) {
            throw new Fail(4003, "验证码发送过于频繁，请稍后再试");
        }
        int n = smsCount.merge(mobile, 1, Integer::sum);
        Sms s = new Sms();
        s.code = String.valueOf(100000 + new Random((mobile + "#" + n).hashCode()).nextInt(900000));
        s.time = now();
        sms.put(mobile, s);
        System.out.println("SMS to " + mobile + ": " + s.code);
        return ok().put("msg", "验证码已发送");
    }

    /** A code is good once, for five minutes. */
    private void checkSms(String mobile, String code) throws Fail {
        Sms s = sms.get(mobile);
        if (s == null || !s.code.equals(code) || now() - s.time > 300) {
            throw new Fail(4004, "验证码错误或已过期");
        }
        sms.remove(mobile);
    }

    private JSONObject qrcode(String kind, Map<String, String> p) throws Exception {
        Qr qr = new Qr();
        qr.kind = kind;
        qr.owner = kind.equals("login") ? null : user(p);
        String ticket = "wx" + UUID.randomUUID().toString().replace("-", "");
        qrs.put(ticket, qr);
        System.out.println("WeChat QR (" + kind + (p.containsKey("verify_type") ? " " + p.get("verify_type") : "") + "): the phone scans it with GET " + base + "phone/scan?wechat_ticket=" + ticket + "&wechat_id=<id>");
        return ok().put("data", new JSONObject().put("qrcode_url", base + "wechat/qr.png?wechat_ticket=" + ticket).put("wechat_ticket", ticket));
    }

    private Qr scanned(Map<String, String> p, String kind, Account owner) throws Fail {
        Qr qr = qrs.get(p.getOrDefault("wechat_ticket", ""));
        if (qr == null || !qr.kind.equals(kind) || qr.owner != owner) {
            throw new Fail(4011, "二维码已失效，请刷新");
        }
        return qr;
    }

    private String phone(String what, Map<String, String> p) {
        if (what.equals("scan")) {
            Qr qr = qrs.get(p.getOrDefault("wechat_ticket", ""));
            if (qr == null || p.get("wechat_id") == null) {
                return "expired";
            }
            qr.scannedBy = p.get("wechat_id");
            return "scanned";
        }
        Sms s = sms.get(p.getOrDefault("mobile", ""));
        return s == null ? "" : s.code;
    }

    private Account newAccount() {
        Account a = new Account();
        a.uid = nextUid++;
        a.coupons.add(coupon("满30减5", "满减券", 500, 0, 3000, -1, 30));
        a.coupons.add(coupon("满6减1", "手机专享券", 100, 0, 600, -1, 30));
        a.coupons.get(1).mobileOnly = true;
        a.coupons.add(coupon("9折券", "折扣券", 0, 90, 0, -1, 7));
        a.coupons.add(coupon("满100减20", "满减券", 2000, 0, 10000, 1, 30));
        a.coupons.add(coupon("满10减3", "满减券", 300, 0, 1000, -30, -1));
        a.unreadCoupons = a.coupons.size();
        accounts.put(a.uid, a);
        return a;
    }

    private JSONObject login(Account a, boolean register) throws Exception {
        a.token = "u" + UUID.randomUUID().toString().replace("-", "");
        a.gameToken = "g" + UUID.randomUUID().toString().replace("-", "");
        return ok().put("uid", a.uid).put("game_uid", "g" + a.uid).put("game_token", a.gameToken).put("user_token", a.token)
                .put("platform_token", "p" + a.token.substring(1)).put("matrix_token", "m" + a.gameToken.substring(1))
                .put("nick_name", nick(a)).put("register", register).put("bind_mobile", a.mobile != null)
                .put("set_psw", a.password != null).put("is_bind_wechat", a.wechatId != null);
    }

    private static String nick(Account a) {
        return a.mobile != null ? a.mobile.substring(0, 3) + "****" + a.mobile.substring(7) : "用户" + a.uid;
    }

    private Account user(Map<String, String> p) throws Fail {
        Account a = find(x -> x.token != null && x.token.equals(p.get("token")));
        if (a == null) {
            throw new Fail(4010, "登录已失效，请重新登录");
        }
        return a;
    }

    private Account find(Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (test.test(a)) {
                return a;
            }
        }
        return null;
    }

    private String ticket(Account a) {
        String ticket = "t" + UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, a);
        return ticket;
    }

    /** The request carries the ticket of a verification the account passed (used up here). */
    private void verified(Account a, Map<String, String> p) throws Fail {
        if (tickets.remove(p.getOrDefault("ticket", "")) != a) {
            throw new Fail(4007, "验证已失效，请重新验证");
        }
    }

    private Account takeTicket(Map<String, String> p) throws Fail {
        Account a = tickets.remove(p.getOrDefault("ticket", ""));
        if (a == null) {
            throw new Fail(4007, "验证已失效，请重新验证");
        }
        return a;
    }

    private static String password(Map<String, String> p) throws Fail {
        String password = p.getOrDefault("password", "");
        if (password.length() < 6 || password.length() > 16) {
            throw new Fail(4006, "密码需为6-16位");
        }
        return password;
    }

    /** A coupon valid from startDays to endDays from now (threshold and value in fen). */
    private Coupon coupon(String title, String typeDesc, int value, int discount, int threshold, int startDays, int endDays) {
        Coupon c = new Coupon();
        c.id = "cp" + nextId++;
        c.title = title;
        c.typeDesc = typeDesc;
        c.value = value;
        c.discount = discount;
        c.threshold = threshold;
        c.begin = now() + startDays * DAY;
        c.end = now() + endDays * DAY;
        return c;
    }

    private static JSONObject coupon(Coupon c) throws Exception {
        return new JSONObject().put("id", c.id).put("value", c.value).put("discount", c.discount).put("title", c.title)
                .put("type_desc", c.typeDesc).put("begin_use_time", c.begin).put("expired_time", c.end)
                .put("usable_game", "适用于：全部游戏").put("usable_channel", "").put("mobile_only", c.mobileOnly);
    }

    /** Why the coupon can't pay for an order of this price, or null when it can. */
    private static String reason(Account a, Coupon c, int price) {
        if (now() < c.begin) {
            return "未到使用时间";
        } else if (now() > c.end) {
            return "已过期";
        } else if (price < c.threshold) {
            return "满" + c.threshold / 100 + "元可用";
        } else if (c.mobileOnly && a.mobile == null) {
            return "绑定手机号后可用";
        }
        return null;
    }

    /** What the coupon takes off the price; at least 1 fen is left to pay. */
    private static int deduct(Coupon c, int price) {
        int off = c.discount > 0 ? price - price * c.discount / 100 : c.value;
        return Math.min(off, price - 1);
    }

    private static JSONObject gift(Account a, int id, String name, String content, long begin, long end) throws Exception {
        return new JSONObject().put("name", name).put("content", content)
                .put("sn", String.format("XX%02d%08X", id, (a.uid * 2654435761L + id) & 0xffffffffL))
                .put("instructions", "进入游戏后点击「设置-礼包兑换」，输入礼包码即可领取，每个角色限领一次。")
                .put("begin_use_time", begin).put("expired_time", end).put("expired", now() > end);
    }

    private static String page(String name) throws Fail {
        String[] page;
        switch (name) {
            case "agreement": page = new String[]{"MuMu用户协议", "欢迎使用MuMu账号服务。注册或登录即表示你同意本协议：请妥善保管账号与密码，不得将账号出借或转让；我们依法保护你的个人信息，仅在提供服务所必需的范围内使用。"}; break;
            case "coin": page = new String[]{"MuMu币说明", "MuMu币可用于购买游戏内商品，1元可兑换" + RATE + "MuMu币。MuMu币充值后不可退款、不可提现。"}; break;
            case "coupon_faq": page = new String[]{"优惠券说明", "优惠券在有效期内、订单金额满足使用门槛时可抵扣支付金额，每笔订单限用一张，抵扣后至少需支付0.01元。"}; break;
            case "screen_time_faq": page = new String[]{"防沉迷说明", "根据国家相关规定，未成年人仅可在规定时段内游戏，并受单次及每月充值金额限制。"}; break;
            case "verify": page = new String[]{"安全验证", "为了你的账号安全，请完成验证后继续登录。<button onclick=\"MuMuJsBridge.onVerify('passed')\">完成验证</button>"}; break;
            case "usercenter": page = new String[]{"个人中心", "账号与安全、礼包、优惠券和MuMu币都在这里。"}; break;
            default: throw new Fail(404, "页面不存在");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h3>"
                + page[0] + "</h3><p>" + page[1] + "</p></body></html>";
    }

    /** A picture standing for the QR code of the ticket: 25 x 25 modules drawn from it. */
    private static byte[] picture(String ticket) throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // The modules come from a Random seeded with the ticket's hash, not from a QR encoding of
        // the ticket, so, unlike a real WeChat QR code, no phone can scan this picture; a GET of
        // phone/scan with the ticket does what the scan would.
        Random bits = new Random(String.valueOf(ticket).hashCode());
        for (int y = 0; y < 25; y++) {
            for (int x = 0; x < 25; x++) {
                int rgb = bits.nextBoolean() ? 0 : 0xffffff;
                for (int i = 0; i < 64; i++) {
                    image.setRGB(x * 8 + i % 8, y * 8 + i / 8, rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0).put("msg", "成功");
    }

    private static JSONObject pending() throws Exception {
        return new JSONObject().put("code", 1302).put("msg", "等待扫码确认");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
