/*
 * Tests Hero's rules against the item and skill tables loaded by the started program: skill
 * upgrades, skill and quick slots, the inventory, buying and selling, equipment and sockets, task
 * slots, passive and toggle stats, damage, evasion, experience and levelling up. The phone is
 * started once, and every test builds a fresh Hero from profiles[0] and resets it, so the tests
 * share no hero state. The helpers read inventory Regions, where startX holds the slot index and
 * startY the item id.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.wap.Phone;

/**
 * Hero's rules against the tables the started program loaded. Items: 0 health potion (+50),
 * 1 stamina potion, 2 iron sword (level 1, attack 3, damage 5-10), 3 cloth, 4 boots, 5 jade,
 * 6 gem (attack 2, price 200), 7 steel sword (level 5, attack 8). Skills: 0 active, 1 needs skill
 * 0 at 2 and hero level 3, 2 passive resistance 120% +10, 6 the toggle (mana 150%).
 */
public class HeroTest {
    private Hero hero;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void freshHero() {
        // Catalog.profiles is filled only after Phone.start has loaded the program's tables.
        hero = new Hero(Catalog.profiles[0]);
        hero.reset();
    }

    /**
     * Returns the first slot that holds the id, and throws so that the test fails with the missing
     * id when there is none.
     */
    private int slotOf(int itemId) {
        for (int i = 0; i < hero.getInventorySize(); i++) {
            if (hero.getInventoryItem(i).startY == itemId) {
                return i;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    private int[] inventoryIds() {
        int[] ids = new int[hero.getInventorySize()];
        for (int i = 0; i < ids.length; i++) {
            // Checking startX against i makes sure the used slots are packed with no gaps.
            assertEquals("packed in order", i, hero.getInventoryItem(i).startX);
            ids[i] = hero.getInventoryItem(i).startY;
        }
        return ids;
    }

    @Test
    public void upgradeSkillChecksLevelPointsPrerequisiteAndCap() {
        // The return codes seen here are 0 for a hero level too low, 1 for no action points, 2 for
        // an unmet prerequisite, 3 for the cap and 5 for success; at level 1 with no points, level
        // is the check that fails first.
        assertEquals(0, hero.upgradeSkill(1));
        assertEquals(1, hero.upgradeSkill(0));
        hero.setLevel(3);
        hero.setActionPoints((short) 5);
        // Skill 0 is still at 0, below the 2 that skill 1 needs.
        assertEquals(2, hero.upgradeSkill(1));
        // Trace with 5 points: skill 0 goes to 1 and then 2, skill 1 to 1, skill 0 to 3; the fifth
        // call hits the cap, leaving 1 point.
        assertEquals(5, hero.upgradeSkill(0));
        assertEquals(5, hero.upgradeSkill(0));
        assertEquals(5, hero.upgradeSkill(1));
        assertEquals(5, hero.upgradeSkill(0));
        assertEquals(3, hero.upgradeSkill(0));
        assertEquals(3, hero.getSkillLevel(0));
        assertEquals(1, hero.getActionPoints());
    }

    @Test
    public void equipSkillTakesLearnedActiveSkillsAndQuickItems() {
        // Skill 0 is refused with 0 while it is unlearned; once learned, the passive skill 2 is
        // refused with 1, and the active skill 0 goes in with 2.
        assertEquals(0, hero.equipSkill(0, 0, (short) 0));
        hero.getSkillLevels()[0] = 1;
        hero.getSkillLevels()[2] = 1;
        assertEquals(1, hero.equipSkill(0, 0, (short) 2));
        assertEquals(2, hero.equipSkill(0, 1, (short) 0));
        assertEquals(0, hero.getEquippedAt(1));
        // Kind 1 puts quick item 3 at slot 4 + 1 = 5, while kind 0 used slot 1 as given; an
        // unknown kind 2 returns -1.
        assertEquals(2, hero.equipSkill(1, 1, (short) 3));
        assertEquals(3, hero.getEquippedAt(5));
        assertEquals(-1, hero.equipSkill(2, 0, (short) 0));
        assertFalse(hero.isEquipmentFull());
    }

    @Test
    public void itemsStackWhileEquipmentTakesASlotEachAndRemovalKeepsThemPacked() {
        // Potions stack, 2 + 3 into one slot holding 5, but each sword takes a slot of its own,
        // giving ids 0, 2, 2, 6.
        hero.addItem((short) 0, (short) 2, (short) -1);
        hero.addItem((short) 2, (short) 1, (short) -1);
        hero.addItem((short) 0, (short) 3, (short) -1);
        hero.addItem((short) 2, (short) 1, (short) -1);
        hero.addItem((short) 6, (short) 1, (short) -1);
        assertArrayEquals(new int[] {0, 2, 2, 6}, inventoryIds());
        assertEquals(5, hero.getItemCount(0));
        // Removing slot 1 shifts the later slots down; reducing the potions by their remaining 3
        // removes their slot too.
        hero.removeItem((short) 1);
        assertArrayEquals(new int[] {0, 2, 6}, inventoryIds());
        hero.reduceItem((short) 0, (short) 2);
        assertEquals(3, hero.getItemCount(0));
        hero.reduceItem((short) 0, (short) 3);
        assertArrayEquals(new int[] {2, 6}, inventoryIds());
    }

    @Test
    public void buyingSellingAndTheStockCheck() {
        hero.setFunds(30);
        // The potion costs 20, so 30 leaves 10; the second purchase returns 1 and leaves the funds
        // as they were.
        assertEquals(0, hero.payFor((short) 0));
        assertEquals(10, hero.getFunds());
        assertEquals(1, hero.payFor((short) 0));
        assertEquals(10, hero.getFunds());
        assertEquals(1, hero.getItemCount(0));
        // With one potion held, a check for 1 more passes with 0 and one for 2 fails with 1; item
        // 5 fails even at 1.
        assertEquals(0, hero.checkItemLimit((short) 0, 1));
        assertEquals(1, hero.checkItemLimit((short) 0, 2));
        assertEquals(1, hero.checkItemLimit((short) 5, 1));

        // three gems of price 200 sell for a quarter each
        hero.addItem((short) 6, (short) 3, (short) -1);
        // Using the gem slot sells all three at 200 / 4 = 50 each: 10 + 150 = 160, and the slot is
        // gone.
        hero.useItem((short) slotOf(6));
        assertEquals(10 + 3 * 50, hero.getFunds());
        assertArrayEquals(new int[] {0}, inventoryIds());
    }

    @Test
    public void equippingSwappingAndSocketingChangeTheTotals() {
        hero.addItem((short) 7, (short) 1, (short) -1);
        // Refused at level 1, so the total attack stays at its base of 10.
        assertEquals("level 5 needed", 1, hero.equipItem((short) 7, (short) slotOf(7), (short) 1, (short) -1));
        assertEquals(10, hero.getTotalStat(0));

        hero.addItem((short) 2, (short) 1, (short) -1);
        assertEquals(0, hero.equipItem((short) 2, (short) slotOf(2), (short) 1, (short) -1));
        // Iron sword: 10 + 3 = 13, and it leaves the inventory.
        assertEquals(13, hero.getTotalStat(0));
        // damage range: twice the attack, plus the sword's 5 to 10
        assertEquals(31, hero.getMana());
        assertEquals(36, hero.getManaRegen());
        assertArrayEquals(new int[] {7}, inventoryIds());

        hero.setLevel(5);
        // At level 5 the steel sword replaces the iron one: 10 + 8 = 18, and the iron sword goes
        // back into the inventory.
        assertEquals(0, hero.equipItem((short) 7, (short) slotOf(7), (short) 1, (short) -1));
        assertEquals(18, hero.getTotalStat(0));
        assertEquals("the sword goes back", 1, hero.getItemCount(2));

        hero.addItem((short) 6, (short) 1, (short) -1);
        // Kind 1 has no armour to socket into, so the gem is refused with 1; at level 1 the call
        // returns 3.
        assertEquals("no armour to socket", 1, hero.tryEquip(1, (short) 6, (short) slotOf(6)));
        hero.setLevel(1);
        assertEquals("gem above the level", 3, hero.tryEquip(0, (short) 7, (short) slotOf(6)));
        hero.setLevel(5);
        // At level 5 the gem goes in: 18 + 2 = 20, the gem is used up and only the iron sword is
        // left in the inventory.
        assertEquals(0, hero.tryEquip(0, (short) 6, (short) slotOf(6)));
        assertEquals(20, hero.getTotalStat(0));
        assertEquals(0, hero.getItemCount(6));
        assertArrayEquals(new int[] {2}, inventoryIds());
        hero.addItem((short) 6, (short) 1, (short) -1);
        // A second gem into the same weapon is refused with 2.
        assertEquals(2, hero.tryEquip(0, (short) 6, (short) slotOf(6)));
    }

    @Test
    public void quickItemsRestoreUpToTheMaximumAndEmptyTheirSlot() {
        // Slot 4 is empty after reset, so the call returns 2.
        assertEquals(2, hero.activateEquipment(4));
        hero.addItem((short) 0, (short) 2, (short) -1);
        hero.addItem((short) 1, (short) 1, (short) -1);
        hero.equipSkill(1, 0, (short) 0);
        hero.setHealth(30);
        // Healing stops at the maximum health, not at 30 + 50, and one potion is used up.
        assertEquals(0, hero.activateEquipment(4));
        assertEquals(hero.getMaxHealth(), hero.getHealth());
        assertEquals(1, hero.getItemCount(0));
        // the last potion: no other health item to take its place
        assertEquals(1, hero.activateEquipment(4));
        assertEquals(-1, hero.getEquippedAt(4));
        hero.equipSkill(1, 0, (short) 0);
        // Putting item 0 back into the slot with no potions left returns 1, and the slot stays -1.
        assertEquals("none left", 1, hero.activateEquipment(4));
        assertEquals(-1, hero.getEquippedAt(4));
    }

    @Test
    public void taskSlotsStatusMatchAddAndClear() {
        // findSlot returns three shorts; for 7, which has no slot, all three are 0.
        assertEquals(1, hero.getSlotStatus(1));
        hero.addSlot(true, (short) 0, (short) 5);
        assertEquals(2, hero.getSlotStatus(0));
        assertArrayEquals(new short[] {2, 0, 1}, hero.findSlot(2));
        assertArrayEquals(new short[] {1, 0, 1}, hero.findSlot(1));
        assertArrayEquals(new short[] {0, 0, 0}, hero.findSlot(7));
        for (int i = 0; i < 3; i++) {
            hero.addSlot(false, (short) 1, (short) 0);
        }
        // After three more slots are added, status 3 falls back to 1 once slot 2 is cleared.
        assertEquals(3, hero.getSlotStatus(9));
        hero.clearSlot(2);
        assertEquals(1, hero.getSlotStatus(9));
    }

    @Test
    public void slotConditionsInTheirOrder() {
        // tasks: 0 element 1 weakness 2 ready; 1 element 2 weakness 3 tier 1 not ready; 2 element 3 ready
        hero.setPrimarySlot(true, (short) 0, (short) 0);
        // As the primary and extra slots change, the condition for element 2 moves through 1, 2,
        // 4, 5 and 6; element 9 has no task and gives 0.
        assertEquals(1, hero.getSlotCondition(2));
        assertEquals(2, hero.getSlotCondition(1));
        hero.setPrimarySlot(false, (short) 1, (short) 0);
        assertEquals(2, hero.getSlotCondition(2));
        assertEquals("a ready task of element 3 at this timeline", 3, hero.getSlotCondition(3));
        hero.clearSlot(0);
        hero.addSlot(true, (short) 0, (short) 0);
        assertEquals(4, hero.getSlotCondition(2));
        hero.clearSlot(1);
        hero.addSlot(false, (short) 0, (short) 0);
        assertEquals(5, hero.getSlotCondition(2));
        hero.clearSlot(1);
        assertEquals("task 1 of element 2 is not ready", 6, hero.getSlotCondition(2));
        assertEquals(0, hero.getSlotCondition(9));
    }

    @Test
    public void passiveSkillsAndToggleZeroSetThePercentages() {
        // The base resistance is 10; skill 2 raises it to 12 at level 1 and to 13 at level 2.
        assertEquals(10, hero.getResistance());
        hero.getSkillLevels()[2] = 1;
        // The array from getSkillLevels is written to directly, so recalculateStats has to run
        // before the new value shows.
        hero.recalculateStats();
        assertEquals(12, hero.getResistance());
        hero.getSkillLevels()[2] = 2;
        hero.recalculateStats();
        assertEquals(13, hero.getResistance());

        assertEquals(20, hero.getMana());
        hero.getSkillLevels()[6] = 1;
        // With skill 6 learned, toggle 0 raises mana by half, from 20 to 30, and turning it off
        // brings back 20; no separate recalculation is called.
        hero.setToggle(0, true);
        assertTrue(hero.isToggled(0));
        assertFalse(hero.isToggled(1));
        assertEquals(30, hero.getMana());
        hero.setToggle(0, false);
        assertEquals(20, hero.getMana());
    }

    @Test
    public void damageIsNeverBelowOneAndDoublesOnACriticalRoll() {
        // base damage 20 against enemy level 1 (mp 14) and level 39 (defense 122)
        for (int i = 0; i < 50; i++) {
            // The roll is random, so the loop repeats it; every result must be either the plain
            // value or double that value, and against level 39 the plain value is held at 1.
            int hit = hero.calculateDamage(false, 1, 150);
            assertTrue(hit + "", hit == 9 || hit == 18);
            int blocked = hero.calculateDamage(true, 39, 100);
            assertTrue(blocked + "", blocked == 1 || blocked == 2);
        }
    }

    @Test
    public void evadeRollsAgainstThePercentOfResistance() {
        // Resistance is 10 at level 1, so the expected values are 100 - 1000 / 22 = 55 percent
        // against speed and 100 - 1000 / 12 = 17 percent against defense, that is 550 and 170 of
        // 1000, each allowed to be off by less than 100.
        hero.recalculateStats();
        int resistance = hero.getResistance();
        int bySpeed = 0;
        int byDefense = 0;
        for (int i = 0; i < 1000; i++) {
            bySpeed += hero.rollEvade(true, 1) ? 1 : 0;
            byDefense += hero.rollEvade(false, 1) ? 1 : 0;
        }
        // level 1: speed 12, defense 2
        int speedPercent = 100 - resistance * 100 / (resistance + 12);
        int defensePercent = 100 - resistance * 100 / (resistance + 2);
        assertTrue(bySpeed + " of 1000", Math.abs(bySpeed - speedPercent * 10) < 100);
        assertTrue(byDefense + " of 1000", Math.abs(byDefense - defensePercent * 10) < 100);
    }

    @Test
    public void experienceDependsOnTheLevelGap() {
        // At hero level 8, level 3 gives nothing; level 10 with a count of 2 gives 33 * 110 / 100
        // = 36, times 2 = 72; level 13 adds 49 * 120 / 100 = 58 in integer division; the true call
        // adds 1080.
        hero.setLevel(8);
        hero.accrueBonus(false, 3, 1);
        assertEquals(0, hero.getPending());
        hero.accrueBonus(false, 10, 2);
        assertEquals(33 * 110 / 100 * 2, hero.getPending());
        hero.accrueBonus(false, 13, 1);
        assertEquals(72 + 49 * 120 / 100, hero.getPending());
        hero.accrueBonus(true, 2, 0);
        assertEquals(72 + 58 + 1080, hero.getPending());
    }

    @Test
    public void levelUpStopsAtForty() {
        hero.setHealth(1);
        // Levelling up refills health and gives 1 action point, capacity 4 and 45 xp to the next
        // level; at level 40, levelUp changes neither the level nor the points.
        hero.levelUp();
        assertEquals(2, hero.getLevel());
        assertEquals(hero.getMaxHealth(), hero.getHealth());
        assertEquals(1, hero.getActionPoints());
        assertEquals(4, hero.getCapacity());
        assertEquals(45, hero.getNextLevelXp());
        hero.setLevel(40);
        hero.levelUp();
        assertEquals(40, hero.getLevel());
        assertEquals(1, hero.getActionPoints());
    }
}
