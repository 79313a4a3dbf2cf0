/*
 * Drives the start-up front that GameEngine and GameCanvas run against the loopback server that
 * Phone starts. Keys go to the canvas and the engine is updated, while server replies arrive on
 * another thread and are awaited with Phone.waitFor. Most tests share the booted engine and canvas
 * and set the focus themselves before acting, since the page's items keep their order. The
 * failing-server test builds its own engine.
 */
package app.wap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {
    private static GameEngine engine;
    private static GameCanvas canvas;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        engine = Phone.engine;
        canvas = GameEngine.getCanvas(engine);
    }

    /**
     * Pairs each key event with exactly one engine update.
     */
    private static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        engine.update();
    }

    /**
     * Item values come from the served page: 0 for the text, 1 for the name, 2 for the password,
     * 10 for the button and 20 for the link. The scan covers every item, so the last match wins,
     * and with no match the focus is left unchanged.
     */
    private static void focus(int value) {
        for (int i = 0; i < canvas.itemCount; i++) {
            if (canvas.items[i].value == value) {
                canvas.focusIndex = i;
            }
        }
    }

    @Test
    public void bootScreenLeadsToThePageThroughTheRedirect() {
        // The first request was redirected, and the page was then fetched from /page.
        assertEquals(Arrays.asList("/", "/page"), Phone.paths.subList(0, 2));
        // This is the same state Phone.start waits for before any test runs.
        assertEquals(7, engine.state);
        assertEquals("Lobby", GameEngine.getString(10));
        // The server answers with user7 only when the request's user is empty, so the first sync
        // went out without one.
        assertEquals("user7", GameEngine.getStrings(engine)[0]);
        assertEquals(5, canvas.itemCount);
        // the first item with a value takes the focus: the name input
        assertEquals(1, canvas.getFocusedItemValue());
    }

    @Test
    public void upAndDownMoveTheFocusOverItemsWithAValue() {
        focus(1);
        // -2 and the 8 key (56) each move down one item, while -1 and the 2 key (50) move up. The
        // path is from the name (1) to the password (2), then 10, then back up through 2 to 1.
        press(-2);
        assertEquals(2, canvas.getFocusedItemValue());
        press(56);
        assertEquals(10, canvas.getFocusedItemValue());
        press(-1);
        press(50);
        assertEquals(1, canvas.getFocusedItemValue());
        // nothing with a value above the name input: the focus stays
        press(-1);
        assertEquals(1, canvas.getFocusedItemValue());
    }

    @Test
    public void inputsAreFilledThroughTheTextBoxOk() {
        focus(1);
        // On the name input -5 opens a text box with no constraint. The OK command stores the text
        // trimmed, so " Tom " becomes "Tom".
        press(-5);
        TextBox box = GameEngine.getTextBox(engine);
        assertEquals(TextField.ANY, box.getConstraints() & TextField.CONSTRAINT_MASK);
        box.setString(" Tom ");
        new InputCommandListener(engine).commandAction(GameEngine.getOkCommand(engine), box);
        assertEquals("Tom", canvas.getItemText(1));

        focus(2);
        // The 5 key (53) opens the password box. lines[0] keeps the text and lines[1] shows one
        // star per character, so "abc" becomes "***".
        press(53);
        box = GameEngine.getTextBox(engine);
        assertTrue((box.getConstraints() & TextField.PASSWORD) != 0);
        box.setString("abc");
        new InputCommandListener(engine).commandAction(GameEngine.getOkCommand(engine), box);
        assertEquals("abc", canvas.getItemText(2));
        assertEquals("***", canvas.items[2].lines[1]);
    }

    @Test
    public void theButtonSendsTheInputsAndItsReplyOpensADialogThatAKeyCloses() throws Exception {
        canvas.items[1].lines[0] = "Ann";
        canvas.items[2].lines[0] = "pw";
        focus(10);
        press(-6);
        // The reply comes back on another thread, so the test polls until the dialog is open.
        Phone.waitFor(() -> canvas.dialogOpen && !canvas.flags[3]);
        assertEquals("Ann", Phone.lastInputs.get(1));
        assertEquals("pw", Phone.lastInputs.get(2));
        // The server builds its message from input 1, which shows that the inputs were sent with
        // the button's request.
        assertEquals("name Ann", ((TextItem) Phone.field(canvas, "dialogItem")).lines[0]);
        press(52);
        assertFalse(canvas.dialogOpen);
    }

    @Test
    public void theListEntersTheGame() throws Exception {
        // a list shown from its second entry selects that entry
        canvas.showList(new String[] {"a", "b", "c"}, 1, 2);
        assertEquals(1, canvas.listSelected);
        // The list is closed by hand so that -7 is seen to open it again.
        canvas.listOpen = false;
        press(-7);
        assertTrue(canvas.listOpen);
        press(-2);
        press(-1);
        assertEquals(0, canvas.listSelected);
        press(-5);
        assertFalse(canvas.listOpen);
        // The game's screen is shown from another thread, so the test polls for it.
        Phone.waitFor(() -> Phone.current() == Phone.game());
    }

    @Test
    public void aFailingServerGivesTheRetryScreenAndTheFourthFailureTheGame() throws Exception {
        // The finally block resets this shared flag, so the other tests see a working server.
        Phone.failing = true;
        try {
            GameEngine front = new GameEngine(Phone.midlet, Phone.game());
            GameCanvas screen = GameEngine.getCanvas(front);
            for (int failures = 1; failures <= 3; failures++) {
                final String count = String.valueOf(failures);
                // After each failure the front waits in state 2 with the failure count as text in
                // strings[4]. Pressing -6 tries again. After three retries, the fourth failure
                // goes straight to state 7 and the game.
                Phone.waitFor(() -> front.state == 2 && count.equals(GameEngine.getStrings(front)[4]));
                assertEquals("\u91cd\u8bd5", Phone.field(screen, "leftSoftKey"));
                screen.keyPressed(-6);
                front.update();
            }
            Phone.waitFor(() -> front.state == 7 && Phone.current() == Phone.game());
            assertEquals("4", GameEngine.getStrings(front)[4]);
        } finally {
            Phone.failing = false;
        }
    }

    @Test
    public void keysAndTouchesMapToBitsWithTheSoftKeysSwappedByFlagZero() {
        GameCanvas plain = new GameCanvas(engine, false);
        GameCanvas swapped = new GameCanvas(engine, true);
        plain.keyPressed(-6);
        swapped.keyPressed(-6);
        // Without the swap, -6 sets 1 << 19. With the swap it sets 1 << 20.
        assertEquals(524288, plain.pressedKeys);
        assertEquals(1048576, swapped.pressedKeys);
        plain.keyPressed(42);
        // The star key (42) keeps bit 1 << 11 set until it is released.
        assertTrue(plain.isKeyHeld(2048));
        plain.keyReleased(42);
        assertFalse(plain.isKeyHeld(2048));

        int width = plain.getWidth();
        int bar = plain.getHeight() - 5;
        // The row touched is 5 pixels above the bottom. Its ends give 1 << 19 and 1 << 20, 8
        // pixels left and right of centre give 512 and 8, and the centre or a point 30 pixels
        // higher gives nothing.
        int[][] touches = {{10, bar, 524288}, {width - 10, bar, 1048576}, {(width >> 1) - 8, bar, 512},
                {(width >> 1) + 8, bar, 8}, {width >> 1, bar, 0}, {10, bar - 30, 0}};
        for (int[] touch : touches) {
            // A release before each touch clears the earlier bits, so each row is checked alone.
            plain.pointerReleased(0, 0);
            plain.pointerPressed(touch[0], touch[1]);
            assertEquals(touch[2], plain.pressedKeys);
        }
        plain.pointerReleased(0, 0);
        assertEquals(0, plain.pressedKeys);
    }

    @Test
    public void wrapTextBreaksAtTheWidthAndAtNewlines() {
        int width = canvas.font.charWidth('a') * 3;
        TextItem item = new TextItem(canvas, (byte) 2, "aaaaaaa");
        // The returned height is the line count times metrics[8]. Seven characters at a width of
        // just over three become 3, 3 and 1, and a null closes the list.
        assertEquals(3 * canvas.metrics[8], item.wrapText(width + 1));
        assertEquals(Arrays.asList("aaa", "aaa", "a", null), Arrays.asList(item.lines).subList(0, 4));

        item = new TextItem(canvas, (byte) 2, "a\n\nb\n");
        // A newline ends a line and a double newline leaves an empty one. The trailing newline
        // adds no line, which makes three lines.
        assertEquals(3 * canvas.metrics[8], item.wrapText(width));
        assertEquals(Arrays.asList("a", "", "b", null), Arrays.asList(item.lines).subList(0, 4));

        item = new TextItem(canvas, (byte) 2, "");
        // Empty text still takes one empty line of height.
        assertEquals(canvas.metrics[8], item.wrapText(width));
        assertEquals("", item.lines[0]);
        assertNull(item.lines[1]);

        item = new TextItem(canvas, (byte) 4, "secret");
        // Type 4 masks its text, so "secret" shows six stars on one line.
        assertEquals(canvas.metrics[8], item.wrapText(width));
        assertEquals("******", item.lines[1]);
    }
}
