/*
 * Reads one item record from a stream field by field, reading and discarding two booleans and two
 * shorts at fixed points so later fields stay aligned. The record ends with four pairs of shorts
 * stored in pairs.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class ObjectInfo {

    short id;
    String name;
    String description;
    short requiredLevel;
    short price, type, fieldE, mana, manaRegen, health, attack, armor, speed,
            luck, healthRestore, staminaRestore;
    short[][] pairs = new short[4][2];

    public ObjectInfo(DataInputStream aFile) throws IOException {
    	id =  aFile.readShort();
        name = aFile.readUTF();
        description = aFile.readUTF();
        aFile.readBoolean();
        requiredLevel = aFile.readShort();
        aFile.readBoolean();
        aFile.readShort();
        price = aFile.readShort();
        type = aFile.readShort();
        System.out.println("ID:"+id+" name:"+name+" type:"+type);
        fieldE = aFile.readShort();
        aFile.readShort();
        mana = aFile.readShort();
        manaRegen = aFile.readShort();
        health = aFile.readShort();
        attack = aFile.readShort();
        armor = aFile.readShort();
        speed = aFile.readShort();
        luck = aFile.readShort();
        healthRestore = aFile.readShort();
        staminaRestore = aFile.readShort();
        for (int i = 0; i < pairs.length; i++) {
            pairs[i][0] = aFile.readShort();
            pairs[i][1] = aFile.readShort();
        }
    }

    /**
     * Row must be 0 to 3 and column 0 or 1; other values throw ArrayIndexOutOfBoundsException.
     */
    public final short getPair(int aIndexA, int aIndexB) {
        return pairs[aIndexA][aIndexB];
    }
}
