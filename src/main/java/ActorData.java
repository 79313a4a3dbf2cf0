/**
 * Actor subclass holding extra numeric fields. copyFrom copies the base state plus kind, flags,
 * direction, level and group, leaving hitPoints, speed and values as they were. setValues always
 * replaces values with a new four-slot array.
 */
public class ActorData extends Actor {

	int kind;
	private byte flags;
	byte direction;
	byte level;
	byte group;
	int hitPoints;
	int speed;
	int[] values;
	
	public final void setName(String aName) {
		super.setName(aName);
	}

	public final void copyFrom(ActorData aActor) {
		super.copyFrom(aActor);
		this.kind = aActor.kind;
		this.flags = aActor.flags;
		this.direction = aActor.direction;
		this.level = aActor.level;
		super.setGroup(aActor.getGroup());
	}
	
	public final void setValues(byte aIntA, byte aIntB, byte aIntC, byte aIntD) {
		// 设置初始化值
		values = new int[4];
		values[0] = aIntA;
		values[1] = aIntB;
		values[2] = aIntC;
		values[3] = aIntD;
	}
	
	public final void setPos(int aX, int aY) {
		this.posX = aX;
		this.posY = aY;
	}

}
