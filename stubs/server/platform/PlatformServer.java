// Stand-in for the SDK's platform server (sign-in and billing): a small in-memory HTTP server on
// 127.0.0.1 for the tests and the starts. It keeps accounts with passwords and balances, the game's
// config and channel list, coupons, roles and orders. An order paid through an outside channel stays
// unpaid until a caller's own markPaid; balances start at 0 until a caller's own setBalance.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class PlatformServer {
    public static final int PORT = 18931; // the port of WANCMS_URL in AndroidManifest.xml
    private static HttpServer server;
    private static final AtomicLong nextOrder = new AtomicLong(System.currentTimeMillis());

    static class Account {
        String password;
        double ptb;
        double djq;
        final List<double[]> coupons = new ArrayList<>(); // {id, money, least order money}
    }

    static class Order {
        int channel;
        double payMoney;
        boolean paid;
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Order> orders = new HashMap<>();
    public static final List<Map<String, String>> roles = new ArrayList<>();
    public static int couponSwitch = 1;
    public static double discount = 1;
    private static final int[] channelIds = {3, 11, 22, 30, 32, 41, 42, 1, 2};
    private static final Map<Integer, String> channelNames = new HashMap<>();

    static {
        String[] names = {"支付宝", "支付宝", "微信", "微信网页", "支付宝网页", "支付宝扫码", "微信扫码", "平台币", "代金券"};
        for (int i = 0; i < channelIds.length; i++) {
            channelNames.put(channelIds[i], names[i]);
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject reply;
                try {
                    reply = answer(exchange.getRequestURI().getPath().substring(1), form(exchange.getRequestBody()));
                } catch (Exception e) {
                    reply = result(0, "服务器错误: " + e, null);
                }
                byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets every account, order and role and restores the game's config. */
    public static synchronized void reset() {
        accounts.clear();
        orders.clear();
        roles.clear();
        couponSwitch = 1;
        discount = 1;
    }

    public static synchronized void addAccount(String username, String password) {
        Account account = new Account();
        account.password = password;
        accounts.put(username, account);
    }

    public static synchronized void setBalance(String username, double ptb, double djq) {
        accounts.get(username).ptb = ptb;
        accounts.get(username).djq = djq;
    }

    public static synchronized double[] balance(String username) {
        return new double[]{accounts.get(username).ptb, accounts.get(username).djq};
    }

    public static synchronized void addCoupon(String username, int id, double money, double leastMoney) {
        accounts.get(username).coupons.add(new double[]{id, money, leastMoney});
    }

    /** What an outside pay channel does once the user has paid. */
    public static synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    public static synchronized Boolean isPaid(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.paid;
    }

    private static synchronized JSONObject answer(String action, Map<String, String> p) throws Exception {
        Account account = accounts.get(p.get("username"));
        switch (action) {
            case "init":
                return result(1, "初始化成功", new JSONObject().put("couponswitch", couponSwitch).put("discount", discount));
            case "login":
                if (account == null || !account.password.equals(p.get("password"))) {
                    return result(0, "账号或密码错误", null);
                }
                long time = System.currentTimeMillis() / 1000;
                return result(1, "登录成功", new JSONObject().put("username", p.get("username"))
                        .put("trumpetusername", p.get("username") + "_1").put("sign", UUID.randomUUID().toString().replace("-", ""))
                        .put("logintime", time).put("RealNameType", 0).put("ptb", account.ptb).put("djq", account.djq));
            case "role":
                roles.add(p);
                return result(1, "上报成功", null);
            case "channels":
                JSONArray channels = new JSONArray();
                for (int id : channelIds) {
                    channels.put(new JSONObject().put("channelId", id).put("channelDes", channelNames.get(id)));
                }
                return result(1, "", channels);
            case "coupons":
                JSONArray coupons = new JSONArray();
                for (double[] c : account.coupons) {
                    if (c[2] <= Double.parseDouble(p.get("money"))) {
                        coupons.put(new JSONObject().put("id", String.valueOf((int) c[0])).put("coupon_money", String.valueOf(c[1])));
                    }
                }
                return result(1, "", coupons);
            case "order":
                return order(account, p);
            case "payresult":
                Order paid = orders.get(p.get("orderid"));
                return paid != null && paid.paid ? result(1, "支付成功", null) : result(0, "未支付", null);
            default:
                return result(0, "未知接口: " + action, null);
        }
    }

    private static JSONObject order(Account account, Map<String, String> p) throws Exception {
        if (account == null) {
            return result(0, "请先登录", null);
        }
        Order order = new Order();
        order.channel = Integer.parseInt(p.get("id"));
        order.payMoney = Double.parseDouble(p.get("paymoney"));
        String cid = p.get("cid");
        double[] coupon = null;
        for (double[] c : account.coupons) {
            if (cid != null && String.valueOf((int) c[0]).equals(cid)) {
                coupon = c;
            }
        }
        if (cid != null && !cid.equals("0") && coupon == null) {
            return result(0, "抵扣券不可用", null);
        }
        if (order.payMoney < 0.001) {
            order.paid = true;
        } else if (order.channel == 1 || order.channel == 2) {
            double balance = order.channel == 1 ? account.ptb : account.djq;
            if (balance < order.payMoney) {
                return result(0, order.channel == 1 ? "平台币余额不足" : "代金券余额不足", null);
            }
            if (order.channel == 1) {
                account.ptb = balance - order.payMoney;
            } else {
                account.djq = balance - order.payMoney;
            }
            order.paid = true;
        }
        if (coupon != null) {
            account.coupons.remove(coupon);
        }
        String orderId = p.containsKey("orderid") ? p.get("orderid") : String.valueOf(nextOrder.incrementAndGet());
        orders.put(orderId, order);
        return result(1, order.paid ? "支付成功" : "下单成功", new JSONObject().put("orderid", orderId)
                .put("url", "http://127.0.0.1:" + PORT + "/page?orderid=" + orderId).put("ptb", account.ptb).put("djq", account.djq));
    }

    private static JSONObject result(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? "" : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> params = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
