package app.wap;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet once per JVM in MicroEmulator's Headless host (memory record
 * stores, the system class loader, so tests and game share classes), with a JAD whose Wap-Url
 * points at the HTTP server below on loopback. The server redirects "/" once to "/page", answers
 * the sync with a page, the button (10) with a message naming the inputs it got and the link (20)
 * with "enter the game"; while failing is set it answers 500.
 */
public final class Phone {
    public static MIDlet midlet;
    static GameEngine engine;
    static volatile boolean failing;
    /**
     * The server thread adds paths while tests read them, hence the synchronized list.
     */
    static final List<String> paths = Collections.synchronizedList(new java.util.ArrayList<String>());
    /**
     * The server thread writes this field and the test threads read it.
     */
    static volatile Map<Integer, String> lastInputs;

    /**
     * The null check under the class lock starts the phone only once, even when several test
     * classes call this.
     */
    public static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        // Port 0 lets the system pick a free port. The base URL is built from the port it chose.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            if (exchange.getRequestURI().getPath().equals("/")) {
                exchange.getResponseHeaders().set("Location", base + "/page");
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            } else {
                answer(exchange);
            }
        });
        server.start();
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            out.write("MIDlet-1: Game, , GameMIDlet\nMIDlet-Name: Game\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0.0\n"
                    + "Wap-Url: " + base + "/\n");
        }
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "GameMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // The engine is read from the canvas's private owner field once the canvas is shown. The
        // wait for state 7 is the state EngineTest expects once the page is up.
        waitFor(() -> current() instanceof GameCanvas);
        Field owner = GameCanvas.class.getDeclaredField("owner");
        owner.setAccessible(true);
        engine = (GameEngine) owner.get(current());
        waitFor(() -> engine.state == 7);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        String user = in.readUTF();
        int action = in.readInt();
        Map<Integer, String> inputs = new HashMap<>();
        // A short count precedes the pairs of input value and text.
        for (int i = in.readShort(); i > 0; i--) {
            inputs.put(in.readInt(), in.readUTF());
        }
        lastInputs = inputs;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (action == 10) {
            out.writeByte(1);
            out.writeUTF("name " + inputs.get(1));
        } else if (action == 20) {
            out.writeByte(2);
        } else {
            out.writeByte(0);
            // An empty user gets "user7", which EngineTest checks.
            out.writeUTF(user.isEmpty() ? "user7" : user);
            out.writeUTF("Lobby");
            out.writeShort(5);
            // Each row is type, value, text. Values 1, 2, 10 and 20 match the inputs and actions
            // read above.
            Object[][] items = {{2, 0, "Welcome"}, {3, 1, ""}, {4, 2, ""}, {1, 10, "Login"}, {0, 20, "Play"}};
            for (Object[] item : items) {
                out.writeByte((Integer) item[0]);
                out.writeInt((Integer) item[1]);
                out.writeUTF((String) item[2]);
            }
        }
        byte[] body = bytes.toByteArray();
        // While failing, the request is still read, so lastInputs is updated, but the reply is a
        // 500 with no body.
        exchange.sendResponseHeaders(failing ? 500 : 200, failing ? -1 : body.length);
        if (!failing) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The game's own screen, the Catalog that GameMIDlet built. */
    public static Displayable game() {
        try {
            Field canvas = Class.forName("GameMIDlet").getDeclaredField("gameCanvas");
            canvas.setAccessible(true);
            return (Displayable) canvas.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for what another thread of the program does: a sync, a reply, a display change. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 15-second deadline, polled every 20 ms, turns a condition that never comes true into
        // a failed assert.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A private field of the program's, for reading state that it keeps to itself. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
