/*
 * The front runs on several threads. Its own loop calls update every 50 ms, reading the key bits
 * the canvas gathers. Worker threads, started from here and from the static helpers, do the
 * network work. Every request goes through exchange, which repeats post until no redirect is
 * returned. post writes the request and readReply either rebuilds the canvas items, opens a dialog
 * or hands the display to the game. canvas.flags[3] marks a request in flight, and in state 7 keys
 * are ignored while it is set. The static accessors give the package's other classes access to
 * this object's private fields. strings persists in the WapData record store through loadStrings
 * and saveAll.
 */
package app.wap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The online start-up front shown before the game: the boot screen (state 1), the session sync
 * with the server named by the JAD property Wap-Url, the retry screen (state 2) and the server's
 * pages (state 7). Every request is a POST of UTF user id, int action (-1 for the sync), short
 * input count and, per input, int value and UTF text. A reply is a byte kind: 0 a page (UTF user
 * id, UTF title, short item count, then per item byte type, int value, UTF text), 1 a message
 * (UTF), 2 enter the game.
 */
public final class GameEngine implements Runnable {
    // Key bits of GameCanvas.keyToFlag; the soft-key bits already follow flags[0].
    private static final int KEY_2 = 8;
    /**
     * These masks are tested against canvas.pressedKeys. Several are ORed together so that a
     * number key and its direction act alike.
     */
    private static final int KEY_5 = 64;
    private static final int KEY_8 = 512;
    private static final int UP = 8192;
    private static final int DOWN = 16384;
    private static final int FIRE = 131072;
    private static final int SOFT_LEFT = 524288;
    private static final int SOFT_RIGHT = 1048576;

    /**
     * The store holds a single record, id 1, with the five strings in order.
     */
    private static final String STORE = "WapData";

    /**
     * Soft-key labels; [10] is the title of the page shown.
     */
    private static final String[] texts = { "\u786e\u5b9a", "\u83dc\u5355", "\u91cd\u8bd5", "\u9000\u51fa", null, null, null, null, null, null, null };
    /**
     * The right-soft-key menu: entry 0 enters the game and entry 1 exits, as chooseFromList
     * decides.
     */
    private static final String[] menu = { "\u8fdb\u5165\u6e38\u620f", "\u9000\u51fa" };

    /**
     * Values used here: 1 boot, 2 retry, 7 server page, and 9, which update turns into 2 with the
     * retry labels.
     */
    byte state;
    final MIDlet midlet;
    private final Displayable game;
    private final GameCanvas canvas;
    private final Command okCommand;
    private TextBox textBox;
    /**
     * The value of the input item the TextBox is editing.
     */
    private int inputTarget;
    /**
     * [0] the user id the server gave, [4] the retry count of the last sync.
     */
    private final String[] strings;
    /**
     * This count lives in memory; strings[4] is the persisted copy.
     */
    private int retryCount;
    private String url;
    private int action;
    /**
     * Cleared by enterGame and exit; this ends the run loop after its current pass.
     */
    private boolean running;

    public GameEngine(final MIDlet midlet, final Displayable game) {
        this.midlet = midlet;
        this.game = game;
        this.okCommand = new Command(texts[0], Command.OK, 1);
        // Saved strings are read before the canvas is built, so the first request already carries
        // the stored user id.
        this.strings = loadStrings();
        this.canvas = new GameCanvas(this, false);
        this.canvas.loadIcons();
        this.state = 1;
        this.running = true;
        // The canvas is shown before either thread starts, so the boot screen is up while loading
        // runs.
        Display.getDisplay(midlet).setCurrent(this.canvas);
        new LoadingThread(this).start();
        new Thread(this).start();
    }

    public static String getString(final int i) {
        return texts[i];
    }

    static Command getOkCommand(final GameEngine game) {
        return game.okCommand;
    }

    static GameCanvas getCanvas(final GameEngine game) {
        return game.canvas;
    }

    static int getInputTarget(final GameEngine game) {
        return game.inputTarget;
    }

    static TextBox getTextBox(final GameEngine game) {
        return game.textBox;
    }

    static String[] getStrings(final GameEngine game) {
        return game.strings;
    }

    static int getRetryCount(final GameEngine game) {
        return game.retryCount;
    }

    static void nextRetry(final GameEngine game) {
        ++game.retryCount;
    }

    static void setStateFor(final GameEngine game, final byte state) {
        game.state = state;
        game.canvas.repaint();
    }

    static void startLoader(final GameEngine game) {
        new SyncThread(game).start();
    }

    /**
     * Asks the server for the session page, following redirects. Throws when it can't be had.
     */
    static void syncSession(final GameEngine game) throws IOException {
        // The URL is reset from the JAD property on each sync, dropping any redirect target kept
        // from earlier requests.
        game.url = game.midlet.getAppProperty("Wap-Url");
        game.exchange(-1);
    }

    /**
     * Leaves the boot screens for good; with no page to show, the game takes the display.
     */
    static void forceMode(final GameEngine game) {
        // The icons are released in both cases. When a page has already arrived, the display stays
        // on it.
        game.canvas.releaseIcons();
        if (game.canvas.itemCount == 0) {
            game.enterGame();
        }
    }

    /**
     * Sends the focused link or button with the inputs and shows the reply; the spinner is on
     * until it comes.
     */
    static void dispatchAction(final GameEngine game) {
        try {
            game.exchange(game.action);
        }
        catch (IOException ex) {
            // A failure only shows a dialog; the page already shown stays.
            game.canvas.showDialog("\u8054\u7f51\u5931\u8d25\u8bf7\u91cd\u8bd5");
        }
        // The in-flight flag is cleared on success and on failure, which lets update take keys
        // again.
        game.canvas.flags[3] = false;
        game.canvas.repaint();
    }

    static void saveAll(final GameEngine game) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            // writeUTF throws on a null string, and the catch below then skips the save entirely.
            for (int i = 0; i < game.strings.length; ++i) {
                out.writeUTF(game.strings[i]);
            }
            final byte[] record = bytes.toByteArray();
            out.close();
            final RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The first save adds the record, which gets id 1 in a new store; later saves
            // overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            }
            else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String[] loadStrings() {
        // The defaults are four empty strings and a retry count of "0". A record with fewer than
        // five strings stops at the EOF, keeping the values read so far and the defaults for the
        // rest.
        final String[] strings = { "", "", "", "", "0" };
        try {
            final RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < strings.length; ++i) {
                    strings[i] = in.readUTF();
                }
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return strings;
    }

    private void exchange(final int action) throws IOException {
        // Each redirect replaces url with its Location, and this call and later ones use the new
        // address. There is no limit on redirects. Any other IOException goes to the caller.
        while (true) {
            try {
                this.post(action);
                return;
            }
            catch (RedirectException ex) {
                this.url = ex.message;
            }
        }
    }

    private void post(final int action) throws IOException, RedirectException {
        final HttpConnection connection = (HttpConnection)Connector.open(this.url);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            final DataOutputStream out = connection.openDataOutputStream();
            out.writeUTF(this.strings[0]);
            out.writeInt(action);
            // Inputs (type 3 or above) are counted first because their count is written ahead of
            // their values.
            int inputs = 0;
            for (int i = 0; i < this.canvas.itemCount; ++i) {
                if (this.canvas.items[i].type >= 3) {
                    ++inputs;
                }
            }
            out.writeShort(inputs);
            for (int i = 0; i < this.canvas.itemCount; ++i) {
                if (this.canvas.items[i].type >= 3) {
                    // The item's value identifies the input, and the same value fetches its
                    // current text.
                    out.writeInt(this.canvas.items[i].value);
                    out.writeUTF(this.canvas.getItemText(this.canvas.items[i].value));
                }
            }
            out.close();
            final int code = connection.getResponseCode();
            // Any 3xx code is a redirect; other codes except 200 fail as an IOException.
            if (code >= 300 && code < 400) {
                throw new RedirectException(connection.getHeaderField("Location"));
            }
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            final DataInputStream in = connection.openDataInputStream();
            this.readReply(in);
            in.close();
        }
        finally {
            // The connection is closed on every path, including a redirect.
            connection.close();
        }
    }

    private void readReply(final DataInputStream in) throws IOException {
        switch (in.readByte()) {
            case 0: {
                // A page replaces the user id and the title, then rebuilds the items from empty.
                // Type 2 is plain text; every other type becomes a typed item.
                this.strings[0] = in.readUTF();
                texts[10] = in.readUTF();
                this.canvas.itemCount = 0;
                for (int i = in.readShort(); i > 0; --i) {
                    final byte type = in.readByte();
                    final int value = in.readInt();
                    final String text = in.readUTF();
                    if (type == 2) {
                        this.canvas.addText(text);
                    }
                    else {
                        this.canvas.addTypedItem(type, text, value);
                    }
                }
                this.canvas.layoutItems();
                this.canvas.markLoaded();
                // Soft-key labels 0 and 1 go back on once a page is shown.
                this.canvas.setSoftKeyTexts(0, 1);
                return;
            }
            case 1: {
                this.canvas.showDialog(in.readUTF());
                return;
            }
            default: {
                // Any reply kind other than 0 and 1 enters the game.
                this.enterGame();
            }
        }
    }

    private void enterGame() {
        this.running = false;
        // Only the display changes here; the loop stops through running.
        Display.getDisplay(this.midlet).setCurrent(this.game);
    }

    private void exit() {
        this.running = false;
        this.midlet.notifyDestroyed();
    }

    public final void run() {
        while (this.running) {
            this.update();
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {}
        }
    }

    /**
     * Acts on the keys pressed since the last call, then repaints.
     */
    final synchronized void update() {
        // Keys pressed between two updates gather as bits and are read and cleared together under
        // the lock.
        final long keys = this.canvas.pressedKeys;
        this.canvas.pressedKeys = 0L;
        if (this.state == 9) {
            this.state = 2;
            this.canvas.setSoftKeyTexts(2, 3);
        }
        if (this.state == 2) {
            // The left soft key retries: back to the boot screen, labels cleared, and a new sync
            // thread started.
            if ((keys & SOFT_LEFT) != 0L) {
                this.state = 1;
                this.canvas.setSoftKeyTexts(-1, -1);
                startLoader(this);
            }
            else if ((keys & SOFT_RIGHT) != 0L) {
                this.exit();
            }
        }
        else if (this.state == 7 && !this.canvas.flags[3] && keys != 0L) {
            if (this.canvas.dialogOpen) {
                this.canvas.hideDialog();
            }
            else if (this.canvas.listOpen) {
                this.chooseFromList(keys);
            }
            else if ((keys & (UP | KEY_2)) != 0L) {
                this.moveFocus(-1);
            }
            else if ((keys & (DOWN | KEY_8)) != 0L) {
                this.moveFocus(1);
            }
            else if ((keys & (FIRE | KEY_5 | SOFT_LEFT)) != 0L) {
                this.actOnFocus();
            }
            else if ((keys & SOFT_RIGHT) != 0L) {
                this.canvas.showList(menu, 0, menu.length);
            }
        }
        this.canvas.repaint();
    }

    private void chooseFromList(final long keys) {
        // The selection stays within 0 and menu.length - 1, so keys at either end do nothing.
        if ((keys & (UP | KEY_2)) != 0L && this.canvas.listSelected > 0) {
            --this.canvas.listSelected;
        }
        else if ((keys & (DOWN | KEY_8)) != 0L && this.canvas.listSelected < menu.length - 1) {
            ++this.canvas.listSelected;
        }
        else if ((keys & (FIRE | KEY_5 | SOFT_LEFT)) != 0L) {
            this.canvas.listOpen = false;
            if (this.canvas.listSelected == 0) {
                this.enterGame();
            }
            else {
                this.exit();
            }
        }
        else if ((keys & SOFT_RIGHT) != 0L) {
            this.canvas.listOpen = false;
        }
    }

    /**
     * Moves the focus to the next item with a value in that direction and scrolls it into the
     * view; with none left, the page scrolls by one row.
     */
    private void moveFocus(final int direction) {
        // metrics[9] is the scroll offset, metrics[8] the step used when no item can take focus,
        // and metrics[10] and metrics[11] bound the offset below.
        final int[] metrics = this.canvas.metrics;
        final int from = this.canvas.focusIndex;
        for (int i = from + direction; i >= 0 && i < this.canvas.itemCount; i += direction) {
            // Only items with a value above zero can take focus.
            if (this.canvas.items[i].value > 0) {
                this.canvas.focusIndex = i;
                break;
            }
        }
        final TextItem item = this.canvas.items[this.canvas.focusIndex];
        if (this.canvas.focusIndex == from) {
            // When no item in that direction can take focus, the page scrolls by metrics[8]
            // instead.
            metrics[9] += direction * metrics[8];
        }
        else if (item.top - 24 < metrics[9]) {
            metrics[9] = item.top - 24;
        }
        else if (item.top - 24 + item.height > metrics[9] + metrics[11]) {
            metrics[9] = item.top - 24 + item.height - metrics[11];
        }
        // The offset is clamped to 0 through metrics[10] - metrics[11]. When that limit is
        // negative, the second test makes it 0.
        if (metrics[9] > metrics[10] - metrics[11]) {
            metrics[9] = metrics[10] - metrics[11];
        }
        if (metrics[9] < 0) {
            metrics[9] = 0;
        }
    }

    /**
     * An input opens the TextBox, whose OK comes back through InputCommandListener; a link or a
     * button is sent on a ProcessThread.
     */
    private void actOnFocus() {
        final TextItem item = this.canvas.items[this.canvas.focusIndex];
        // Type 4 is a password field and type 3 plain text. Both open with the item's first line
        // and a 64-character limit, titled with the page title.
        if (item.type == 3 || item.type == 4) {
            this.inputTarget = item.value;
            this.textBox = new TextBox(texts[10], item.lines[0], 64, (item.type == 4) ? TextField.PASSWORD : TextField.ANY);
            this.textBox.addCommand(this.okCommand);
            this.textBox.setCommandListener(new InputCommandListener(this));
            Display.getDisplay(this.midlet).setCurrent(this.textBox);
        }
        else if (item.type < 2) {
            this.action = this.canvas.getFocusedItemValue();
            // The flag is set before the thread starts, so update ignores keys until
            // dispatchAction clears it. action keeps the focused value for dispatchAction.
            this.canvas.flags[3] = true;
            new ProcessThread(this).start();
        }
    }
}
