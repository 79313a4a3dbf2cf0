/**
 * Stores an item-like entry on top of Actor, filled from a Profile or copied from another Npc; in
 * both paths the inherited defense is set equal to the attack value.
 */
public class Npc extends Actor {
	private short itemId;
	private String itemName;
	private String itemDescription;
	private short quantity;
	private short slot;
	private short rarity;
	short requiredLevel;
	short price; //mp
   
	public Npc() {
	
	}
	
	public final void assignSaveName(String saveName) {
		super.setSaveName(saveName);
	}
	
	/**
	 * Both itemId and requiredLevel take data.version, and both slot and price take data.mp.
	 */
	public Npc(Profile data) {
		this.itemId = data.version;
		this.itemName = data.name;
		this.itemDescription = data.title;
		this.quantity = data.type;
		this.slot = data.mp;
		super.setAttack(data.attack);
		this.rarity = data.flags;
		this.requiredLevel = data.version;
		this.price = data.mp;
		super.setDefense(data.attack);
	}
	
	public final void copyFrom(Npc other) {
        super.copyFrom(other);
        this.itemId = other.itemId;
        this.itemName = other.itemName;
        this.itemDescription = other.itemDescription;
        this.quantity = other.quantity;
        this.slot = other.slot;
        super.setAttack(other.getAttack());
        this.rarity = other.rarity;
        this.price = other.price;
        this.requiredLevel = other.requiredLevel;
        super.setDefense(other.getAttack());
	}
}
