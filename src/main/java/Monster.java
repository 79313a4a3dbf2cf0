import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads 15 bytes in all: seven big-endian shorts and one boolean byte, in file order.
 */
public class Monster {

    short element;
    short weakness;
    short tier;
    short turn;
    boolean ready;
    short columns;
    short sortIndex;

    // Construa um Monster a partir de um DataInputStream
    public Monster(DataInputStream dis) throws IOException {
        // o primeiro valor é lido e descartado
        dis.readShort();
        this.element = dis.readShort();
        this.weakness = dis.readShort();
        this.tier = dis.readShort();
        this.turn = dis.readShort();
        // ready is one byte at offset 10, so columns starts at 11 and sortIndex at 13; moving any
        // read shifts every later field.
        this.ready = dis.readBoolean();
        this.columns = dis.readShort();
        this.sortIndex = dis.readShort();
    }
}
