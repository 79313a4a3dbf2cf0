/**
 * An Actor with an integer position in three axes, a velocity and a per-step Z decrement. advance
 * and retreat apply that motion to the position. init and copyFrom both record the base actor's
 * frame-0 coordinates as default coordinates. The field named active backs getLevel and setLevel,
 * while the separate active2 backs isActive and setActive. The speed helpers each set one velocity
 * axis and clear the other.
 */
public class Role extends Actor {
    short frameWidth;
    short frameHeight;
    byte anchorX;
    byte anchorY;
    int active;
    private int velX;
    private int velY;
    private int accel;

    int posX;
    int posY;
    int posZ;

    private int frame;

    int defaultX;
    int defaultY;
    private boolean active2;
    int speed;

    /**
     * The name is set first, so the default coordinates are read from the base actor after setName
     * has run.
     */
    public final void init(final String name) {
        super.setName(name);
        this.defaultX = super.getFrameX(0);
        this.defaultY = super.getFrameY(0);
    }

    /**
     * After copying the base part, the defaults are recomputed from this actor's frame 0, not
     * copied from role.
     */
    public final void copyFrom(final Role role) {
        super.copyFrom(role);
        this.active = role.active;
        this.frameWidth = role.frameWidth;
        this.anchorX = role.anchorX;
        this.anchorY = role.anchorY;
        this.defaultX = super.getFrameX(0);
        this.defaultY = super.getFrameY(0);
    }

    public final boolean isActive() {
        return this.active2;
    }

    public final void setActive(final boolean active2) {
        this.active2 = active2;
    }

    public final int getDefaultX() {
        return this.defaultX;
    }

    public final int getDefaultY() {
        return this.defaultY;
    }

    public final void setPosition(final int posX, final int posY, final int posZ) {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final int getPosZ() {
        return this.posZ;
    }

    public final void moveBy(final int dx, final int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    /**
     * One step: X and Y move by their velocities and Z drops by accel. For example, velX 3, velY
     * -2, accel 1 turns (10, 10, 5) into (13, 8, 4).
     */
    public final void advance() {
        this.posX += this.velX;
        this.posZ -= this.accel;
        this.posY += this.velY;
    }

    /**
     * Undoes the X and Y part of advance; Z is left unchanged, so an advance followed by a retreat
     * still lowers posZ by accel.
     */
    public final void retreat() {
        this.posX -= this.velX;
        this.posY -= this.velY;
    }

    public final void setFrame(final int frame) {
        this.frame = frame;
    }

    public final int getFrame() {
        return this.frame;
    }

    /**
     * Stores into the active field, so getLevel returns whatever was last set here or copied by
     * copyFrom.
     */
    public final void setLevel(final int active) {
        this.active = active;
    }

    public final int getLevel() {
        return this.active;
    }

    public final void setVelX(final int velX) {
        this.velX = velX;
    }

    public final int getVelX() {
        return this.velX;
    }

    public final void setVelY(final int velY) {
        this.velY = velY;
    }

    public final int getVelY() {
        return this.velY;
    }

    /**
     * Clears the planar velocity only; accel keeps its value, so advance still lowers Z
     * afterwards.
     */
    public final void resetVelocity() {
        this.velX = 0;
        this.velY = 0;
    }

    public final void setAccel(final int accel) {
        this.accel = accel;
    }

    /**
     * Motion becomes purely along Y: velY is set to value and velX is cleared.
     */
    public final void setUpwardSpeed(final int value) {
        this.velX = 0;
        this.velY = value;
    }

    /**
     * Stores the negated value, so 5 gives velY of -5, with no X motion.
     */
    public final void setDownwardSpeed(final int value) {
        this.velX = 0;
        this.velY = -value;
    }

    public final void setHorizontalSpeed(final int velX) {
        this.velX = velX;
        this.velY = 0;
    }

    /**
     * Only velX changes here: it becomes -value, so 4 gives velX of -4, and velY is cleared.
     */
    public final void setVerticalSpeedInverted(final int value) {
        this.velX = -value;
        this.velY = 0;
    }
}
