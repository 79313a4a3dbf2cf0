/**
 * Stores a skill entry on top of Actor: id, type, maximum level, prerequisite level and a learned
 * flag, filled from a Profile or copied from another Sprite.
 */
public class Sprite extends Actor {
   int skillId;
   byte skillType;
   private boolean learned;
   int cost;
   short maxLevel;
   short prerequisiteLevel;
   
   public Sprite() {
   
	}
   
   public final void assignSaveName(String saveName) {
	   super.setSaveName(saveName);
	}
   
   public Sprite(Profile data) {
	   this.skillId = data.type;
	   super.setAttack(data.attack);
	   this.maxLevel = data.version;
	   this.prerequisiteLevel = data.mp;
	   super.setDefense(data.attack);
	}
   
   /**
    * Copies id, levels, type and attack, but leaves this sprite's learned flag as it was.
    */
   public final void copyFrom(Sprite other) {
		super.copyFrom(other);
		super.setAttack(other.getAttack());
		this.skillId = other.skillId;
        this.maxLevel = other.maxLevel;
        this.prerequisiteLevel = other.prerequisiteLevel;
        this.skillType = other.skillType;
	}
	
	public final boolean getLearned() {
		return this.learned;
	}
	
	public final void setLearned(boolean learned) {
		this.learned = learned;
	}
}
