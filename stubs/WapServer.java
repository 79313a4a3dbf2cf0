/*
 * A plain stand-in for the game's online server, for trying the start-up front on this machine.
 * It is not the real server: it keeps nothing but a counter of user ids. Run it with
 *   java stubs/WapServer.java PORT
 * It listens on the loopback only. "/" redirects once to "/wap", which serves one page: a title,
 * a text, a name input, a password input, a button and a link to the game. The button is
 * answered from the inputs that came with it. Requests and replies are in the format that
 * app.wap.GameEngine describes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WapServer {
    static final int NAME = 1, PASSWORD = 2, LOGIN = 10, ENTER_GAME = 20;
    static int users;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/")) {
                answer(exchange, 404, null);
                return;
            }
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + port + "/wap");
            answer(exchange, 302, null);
        });
        server.createContext("/wap", WapServer::page);
        server.start();
        System.out.println("WapServer on 127.0.0.1:" + port);
    }

    static synchronized void page(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        String user = in.readUTF();
        int action = in.readInt();
        Map<Integer, String> inputs = new HashMap<>();
        for (int i = in.readShort(); i > 0; i--) {
            int value = in.readInt();
            inputs.put(value, in.readUTF());
        }
        if (user.isEmpty()) {
            user = "u" + (++users);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (action == LOGIN) {
            String name = inputs.getOrDefault(NAME, "");
            out.writeByte(1);
            out.writeUTF(name.isEmpty() ? "请先输入名字。" : "欢迎你，" + name + "！");
        } else if (action == ENTER_GAME) {
            out.writeByte(2);
        } else {
            out.writeByte(0);
            out.writeUTF(user);
            out.writeUTF("游戏大厅");
            out.writeShort(5);
            item(out, 2, 0, "欢迎来到游戏大厅，请登录或直接进入游戏。");
            item(out, 3, NAME, "");
            item(out, 4, PASSWORD, "");
            item(out, 1, LOGIN, "登录");
            item(out, 0, ENTER_GAME, "进入游戏");
        }
        answer(exchange, 200, bytes.toByteArray());
    }

    static void item(DataOutputStream out, int type, int value, String text) throws IOException {
        out.writeByte(type);
        out.writeInt(value);
        out.writeUTF(text);
    }

    static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
