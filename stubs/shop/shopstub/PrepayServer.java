// Stand-in for the shop server's prepay endpoint, /xian-wechat/payment/app/prepay.do?oid=<order id>,
// which can't be had here. It serves both apps' shop hosts: point their HTTP at it with the JVM's
// http.proxyHost and http.proxyPort. For a well-formed order id (18 digits) it creates the prepay
// order once and answers its WeChat Pay fields; for a missing or malformed one, retcode and retmsg.
// Run it by itself: java stubs/shop/shopstub/PrepayServer.java <port>
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrepayServer {
    private static final String PATH = "/xian-wechat/payment/app/prepay.do";
    // the stand-in merchant's settings
    private static final String APP_ID = "wx5a7d0e1f2b3c4d60";
    private static final String PARTNER_ID = "1900000109";

    private final HttpServer server;
    private final Map<String, String> prepayIds = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public PrepayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::prepay);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void prepay(HttpExchange exchange) throws IOException {
        String oid = orderId(exchange.getRequestURI().getRawQuery());
        String data;
        if (oid == null || oid.isEmpty()) {
            data = "{\"retcode\":-1,\"retmsg\":\"missing order id\"}";
        } else if (!oid.matches("[0-9]{18}")) {
            data = "{\"retcode\":-2,\"retmsg\":\"malformed order id\"}";
        } else {
            String prepayId = prepayIds.computeIfAbsent(oid, o -> "wx" + randomHex(14));
            data = "{\"appid\":\"" + APP_ID + "\",\"partnerid\":\"" + PARTNER_ID
                    + "\",\"noncestr\":\"" + randomHex(16) + "\",\"package\":\"Sign=WXPay\",\"prepayid\":\""
                    + prepayId + "\"}";
        }
        byte[] body = ("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(PATH.equals(exchange.getRequestURI().getPath()) ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String orderId(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("oid=")) {
                    return URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }

    public static void main(String[] args) throws IOException {
        PrepayServer server = new PrepayServer(Integer.parseInt(args[0]));
        System.out.println("prepay stand-in listening on 127.0.0.1:" + server.port());
    }
}
