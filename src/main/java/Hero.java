/**
 * Holds one hero's progression, combat numbers, skill levels and timers, a five-row table of
 * monster slot entries, and an inventory and an equipment pool of Region entries. Each *Stat array
 * uses one layout: index 1 is the base value, 2 the sum from primary equipped items, 3 the sum
 * from secondary items, 4 a percentage for health, mana, mana regen and energy, and 0 the total.
 * recalculateStats rebuilds these totals after equipping, skill upgrades and toggle changes. The
 * *Bonus arrays repeat that layout for the preview built by recalculateStatsExcept. reset,
 * initializeStats or initializeElite must run before any equipment, inventory or stat method,
 * because they create the pools and the slot table those methods read. removeItem, reduceItem and
 * tryEquip shift later inventory entries down so that filled entries stay packed at the front.
 */
public class Hero extends Actor {

    private boolean guarded;
    private int bonus;
    private int reserve;
    private byte tier;
    /**
     * Taken from the profile's mp value in the Hero(Profile) constructor; resetCooldown sets it to
     * 0.
     */
    private short cooldown;
    private byte slotIndex;
    /**
     * Current health. recalculateStats only ever lowers it to maxHealth, while reset, levelUp and
     * the initialize methods raise it to the cap.
     */
    private int health;
    private int maxHealth;
    /**
     * Current stamina. recalculateStats and activateEquipment cap it at maxStamina, and
     * spendStamina keeps it from going below 0.
     */
    private int stamina;
    private int maxStamina;
    /**
     * Grows through accrueBonus and addPending; levelUp, reset and the initialize methods set it
     * back to 0.
     */
    private int pending;
    /**
     * Filled from experienceTable by updateNextLevelXp for the current level.
     */
    private int nextLevelXp;
    /**
     * Starts at 1; levelUp stops raising it at 40.
     */
    private int level = 1;
    private short[] attackStat = new short[5];
    private short[] armorStat = new short[5];
    private short[] speedStat = new short[5];
    private short[] luckStat = new short[5];
    /**
     * healthStat[1] is not a free base value: recalculateStats overwrites it with the speed total,
     * so what reset and the initialize methods write there lasts only until the next
     * recalculation.
     */
    private short[] healthStat = new short[5];
    /**
     * manaStat and manaRegenStat take index 1 from twice the attack total, and energyStat takes it
     * from the luck total. These three are int arrays, so their sums are not cut to 16 bits the
     * way the short arrays are.
     */
    private int[] manaStat = new int[5];
    private int[] manaRegenStat = new int[5];
    private int[] energyStat = new int[5];
    private int resistance;
    private int restore;
    /**
     * Set to 5 by recalculateStats; calculateDamage doubles its result when its roll is at or
     * below this value.
     */
    private int evadeThreshold;
    private short expBase;
    /**
     * Spent one at a time by upgradeSkill and gained one per levelUp.
     */
    private short actionPoints;
    /**
     * levelUp raises capacity by 4 and turns by 1; only reset puts them back to 0.
     */
    private short capacity;
    private short turns;
    /**
     * Percentages where 100 means unchanged. recalculateStats resets them to 100 before passive
     * skills override them. staminaRate scales maxHealth, maxStaminaRate scales maxStamina,
     * healthRate scales resistance and restoreRate scales restore.
     */
    private int staminaRate = 100;
    private int maxStaminaRate = 100;
    private int healthRate = 100;
    private int restoreRate = 100;
    /**
     * Scratch copies in the *Stat layout, written only by recalculateStatsExcept and
     * recomputeTotals, and read by the preview getters near the end of the class.
     */
    private short[] attackBonus = new short[5];
    private short[] armorBonus = new short[5];
    private short[] speedBonus = new short[5];
    private short[] luckBonus = new short[5];
    private short[] healthBonus = new short[5];
    private int[] manaBonus = new int[5];
    private int[] manaRegenBonus = new int[5];
    private int[] energyBonus = new int[5];
    /**
     * Preview counterparts of healthRate and restoreRate, set from a passive skill's
     * resistancePercent and restorePercent.
     */
    private int healthRateBonus = 100;
    private int armorRateBonus = 100;
    /**
     * Raised by useItem and addFunds and lowered by payFor, which refuses any purchase that costs
     * more than the current funds.
     */
    private int funds;
    private byte[] buffer;
    private byte[][] grid;
    /**
     * Indexed by level minus 1. It holds 39 entries, so every level from 39 upward maps to the
     * last value.
     */
    private static final int[] experienceTable = {
        25, 45, 70, 115, 185, 300, 485, 785, 1000, 1331,
        1728, 2197, 2744, 3375, 4096, 4913, 5832, 6859, 8000, 9261,
        10648, 12167, 13824, 15625, 17576, 19683, 21952, 24389, 27000, 29791,
        39304, 50653, 64000, 79507, 97336, 117649, 140608, 166375, 195112
    };
    private boolean active;
    /**
     * Two flags. recalculateStats and recalculateStatsExcept read only toggles[0], which scales
     * the percentages by skill 6's frame set.
     */
    private boolean[] toggles = new boolean[2];
    /**
     * Created with 224 entries by initInventory; stackable items share one entry per item id.
     */
    private SlotPool inventory;
    /**
     * Six entries; equipItem fills entries 0 to 3. Each entry's startY is the primary item id and
     * its endY is the secondary item id, or -1 when there is none.
     */
    private SlotPool equipment;
    /**
     * Entries 0 to 3 hold skill ids placed by equipSkill group 0, and entries 4 and 5 hold
     * quick-slot item ids. After clearEquipped, -1 marks an empty entry.
     */
    private short[] equipped = new short[6];
    /**
     * One level per skill index; upgradeSkill caps each level at 3.
     */
    private short[] skillLevels = new short[14];
    /**
     * Row i holds skill i's timer as {duration, remaining}.
     */
    private short[][] timers = new short[14][2];
    /**
     * Stays null until initSlots or setSlots runs. Column 0 holds the state (-1 empty, 0 or 1 from
     * the sync flag), column 1 a monster index into GameData.monsters, and column 2 the second
     * prize value. Row 0 is the primary entry and rows 1 to 4 are extra entries.
     */
    private short[][] slots;

    /**
     * Marks all six entries empty with -1. A new array starts at 0, which isEquipmentFull and
     * activateEquipment would read as an occupied entry holding id 0.
     */
    private void clearEquipped() {
        for (int i = 0; i < this.equipped.length; i++) {
            this.equipped[i] = -1;
        }
    }

    /**
     * Zeroes every skill level and both values of every timer, so passive skills stop contributing
     * from the next recalculateStats onward.
     */
    private void clearSkillLevels() {
        for (int i = 0; i < this.skillLevels.length; i++) {
            this.skillLevels[i] = 0;
        }
        for (int i = 0; i < this.timers.length; i++) {
            for (int j = 0; j < this.timers[i].length; j++) {
                this.timers[i][j] = 0;
            }
        }
    }

    /**
     * Returns the live array rather than a copy, so writes through it change the hero directly.
     */
    public final short[] getEquipped() {
        return this.equipped;
    }

    /**
     * Stores the caller's array itself. It needs at least six entries, because quick slots 4 and 5
     * are indexed directly.
     */
    public final void setEquipped(short[] equipped) {
        this.equipped = equipped;
    }

    public final short[] getSkillLevels() {
        return this.skillLevels;
    }

    public final void setSkillLevels(short[] skillLevels) {
        this.skillLevels = skillLevels;
    }

    public final short[][] getTimers() {
        return this.timers;
    }

    public final short[] getTimer(int index) {
        return this.timers[index];
    }

    /**
     * Each row must have two entries, duration then remaining, because setTimer and tickTimers
     * index them that way.
     */
    public final void setTimers(short[][] timers) {
        this.timers = timers;
    }

    public final short getSkillLevel(int skillId) {
        return this.skillLevels[skillId];
    }

    /**
     * Each call lowers every timer's remaining value by one and stops at 0; the duration in index
     * 0 is kept. Example: after setTimer(2, 3), three calls leave timers[2] at {3, 0}, and further
     * calls change nothing.
     */
    public final void tickTimers() {
        for (int i = 0; i < this.timers.length; i++) {
            if (this.timers[i][1] > 0) {
                short[] timer = this.timers[i];
                timer[1]--;
            }
        }
    }

    /**
     * Starts a timer full: the duration and the remaining count both take the same value.
     */
    public final void setTimer(short skillId, short duration) {
    	this.timers[skillId][0] = duration;
    	this.timers[skillId][1] = duration;
    }

    public final int getTimerRemaining(int skillId) {
        return this.timers[skillId][1];
    }

    public final int getTimerMax(int skillId) {
        return this.timers[skillId][0];
    }

    public final short getEquippedAt(int index) {
        return this.equipped[index];
    }

    /**
     * Group 0 puts a learned active skill into slots 0 to 3. It returns 0 when the skill is
     * unlearned and 1 when it is passive. Group 1 writes an item id into quick
     * slots 4 and 5 without checks, and -1 clears it. Other groups return -1.
     */
    public final int equipSkill(int slotGroup, int slotIndex, short skillId) {
        // Both groups write the same equipped array. Group 1 adds 4 to slotIndex, so group-1 index
        // 0 writes equipped[4] and index 1 writes equipped[5].
        switch (slotGroup) {
            case 0:
                // Level 0 means the skill is not learned. The passive check comes afterwards, so
                // an unlearned passive skill returns 0 rather than 1.
                if (this.skillLevels[skillId] >= 1) {
                    if (GameData.frameSets[skillId].passive == 1) {
                        return 1;
                    }
                    this.equipped[slotIndex] = skillId;
                    return 2;
                }
                return 0;
            case 1:
                // This path has no level or type check. activateEquipment relies on it to put a
                // refill item id, or -1, into its quick slot.
                this.equipped[slotIndex + 4] = skillId;
                return 2;
        }
        return -1;
    }

    /**
     * Return codes are 0 when the skill's required level is above the hero's level, 1 when there
     * are no action points, 2 when the prerequisite skill is below its prerequisite level, 3 when
     * the skill is already at the cap of 3, and 5 on success. Success spends one point and
     * recalculates stats.
     */
    public final int upgradeSkill(int skillId) {
        // The checks run in this fixed order and the first one that fails decides the code. A hero
        // below the required level gets 0 even when it has no action points.
        if (GameData.frameSets[skillId].requiredLevel > this.level) {
            return 0;
        }
        if (this.actionPoints <= 0) {
            return 1;
        }
        // The prerequisite is another skill index taken from the frame set, and that skill's
        // current level is compared with the prerequisite level. Example: a prerequisiteLevel of 2
        // with that skill at level 1 gives 2.
        if (this.skillLevels[GameData.frameSets[skillId].prerequisiteSkill]
                < GameData.frameSets[skillId].prerequisiteLevel) {
            return 2;
        }
        if (this.skillLevels[skillId] >= 3) {
            return 3;
        }
        // The skill level and the action points are stored as short, so each change is cast back
        // after the int arithmetic.
        short[] levels = this.skillLevels;
        levels[skillId] = ((short) (levels[skillId] + 1));
        this.actionPoints = ((short) (this.actionPoints - 1));
        // Recalculation is needed because a passive skill's percentages depend on its level.
        recalculateStats();
        return 5;
    }

    public final short[][] getSlots() {
        return this.slots;
    }

    public final short[] getSlotRow(int huntIndex) {
        return this.slots[huntIndex];
    }

    public final short getSlot(int huntIndex, int slotIndex) {
        return this.slots[huntIndex][slotIndex];
    }

    public final void setSlots(short[][] slots) {
        this.slots = slots;
    }

    /**
     * Writes any column without checks. A row whose state in column 0 is not -1 needs a valid
     * monster index in column 1, because the lookup methods index GameData.monsters with it.
     */
    public final void setSlotItem(int huntIndex, int slotIndex, short value) {
        this.slots[huntIndex][slotIndex] = value;
    }

    /**
     * Builds the 5 by 3 table only when none exists, so slots loaded through setSlots before reset
     * or an initialize method survive; every cell starts at -1, meaning empty.
     */
    private void initSlots() {
        if (this.slots == null) {
            this.slots = new short[5][3];
            for (int i = 0; i < this.slots.length; i++) {
                for (int j = 0; j < this.slots[i].length; j++) {
                    this.slots[i][j] = -1;
                }
            }
        }
    }

    /**
     * Looks only at rows 1 to 4 and compares column 1, the stored monster index, directly with
     * targetType. It returns 2 if an occupied row matches, otherwise 1 if any row is free,
     * otherwise 3. Example: rows 1 and 2 hold 7 and 9 and rows 3 and 4 are empty; targetType 9
     * gives 2 and targetType 5 gives 1.
     */
    public final int getSlotStatus(int targetType) {
        for (int j = 1; j < this.slots.length; j++) {
            if (this.slots[j][0] != -1 && this.slots[j][1] == targetType) {
                return 2;
            }
        }
        for (int j = 1; j < this.slots.length; j++) {
            if (this.slots[j][0] == -1) {
                return 1;
            }
        }
        return 3;
    }

    /**
     * Returns {kind, monster index, row}, all 0 when nothing matches. Rows are scanned from 0 to
     * 4. A sync row (state 1) whose monster's weakness equals targetType returns kind 2 at once,
     * while an element match in either state sets kind 1, which a later row can overwrite. Empty
     * rows (state -1) fail both state checks, so no monster is looked up for them.
     */
    public final short[] findSlot(int targetType) {
        short[] result = new short[3];
        for (int k = 0; k < this.slots.length; k++) {
            Monster monster;
            if (this.slots[k][0] == 0
                    && (monster = GameData.monsters[this.slots[k][1]]).element == targetType) {
                result[0] = 1;
                result[1] = this.slots[k][1];
                result[2] = ((short) k);
            } else {
                Monster monster1;
                if (this.slots[k][0] == 1
                        && (monster1 = GameData.monsters[this.slots[k][1]]).weakness == targetType) {
                    result[0] = 2;
                    result[1] = this.slots[k][1];
                    result[2] = ((short) k);
                    return result;
                }
                Monster monster2;
                if (this.slots[k][0] == 1
                        && (monster2 = GameData.monsters[this.slots[k][1]]).element == targetType) {
                    result[0] = 1;
                    result[1] = this.slots[k][1];
                    result[2] = ((short) k);
                }
            }
        }
        return result;
    }

    /**
     * Returns the first code that applies. 1 means a sync primary row whose monster is weak to
     * targetType. 2 means an element match in the primary row (for a sync row, only when its
     * monster's tier is 0). 3 means a ready monster of that element whose turn equals
     * Catalog.playerLevel. 4 and 5 mean weakness matches in rows 1 to 4, sync and non-sync. 6
     * means a not-ready monster of that element, and 0 means none of these.
     */
    public final int getSlotCondition(int targetType) {
        Monster monster1;
        // When row 0 is empty (-1), both primary checks are skipped and the search goes straight
        // to the catalog scan.
        if (this.slots[0][0] == 1) {
            if ((monster1 = GameData.monsters[this.slots[0][1]]).weakness == targetType) {
                return 1;
            }
        }
        Monster monster2;
        Monster monster3;
        if (this.slots[0][0] == 0) {
            if ((monster2 = GameData.monsters[this.slots[0][1]]).element == targetType) {
                return 2;
            }
        } else if (this.slots[0][0] == 1) {
            if (((monster2 = GameData.monsters[this.slots[0][1]]).element == targetType)
                    && ((monster3 = GameData.monsters[this.slots[0][1]]).tier == 0)) {
                return 2;
            }
        }
        // This scan covers every monster in GameData.monsters, not only those referenced by the
        // slot table.
        for (int k = 0; k < GameData.monsters.length; k++) {
            Monster monster4;
            Monster monster5;
            if ((((monster4 = GameData.monsters[k]).element == targetType))
                    && ((monster5 = GameData.monsters[k]).ready)) {
                Monster monster6;
                if ((monster6 = GameData.monsters[k]).turn == Catalog.playerLevel) {
                    return 3;
                }
            }
        }
        // Rows 1 to 4 are scanned twice, so a sync weakness match (4) wins over a non-sync one (5)
        // whatever the row order.
        for (int k = 1; k < this.slots.length; k++) {
            Monster monster6;
            if ((this.slots[k][0] == 1)
                    && ((monster6 = GameData.monsters[this.slots[k][1]]).weakness == targetType)) {
                return 4;
            }
        }
        for (int k = 1; k < this.slots.length; k++) {
            Monster monster6;
            if ((this.slots[k][0] == 0)
                    && ((monster6 = GameData.monsters[this.slots[k][1]]).weakness == targetType)) {
                return 5;
            }
        }
        // Reached only after every earlier test has failed. A ready monster of this element whose
        // turn differs from the player level counts for neither 3 nor 6.
        for (int k = 0; k < GameData.monsters.length; k++) {
            Monster monster6;
            Monster monster7;
            if ((((monster6 = GameData.monsters[k]).element == targetType))
                    && (!(monster7 = GameData.monsters[k]).ready)) {
                return 6;
            }
        }
        return 0;
    }

    /**
     * Overwrites row 0 whatever it held. sync true stores state 1 and false stores 0, and prize1
     * becomes the monster index that the lookup methods read.
     */
    public final void setPrimarySlot(boolean sync, short prize1, short prize2) {
        if (sync) {
            this.slots[0][0] = 1;
        } else {
            this.slots[0][0] = 0;
        }
        this.slots[0][1] = prize1;
        this.slots[0][2] = prize2;
    }

    /**
     * Fills the first empty row among rows 1 to 4. When all four are occupied the call does
     * nothing; getSlotStatus returns 3 in that case.
     */
    public final void addSlot(boolean sync, short prize1, short prize2) {
        for (int k = 1; k < this.slots.length; k++) {
            if (this.slots[k][0] == -1) {
                if (sync) {
                    this.slots[k][0] = 1;
                } else {
                    this.slots[k][0] = 0;
                }
                this.slots[k][1] = prize1;
                this.slots[k][2] = prize2;
                return;
            }
        }
    }

    /**
     * Sets all three cells of the row back to -1; clearing row 0 also removes the primary entry.
     */
    public final void clearSlot(int slotIndex) {
        for (int j = 0; j < this.slots[slotIndex].length; j++) {
            this.slots[slotIndex][j] = -1;
        }
    }

    /**
     * Leaves the pools, the slot table and the stat totals unset, so reset or an initialize method
     * must follow before any equipment or stat method is used.
     */
    public Hero() {
    }

    /**
     * The profile's attack value is cast to a byte for the actor kind, and its mp value becomes
     * the starting cooldown.
     */
    public Hero(Profile profile) {
        super.setKind((byte) profile.attack);
        this.cooldown = profile.mp;
    }

    public final void setName(String s) {
        super.setName(s);
    }

    public final void copyFrom(Hero hero) {
        super.copyFrom(hero);
    }

    /**
     * Order matters here. The pools and the slot table are created before recalculateStats reads
     * the equipment, and health and stamina are filled only after recalculation has set their
     * maxima. setToggle also recalculates, so stats are computed three times. With no gear, attack
     * 10, armor 5, speed 15 and luck 15 give maxHealth 60, maxStamina 15, resistance 10, restore 5
     * and nextLevelXp 25.
     */
    public final void reset() {
        this.level = 1;
        this.attackStat[1] = 10;
        this.armorStat[1] = 5;
        this.speedStat[1] = 15;
        this.luckStat[1] = 15;
        this.healthStat[1] = 0;
        this.healthStat[4] = 100;
        this.manaStat[4] = 100;
        this.manaRegenStat[4] = 100;
        initInventory();
        initSlots();
        clearEquipped();
        clearSkillLevels();
        recalculateStats();
        setToggle(0, false);
        setToggle(1, false);
        this.health = this.maxHealth;
        this.stamina = this.maxStamina;
        this.pending = 0;
        updateNextLevelXp(this.level);
        this.expBase = 0;
        this.actionPoints = 0;
        this.capacity = 0;
        this.turns = 0;
    }

    /**
     * Checks only the first four equipment entries, the ones equipItem fills; entries 4 and 5 of
     * the pool are not checked.
     */
    public final boolean isSetComplete() {
        if (this.equipment.slots[0].active) {
            if (this.equipment.slots[2].active) {
                if (this.equipment.slots[1].active) {
                    if (this.equipment.slots[3].active) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the four skill entries of equipped, not the equipment pool; quick slots 4 and 5 do
     * not count.
     */
    public final boolean isEquipmentFull() {
        if (this.equipped[0] != -1 && this.equipped[1] != -1
                && this.equipped[2] != -1 && this.equipped[3] != -1) {
            return true;
        }
        return false;
    }

    /**
     * Sets up a level-40 hero with the same base stats as reset except luck 150. expBase becomes
     * (40 - 1) * 40 = 1560 and actionPoints (40 - 1) * 10 = 390, and nextLevelXp becomes the last
     * table entry. Toggles, capacity and turns keep whatever values they had.
     */
    public final void initializeStats() {
        this.level = 40;
        this.attackStat[1] = 10;
        this.armorStat[1] = 5;
        this.speedStat[1] = 15;
        this.luckStat[1] = 150;
        this.healthStat[1] = 0;
        this.healthStat[4] = 100;
        this.manaStat[4] = 100;
        this.manaRegenStat[4] = 100;
        initInventory();
        initSlots();
        clearEquipped();
        clearSkillLevels();
        recalculateStats();
        this.health = this.maxHealth;
        this.stamina = this.maxStamina;
        this.pending = 0;
        updateNextLevelXp(this.level);
        this.expBase = ((short) ((this.level - 1) * 40));
        this.actionPoints = ((short) ((this.level - 1) * 10));
    }

    /**
     * Works like initializeStats with larger base stats, but after recalculation health and
     * maxHealth are both forced to 10. The next recalculateStats recomputes maxHealth from the
     * speed total (600 with no gear), while health stays at 10 because recalculation only lowers
     * it.
     */
    public final void initializeElite() {
        this.level = 40;
        this.attackStat[1] = 1000;
        this.armorStat[1] = 50;
        this.speedStat[1] = 150;
        this.luckStat[1] = 150;
        this.healthStat[1] = 100;
        this.healthStat[4] = 100;
        this.manaStat[4] = 100;
        this.manaRegenStat[4] = 100;
        initInventory();
        initSlots();
        clearEquipped();
        clearSkillLevels();
        recalculateStats();
        this.health = this.maxHealth;
        this.stamina = this.maxStamina;
        this.health = 10;
        this.maxHealth = 10;
        this.pending = 0;
        updateNextLevelXp(this.level);
        this.expBase = ((short) ((this.level - 1) * 40));
        this.actionPoints = ((short) ((this.level - 1) * 10));
    }

    /**
     * Does nothing at level 40 or above. Each level grants 4 expBase, 4 capacity, 1 action point
     * and 1 turn, refills health and stamina to their current maxima and sets pending to 0. Stats
     * are not recalculated here.
     */
    public final void levelUp() {
        if (this.level < 40) {
            this.level += 1;
            this.expBase = ((short) (this.expBase + 4));
            this.capacity = ((short) (this.capacity + 4));
            this.actionPoints = ((short) (this.actionPoints + 1));
            this.turns = ((short) (this.turns + 1));
            this.health = this.maxHealth;
            this.stamina = this.maxStamina;
            this.pending = 0;
            updateNextLevelXp(this.level);
        }
    }

    /**
     * Rebuilds every derived value in four passes: primary gear into index 2, secondary gear into
     * index 3, percentages into index 4 and the rate fields, then the totals, resistance, restore
     * and the maxima. The results depend on equipment, skillLevels and toggles[0], so code that
     * changes those directly, such as setSkillLevels, must call this afterwards.
     */
    public final void recalculateStats() {
        Hero hero = this;
        hero.attackStat[2] = 0;
        hero.armorStat[2] = 0;
        hero.speedStat[2] = 0;
        hero.luckStat[2] = 0;
        hero.healthStat[2] = 0;
        hero.manaStat[2] = 0;
        hero.manaRegenStat[2] = 0;
        hero.energyStat[2] = 0;
        // Each equipment entry's startY is the item id, and active tells whether the entry is
        // filled. An entry counts only when active, so a stale id in an empty entry adds nothing.
        // Sums for the four short arrays are cut to short.
        for (int j = 0; j <= 3; j++) {
            int m = hero.equipment.slots[j].startY;
            if (hero.equipment.slots[j].active) {
                hero.attackStat[2] = ((short) (hero.attackStat[2] + GameData.objectInfos[m].attack));
                hero.armorStat[2] = ((short) (hero.armorStat[2] + GameData.objectInfos[m].armor));
                hero.speedStat[2] = ((short) (hero.speedStat[2] + GameData.objectInfos[m].speed));
                hero.luckStat[2] = ((short) (hero.luckStat[2] + GameData.objectInfos[m].luck));
                hero.healthStat[2] = ((short) (hero.healthStat[2] + GameData.objectInfos[m].health));
                hero.manaStat[2] += GameData.objectInfos[m].mana;
                hero.manaRegenStat[2] += GameData.objectInfos[m].manaRegen;
            }
        }
        hero = this;
        hero.healthStat[3] = 0;
        hero.attackStat[3] = 0;
        hero.armorStat[3] = 0;
        hero.speedStat[3] = 0;
        hero.luckStat[3] = 0;
        hero.manaStat[3] = 0;
        hero.manaRegenStat[3] = 0;
        hero.energyStat[3] = 0;
        for (int j = 0; j <= 3; j++) {
            // Secondary items are found through endY instead, with -1 meaning none; tryEquip
            // writes this value.
            int m = hero.equipment.slots[j].endY;
            if (hero.equipment.slots[j].endY != -1) {
                hero.attackStat[3] = ((short) (hero.attackStat[3] + GameData.objectInfos[m].attack));
                hero.armorStat[3] = ((short) (hero.armorStat[3] + GameData.objectInfos[m].armor));
                hero.speedStat[3] = ((short) (hero.speedStat[3] + GameData.objectInfos[m].speed));
                hero.luckStat[3] = ((short) (hero.luckStat[3] + GameData.objectInfos[m].luck));
                hero.healthStat[3] = ((short) (hero.healthStat[3] + GameData.objectInfos[m].health));
                hero.manaStat[3] += GameData.objectInfos[m].mana;
                hero.manaRegenStat[3] += GameData.objectInfos[m].manaRegen;
            }
        }
        hero = this;
        // Percentages start again from 100 on every call, so a skill that is no longer learned
        // stops applying.
        hero.healthStat[4] = 100;
        hero.manaStat[4] = 100;
        hero.manaRegenStat[4] = 100;
        hero.healthRate = 100;
        hero.restoreRate = 100;
        hero.staminaRate = 100;
        hero.maxStaminaRate = 100;
        // Passive skills override the percentage modifiers
        for (int j = 0; j < GameData.frameSets.length; j++) {
            // Each value replaces the field rather than multiplying it, and 0 means the skill
            // leaves that field alone. When two passive skills set the same field, the one with
            // the higher index wins. maxHealthPercent goes into staminaRate, which scales
            // maxHealth further down.
            if (GameData.frameSets[j].passive == 1 && hero.skillLevels[j] > 0) {
                int k;
                if ((k = GameData.frameSets[j].healthPercent(hero.skillLevels[j])) != 0) {
                    hero.healthStat[4] = ((short) k);
                }
                if ((k = GameData.frameSets[j].manaPercent(hero.skillLevels[j])) != 0) {
                    hero.manaStat[4] = k;
                }
                if ((k = GameData.frameSets[j].manaRegenPercent(hero.skillLevels[j])) != 0) {
                    hero.manaRegenStat[4] = k;
                }
                if ((k = GameData.frameSets[j].resistancePercent(hero.skillLevels[j])) != 0) {
                    hero.healthRate = k;
                }
                if ((k = GameData.frameSets[j].restorePercent(hero.skillLevels[j])) != 0) {
                    hero.restoreRate = k;
                }
                if ((k = GameData.frameSets[j].maxHealthPercent(hero.skillLevels[j])) != 0) {
                    hero.staminaRate = k;
                }
                if ((k = GameData.frameSets[j].maxStaminaPercent(hero.skillLevels[j])) != 0) {
                    hero.maxStaminaRate = k;
                }
            }
        }
        // Toggle 0 multiplies the passive-adjusted percentages by frame set 6's values at skill
        // 6's current level. Example: a mana percent of 120 and a toggle factor of 50 give 120 *
        // 50 / 100 = 60.
        if (hero.toggles[0]) {
            hero.manaStat[4] = (hero.manaStat[4] * GameData.frameSets[6].manaPercent(hero.skillLevels[6]) / 100);
            hero.manaRegenStat[4] = (hero.manaRegenStat[4] * GameData.frameSets[6].manaRegenPercent(hero.skillLevels[6]) / 100);
            hero.healthStat[4] = ((short) (hero.healthStat[4] * GameData.frameSets[6].healthPercent(hero.skillLevels[6]) / 100));
        }
        hero = this;
        hero.attackStat[0] = 0;
        hero.armorStat[0] = 0;
        hero.speedStat[0] = 0;
        hero.luckStat[0] = 0;
        hero.healthStat[0] = 0;
        hero.manaStat[0] = 0;
        hero.manaRegenStat[0] = 0;
        hero.energyStat[0] = 0;
        // Attack, armor, speed and luck totals are formed first, because the next lines derive the
        // base of health, mana, mana regen and energy from them.
        for (int j = 1; j <= 3; j++) {
            hero.attackStat[0] = ((short) (hero.attackStat[0] + hero.attackStat[j]));
            hero.armorStat[0] = ((short) (hero.armorStat[0] + hero.armorStat[j]));
            hero.speedStat[0] = ((short) (hero.speedStat[0] + hero.speedStat[j]));
            hero.luckStat[0] = ((short) (hero.luckStat[0] + hero.luckStat[j]));
        }
        hero.healthStat[1] = hero.speedStat[0];
        // Example: an attack total of 15 gives manaStat[1] = manaRegenStat[1] = 30; with no gear
        // bonus and a percentage of 100, manaStat[0] is 30 as well.
        hero.manaStat[1] = (hero.manaRegenStat[1] = hero.attackStat[0] << 1);
        hero.energyStat[1] = hero.luckStat[0];
        for (int j = 1; j <= 3; j++) {
            hero.healthStat[0] += hero.healthStat[j];
            hero.manaStat[0] += hero.manaStat[j];
            hero.manaRegenStat[0] += hero.manaRegenStat[j];
            hero.energyStat[0] += hero.energyStat[j];
        }
        // Scaling is applied after summing, with integer division: a health sum of 25 at 120
        // percent gives 25 * 120 / 100 = 30.
        hero.healthStat[0] = ((short) (hero.healthStat[0] * hero.healthStat[4] / 100));
        hero.manaStat[0] = (hero.manaStat[0] * hero.manaStat[4] / 100);
        hero.manaRegenStat[0] = (hero.manaRegenStat[0] * hero.manaRegenStat[4] / 100);
        hero.energyStat[0] = (hero.energyStat[0] * hero.energyStat[4] / 100);
        // The fixed factors use shifts: resistance is twice the armor total and maxHealth four
        // times the speed total, each then scaled by its rate. Example: speed 15 with staminaRate
        // 110 gives 60 * 110 / 100 = 66. Current health and stamina are only clamped down when a
        // maximum changes, never raised.
        hero.resistance = ((hero.armorStat[0] << 1) * hero.healthRate / 100);
        hero.restore = (hero.armorStat[0] * hero.restoreRate / 100);
        hero.maxHealth = ((hero.speedStat[0] << 2) * hero.staminaRate / 100);
        hero.health = ((hero.health >= hero.maxHealth) ? hero.maxHealth : hero.health);
        hero.maxStamina = (hero.luckStat[0] * hero.maxStaminaRate / 100);
        hero.stamina = ((hero.stamina >= hero.maxStamina) ? hero.maxStamina : hero.stamina);
        hero.evadeThreshold = (5);
    }

    /**
     * Preview of the stats as if item itemId sat in equipment slot slotIndex and secondaryId were
     * its secondary item. The results go into the *Bonus arrays, so the live *Stat values stay
     * untouched. A secondaryId of -1 previews that slot with no secondary item.
     */
    public final void recalculateStatsExcept(short slotIndex, short itemId, short secondaryId) {
        Hero hero = this;
        // Index 1 of the four primary stats is copied from the live values; health, mana, mana
        // regen and energy get index 1 later, in recomputeTotals.
        hero.attackBonus[1] = hero.attackStat[1];
        hero.armorBonus[1] = hero.armorStat[1];
        hero.speedBonus[1] = hero.speedStat[1];
        hero.luckBonus[1] = hero.luckStat[1];
        hero.healthBonus[1] = hero.healthStat[1];
        short j = itemId;
        int k = slotIndex;
        hero = this;
        hero.attackBonus[2] = 0;
        hero.armorBonus[2] = 0;
        hero.speedBonus[2] = 0;
        hero.luckBonus[2] = 0;
        hero.healthBonus[2] = 0;
        hero.manaBonus[2] = 0;
        hero.manaRegenBonus[2] = 0;
        hero.energyBonus[2] = 0;
        // The previewed slot uses itemId even when that slot is empty now, and the other slots use
        // their active primary item. A slotIndex outside 0 to 3 matches no slot, so the preview
        // shows the current gear unchanged.
        for (int m = 0; m <= 3; m++) {
            if (m == k) {
                hero.attackBonus[2] = ((short) (hero.attackBonus[2] + GameData.objectInfos[j].attack));
                hero.armorBonus[2] = ((short) (hero.armorBonus[2] + GameData.objectInfos[j].armor));
                hero.speedBonus[2] = ((short) (hero.speedBonus[2] + GameData.objectInfos[j].speed));
                hero.luckBonus[2] = ((short) (hero.luckBonus[2] + GameData.objectInfos[j].luck));
                hero.healthBonus[2] = ((short) (hero.healthBonus[2] + GameData.objectInfos[j].health));
                hero.manaBonus[2] += GameData.objectInfos[j].mana;
                hero.manaRegenBonus[2] += GameData.objectInfos[j].manaRegen;
            } else {
                int i1 = hero.equipment.slots[m].startY;
                if (hero.equipment.slots[m].active) {
                    hero.attackBonus[2] = ((short) (hero.attackBonus[2] + GameData.objectInfos[i1].attack));
                    hero.armorBonus[2] = ((short) (hero.armorBonus[2] + GameData.objectInfos[i1].armor));
                    hero.speedBonus[2] = ((short) (hero.speedBonus[2] + GameData.objectInfos[i1].speed));
                    hero.luckBonus[2] = ((short) (hero.luckBonus[2] + GameData.objectInfos[i1].luck));
                    hero.healthBonus[2] = ((short) (hero.healthBonus[2] + GameData.objectInfos[i1].health));
                    hero.manaBonus[2] += GameData.objectInfos[i1].mana;
                    hero.manaRegenBonus[2] += GameData.objectInfos[i1].manaRegen;
                }
            }
        }
        j = slotIndex;
        k = secondaryId;
        hero = this;
        hero.healthBonus[3] = 0;
        hero.attackBonus[3] = 0;
        hero.armorBonus[3] = 0;
        hero.speedBonus[3] = 0;
        hero.luckBonus[3] = 0;
        hero.manaBonus[3] = 0;
        hero.manaRegenBonus[3] = 0;
        hero.energyBonus[3] = 0;
        // For the previewed slot, the current secondary item is ignored and secondaryId is used
        // instead; other slots keep their own secondary item.
        for (int m = 0; m <= 3; m++) {
            int i1 = hero.equipment.slots[m].endY;
            if (m == j) {
                if (k == -1) {
                    continue;
                }
                hero.attackBonus[3] = ((short) (hero.attackBonus[3] + GameData.objectInfos[k].attack));
                hero.armorBonus[3] = ((short) (hero.armorBonus[3] + GameData.objectInfos[k].armor));
                hero.speedBonus[3] = ((short) (hero.speedBonus[3] + GameData.objectInfos[k].speed));
                hero.luckBonus[3] = ((short) (hero.luckBonus[3] + GameData.objectInfos[k].luck));
                hero.healthBonus[3] = ((short) (hero.healthBonus[3] + GameData.objectInfos[k].health));
                hero.manaBonus[3] += GameData.objectInfos[k].mana;
                hero.manaRegenBonus[3] += GameData.objectInfos[k].manaRegen;
            } else {
                if (hero.equipment.slots[m].endY == -1) {
                    continue;
                }
                hero.attackBonus[3] = ((short) (hero.attackBonus[3] + GameData.objectInfos[i1].attack));
                hero.armorBonus[3] = ((short) (hero.armorBonus[3] + GameData.objectInfos[i1].armor));
                hero.speedBonus[3] = ((short) (hero.speedBonus[3] + GameData.objectInfos[i1].speed));
                hero.luckBonus[3] = ((short) (hero.luckBonus[3] + GameData.objectInfos[i1].luck));
                hero.healthBonus[3] = ((short) (hero.healthBonus[3] + GameData.objectInfos[i1].health));
                hero.manaBonus[3] += GameData.objectInfos[i1].mana;
                hero.manaRegenBonus[3] += GameData.objectInfos[i1].manaRegen;
            }
        }
        hero = this;
        hero.healthBonus[4] = 100;
        hero.manaBonus[4] = 100;
        hero.manaRegenBonus[4] = 100;
        hero.healthRateBonus = 100;
        hero.armorRateBonus = 100;
        // The passive pass matches recalculateStats for health, mana and mana regen. Resistance
        // and restore percentages go only into healthRateBonus and armorRateBonus, so the live
        // rates stay untouched.
        for (int n = 0; n < GameData.frameSets.length; n++) {
            if (GameData.frameSets[n].passive == 1 && hero.skillLevels[n] > 0) {
                int i1;
                if ((i1 = GameData.frameSets[n].healthPercent(hero.skillLevels[n])) != 0) {
                    hero.healthBonus[4] = ((short) i1);
                }
                if ((i1 = GameData.frameSets[n].manaPercent(hero.skillLevels[n])) != 0) {
                    hero.manaBonus[4] = i1;
                }
                if ((i1 = GameData.frameSets[n].manaRegenPercent(hero.skillLevels[n])) != 0) {
                    hero.manaRegenBonus[4] = i1;
                }
                if ((i1 = GameData.frameSets[n].resistancePercent(hero.skillLevels[n])) != 0) {
                    hero.healthRateBonus = i1;
                }
                if ((i1 = GameData.frameSets[n].restorePercent(hero.skillLevels[n])) != 0) {
                    hero.armorRateBonus = i1;
                }
                i1 = GameData.frameSets[n].maxHealthPercent(hero.skillLevels[n]);
                i1 = GameData.frameSets[n].maxStaminaPercent(hero.skillLevels[n]);
            }
        }
        System.out.println("临时防御力系数：" + hero.healthBonus[4]);
        // Toggle 0 applies here too, so the preview reflects the current toggle state.
        if (hero.toggles[0]) {
            hero.manaBonus[4] = (hero.manaBonus[4] * GameData.frameSets[6].manaPercent(hero.skillLevels[6]) / 100);
            hero.manaRegenBonus[4] = (hero.manaRegenBonus[4] * GameData.frameSets[6].manaRegenPercent(hero.skillLevels[6]) / 100);
            hero.healthBonus[4] = ((short) (hero.healthBonus[4] * GameData.frameSets[6].healthPercent(hero.skillLevels[6]) / 100));
        }
        recomputeTotals();
    }

    /**
     * Runs the same total pass as the end of recalculateStats, but on the *Bonus arrays: the four
     * primary totals, then the derived index 1 values, then the sums scaled by percentages. It
     * does not compute resistance, restore or the maxima.
     */
    private void recomputeTotals() {
        this.attackBonus[0] = 0;
        this.armorBonus[0] = 0;
        this.speedBonus[0] = 0;
        this.luckBonus[0] = 0;
        this.healthBonus[0] = 0;
        this.manaBonus[0] = 0;
        this.manaRegenBonus[0] = 0;
        this.energyBonus[0] = 0;
        for (int k = 1; k <= 3; k++) {
            this.attackBonus[0] = ((short) (this.attackBonus[0] + this.attackBonus[k]));
            this.armorBonus[0] = ((short) (this.armorBonus[0] + this.armorBonus[k]));
            this.speedBonus[0] = ((short) (this.speedBonus[0] + this.speedBonus[k]));
            this.luckBonus[0] = ((short) (this.luckBonus[0] + this.luckBonus[k]));
        }
        this.healthBonus[1] = this.speedBonus[0];
        this.manaBonus[1] = (this.manaRegenBonus[1] = ((short) (this.attackBonus[0] << 1)));
        this.energyBonus[1] = this.luckBonus[0];
        for (int k = 1; k <= 3; k++) {
            this.healthBonus[0] += this.healthBonus[k];
            this.manaBonus[0] += this.manaBonus[k];
            this.manaRegenBonus[0] += this.manaRegenBonus[k];
            this.energyBonus[0] += this.energyBonus[k];
        }
        this.healthBonus[0] = ((short) (this.healthBonus[0] * this.healthBonus[4] / 100));
        this.manaBonus[0] = (this.manaBonus[0] * this.manaStat[4] / 100);
        this.manaRegenBonus[0] = (this.manaRegenBonus[0] * this.manaRegenStat[4] / 100);
        this.energyBonus[0] = (this.energyBonus[0] * this.energyStat[4] / 100);
    }

    /**
     * Creates new pools, so each call to reset or an initialize method discards all carried items
     * and gear.
     */
    private void initInventory() {
        this.inventory = new SlotPool(224);
        this.equipment = new SlotPool(6);
    }

    /**
     * No upper or lower limit is applied; a negative value subtracts.
     */
    public final void addFunds(int value) {
        this.funds += value;
    }

    /**
     * Item types 3, 4, 5 and 6 are the types equipItem maps to equipment slots. Each such item
     * gets its own entry instead of stacking.
     */
    public final void addItem(short id, short count, short durability) {
        ObjectInfo objectInfo;
        ObjectInfo objectInfo1;
        ObjectInfo objectInfo2;
        ObjectInfo objectInfo3;
        if (((objectInfo = GameData.objectInfos[id]).type != 4) &&
                ((objectInfo1 = GameData.objectInfos[id]).type != 5) &&
                ((objectInfo2 = GameData.objectInfos[id]).type != 6) &&
                ((objectInfo3 = GameData.objectInfos[id]).type != 3)) {
            // Stackable items: add to an existing stack or take the first free slot
            SlotPool pool = this.inventory;
            int durabilityIndex = -1;
            short capacity = count;
            short itemId = id;
            // The scan stops at the first inactive entry, which works because filled entries are
            // packed at the front. An item id found before that point is stacked, otherwise a new
            // entry is allocated. Example: entries {id 7 x2, id 9 x1} followed by addItem(9, 3)
            // make the second entry 4. When all 224 entries are active and none matches, nothing
            // is added.
            for (int i = 0; i < pool.slots.length; i++) {
                Region slot;
                if (!(slot = pool.slots[i]).active) {
                    pool.allocate(itemId, capacity, (short) durabilityIndex);
                    break;
                }
                Region region;
                if ((region = pool.slots[i]).startY == itemId) {
                    Region region2 = pool.slots[i];
                    Region region3;
                    short x1 = (short) ((region3 = pool.slots[i]).endX + capacity);
                    Region region4 = region2;
                    region2.endX = x1;
                    break;
                }
            }
            return;
        }
        this.inventory.allocate(id, count, (short) -1);
    }

    /**
     * Returns what findFree reports, the same value that getItemCount, checkItemLimit and
     * activateEquipment use as the end of their scans.
     */
    public final int getInventorySize() {
        return this.inventory.findFree();
    }

    public final int getInventoryCapacity() {
        SlotPool pool;
        return (pool = this.inventory).slots.length;
    }

    public final Region getInventoryItem(int k) {
        SlotPool pool;
        return (pool = this.inventory).slots[k];
    }

    /**
     * Returns the count of the first entry holding itemId, or 0. Stackable items share one entry,
     * so this is their full count; for an equipment item it is only the first copy's count.
     */
    public final short getItemCount(int itemId) {
        for (int i = 0; i < this.inventory.findFree(); i++) {
            SlotPool slot;
            Region r;
            if ((r = (slot = this.inventory).slots[i]).startY == itemId) {
                SlotPool s;
                short quantity = (s = this.inventory).slots[i].endX;
                return quantity;
            }
        }
        return 0;
    }

    public final int getEquipmentCount() {
        SlotPool pool;
        return (pool = this.equipment).slots.length;
    }

    public final Region getEquipmentItem(int k) {
        SlotPool pool;
        return (pool = this.equipment).slots[k];
    }

    /**
     * Clears entry k and moves each later active entry down one place, which keeps the inventory
     * packed for addItem's scan; setBounds receives the new index as its first value. When the
     * next entry is inactive, the current one is reset instead. Example: {A, B, C, empty} with k 0
     * becomes {B, C, empty, empty}.
     */
    public final void removeItem(short k) {
        SlotPool pool;
        (pool = this.inventory).slots[k].reset();
        // Shift the following entries down by one
        for (int m = k; m < pool.slots.length - 1; m++) {
            Region region;
            if ((region = pool.slots[m + 1]).active) {
                Region region2;
                Region region3;
                Region region4;
                pool.slots[m].setBounds((short) m, (region2 = pool.slots[m + 1]).startY, (region3 = pool.slots[m + 1]).endX, (region4 = pool.slots[m + 1]).endY);
            } else {
                pool.slots[m].reset();
            }
        }
    }

    /**
     * Takes quantity from active entries holding the item id passed as remaining. An entry whose
     * count would reach 0 or below is removed with the same shift as removeItem. Example: a count
     * of 3 less 1 leaves 2, while a count of 1 less 1 removes the entry.
     */
    public final void reduceItem(short remaining, short quantity) {
        SlotPool pool;
        for (int m = 0; m < (pool = this.inventory).slots.length; m++) {
            Region region;
            Region region2;
            if (((region = pool.slots[m]).active) &&
                    ((region2 = pool.slots[m]).startY == remaining)) {
                Region region3;
                if ((region3 = pool.slots[m]).endX - quantity > 0) {
                    Region region4;
                    int x1 = (region4 = pool.slots[m]).endX - quantity;
                    Region region5 = region4;
                    region4.endX = ((short) x1);
                } else {
                    pool.slots[m].reset();
                    for (int n = m; n < pool.slots.length - 1; n++) {
                        Region region4;
                        if ((region4 = pool.slots[n + 1]).active) {
                            Region region5;
                            Region region6;
                            Region region7;
                            pool.slots[n].setBounds((short) n, (region5 = pool.slots[n + 1]).startY, (region6 = pool.slots[n + 1]).endX, (region7 = pool.slots[n + 1]).endY);
                        } else {
                            pool.slots[n].reset();
                        }
                    }
                }
            }
        }
    }

    /**
     * Credits a quarter of the unit price, rounded down by the shift, for every unit in the stack,
     * then removes the entry. Example: 3 items priced 10 give 3 * (10 >> 2) = 6.
     */
    public final void useItem(short slotIndex) {
        int initialFunds = this.funds;
        this.funds = (initialFunds +
                (this.inventory.slots[slotIndex].endX * (GameData.objectInfos[(this.inventory.slots[slotIndex].startY)].price >> 2)));
        removeItem(slotIndex);
    }

    /**
     * Returns 0 after charging the full price and adding one copy, or 1 with funds unchanged when
     * they fall short.
     */
    public final byte payFor(short subordinate) {
        ObjectInfo objectInfo;
        if (this.funds >= (objectInfo = GameData.objectInfos[subordinate]).price) {
            this.funds -= GameData.objectInfos[subordinate].price;
            addItem(subordinate, (short) 1, (short) -1);
            return 0;
        }
        return 1;
    }

    /**
     * Returns 0 if an entry of itemId already holds at least limit items, otherwise 1; only the
     * entries before findFree are searched.
     */
    public final byte checkItemLimit(short itemId, int limit) {
        for (int i = 0; i < this.inventory.findFree(); i++) {
            SlotPool slot;
            Region region;
            if (((region = (slot = this.inventory).slots[i]).startY == itemId) &&
                    ((region = (slot = this.inventory).slots[i]).endX >= limit)) {
                System.out.println("return0");
                return 0;
            }
        }
        System.out.println("return1");
        return 1;
    }

    /**
     * Item types map to equipment slots: 4 to slot 0, 3 to 1, 5 to 2 and 6 to 3. Any other type
     * leaves targetIndex at -1, which the equipment lookup cannot index, so only types 3 to 6 may
     * be passed.
     */
    public final int equipItem(short itemId, short slotIndex, short durability, short param) {
        int targetIndex = -1;
        ObjectInfo objectInfo;
        switch ((objectInfo = GameData.objectInfos[itemId]).type) {
            case 4:
                targetIndex = 0;
                break;
            case 3:
                targetIndex = 1;
                break;
            case 5:
                targetIndex = 2;
                break;
            case 6:
                targetIndex = 3;
        }
        // The level check comes before any change, so an item rejected with code 1 stays where it
        // was.
        if ((GameData.objectInfos[itemId]).requiredLevel > this.level) {
            return 1;
        }
        Region region;
        // When the target slot is empty, it takes the item and the item's inventory entry is
        // removed with shifting.
        if (!(region = this.equipment.slots[targetIndex]).active) {
            this.equipment.update(targetIndex, slotIndex, itemId, durability, param);
            removeItem(slotIndex);
        } else {
            // Swap the currently equipped item back into the inventory
            SlotPool pool = this.inventory;
            int m = slotIndex;
            // The chosen entry is reset, and the previous item is allocated back into the
            // inventory with its count and secondary value before the slot is refilled.
            pool.slots[m].reset();
            this.inventory.allocate(this.equipment.slots[targetIndex].startY, this.equipment.slots[targetIndex].endX, this.equipment.slots[targetIndex].endY);
            this.equipment.slots[targetIndex].reset();
            this.equipment.update(targetIndex, slotIndex, itemId, durability, param);
        }
        // Both branches end with recalculation, because the primary item feeds stat index 2.
        recalculateStats();
        return 0;
    }

    /**
     * Attaches itemId as the secondary item of an occupied equipment slot and takes one unit from
     * inventory entry invSlot. It returns 1 when the slot has no primary item, 3 when the level is
     * too low, 2 when a secondary item is already set, and 0 on success.
     */
    public final int tryEquip(int slotIndex, short itemId, short invSlot) {
        if (!this.equipment.slots[slotIndex].active) {
            return 1;
        }
        if (this.level < (GameData.objectInfos[itemId]).requiredLevel) {
            return 3;
        }
        if (this.equipment.slots[slotIndex].endY == -1) {
            int magnitude = 1;
            int index = invSlot;
            // Only one unit is used; when that empties the entry, later entries shift down over it
            // so the inventory stays packed.
            this.inventory.slots[index].endX -= (short) magnitude;
            Region region;
            if ((region = this.inventory.slots[index]).endX <= 0) {
                Region region2;
                for (int i = index; i < this.inventory.slots.length - 1; i++) {
                    if ((region2 = this.inventory.slots[i + 1]).active) {
                        Region region3;
                        Region region4;
                        Region region5;
                        this.inventory.slots[i].setBounds((short) i, (region3 = this.inventory.slots[i + 1]).startY, (region4 = this.inventory.slots[i + 1]).endX, (region5 = this.inventory.slots[i + 1]).endY);
                    } else {
                        this.inventory.slots[i].reset();
                    }
                }
            }
            // endY is what recalculateStats reads for secondary bonuses, so the recalculation
            // right after picks up the new item.
            this.equipment.slots[slotIndex].endY = itemId;
            recalculateStats();
            return 0;
        }
        return 2;
    }

    /**
     * Uses the item in quick slot slotIndex, expected to be 4 or 5 given the slotIndex - 4 passed
     * to equipSkill. It returns 2 when the slot is empty, 1 when the hero owns none or used the
     * last one and no refill was found, and 0 otherwise.
     */
    public final int activateEquipment(int slotIndex) {
        if (this.equipped[slotIndex] != -1) {
            if (getItemCount(this.equipped[slotIndex]) > 0) {
                int slotId = this.equipped[slotIndex];
                ObjectInfo objectInfo;
                if ((objectInfo = GameData.objectInfos[slotId]).healthRestore > 0) {
                    ObjectInfo objectInfo1;
                    // Restores are capped: health at 50 of 60 plus a restore of 30 ends at 60.
                    this.health += (objectInfo1 = GameData.objectInfos[slotId]).healthRestore;
                    this.health = (this.health > this.maxHealth ? this.maxHealth : this.health);
                }
                ObjectInfo objectInfo2;
                if ((objectInfo2 = GameData.objectInfos[slotId]).staminaRestore > 0) {
                    ObjectInfo objectInfo3;
                    this.stamina += (objectInfo3 = GameData.objectInfos[slotId]).staminaRestore;
                    this.stamina = (this.stamina > this.maxStamina ? this.maxStamina : this.stamina);
                }
                // One unit is used up whether or not either restore applied.
                reduceItem(this.equipped[slotIndex], (short) 1);
                if (getItemCount(this.equipped[slotIndex]) == 0) {
                    // Refill the quick slot with another item of the same kind
                    int x = this.inventory.findFree();
                    // Only type 2 items qualify. Slot 4 takes the first one with a health restore
                    // and slot 5 the first one with a stamina restore, scanning the packed entries
                    // in order.
                    for (int i = 0; i < x; i++) {
                        ObjectInfo objectInfo4;
                        ObjectInfo objectInfo5;
                        ObjectInfo objectInfo6;
                        if ((objectInfo4 = GameData.objectInfos[(this.inventory.slots[i].startY)]).type == 2) {
                            switch (slotIndex) {
                                case 4:
                                    if ((objectInfo5 = GameData.objectInfos[(this.inventory.slots[i].startY)]).healthRestore > 0) {
                                        equipSkill(1, slotIndex - 4, this.inventory.slots[i].startY);
                                        return 0;
                                    }
                                    break;
                                case 5:
                                    if ((objectInfo6 = GameData.objectInfos[(this.inventory.slots[i].startY)]).staminaRestore > 0) {
                                        equipSkill(1, slotIndex - 4, this.inventory.slots[i].startY);
                                        return 0;
                                    }
                            }
                        }
                    }
                    // No replacement was found, so the quick slot is set to -1.
                    equipSkill(1, slotIndex - 4, (short) -1);
                    return 1;
                }
            } else {
                equipSkill(1, slotIndex - 4, (short) -1);
                return 1;
            }
            return 0;
        }
        return 2;
    }

    /**
     * Reads the base value at index 1, not the total; getTotalStat returns totals.
     */
    public final short getAttack() {
        return this.attackStat[1];
    }

    public final void setAttack(short attack) {
        this.attackStat[1] = attack;
    }

    public final short getArmor() {
        return this.armorStat[1];
    }

    public final void setArmor(short armor) {
        this.armorStat[1] = armor;
    }

    public final short getSpeed() {
        return this.speedStat[1];
    }

    public final void setSpeed(short speed) {
        this.speedStat[1] = speed;
    }

    public final short getLuck() {
        return this.luckStat[1];
    }

    public final void setLuck(short luck) {
        this.luckStat[1] = luck;
    }

    public final int getRestore() {
        return this.restore;
    }

    /**
     * The total after gear and percentages; calculateDamage uses it as the low end of its random
     * range.
     */
    public final int getMana() {
        return this.manaStat[0];
    }

    public final int getManaRegen() {
        return this.manaRegenStat[0];
    }

    /**
     * Returns the preview mana total from the last recalculateStatsExcept call.
     */
    public final int getManaBonus() {
        return this.manaBonus[0];
    }

    public final int getEnergyBonus() {
        return this.manaRegenBonus[0];
    }

    /**
     * Level n uses entry n - 1, and levels beyond the table's 39 entries keep the last value.
     * Example: level 1 gives 25, level 10 gives 1331 and level 40 gives 195112.
     */
    public final void updateNextLevelXp(int level) {
        if (level - 1 > experienceTable.length - 1) {
            this.nextLevelXp = experienceTable[(experienceTable.length - 1)];
        } else {
            this.nextLevelXp = experienceTable[(level - 1)];
        }
    }

    /**
     * Draws a roll from 0 to 100 and returns true when it is greater than the percent that
     * resistance makes of resistance plus the enemy's evasion or defense value.
     */
    public final boolean rollEvade(boolean evadeType, int i) {
        // Example: resistance 10 against an enemy value of 30 gives 10 * 100 / 40 = 25, so any
        // roll above 25 returns true. Higher resistance lowers the chance of true.
        int roll = RandomUtil.randomInt(0, 100);

        if (evadeType) {
            if (roll > this.resistance * 100 / (this.resistance + LevelTable.getSpeed(i))) {
                return true;
            }
        } else if (roll > this.resistance * 100 / (this.resistance + LevelTable.getDefense(i))) {
            return true;
        }
        return false;
    }

    /**
     * Damage is a random value between the mana and mana regen totals, less the enemy's defense
     * (damageType true) or mp value, scaled by boost as a percentage and floored at 1. A roll at
     * or below evadeThreshold doubles it. Example: range 30 to 30, defense 10 and boost 150 give
     * (30 - 10) * 150 / 100 = 30, or 60 when doubled.
     */
    public final int calculateDamage(boolean damageType, int i, int boost) {
        int roll = RandomUtil.randomInt(0, 100);
        int totalDamage = 0;

        if (damageType) {
            totalDamage = (RandomUtil.randomInt(this.manaStat[0], this.manaRegenStat[0]) - LevelTable.getDefense(i)) * boost / 100;
        } else {
            totalDamage = (RandomUtil.randomInt(this.manaStat[0], this.manaRegenStat[0]) - LevelTable.getMp(i)) * boost / 100;
        }

        if (totalDamage <= 0) {
            totalDamage = 1;
        }

        if (roll <= this.evadeThreshold) {
            return totalDamage << 1;
        }
        return totalDamage;
    }

    /**
     * For rewards, pending grows by the level table's reward value for i. Otherwise i is compared
     * with the hero's level: more than 4 below adds nothing, more than 4 above adds 120 percent,
     * and in between each level of difference moves the rate by 5 percent, all multiplied by j.
     * Example: level 10, i 12, experience 50 and j 2 give 50 * 110 / 100 * 2 = 110; with i 20 it
     * is 50 * 120 / 100 * 2 = 120.
     */
    public final void accrueBonus(boolean isReward, int i, int j) {
        if (isReward) {
            this.pending += LevelTable.getRewardH(i);
        } else if (this.level > i + 4) {
            this.pending = this.pending;
        } else if (this.level < i - 4) {
            this.pending += LevelTable.getExp(i) * 120 / 100 * j;
        } else {
            this.pending += LevelTable.getExp(i) * (100 + (i - this.level) * 5) / 100 * j;
        }
    }

    public final void addPending(int amount) {
        this.pending += amount;
    }

    public final boolean hasStamina(int amount) {
        if (this.stamina >= amount) {
            return true;
        }
        return false;
    }

    /**
     * Never goes below 0; a cost equal to or above the current stamina empties it.
     */
    public final void spendStamina(int cost) {
        if (this.stamina - cost <= 0) {
            this.stamina = 0;
        }
        else {
            this.stamina -= cost;
        }
    }

    public final boolean isGuarded() {
        return this.guarded;
    }

    public final void setGuarded(boolean guarded) {
        this.guarded = guarded;
    }

    public final void setTier(byte tier) {
        this.tier = tier;
    }

    public final int getTier() {
        return this.tier;
    }

    public final void resetCooldown(short amount) {
        this.cooldown = 0;
    }

    public final short getCooldown() {
        return this.cooldown;
    }

    public final void setSlotIndex(byte slotIndex) {
        this.slotIndex = slotIndex;
    }

    public final byte getSlotIndex() {
        return this.slotIndex;
    }

    public final void setBonus(int netItem) {
        this.bonus = netItem;
    }

    public final int getBonus() {
        return this.bonus;
    }

    public final void setReserve(int reserve) {
        this.reserve = reserve;
    }

    public final int getReserve() {
        return this.reserve;
    }

    /**
     * No clamp against maxHealth here, unlike in activateEquipment.
     */
    public final void setHealth(int health) {
        this.health = health;
    }

    public final int getHealth() {
        return this.health;
    }

    public final int getMaxHealth() {
        return this.maxHealth;
    }

    public final void setStamina(int stamina) {
        this.stamina = stamina;
    }

    public final int getStamina() {
        return this.stamina;
    }

    public final int getMaxStamina() {
        return this.maxStamina;
    }

    public final int getPending() {
        return this.pending;
    }

    public final void setPending(int pending) {
        this.pending = pending;
    }

    public final int getNextLevelXp() {
        return this.nextLevelXp;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final int getFunds() {
        return this.funds;
    }

    public final void setFunds(int funds) {
        this.funds = funds;
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * Does not refresh nextLevelXp; that needs a call to updateNextLevelXp.
     */
    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setBuffer(byte[] newBuffer) {
        this.buffer = newBuffer;
    }

    public final int getBufferLength() {
        return this.buffer.length;
    }

    public final byte getBufferByte(int index) {
        return this.buffer[index];
    }

    public final void setGrid(byte[][] grid) {
        this.grid = grid;
    }

    public final byte getGridCell(int row, int col) {
        return this.grid[row][col];
    }

    public final boolean isToggled(int index) {
        return this.toggles[index];
    }

    /**
     * Each change recalculates at once, so the equipment pool must already exist. Index 0 is the
     * only toggle that the stat methods read.
     */
    public final void setToggle(int index, boolean value) {
        this.toggles[index] = value;
        recalculateStats();
    }

    public final int getResistance() {
        return this.resistance;
    }

    /**
     * Returns the scaled health total from index 0. It is a different value from maxHealth, which
     * comes from the speed total.
     */
    public final int getTotalHealth() {
        return this.healthStat[0];
    }

    /**
     * Returns the preview health total from the last recalculateStatsExcept call.
     */
    public final int getTotalHealthBonus() {
        return this.healthBonus[0];
    }

    public final void setActionPoints(short actionPoints) {
        this.actionPoints = actionPoints;
    }

    public final short getActionPoints() {
        return this.actionPoints;
    }

    public final void setExpBase(short expBase) {
        this.expBase = expBase;
    }

    public final short getExpBase() {
        return this.expBase;
    }

    /**
     * Indexes 0 to 3 select the attack, armor, speed and luck totals; any other index returns 0.
     */
    public final int getTotalStat(int index) {
        short val = 0;
        switch (index) {
            case 0:
                val = this.attackStat[0];
                break;
            case 1:
                val = this.armorStat[0];
                break;
            case 2:
                val = this.speedStat[0];
                break;
            case 3:
                val = this.luckStat[0];
        }
        return val;
    }

    /**
     * Uses the same mapping over the preview totals that recalculateStatsExcept fills.
     */
    public final int getTotalBonus(int index) {
        short val = 0;
        switch (index) {
            case 0:
                val = this.attackBonus[0];
                break;
            case 1:
                val = this.armorBonus[0];
                break;
            case 2:
                val = this.speedBonus[0];
                break;
            case 3:
                val = this.luckBonus[0];
        }
        return val;
    }

    public final short getTurns() {
        return this.turns;
    }

    public final void setTurns(short turns) {
        this.turns = turns;
    }

    public final short getCapacity() {
        return this.capacity;
    }

    public final void setCapacity(short capacity) {
        this.capacity = capacity;
    }
}
