/*
 * Drives the game screen of the started MIDlet through key presses and ticks the test runs itself,
 * checking object placement, walking, walls, the map edge, doors with their save, a locked door's
 * hint, quick-slot items and dropping held keys. All tests share one started phone, one Catalog
 * and the hero in GameState, so the hero's position and the current map carry over from one test
 * to the next. That is why each test sets the hero's position first and several of them assert map
 * 0 before they start. Before every test, pause calls hideNotify so that only the test's own ticks
 * move the game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.wap.Phone;

/**
 * The game screen of the started MIDlet. Map 0 is 320 x 320 with a wall at 96..224 x 128..160,
 * a door to map 1 at its top (144, 0, 32 x 32) and a locked door at its left (0, 240); map 1 has
 * the way back at (112, 224). The tests pause the screen's thread and run its ticks themselves.
 */
public class CatalogTest {
    private static Catalog game;
    private static Hero hero;
    private static int[] start;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        game = (Catalog) Phone.game();
        hero = GameState.game;
        // Taken straight after startup, before any test has moved the hero or changed the map.
        start = new int[] {GameState.currentMap, hero.getPosX(), hero.getPosY()};
    }

    @Before
    public void pause() {
        game.hideNotify();
    }

    /** Holds a key for some ticks, or until the map is the one asked for. */
    private static void hold(int keyCode, int ticks, int untilMap) {
        // Keeps the game's monitor for the press, all the ticks and the release, so the sequence
        // runs as one block.
        synchronized (game) {
            game.keyPressed(keyCode);
            // The loop ends early as soon as currentMap equals untilMap; the two-argument form
            // passes -1 when no map change is awaited.
            for (int i = 0; i < ticks && GameState.currentMap != untilMap; i++) {
                game.tick();
            }
            // Releasing the key at the end stops it from staying held into the next hold or test.
            game.keyReleased(keyCode);
        }
    }

    private static void hold(int keyCode, int ticks) {
        // With -1 as the target map, only the tick count ends the hold.
        hold(keyCode, ticks, -1);
    }

    @Test
    public void theStartReachesMapZeroWithTheHeroAndTheObjectsPlaced() throws Exception {
        assertArrayEquals(new int[] {0, 160, 280}, start);
        // Phone.field looks up the world's fields by name; the bosses are read from its "items"
        // field.
        Enemy[] enemies = (Enemy[]) Phone.field(game.world, "enemies");
        MonsterData[] bosses = (MonsterData[]) Phone.field(game.world, "items");
        Npc[] npcs = (Npc[]) Phone.field(game.world, "npcs");
        assertEquals(1, enemies.length);
        assertArrayEquals(new int[] {64, 96, 1}, new int[] {enemies[0].getPosX(), enemies[0].getPosY(), enemies[0].spriteSheet});
        assertArrayEquals(new int[] {256, 96, 2}, new int[] {bosses[0].getPosX(), bosses[0].getPosY(), bosses[0].objectType});
        assertArrayEquals(new int[] {64, 280, 3}, new int[] {npcs[0].getPosX(), npcs[0].getPosY(), npcs[0].spriteSheet});
        assertEquals(16, hero.getWidth());
        assertTrue(hero.visible);
    }

    @Test
    public void aStepMovesTheHeroAndTheCamera() throws Exception {
        assertEquals(0, GameState.currentMap);
        Hitbox camera = (Hitbox) Phone.field(game.world, "camera");
        hero.setPos(160, 280);
        // Key 5 is held before cameraX is read, so the one-tick step below is measured from that
        // state.
        hold(Canvas.KEY_NUM5, 40);
        int cameraX = camera.centerX;
        // Raw key code -3 held for one tick moves the hero 4 to the left, 160 to 156, while the
        // camera centre moves only 1.
        hold(-3, 1);
        assertArrayEquals(new int[] {156, 280}, new int[] {hero.getPosX(), hero.getPosY()});
        assertEquals(cameraX - 1, camera.centerX);
    }

    @Test
    public void aWallStopsTheHero() {
        assertEquals(0, GameState.currentMap);
        hero.setPos(160, 200);
        // Starting at y 200 below the wall's bottom at 160, the hero moves up while the feet box's
        // top never passes 160.
        hold(Canvas.KEY_NUM2, 15);
        assertEquals(160, hero.getPosX());
        assertTrue(hero.getPosY() < 200);
        assertTrue("the feet stay below the wall", hero.edgeY(hero.getPosY(), 1) >= 160);
    }

    @Test
    public void theMapEdgeStopsTheHero() {
        hero.setPos(300, 280);
        // Raw key code -4 moves the hero right until x is 312, which is the 320 map width minus
        // half the hero's 16 width.
        hold(-4, 10);
        assertEquals(320 - 8, hero.getPosX());
    }

    @Test
    public void aDoorTakesTheHeroToMapOneBesideItsDoorAndSavesThenBack() throws Exception {
        assertEquals(0, GameState.currentMap);
        hero.setPos(160, 60);
        // Walking up from (160, 60) into the top door stops as soon as map 1 is reached, within at
        // most 20 ticks.
        hold(Canvas.KEY_NUM2, 20, 1);
        assertEquals(1, GameState.currentMap);
        assertArrayEquals("above the way back", new int[] {128, 220}, new int[] {hero.getPosX(), hero.getPosY()});
        // Slot 0's record 1 starts with four ints: map 1, a 0, then the position 128, 220 the hero
        // has just reached.
        RecordStore store = RecordStore.openRecordStore("HPDBXJGameDate0", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertArrayEquals(new int[] {1, 0, 128, 220}, new int[] {saved.readInt(), saved.readInt(), saved.readInt(), saved.readInt()});

        // Walking down through map 1's way back returns the hero to map 0, placed just below the
        // door at (160, 60).
        hold(Canvas.KEY_NUM8, 20, 0);
        assertEquals(0, GameState.currentMap);
        assertArrayEquals("below the door", new int[] {160, 60}, new int[] {hero.getPosX(), hero.getPosY()});
    }

    @Test
    public void aLockedDoorShowsItsHintUntilTheNextKeyAndKeepsTheMap() {
        assertEquals(0, GameState.currentMap);
        // Walking left from (60, 256) reaches the locked door at the left edge; the hint is set
        // there and the map stays 0.
        hero.setPos(60, 256);
        hold(Canvas.KEY_NUM4, 10);
        assertEquals("\u524d\u65b9\u9053\u8def\u5c1a\u672a\u5f00\u653e", game.hint);
        assertEquals(0, GameState.currentMap);
        // A single tick with another key held is enough to clear the hint.
        hold(Canvas.KEY_NUM5, 1);
        assertNull(game.hint);
    }

    @Test
    public void starUsesQuickSlotFourAndShowsTheRestoredAmount() {
        hero.setPos(160, 280);
        hold(Canvas.KEY_NUM5, 40);
        // The potion count is emptied and then set to exactly two, so the test does not depend on
        // earlier tests; equipSkill(1, 0, ...) puts item 0 into quick slot 4.
        hero.reduceItem((short) 0, hero.getItemCount(0));
        hero.addItem((short) 0, (short) 2, (short) -1);
        hero.equipSkill(1, 0, (short) 0);
        hero.setHealth(10);
        hold(Canvas.KEY_STAR, 1);
        // The potion gives back 50: health goes from 10 to 60, and shade holds those 50 for the
        // rising number.
        assertEquals(60, hero.getHealth());
        assertEquals(50, hero.shade);
        assertFalse(hero.isIdle());
        assertNull(game.hint);

        // the number rises over the hero in green
        Image image = Image.createImage(176, 220);
        game.paint(image.getGraphics());
        int[] pixels = new int[176 * 220];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        boolean green = false;
        for (int pixel : pixels) {
            green |= (pixel & 0xFFFFFF) == 0x00FF00;
        }
        assertTrue(green);

        // Using the second potion, which is the last one, still heals to 60 and shows
        // messages[20]; after that the slot is empty and a third press shows messages[19].
        hero.setHealth(10);
        hold(Canvas.KEY_STAR, 1);
        assertEquals(60, hero.getHealth());
        assertEquals("the last one", GameStrings.messages[20], game.hint);
        hold(Canvas.KEY_STAR, 1);
        assertEquals(GameStrings.messages[19], game.hint);
    }

    @Test
    public void poundWithAnEmptySlotShowsMessageNineteen() {
        // Clears quick slot 5, which the pound key uses.
        hero.equipSkill(1, 1, (short) -1);
        hold(Canvas.KEY_POUND, 1);
        assertEquals(GameStrings.messages[19], game.hint);
    }

    @Test
    public void hideNotifyDropsHeldKeys() {
        hero.setPos(160, 280);
        // hideNotify runs between the press and the tick, so the tick sees no held key and x stays
        // at 160.
        synchronized (game) {
            game.keyPressed(Canvas.KEY_NUM6);
            game.hideNotify();
            game.tick();
        }
        assertEquals(160, hero.getPosX());
    }
}
