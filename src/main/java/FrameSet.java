import java.io.DataInputStream;
import java.io.IOException;

public class FrameSet {

    // 图片标题,宽,高,水平锚点,垂直锚点
    String title;
    short frameWidth, frameHeight;

    // 精灵数,参数A步长,参数B步长
    short spriteCount;

    // 标签(角色类型0 1)
    String label;

	// 水平锚点
	short cropX;
	
	// 垂直锚点
	short cropY;
    
    short anchorX;
    
    private short stepsA[] = new short[3];
    private short stepsB[] = new short[3];
    private short stepsC[] = new short[3];
    private short stepsD[] = new short[3];
    private short stepsE[] = new short[3];
    private short stepsF[] = new short[3];
    private short stepsG[] = new short[3];
    private short stepsH[] = new short[3];
    
    /**
     * The read order must match the resource byte for byte; the unassigned reads skip fields, and
     * dropping one shifts every later value.
     */
    public FrameSet(DataInputStream aFile) throws IOException {
        aFile.readShort();
        title = aFile.readUTF();
        aFile.readShort();
        frameWidth = aFile.readShort();
        frameHeight = aFile.readShort();
        cropX = aFile.readShort();
        cropY = aFile.readShort();
        anchorX = aFile.readShort();
        aFile.readShort();
        label = aFile.readUTF();
        spriteCount = aFile.readShort();
        aFile.readBoolean();
        aFile.readShort();
        // Slot 0 of each steps array is never read from the file; it holds the last value computed
        // by the matching percentage method. Only slots 1 and 2 come from the stream.
        for (int i = 1; i < stepsA.length; i++) {
            stepsA[i] = aFile.readShort();
        }
        for (int i = 1; i < stepsB.length; i++) {
            stepsB[i] = aFile.readShort();
        }
        for (int i = 1; i < stepsC.length; i++) {
            stepsC[i] = aFile.readShort();
        }
        for (int i = 1; i < stepsD.length; i++) {
            stepsD[i] = aFile.readShort();
        }
        for (int i = 1; i < stepsE.length; i++) {
            stepsE[i] = aFile.readShort();
        }
        for (int i = 1; i < stepsF.length; i++) {
            stepsF[i] = aFile.readShort();
        }
        for (int i = 1; i < stepsG.length; i++) {
            stepsG[i] = aFile.readShort();
        }
        for (int i = 1; i < stepsH.length; i++) {
            stepsH[i] = aFile.readShort();
        }
    }
    
    // 按起始值和步长计算当前值
    public final short manaRegenPercent(int aUpdateStep) {
        // Start value plus step times (aUpdateStep - 1), so step 1 yields the start itself. With
        // start 10 and step 3, step 4 gives 10 + 3*3 = 19. The cast to short wraps results outside
        // -32768..32767.
        stepsC[0] = (short) (stepsC[1] + stepsC[2] * (aUpdateStep - 1));
        return stepsC[0];
    }
    
    // 按起始值和步长计算当前值
    public final short maxHealthPercent(int aUpdateStep) {
        stepsG[0] = (short) (stepsG[1] + stepsG[2] * (aUpdateStep - 1));
        return stepsG[0];
    }
   
    // 按起始值和步长计算当前值
    public final short maxStaminaPercent(int aUpdateStep) {
        stepsH[0] = (short) (stepsH[1] + stepsH[2] * (aUpdateStep - 1));
        return stepsH[0];
    }
    
    // 按起始值和步长计算当前值
    public final short healthPercent(int aUpdateStep) {
        stepsA[0] = (short) (stepsA[1] + stepsA[2] * (aUpdateStep - 1));
        return stepsA[0];
    }
    
    // 按起始值和步长计算当前值
    public final short resistancePercent(int aUpdateStep) {
        stepsE[0] = (short) (stepsE[1] + stepsE[2] * (aUpdateStep - 1));
        return stepsE[0];
    }
    
    // 按起始值和步长计算当前值
    public final short restorePercent(int aUpdateStep) {
        stepsF[0] = (short) (stepsF[1] + stepsF[2] * (aUpdateStep - 1));
        return stepsF[0];
    }
    
    // 按起始值和步长计算当前值
    public final short manaPercent(int aUpdateStep) {
        stepsB[0] = (short) (stepsB[1] + stepsB[2] * (aUpdateStep - 1));
        return stepsB[0];
    }
}
