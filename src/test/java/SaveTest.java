/*
 * Round-trips the hero and the global game state through GameSaveManager's numbered record stores,
 * and also the unlock table and the debug record. Saving reads GameState.game, currentMap and
 * timeline, and loading writes them, so the tests swap these globals; @Before records them and
 * @After puts them back. state flattens every kept hero value into one string, so that a saved
 * hero and a loaded one are compared with a single equality.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.wap.Phone;

/** Saving and loading through the started MIDlet's record stores. */
public class SaveTest {
    private Hero running;
    private int map;
    private int timeline;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void keepTheGame() {
        // The tests replace these globals, so the running game's values are kept here for @After.
        running = GameState.game;
        map = GameState.currentMap;
        timeline = GameState.timeline;
    }

    @After
    public void giveBackTheGame() {
        GameState.game = running;
        GameState.currentMap = map;
        GameState.timeline = timeline;
    }

    private static Hero freshHero() {
        Hero hero = new Hero(Catalog.profiles[0]);
        hero.reset();
        return hero;
    }

    /** Every value the hero keeps, in one line. */
    private static String state(Hero hero) {
        // The loop walks the inventory's full capacity and not only the used slots, so empty slots
        // must come back the same too.
        StringBuilder text = new StringBuilder();
        int[] values = {hero.getPosX(), hero.getPosY(), hero.getLevel(), hero.getHealth(), hero.getStamina(),
                hero.getPending(), hero.getFunds(), hero.getAttack(), hero.getArmor(), hero.getSpeed(), hero.getLuck(),
                hero.getExpBase(), hero.getActionPoints(), hero.getCapacity(), hero.getTurns()};
        text.append(Arrays.toString(values)).append(Arrays.toString(hero.getEquipped()));
        text.append(Arrays.toString(hero.getSkillLevels())).append(Arrays.deepToString(hero.getTimers()));
        text.append(Arrays.deepToString(hero.getSlots()));
        for (int i = 0; i < hero.getEquipmentCount(); i++) {
            Region r = hero.getEquipmentItem(i);
            text.append(r.active).append(r.startX).append(',').append(r.startY).append(',').append(r.endX).append(',').append(r.endY);
        }
        for (int i = 0; i < hero.getInventoryCapacity(); i++) {
            Region r = hero.getInventoryItem(i);
            text.append(r.active).append(r.startX).append(',').append(r.startY).append(',').append(r.endX).append(',').append(r.endY);
        }
        return text.toString();
    }

    @Test
    public void aSavedGameLoadsBackIntoAFreshHero() {
        Hero saved = freshHero();
        saved.setPosition(123, 234);
        saved.setLevel(5);
        saved.setHealth(40);
        saved.setStamina(12);
        saved.setPending(40000);
        saved.setFunds(50000);
        saved.setAttack((short) 11);
        saved.setArmor((short) 6);
        saved.setSpeed((short) 16);
        saved.setLuck((short) 17);
        saved.setExpBase((short) 8);
        saved.setActionPoints((short) 2);
        saved.setCapacity((short) 3);
        saved.setTurns((short) 4);
        // In the inventory the sword sits in slot 1; once it is equipped, the slots shift down and
        // the gem moves to slot 1, which tryEquip then uses.
        saved.addItem((short) 0, (short) 3, (short) -1);
        saved.addItem((short) 2, (short) 1, (short) -1);
        saved.addItem((short) 6, (short) 2, (short) -1);
        saved.equipItem((short) 2, (short) 1, (short) 1, (short) -1);
        saved.tryEquip(0, (short) 6, (short) 1);
        saved.getSkillLevels()[0] = 2;
        saved.getSkillLevels()[13] = 1;
        // One tick after setting the timer means a timer part-way through its count is what gets
        // saved.
        saved.setTimer((short) 3, (short) 5);
        saved.tickTimers();
        saved.equipSkill(1, 0, (short) 0);
        saved.setPrimarySlot(true, (short) 1, (short) 2);
        saved.addSlot(false, (short) 2, (short) 0);
        GameState.game = saved;
        GameState.currentMap = 1;
        GameState.timeline = 2;
        // Slot 2 is saved from the globals set just above.
        GameSaveManager.saveGameData((byte) 2);

        Hero loaded = freshHero();
        GameState.game = loaded;
        GameState.currentMap = 0;
        GameState.timeline = 0;
        // Loading fills GameState.game, here the fresh hero, and also sets currentMap and
        // timeline.
        GameSaveManager.loadGameData((byte) 2);
        assertEquals(state(saved), state(loaded));
        assertEquals(1, GameState.currentMap);
        assertEquals(2, GameState.timeline);
        // The totals are compared only after recalculateStats, so the gem in the socket has to be
        // counted again.
        loaded.recalculateStats();
        assertEquals("the gem counts again", saved.getTotalStat(0), loaded.getTotalStat(0));
    }

    @Test
    public void theGameStartsAgainWhereSlotZeroWasSaved() throws Exception {
        Catalog first = (Catalog) Phone.game();
        first.hideNotify();
        running.setPosition(100, 60);
        running.addItem((short) 3, (short) 1, (short) -1);
        running.equipItem((short) 3, (short) 0, (short) 1, (short) -1);
        GameState.currentMap = 1;
        // Slot 0 is saved at map 1, with the new position and the cloth equipped.
        GameSaveManager.saveGameData((byte) 0);

        // A second Catalog built on the same MIDlet and then shown: the game starts from slot 0
        // with map 1 (256 wide), the saved position and the same resistance.
        Catalog again = new Catalog((GameMIDlet) Phone.midlet);
        Display.getDisplay(Phone.midlet).setCurrent(again);
        again.hideNotify();
        Hero hero = GameState.game;
        assertEquals(1, GameState.currentMap);
        assertEquals(256, ((MapLoader) Phone.field(again.world, "stage")).mapWidth);
        assertArrayEquals(new int[] {100, 60}, new int[] {hero.getPosX(), hero.getPosY()});
        assertEquals("the armour counts", running.getResistance(), hero.getResistance());
    }

    @Test
    public void aSlotNeverSavedLeavesTheHeroAsItWas() {
        Hero hero = freshHero();
        hero.setPosition(5, 6);
        hero.setFunds(77);
        String before = state(hero);
        GameState.game = hero;
        // Slot 1 was never saved, so neither load changes the hero.
        GameSaveManager.loadGameData((byte) 1);
        // the first load made an empty store, the second reads it
        GameSaveManager.loadGameData((byte) 1);
        assertEquals(before, state(hero));
    }

    @Test
    public void theUnlockTableRoundTripsWithANullKeyComingBackAsHp() {
        // Loading first fills the tables, which here have three entries.
        GameSaveManager.loadDataNum();
        GameState.unlocked[0] = true;
        GameState.unlocked[2] = true;
        GameState.saveKeys[0][0] = "a";
        // A null key is written and comes back as "hp".
        GameState.saveKeys[1][0] = null;
        GameState.saveKeys[2][0] = "c";
        GameSaveManager.saveDataNum();
        Arrays.fill(GameState.unlocked, false);
        GameState.saveKeys[0][0] = "x";
        GameSaveManager.loadDataNum();
        assertArrayEquals(new boolean[] {true, false, true}, GameState.unlocked);
        assertEquals("[[a], [hp], [c]]", Arrays.deepToString(GameState.saveKeys));
    }

    @Test
    public void theDebugRecordRoundTrips() {
        // A negative value and 70000, which does not fit in a short, both come back unchanged.
        GameState.debugA = 1;
        GameState.debugB = -2;
        GameState.debugC = 3;
        GameState.debugD = 70000;
        GameState.debugE = 5;
        GameSaveManager.saveDebugData((byte) 0);
        GameState.debugA = GameState.debugB = GameState.debugC = GameState.debugD = GameState.debugE = 0;
        GameSaveManager.loadDebugData((byte) 0);
        assertArrayEquals(new int[] {1, -2, 3, 70000, 5},
                new int[] {GameState.debugA, GameState.debugB, GameState.debugC, GameState.debugD, GameState.debugE});
    }
}
