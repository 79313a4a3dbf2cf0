import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An animated sprite of the world, loaded from its actor file. The file holds two boxes as four
 * shorts each (x, y, width, height, measured from the actor's position; box 0 is the whole body,
 * box 1 the feet), then a short animation count and, per animation, a short step count and four
 * shorts per step: sprite sheet frame, orientation 0-7, x and y. The x of an actor is its
 * horizontal centre and its y its feet.
 */
public class Actor {

    // 单步移动像素
    private static final int STEP_SIZE = 4;

    // 是否显示,是否阻挡
    public boolean visible = true;
    public boolean solid;
    // 使用的精灵图片
    public int spriteSheet;
    // 飘字剩余帧数,飘字数值
    public int fadeFrames;
    public int shade;
    // 坐标
    int posX;
    int posY;

    private String name;
    private String saveName;
    // 碰撞框(0全身,1脚下)
    private short[][] boxes;
    // 动画(每步:帧,方向,x,y)
    private short[][] animations;
    private int animation;
    private int step;
    private int mode;
    // 速度
    private int velX;
    private int velY;
    private boolean active;
    private boolean shown;
    private byte group;
    private byte layer;
    private byte kind;
    private short attack;
    private short defense;

    // 设定名字并载入动作文件
    public void setName(String aName) {
        name = aName;
        try {
            InputStream aStream = getClass().getResourceAsStream(aName);
            DataInputStream aFile = new DataInputStream(aStream);
            // Box 0 and box 1 are always four shorts each (x, y, width, height), whatever the file
            // goes on to hold.
            boxes = new short[2][4];
            for (int i = 0; i < boxes.length; i++) {
                for (int j = 0; j < boxes[i].length; j++) {
                    boxes[i][j] = aFile.readShort();
                }
            }
            // On a read failure the error is only printed; the actor keeps the boxes read so far
            // and its earlier animations if the failure comes before this count.
            animations = new short[aFile.readShort()][];
            for (int i = 0; i < animations.length; i++) {
                // Each step is four shorts, so three steps make an array of 12; a step count of 0
                // leaves nothing for getSpriteFrame to read.
                animations[i] = new short[aFile.readShort() * 4];
                for (int j = 0; j < animations[i].length; j++) {
                    animations[i][j] = aFile.readShort();
                }
            }
            aFile.close();
        } catch (IOException aException) {
            aException.printStackTrace();
        }
    }

    /**
     * Shares the loaded boxes and animations; position, animation and mode stay this actor's own.
     */
    public void copyFrom(Actor aActor) {
        name = aActor.name;
        // The arrays are shared, not copied, so a change to one actor's box or step values shows
        // in every actor copied from it.
        boxes = aActor.boxes;
        animations = aActor.animations;
    }

    public final void setAnimation(int aAnimation) {
        animation = aAnimation;
        // The step goes back to 0 because the old step may lie past the end of the new animation.
        step = 0;
    }

    // 0循环播放,2播放一次后停在最后一步
    public final void setMode(int aMode) {
        mode = aMode;
    }

    public final void nextFrame() {
        // (step + 1) * 4 is where the next step starts: with 3 steps (length 12), step 2 gives 12,
        // which is not below 12. Mode 0 then wraps to step 0, and any other mode stays on the last
        // step.
        if ((step + 1) * 4 < animations[animation].length) {
            step++;
        } else if (mode == 0) {
            step = 0;
        }
    }

    public int getFrame() {
        return getSpriteFrame();
    }

    public final int getSpriteFrame() {
        // Step s starts at s * 4; +1 is the orientation, +2 the x and +3 the y.
        return animations[animation][step * 4];
    }

    public final int getFlip() {
        return animations[animation][step * 4 + 1];
    }

    // 当前步的抬起高度
    public final int getLift() {
        return getFrameY(step);
    }

    public final int getFrameX(int aStep) {
        return animations[animation][aStep * 4 + 2];
    }

    public final int getFrameY(int aStep) {
        return animations[animation][aStep * 4 + 3];
    }

    public final int getWidth() {
        return widthAt(0);
    }

    public final int getHeight() {
        return heightAt(0);
    }

    public final int widthAt(int aBox) {
        return boxes[aBox][2];
    }

    public final int heightAt(int aBox) {
        return boxes[aBox][3];
    }

    // 角色在x时碰撞框的左边
    public final int edgeX(int aX, int aBox) {
        return aX + boxes[aBox][0];
    }

    // 角色在y时碰撞框的上边
    public final int edgeY(int aY, int aBox) {
        return aY + boxes[aBox][1];
    }

    // 碰撞框中心
    public final int spanX(int aBox) {
        // Edge plus half the width, rounded down for an odd width: box x -8, width 15, actor at
        // 100 gives 92 + 7 = 99.
        return edgeX(getPosX(), aBox) + (widthAt(aBox) >> 1);
    }

    public final int spanY(int aBox) {
        return edgeY(getPosY(), aBox) + (heightAt(aBox) >> 1);
    }

    /**
     * True when the box, with the actor at x, y and shrunk by margin on every side, overlaps the
     * rectangle. Touching edges do not overlap.
     */
    public final boolean hitsRect(int aX, int aY, int aRectX, int aRectY, int aRectW, int aRectH, int aMargin, int aBox) {
        int aLeft = edgeX(aX, aBox) + aMargin;
        int aTop = edgeY(aY, aBox) + aMargin;
        // Box x -8, width 16, margin 2, actor at 100: left 94, right 106.
        int aRight = edgeX(aX, aBox) + widthAt(aBox) - aMargin;
        int aBottom = edgeY(aY, aBox) + heightAt(aBox) - aMargin;
        return aLeft < aRectX + aRectW && aRight > aRectX && aTop < aRectY + aRectH && aBottom > aRectY;
    }

    public final int getSize() {
        return STEP_SIZE;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPos(int aX, int aY) {
        posX = aX;
        posY = aY;
    }

    public void setPosition(int aX, int aY) {
        setPos(aX, aY);
    }

    public void moveBy(int aX, int aY) {
        posX += aX;
        posY += aY;
    }

    // 设定速度,advance时生效
    public final void setPosX(int aX) {
        velX = aX;
    }

    public final void setPosY(int aY) {
        velY = aY;
    }

    public final int getSavedX() {
        return velX;
    }

    public final int getSavedY() {
        return velY;
    }

    public void advance() {
        posX += velX;
        posY += velY;
    }

    // 撤消上一步
    public void retreat() {
        // This undoes advance only while the velocity is unchanged since that advance.
        posX -= velX;
        posY -= velY;
    }

    public void resetVelocity() {
        velX = 0;
        velY = 0;
    }

    // 移动被阻挡时设定
    public void setActive(boolean aActive) {
        active = aActive;
    }

    // 显示飘字时不空闲
    public final boolean isIdle() {
        return !shown;
    }

    public final void setShown(boolean aShown) {
        shown = aShown;
    }

    public final void setGroup(byte aGroup) {
        group = aGroup;
    }

    public final byte getGroup() {
        return group;
    }

    public final void setLayer(byte aLayer) {
        layer = aLayer;
    }

    public final void setKind(byte aKind) {
        kind = aKind;
    }

    public final void setSaveName(String aSaveName) {
        saveName = aSaveName;
    }

    public void setAttack(short aAttack) {
        attack = aAttack;
    }

    public short getAttack() {
        return attack;
    }

    public final void setDefense(short aDefense) {
        defense = aDefense;
    }

    public final int getSpriteSheet() {
        return spriteSheet;
    }
}
