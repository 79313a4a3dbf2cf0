/**
 * Actor subclass whose Profile constructor copies profile fields into members with different
 * names, and sets both group and layer to the profile's attack value. Built that way, frameStepsA
 * and frameStepsB are the profile's own skillIds and skillLevels arrays, not copies. copyFrom
 * copies base state and most fields; frameStepsA and frameStepsB are filled element by element
 * into this instance's arrays, sized by this instance's lengths, while skillIds and skillTable end
 * up as references to the source's arrays. applyLevel stores the level and overwrites posX,
 * hitCount, animIndex, targetX, targetY, curFrame = maxFrame and baseX = baseY with LevelTable
 * values for that level.
 */
public class MonsterData extends Actor {

    byte kind;
    private byte direction;
    int maxHealth;
    private short objectId;
    String objectName;
    private String description;
    private short flagValue;
    short posX;
    short frameStepsA[] = new short[3];
    short frameStepsB[] = new short[3];
    short rangeValue;
    int moveRange = 5;
    private short attackPower;
    private short defense;
    private short speed;
    private short jumpHeight;
    private short weight;
    int hitCount;
    private int animIndex;
    int targetX, baseX;
    private int targetY;
    int baseY;
    int curFrame, maxFrame;
    byte skillIds[];
    byte skillTable[][];
    short objectKind;
    short objectType;
    int timer;
    byte mode;
    int state, aniStep;
    int level;
    boolean active;
    
    public MonsterData() {
    }

    public MonsterData(Profile aProfile) {
        objectId = aProfile.version;
        objectName = aProfile.name;
        description = aProfile.title;
        flagValue = aProfile.type;
        posX = aProfile.hp;
        super.setGroup((byte) aProfile.attack);
        frameStepsA = aProfile.skillIds;
        frameStepsB = aProfile.skillLevels;
        rangeValue = aProfile.gold;
        attackPower = aProfile.level;
        defense = aProfile.rank;
        speed = aProfile.exp;
        jumpHeight = aProfile.stage;
        weight = aProfile.flags;
        objectKind = aProfile.version;
        objectType = aProfile.mp;
        super.setLayer(super.getGroup());
    }


  // 设定名字
    public final void setName(String aName) {
        super.setName(aName);
    }

    // 同步属性
    public final void copyFrom(MonsterData aActor) {
        super.copyFrom(aActor);
        flagValue = aActor.flagValue;
        weight = aActor.weight;
        objectType = aActor.objectType;
        objectKind = aActor.objectKind;
        kind = aActor.kind;
        super.setGroup(aActor.getGroup());
        skillIds = aActor.skillIds;
        skillTable = aActor.skillTable;
        direction = aActor.direction;
        hitCount = aActor.hitCount;
        animIndex = aActor.animIndex;
        targetX = aActor.targetX;
        targetY = aActor.targetY;
        moveRange = aActor.moveRange;
        curFrame = aActor.curFrame;
        maxFrame = aActor.maxFrame;
        baseX = aActor.baseX;
        baseY = aActor.baseY;
        level = aActor.level;
        objectId = aActor.objectId;
        objectName = aActor.objectName;
        description = aActor.description;
        posX = aActor.posX;
        for (int i = 0; i < frameStepsA.length; i++) {
            frameStepsA[i] = aActor.frameStepsA[i];
        }
        for (int i = 0; i < frameStepsB.length; i++) {
            frameStepsB[i] = aActor.frameStepsB[i];
        }
        rangeValue = aActor.rangeValue;
        attackPower = aActor.attackPower;
        defense = aActor.defense;
        speed = aActor.speed;
        jumpHeight = aActor.jumpHeight;
        active = aActor.active;
    }

    // 根据等级求对应的参数
    public final void applyLevel(int aLevel) {
        level = aLevel;
        posX = (short) LevelTable.getRewardA(aLevel);
        hitCount = LevelTable.getRewardB(aLevel);
        animIndex = LevelTable.getRewardC(aLevel);
        targetX = LevelTable.getRewardD(aLevel);
        targetY = LevelTable.getRewardE(aLevel);
        curFrame = maxFrame = LevelTable.getRewardF(aLevel);
        System.out.println("  "+curFrame);
        baseX = baseY = LevelTable.getRewardG(aLevel);
    }
}
