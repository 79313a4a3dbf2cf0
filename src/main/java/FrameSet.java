/*
 * Parses one fixed-layout record from a DataInputStream in the constructor, then turns pairs of
 * start value and increment into a value for a given step. Fields are read in exact stream order,
 * with several shorts and a boolean read and discarded in between. Each of the eight step arrays
 * uses slot 1 as the start and slot 2 as the increment. Each percentage method writes its result
 * into slot 0 of its array and returns it, so slot 0 only reflects the most recent call.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class FrameSet {

    // 技能名,被动标志(1为被动),前置技能
    String title;
    short passive, prerequisiteSkill;

    // 精灵数,参数A步长,参数B步长
    short spriteCount;

    // 标签(角色类型0 1)
    String label;

	// 前置技能所需等级
	short prerequisiteLevel;
	
	// 学习所需等级
	short requiredLevel;
    
    short anchorX;
    
    /**
     * Layout of every steps array: [0] last computed value, [1] start value, [2] increment per
     * step.
     */
    private short healthSteps[] = new short[3];
    private short manaSteps[] = new short[3];
    private short manaRegenSteps[] = new short[3];
    private short stepsD[] = new short[3];
    private short resistanceSteps[] = new short[3];
    private short restoreSteps[] = new short[3];
    private short maxHealthSteps[] = new short[3];
    private short maxStaminaSteps[] = new short[3];
    
    /**
     * An IOException from any read leaves the constructor, so no partly read record reaches the
     * caller; the stream stays positioned wherever the failing read stopped.
     */
    public FrameSet(DataInputStream aFile) throws IOException {
        // Discarded reads keep the stream aligned: each skipped readShort consumes two bytes and
        // readBoolean one, so dropping or reordering any read shifts every later field.
        aFile.readShort();
        title = aFile.readUTF();
        aFile.readShort();
        passive = aFile.readShort();
        prerequisiteSkill = aFile.readShort();
        prerequisiteLevel = aFile.readShort();
        requiredLevel = aFile.readShort();
        anchorX = aFile.readShort();
        aFile.readShort();
        label = aFile.readUTF();
        spriteCount = aFile.readShort();
        aFile.readBoolean();
        aFile.readShort();
        // Slot 0 of each steps array is never read from the file; it holds the last value computed
        // by the matching percentage method. Only slots 1 and 2 come from the stream.
        for (int i = 1; i < healthSteps.length; i++) {
            healthSteps[i] = aFile.readShort();
        }
        for (int i = 1; i < manaSteps.length; i++) {
            manaSteps[i] = aFile.readShort();
        }
        for (int i = 1; i < manaRegenSteps.length; i++) {
            manaRegenSteps[i] = aFile.readShort();
        }
        for (int i = 1; i < stepsD.length; i++) {
            stepsD[i] = aFile.readShort();
        }
        for (int i = 1; i < resistanceSteps.length; i++) {
            resistanceSteps[i] = aFile.readShort();
        }
        for (int i = 1; i < restoreSteps.length; i++) {
            restoreSteps[i] = aFile.readShort();
        }
        for (int i = 1; i < maxHealthSteps.length; i++) {
            maxHealthSteps[i] = aFile.readShort();
        }
        for (int i = 1; i < maxStaminaSteps.length; i++) {
            maxStaminaSteps[i] = aFile.readShort();
        }
    }
    
    // 按起始值和步长计算当前值
    public final short manaRegenPercent(int aUpdateStep) {
        // Example: start 10 and increment 3 give 10 + 3*3 = 19 at step 4, 10 at step 1 and 7 at
        // step 0. The sum is computed as an int and cast to short, so results above 32767 wrap to
        // negative.
        manaRegenSteps[0] = (short) (manaRegenSteps[1] + manaRegenSteps[2] * (aUpdateStep - 1));
        return manaRegenSteps[0];
    }
    
    // 按起始值和步长计算当前值
    public final short maxHealthPercent(int aUpdateStep) {
        // Same linear rule as manaRegenPercent, using the maxHealth start and increment.
        maxHealthSteps[0] = (short) (maxHealthSteps[1] + maxHealthSteps[2] * (aUpdateStep - 1));
        return maxHealthSteps[0];
    }
   
    // 按起始值和步长计算当前值
    public final short maxStaminaPercent(int aUpdateStep) {
        // Same linear rule, using the maxStamina start and increment.
        maxStaminaSteps[0] = (short) (maxStaminaSteps[1] + maxStaminaSteps[2] * (aUpdateStep - 1));
        return maxStaminaSteps[0];
    }
    
    // 按起始值和步长计算当前值
    public final short healthPercent(int aUpdateStep) {
        // Same linear rule, using the health start and increment.
        healthSteps[0] = (short) (healthSteps[1] + healthSteps[2] * (aUpdateStep - 1));
        return healthSteps[0];
    }
    
    // 按起始值和步长计算当前值
    public final short resistancePercent(int aUpdateStep) {
        // Same linear rule, using the resistance start and increment.
        resistanceSteps[0] = (short) (resistanceSteps[1] + resistanceSteps[2] * (aUpdateStep - 1));
        return resistanceSteps[0];
    }
    
    // 按起始值和步长计算当前值
    public final short restorePercent(int aUpdateStep) {
        // Same linear rule, using the restore start and increment.
        restoreSteps[0] = (short) (restoreSteps[1] + restoreSteps[2] * (aUpdateStep - 1));
        return restoreSteps[0];
    }
    
    // 按起始值和步长计算当前值
    public final short manaPercent(int aUpdateStep) {
        // Same linear rule, using the mana start and increment.
        manaSteps[0] = (short) (manaSteps[1] + manaSteps[2] * (aUpdateStep - 1));
        return manaSteps[0];
    }
}
