/*
 * 替身（stand-in）：商城 API 服务器（代码里的 shop.example 和 www.shop.example），这里没有真的服务器。
 * 用 JDK 的 com.sun.net.httpserver，只回答本应用请求的路径和它读取的字段；用户和订单来自同目录的 users.txt，
 * 短信验证码打印在控制台上。
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
    //订单等页面：字段名前缀和标题
    private static final String[] PAGES = {"all_order", "全部订单", "pending_payment", "待付款", "send", "待发货",
            "receive", "待收货", "finished", "已完成", "coupon", "我的卡券", "address", "收货地址"};
    //版本接口宣布的版本
    public volatile String version = System.getProperty("shop.version", "1.0.0");
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> randoms = new HashSet<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    //手机号 -> 手机号|昵称|会员到期日|订单状态
    private final Map<String, String[]> users = new HashMap<>();

    public ShopServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/shop/users.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                String[] user = line.split("\\|", -1);
                users.put(user[0], user);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), "&");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        String phone = query.get("phone");
        JSONObject out = new JSONObject().put("status", "0");
        JSONObject data = new JSONObject();
        switch (path) {
            case "/app/shop/api/get_random":
                String r = new BigInteger(64, random).toString(16);
                randoms.add(r);
                out.put("data", data.put("random", r));
                break;
            case "/app/shop/api/get_captcha":
                if (phone == null || !randoms.remove(query.get("r"))) {
                    out.put("status", "1").put("msg", "请先获取随机码");
                    break;
                }
                String code = String.format("%06d", random.nextInt(1000000));
                captchas.put(phone, code);
                System.out.println("【短信】" + phone + " 的验证码：" + code);
                out.put("captcha", code);
                break;
            case "/app/shop/api/register_login":
                if (captchas.get(phone) == null || !captchas.get(phone).equals(query.get("captcha"))) {
                    out.put("status", "1").put("msg", "验证码错误");
                    break;
                }
                captchas.remove(phone);
                if (!users.containsKey(phone)) {
                    //新用户初次登录获赠30天VIP
                    users.put(phone, new String[]{phone, "用户" + phone.substring(7), LocalDate.now().plusDays(30).toString(), ""});
                }
                String sid = new BigInteger(64, random).toString(16);
                sessions.put(sid, phone);
                exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
                out.put("msg", "登录成功").put("data", data.put("app_token", sid));
                break;
            case "/app/store/center_page":
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                String[] user = users.get(sessions.get(parse(cookie, "; *").get("sid")));
                if (user == null) {
                    out.put("status", "200010").put("msg", "登录已失效，请重新登录");
                    break;
                }
                data.put("member_end_date", user[2]).put("nickname", user[1]).put("headimgurl", "")
                        .put("member_status", LocalDate.parse(user[2]).isBefore(LocalDate.now()) ? "1" : "2");
                List<String> orders = Arrays.asList(user[3].split(","));
                for (String state : new String[]{"pending_pay", "pending", "ship", "signing"}) {
                    data.put(state, String.valueOf(Collections.frequency(orders, state)));
                }
                for (int i = 0; i < PAGES.length; i += 2) {
                    data.put(PAGES[i] + "_url", base + "/app/store/page/" + PAGES[i]);
                }
                out.put("data", data);
                break;
            case "/app/store/api/version_checker":
                out.put("data", data.put("version_name", version).put("desc", "红酒会员 " + version + " 已发布")
                        .put("apk_url", base + "/app/download/hongjiuhen.apk"));
                break;
            case "/app/download/hongjiuhen.apk":
                send(exchange, "application/vnd.android.package-archive", "替身安装包 " + version);
                return;
            default:
                int page = Arrays.asList(PAGES).indexOf(path.replace("/app/store/page/", ""));
                if (page % 2 == 0) {
                    send(exchange, "text/html; charset=utf-8", "<html><body><h1>" + PAGES[page + 1] + "</h1></body></html>");
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                return;
        }
        send(exchange, "application/json; charset=utf-8", out.toString());
    }

    private static Map<String, String> parse(String text, String separator) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split(separator)) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
