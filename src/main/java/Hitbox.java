/**
 * Plain mutable box: the constructor narrows x, y, width and height to short, while the center,
 * active and slot fields keep their default values.
 */
public class Hitbox {

    public int centerX;
    public int centerY;
    public short viewX;
    public short viewY;
    public short width;
    public short height;
    public boolean active;
    int slot;

    public Hitbox(final int x, final int y, final int width, final int height) {
        this.viewX = (short) x;
        this.viewY = (short) y;
        this.width = (short) width;
        this.height = (short) height;
    }
}
