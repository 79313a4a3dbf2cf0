/*
 * Loads one map from binary class-path resources in separate passes. loadMap reads the origin
 * offsets, the size, a three-byte value, the resource type and three draw lists. loadObjects,
 * loadElements and loadCollisions then read placed objects, movable elements, collision boxes and
 * doors. Every position those methods read has offsetX/offsetY subtracted, so loadMap must run
 * first, otherwise the offsets are still 0 and positions stay unshifted. loadTileImages builds
 * file names from resourceType, so it also depends on loadMap. Each loader catches IOException and
 * prints it, which leaves its arrays partly filled; release drops everything loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class MapLoader {

    // 地图长宽
     public int mapWidth, mapHeight;
    // 偏移坐标
     private short offsetX, offsetY;
    // 索引号,资源
    private int tileSetId, resourceType;
    // 地图元素最大宽高
    public int tileWidth, tileHeight;
    // 绘制地面层(组合)
    public short[][] groundCells;
    // 绘制顶层(组合)
    public short[][] topCells;
    /**
     * Equals topCells.length after loadMap.
     */
    public int topCount;

    // 绘制天空(组合)
    public short[][] skyCells;
    // 元素模板
    private Actor[] elementTemplates;
    // 地图元素(组合)
    public Actor[] elements;
    // 元素图片
    public SpriteSheet[] elementSprites;
    // 元素总数
    private int elementCount;
    // 碰撞块组合
    public short[][] collisionBlocks;
    // 出入口
    public short[][] doors;
    /**
     * One text per door, at the same index as its row in doors.
     */
    public String[] doorHints;
    // 地图图片
    public Image[] tileImages;
    
    /**
     * These tallies are only ever incremented, by loadObjects, and nothing here resets them, so a
     * second loadObjects call adds to the earlier totals.
     */
    public int objectCount, monsterCount, bossCount, npcCount;
    /**
     * Rows of six shorts: profile index, shifted x, shifted y, then three values kept as read.
     */
    public short[][] objects;
    

    // 载入地图精灵
    public final void loadObjects(String aResource) {
        try {
            // A missing resource gives a null stream; the first read then throws
            // NullPointerException, which the IOException handler does not catch.
            InputStream aStream = getClass().getResourceAsStream(aResource);
            DataInputStream aFile = new DataInputStream(aStream);
            // The count prefix sizes the array. Each record that follows is one byte plus five
            // shorts, eleven bytes in all.
            objectCount = aFile.readInt();
            
            String aCountText = "地图精灵个数："+objectCount;
            
            objects = new short[objectCount][6];
            for (int i = 0; i < objects.length; i++) {
            	objects[i][0] = aFile.readByte();
                // The signed first byte indexes Catalog.profiles directly. Profile type 2, 3 or 4
                // bumps the monster, boss or npc tally; any other type bumps none.
                if(Catalog.profiles[(objects[i][0])].type == 2)
                {
                	monsterCount++;
                }else if(Catalog.profiles[(objects[i][0])].type == 3)
                {
                    bossCount++;
                }else if(Catalog.profiles[(objects[i][0])].type == 4)
                {
                    npcCount++;
                }
                // Shifts into map-local space: a stored x of 520 with offsetX 500 becomes 20.
                objects[i][1] = (short) (aFile.readShort() - offsetX);
                objects[i][2] = (short) (aFile.readShort() - offsetY);
                objects[i][3] = aFile.readShort();
                objects[i][4] = aFile.readShort();
                objects[i][5] = aFile.readShort();
                System.out.println(objects[i][0]+" "+objects[i][1]+" "+objects[i][2]+" "+objects[i][3]+" "+objects[i][4]+" "+objects[i][5]);
            }
            String aSummary = "怪物个数："+monsterCount+" BOSS个数："+bossCount+" NPC个数："+npcCount;
            aFile.close();
        } catch (IOException aException) {
            aException.printStackTrace();
        }
    }


    // 载入基础层
    public final void loadMap(String aResource) {
        try {
            InputStream aStream = getClass().getResourceAsStream(aResource);
            DataInputStream aFile = new DataInputStream(aStream);
            // The four header shorts come in the order offsetX, width, offsetY, height.
            short[] aMapSize = new short[4];
            for (int i = 0; i < aMapSize.length; i++) {
                aMapSize[i] = aFile.readShort();
            }
            offsetX = aMapSize[0]; 
            mapWidth = aMapSize[1];
            offsetY = aMapSize[2];
            mapHeight = aMapSize[3];
            String aWidth = "地图宽 = "+mapWidth;
            String aHeight = "地图高 = "+mapHeight;
            // The three signed bytes combine as high, middle and low parts. Bytes 1, 2, 3 give
            // 65536 + 512 + 3 = 66051. A byte of 0x80 or above reads as negative and lowers the
            // total. getBackgroundColor returns this value.
            tileSetId = (aFile.readByte() <<16)  + (aFile.readByte() <<8)+ aFile.readByte();
            resourceType = aFile.readShort();
            String aTest = "地图资源类型："+resourceType;
            // These four shorts are read only to advance the stream; the strings built around them
            // are never used.
            String aTest1 = "其他信息0："+aFile.readShort();
            String aTest2 = "其他信息1："+aFile.readShort();
            String aTest3 = "其他信息2："+aFile.readShort();
            String aTest4 = "其他信息3："+aFile.readShort();
            int aCount = aFile.readInt();
            aTest = "绘制地面次数："+aCount;
            // Each ground record is byte, short, short, byte. Columns 0 and 3 keep the raw bytes,
            // and columns 1 and 2 are shifted x and y.
            groundCells = new short[aCount][4]; // 建立绘制地面空间
            for (int i = 0; i < groundCells.length; i++) {
                groundCells[i][0] = aFile.readByte();
                groundCells[i][1] = (short) (aFile.readShort() - offsetX);
                groundCells[i][2] = (short) (aFile.readShort() - offsetY);
                groundCells[i][3] = aFile.readByte();
                String aText = groundCells[i][0] + " " + groundCells[i][1]+ " " + groundCells[i][2]+ " " +groundCells[i][3];
            }
            topCount = aFile.readInt();
            aTest = "绘制顶层次数："+topCount;
            // Top records use the same six-byte layout as ground records.
            topCells = new short[topCount][4]; // 建立绘制顶层空间
            for (int i = 0; i < topCells.length; i++) {
                topCells[i][0] = aFile.readByte();
                topCells[i][1] = (short) (aFile.readShort() - offsetX);
                topCells[i][2] = (short) (aFile.readShort() - offsetY);
                topCells[i][3] = aFile.readByte();
                String aText = topCells[i][0] + " " + topCells[i][1]
                        + " " + topCells[i][2] + " " + topCells[i][3];
            }
            aCount = aFile.readInt();
            aTest = "绘制天空次数："+aCount;
            // Sky records use the same layout again. They are the last block, so the stream is
            // closed right after.
            skyCells = new short[aCount][4]; // 建立绘制天空
            for (int i = 0; i < skyCells.length; i++) {
                skyCells[i][0] = aFile.readByte();
                skyCells[i][1] = (short) (aFile.readShort() - offsetX);
                skyCells[i][2] = (short) (aFile.readShort() - offsetY);
                skyCells[i][3] = aFile.readByte();
                String aText = skyCells[i][0] + " " + skyCells[i][1]+ " " + skyCells[i][2]+ " " +skyCells[i][3];
            }
            aFile.close();
        } catch (IOException aException) {
            aException.printStackTrace();
        }
    }

    // 载入可动层
    public final void loadElements(String aResource, int aBase) {
        try {
            InputStream aStream = getClass().getResourceAsStream(aResource);
            DataInputStream aFile = new DataInputStream(aStream);
            // 创建可动层
            elementTemplates = new Actor[11];
            // 建立元素图片
            elementSprites = new SpriteSheet[11];
            elementCount = aFile.readInt();
            String aCount = "可动层元素数量："+elementCount;
            elements = new Actor[elementCount];
            for (int i = 0, aSourceIndex = 0; i < elements.length; i++) {
                // The record byte selects a row of ELEMENT_LAYOUT. Byte 5 gives row {3,1}: files
                // /mov3.l330, /mov3.g330 and /mov3.png, and animation 1. A byte outside 0 to 10
                // throws ArrayIndexOutOfBoundsException, which the IOException handler does not
                // catch.
                int aIndex = aFile.readByte();
                if (elementTemplates[ELEMENT_LAYOUT[aIndex][0]] == null) {
                    elementTemplates[ELEMENT_LAYOUT[aIndex][0]] = new Actor();
                    elementTemplates[ELEMENT_LAYOUT[aIndex][0]].setName("/mov"
                            + ELEMENT_LAYOUT[aIndex][0] + ".l330");
                    // The sprite check sits inside the template check, so a sheet is only made
                    // when its template is first created.
                    if (elementSprites[ELEMENT_LAYOUT[aIndex][0]] == null) {
                        elementSprites[ELEMENT_LAYOUT[aIndex][0]] = new SpriteSheet(
                                "/mov" + ELEMENT_LAYOUT[aIndex][0] + ".g330",
                                "/mov" + ELEMENT_LAYOUT[aIndex][0] + ".png");
                    }
                }
                elements[i] = new Actor();
                // Each element is its own Actor that takes the template's state, then gets its own
                // sprite number, position, animation and mode.
                elements[i].copyFrom(elementTemplates[ELEMENT_LAYOUT[aIndex][0]]); // 同步
                elements[i].spriteSheet = ELEMENT_LAYOUT[aIndex][0]; // 同步原型
                // Java evaluates arguments left to right, so the x short is read before the y
                // short, matching the file order.
                elements[i].setPosition(aFile.readShort() - offsetX, aFile.readShort() - offsetY);
                elements[i].setAnimation(ELEMENT_LAYOUT[aIndex][1]);
                // A trailing byte of 0 selects mode 0, and any other value selects mode 2. Each
                // element record is six bytes.
                if (aFile.readByte() == 0) {
                    elements[i].setMode(0);
                } else {
                    elements[i].setMode(2);
                }
                elements[i].solid = true;
            }
            aFile.close();
        } catch (IOException aException) {
            aException.printStackTrace();
        }
    }

   // 载入碰撞信息
    public final void loadCollisions(String aResourceA, String aResourceB) {
        // Both resources are read inside one try, so an IOException in the collision file skips
        // the door file entirely.
        try {
            InputStream aStream = getClass().getResourceAsStream(aResourceA);
            DataInputStream aFile = new DataInputStream(aStream);
            // 载入碰撞信息
            int aTotal = aFile.readInt();
            String aText = "碰撞块数："+aTotal;
            // Rows hold shifted x and y, then two shorts kept as read.
            collisionBlocks = new short[aTotal][4]; // 建立组合
            for (int i = 0; i < collisionBlocks.length; i++) {
                collisionBlocks[i][0] = (short) (aFile.readShort() - offsetX);
                collisionBlocks[i][1] = (short) (aFile.readShort() - offsetY);
                collisionBlocks[i][2] = aFile.readShort();
                collisionBlocks[i][3] = aFile.readShort();
            }
            aFile.close();

            // 载入出入口信息
            InputStream aStream2 = getClass().getResourceAsStream(aResourceB);
            DataInputStream aFile2 = new DataInputStream(aStream2);
            aTotal = aFile2.readInt();
            String aString = "出入口数量："+aTotal;
            // Door rows hold shifted x and y, then five raw shorts that the text below labels W,
            // H, target scene, target position and timeline. A UTF hint string follows each row in
            // the stream.
            doors = new short[aTotal][7]; // 建立组合
            doorHints = new String[aTotal];
            for (int i = 0; i < doors.length; i++) {
                doors[i][0] = (short) (aFile2.readShort() - offsetX);
                doors[i][1] = (short) (aFile2.readShort() - offsetY);
                doors[i][2] = aFile2.readShort();
                doors[i][3] = aFile2.readShort();
                doors[i][4] = aFile2.readShort();
                doors[i][5] = aFile2.readShort();
                doors[i][6] = aFile2.readShort();
                doorHints[i] = aFile2.readUTF();
                aString = "门:"+i+" X:"+doors[i][0]+" Y:"+doors[i][1]+" W:"+
                doors[i][2]+" H:"+doors[i][3]+" 切换到场景:"+doors[i][4]+" 切换到位置:"+doors[i][5]+" 可通过时间轴:"+doors[i][6]+" 提示信息:"+doorHints[i];
            }
            aFile2.close();

        } catch (IOException aException) {
            aException.printStackTrace();
        }
    }

    // 地图资源类型
    public final int getResourceType() {
        return resourceType;
    }

    /**
     * Returns the three-byte value combined in loadMap.
     */
    public final int getBackgroundColor() {
        return tileSetId;
    }

    // 加载贴图
    public final void loadTileImages(String aTileDir, int aTileCount) {
        tileImages = new Image[aTileCount];
        try {
            for (int i = 0; i < tileImages.length; i++) {
                if(i>=10){
                tileImages[i] = Image.createImage(aTileDir + resourceType+ "_" + i + ".png");
                }else
                	{
                	tileImages[i] = Image.createImage(aTileDir + resourceType+ "_" +"0"+i + ".png");
                	}
                
                // Index 0 resets the maxima from the first image, so values from an earlier call
                // do not carry over.
                if (i == 0) {
                    tileWidth = tileImages[i].getWidth();
                    tileHeight = tileImages[i].getHeight();
                } else if (i > 0) {
                    tileWidth = tileWidth >= tileImages[i].getWidth() ? tileWidth : tileImages[i].getWidth();
                    tileHeight = tileHeight >= tileImages[i].getHeight() ? tileHeight : tileImages[i].getHeight();
                }
            }
            String aText = "地图元素最大宽："+tileWidth+" 地图元素最大高："+tileHeight;           
        } catch (IOException aException) {
            aException.printStackTrace();
        }
    }

    // 释放地图资源(注意要释放地图资源)
    public final void release() {
        groundCells = null;
        topCells = null;
        skyCells = null;
        elementTemplates = null;
        elements = null;
        elementSprites = null;
        collisionBlocks = null;
        doors = null;
        doorHints = null;
        if (tileImages != null) {
            for (int i = 0; i < tileImages.length; i++) {
                if (tileImages[i] != null) {
                    tileImages[i] = null;
                }
            }
            tileImages = null;
        }
        objects = null;
        System.gc();
    }

    // 定义常用元素
    private static final int[][] ELEMENT_LAYOUT = {
            {0, 0}, {1, 0}, {1, 1}, {2, 0}, {3, 0}, {3, 1}, {3, 2}, {4, 0}, 
            {4, 1}, {4, 2}, {5, 0}
    };
}
