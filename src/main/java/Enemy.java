/**
 * Holds an enemy's combat stats. It is built either empty or from a Profile whose fields are
 * mapped one by one, with attack, defense, hit rate, evasion and crit values looked up from
 * LevelTable by powerLevel. copyFrom overwrites this enemy with another's state, passing to the
 * superclass's copyFrom first, and setPosition writes the inherited position fields.
 */
public class Enemy extends Actor {
	byte tier;
	private byte mode;
	int ticks;
	private short classId;
	String name;
	private String description;
	short maxHp;
	short powerLevel;
	/**
	 * Both arrays hold three entries by default; the Profile constructor replaces them with the
	 * profile's own arrays, so the two objects then share them.
	 */
	short[] attackStats = new short[3];
	short[] defenseStats = new short[3];
	short speed;
	short intellect;
	short strength;
	short vitality;
	short spirit;
	short luck;
	int attack;
	private int defense;
	int hitRate;
	private int evasion;
	int maxSkillSlots = 5;
	int critRate;
	int critDamage;
	byte equipSlot;
	byte[] skillLevels;
	short mp;
	short stamina;
	
	public Enemy() {
		
	}
	
	public Enemy(Profile data) {
		this.classId = data.version;
		this.name = data.name;
		this.description = data.title;
		this.maxHp = data.type;
		this.powerLevel = data.hp;
		// The cast keeps only the low byte, so a profile attack of 200 is stored as -56.
		super.setAttack((byte)data.attack);
		this.attackStats = data.skillIds;
		this.defenseStats = data.skillLevels;
		this.speed = data.gold;
		this.intellect = data.level;
		this.strength = data.exp;
		this.vitality = data.rank;
		this.spirit = data.stage;
		this.luck = data.flags;
		this.mp = data.version;
		this.stamina = data.mp;
		this.attack = LevelTable.getHp(this.powerLevel);
		this.defense = LevelTable.getMp(this.powerLevel);
		this.hitRate = LevelTable.getAttack(this.powerLevel);
		this.evasion = LevelTable.getDefense(this.powerLevel);
		this.critRate = this.critDamage = LevelTable.getSpeed(this.powerLevel);
		// Must follow the setAttack call above, because defense is set to the attack value just
		// stored.
		super.setDefense(super.getAttack());
	}
	
	public final void assignSaveName(String saveName) {
		super.setSaveName(saveName);
	}
	
	public final void copyFrom(Enemy other) {
        super.copyFrom(other);
        this.maxHp = other.maxHp;
        this.luck = other.luck;
        this.stamina = other.stamina;
        this.mp = other.mp;
        this.tier = other.tier;
        super.setAttack(other.getAttack());
        this.equipSlot = other.equipSlot;
        // Shared by reference, unlike the stat arrays below.
        this.skillLevels = other.skillLevels;
        this.mode = other.mode;
        this.attack = other.attack;
        this.defense = other.defense;
        this.hitRate = other.hitRate;
        this.evasion = other.evasion;
        this.maxSkillSlots = other.maxSkillSlots;
        this.critRate = other.critRate;
        this.critDamage = other.critDamage;
        this.classId = other.classId;
        this.name = other.name;
        this.description = other.description;
        this.powerLevel = other.powerLevel;
        // Copies element by element into this enemy's existing arrays, bounded by their length. If
        // other's arrays are shorter, an ArrayIndexOutOfBoundsException is thrown. If this enemy
        // came from a Profile, the writes land in that profile's arrays.
        for(int i = 0; i < this.attackStats.length; ++i) {
           this.attackStats[i] = other.attackStats[i];
        }
        for(int i = 0; i < this.defenseStats.length; ++i) {
           this.defenseStats[i] = other.defenseStats[i];
        }
        this.speed = other.speed;
        this.intellect = other.intellect;
        this.strength = other.strength;
        this.vitality = other.vitality;
        this.spirit = other.spirit;
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

}
