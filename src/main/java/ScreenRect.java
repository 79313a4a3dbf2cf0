import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads 15 bytes in all: seven big-endian shorts and one boolean byte, in file order.
 */
public class ScreenRect {

    short left;
    short top;
    short right;
    short bottom;
    boolean visible;
    short columns;
    short sortIndex;

    // Construa um ScreenRect a partir de um DataInputStream
    public ScreenRect(DataInputStream dis) throws IOException {
        // o primeiro valor é lido e descartado
        dis.readShort();
        this.left = dis.readShort();
        this.top = dis.readShort();
        this.right = dis.readShort();
        this.bottom = dis.readShort();
        this.visible = dis.readBoolean();
        this.columns = dis.readShort();
        this.sortIndex = dis.readShort();
    }
}
