/**
 * Static stat and reward lookups. Each getter clamps its argument into the bounds of a constant
 * table, so out-of-range levels return the first or last entry instead of throwing. Stat tables
 * are indexed by level minus one, treating level 1 as the first entry. Reward tables are indexed
 * by the argument itself, starting from 0.
 */
public class LevelTable {

    /**
     * Per-level stat tables of 40 entries each, so levels 1 through 40 map to indices 0 through
     * 39.
     */
    private static final int[] hpByLevel = new int[]{
        26, 26, 26, 26, 56, 56, 72, 72, 72, 72,
        150, 150, 215, 215, 215, 215, 338, 338, 338, 338,
        455, 455, 455, 455, 455, 579, 579, 579, 579, 579,
        732, 732, 732, 732, 732, 1231, 1231, 1231, 1231, 8310
    };
    private static final int[] mpByLevel = new int[]{
        14, 14, 14, 14, 14, 14, 14, 21, 21, 21,
        21, 30, 30, 30, 30, 42, 42, 42, 42, 42,
        57, 57, 57, 57, 57, 73, 73, 73, 73, 73,
        90, 90, 90, 90, 90, 108, 108, 108, 108, 10
    };
    private static final int[] attackByLevel = new int[]{
        13, 13, 13, 13, 13, 28, 28, 28, 28, 28,
        65, 65, 65, 65, 65, 128, 128, 128, 128, 128,
        223, 223, 223, 223, 223, 354, 354, 354, 354, 354,
        523, 523, 523, 523, 523, 734, 734, 734, 734, 234
    };
    private static final int[] defenseByLevel = new int[]{
        2, 2, 2, 2, 2, 5, 5, 5, 5, 5,
        11, 11, 11, 11, 11, 21, 21, 21, 21, 21,
        37, 37, 37, 37, 37, 59, 59, 59, 59, 59,
        87, 87, 87, 87, 87, 122, 122, 122, 122, 22
    };
    private static final int[] speedByLevel = new int[]{
        12, 18, 18, 18, 18, 27, 27, 27, 27, 27,
        45, 45, 45, 45, 50, 70, 70, 70, 70, 75,
        91, 91, 91, 91, 91, 112, 112, 112, 121, 112,
        129, 129, 129, 129, 129, 293, 293, 293, 293, 23
    };
    /**
     * The experience table has 40 entries and follows the same level-minus-one indexing as the
     * stat tables.
     */
    private static final int[] expByLevel = new int[]{
        10, 11, 12, 13, 15, 18, 21, 24, 28, 33,
        38, 43, 49, 56, 63, 70, 78, 87, 96, 105,
        115, 126, 137, 148, 160, 173, 186, 199, 213, 228,
        243, 258, 274, 291, 308, 325, 343, 362, 381, 400
    };
    /**
     * Reward tables of four entries each, read directly at index 0 to 3 by the getReward methods.
     */
    private static final int[] rewardA = new int[]{13, 18, 30, 35};
    private static final int[] rewardB = new int[]{2200, 4000, 6000, 10000};
    private static final int[] rewardC = new int[]{50, 75, 100, 150};
    private static final int[] rewardD = new int[]{354, 400, 523, 523};
    private static final int[] rewardE = new int[]{15, 25, 40, 60};
    private static final int[] rewardF = new int[]{50, 90, 140, 165};
    private static final int[] rewardG = new int[]{20, 35, 45, 190};
    private static final int[] rewardH = new int[]{280, 530, 1080, 2080};

    /**
     * Zero-based lookup clamped on both ends. getRewardA(2) returns 30, while -1 returns 13 and 9
     * returns 35.
     */
    public static final int getRewardA(int level) {
        if (level <= 0) return rewardA[0];
        if (level > rewardA.length - 1) return rewardA[rewardA.length - 1];
        return rewardA[level];
    }

    /**
     * The same clamping: getRewardB(0) returns 2200, and any argument of 3 or more returns 10000.
     */
    public static final int getRewardB(int level) {
        if (level <= 0) return rewardB[0];
        if (level > rewardB.length - 1) return rewardB[rewardB.length - 1];
        return rewardB[level];
    }

    public static final int getRewardC(int level) {
        if (level <= 0) return rewardC[0];
        if (level > rewardC.length - 1) return rewardC[rewardC.length - 1];
        return rewardC[level];
    }

    public static final int getRewardD(int level) {
        if (level <= 0) return rewardD[0];
        if (level > rewardD.length - 1) return rewardD[rewardD.length - 1];
        return rewardD[level];
    }

    public static final int getRewardE(int level) {
        if (level <= 0) return rewardE[0];
        if (level > rewardE.length - 1) return rewardE[rewardE.length - 1];
        return rewardE[level];
    }

    public static final int getRewardF(int level) {
        if (level <= 0) return rewardF[0];
        if (level > rewardF.length - 1) return rewardF[rewardF.length - 1];
        return rewardF[level];
    }

    public static final int getRewardG(int level) {
        if (level <= 0) return rewardG[0];
        if (level > rewardG.length - 1) return rewardG[rewardG.length - 1];
        return rewardG[level];
    }

    /**
     * getRewardH(1) returns 530; anything below 1 returns 280, and anything above 3 returns 2080.
     */
    public static final int getRewardH(int level) {
        if (level <= 0) return rewardH[0];
        if (level > rewardH.length - 1) return rewardH[rewardH.length - 1];
        return rewardH[level];
    }

    /**
     * One-based lookup. getHp(5) reads index 4 and returns 56; zero or negative levels return 26.
     * Levels above 40 make level - 1 exceed 39, so they return the last entry, 8310.
     */
    public static final int getHp(int level) {
        if (level <= 0) return hpByLevel[0];
        if (level - 1 > hpByLevel.length - 1) return hpByLevel[hpByLevel.length - 1];
        return hpByLevel[level - 1];
    }

    /**
     * getMp(8) reads index 7 and returns 21; getMp(0) returns 14, and levels above 40 return the
     * final entry.
     */
    public static final int getMp(int level) {
        if (level <= 0) return mpByLevel[0];
        if (level - 1 > mpByLevel.length - 1) return mpByLevel[mpByLevel.length - 1];
        return mpByLevel[level - 1];
    }

    /**
     * getAttack(6) reads index 5 and returns 28; a level of 0 or below gives 13.
     */
    public static final int getAttack(int level) {
        if (level <= 0) return attackByLevel[0];
        if (level - 1 > attackByLevel.length - 1) return attackByLevel[attackByLevel.length - 1];
        return attackByLevel[level - 1];
    }

    /**
     * getDefense(11) reads index 10 and returns 11; levels past 40 return the last entry, 22.
     */
    public static final int getDefense(int level) {
        if (level <= 0) return defenseByLevel[0];
        if (level - 1 > defenseByLevel.length - 1) return defenseByLevel[defenseByLevel.length - 1];
        return defenseByLevel[level - 1];
    }

    /**
     * getSpeed(1) returns 12, getSpeed(2) returns 18, and levels past 40 return 23.
     */
    public static final int getSpeed(int level) {
        if (level <= 0) return speedByLevel[0];
        if (level - 1 > speedByLevel.length - 1) return speedByLevel[speedByLevel.length - 1];
        return speedByLevel[level - 1];
    }

    /**
     * getExp(1) returns 10, getExp(40) returns 400, and anything higher stays at 400.
     */
    public static final int getExp(int level) {
        if (level <= 0) return expByLevel[0];
        if (level - 1 > expByLevel.length - 1) return expByLevel[expByLevel.length - 1];
        return expByLevel[level - 1];
    }
}
