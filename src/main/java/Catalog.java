/*
 * Loading and play run in a fixed order here. The constructor fills the GameData tables and the
 * static profiles, loads one sprite sheet per profile, builds the hero from profile 0, reads save
 * slot 0 and loads the first stage. Only then does it start the thread whose run calls tick every
 * 80 ms. Key callbacks only record held direction bits, a pending key and the cleared hint. tick
 * and paint are synchronized on the canvas, so state changes there never interleave with drawing.
 * loadStage swaps the whole set of map actors; it is also called from tick when the world reports
 * a door.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen. It loads the shipped data, makes the hero and the current map's actors, hands
 * them to a WorldView and runs the world on its own thread: a held direction walks the hero, a
 * door changes the map and saves slot 0, '*' and '#' use quick slots 4 and 5, and the right soft
 * key leaves the game.
 */
public class Catalog extends Canvas implements Runnable {

    // 角色资料(按类型:1主角,2怪物,3BOSS,4NPC)
    public static Profile[] profiles;
    // 剧情时间轴,门的可通过时间轴与之比较
    public static int playerLevel;
    public static int gameState;
    public static boolean pendingTrap;
    public static boolean flashing;
    public static int targetIndex = -1;
    public static int[] cameraOffsets = new int[2];
    // 40-42为三种大小的影子
    public static Image[] popupImages = new Image[43];

    // 当前地图
    private static MapLoader stage;
    // 角色图片,按资料编号
    private static SpriteSheet[] spriteSheets;

    // 载入地图时主角的位置:出生点,或存档中的位置
    private static final int START = -1;
    private static final int RESUME = -2;

    // 右软键
    private static final int SOFT_RIGHT = -7;

    private final GameMIDlet midlet;
    final WorldView world;
    private final Hero hero;
    private boolean paused;
    // 按住的方向(1上,2下,4左,8右)
    private int heldKeys;
    // 下一帧处理的按键
    private int pendingKey;
    // 提示信息,按任意键关闭
    String hint;

    public Catalog(GameMIDlet aMidlet) {
        midlet = aMidlet;
        setFullScreenMode(true);
        try {
            // Each table file starts with a short count, followed by that many records, each read
            // by its class's constructor. One catch covers all four files and the images, so an
            // IOException leaves the later tables and images unloaded.
            DataInputStream aFile = open("/profiles.dat");
            profiles = new Profile[aFile.readShort()];
            for (int i = 0; i < profiles.length; i++) {
                profiles[i] = new Profile(aFile);
            }
            aFile.close();
            aFile = open("/items.dat");
            GameData.objectInfos = new ObjectInfo[aFile.readShort()];
            for (int i = 0; i < GameData.objectInfos.length; i++) {
                GameData.objectInfos[i] = new ObjectInfo(aFile);
            }
            aFile.close();
            aFile = open("/skills.dat");
            GameData.frameSets = new FrameSet[aFile.readShort()];
            for (int i = 0; i < GameData.frameSets.length; i++) {
                GameData.frameSets[i] = new FrameSet(aFile);
            }
            aFile.close();
            aFile = open("/tasks.dat");
            GameData.monsters = new Monster[aFile.readShort()];
            for (int i = 0; i < GameData.monsters.length; i++) {
                GameData.monsters[i] = new Monster(aFile);
            }
            aFile.close();
            // Only slots 40 to 42 are filled here; lower slots of popupImages stay null.
            for (int i = 40; i < popupImages.length; i++) {
                popupImages[i] = Image.createImage("/pop" + i + ".png");
            }
        } catch (IOException aException) {
            aException.printStackTrace();
        }
        // There is one sheet per profile, so a profile index is also its sheet index and file
        // number, as loadStage relies on with spr<id>.
        spriteSheets = new SpriteSheet[profiles.length];
        for (int i = 0; i < spriteSheets.length; i++) {
            spriteSheets[i] = new SpriteSheet("/spr" + i + ".g330", "/spr" + i + ".png");
        }

        // The hero always uses profile 0, the spr0 action file, and reset before the save is
        // applied.
        hero = new Hero(profiles[0]);
        hero.setName("/spr0.l330");
        hero.reset();
        GameState.game = hero;
        // 无存档时currentMap保持-1,从地图0的出生点开始
        GameState.currentMap = -1;
        GameSaveManager.loadGameData((byte) 0);
        hero.recalculateStats();
        // playerLevel copies the saved timeline; tick writes it back into GameState before each
        // save.
        playerLevel = GameState.timeline;

        world = new WorldView(this);
        world.setHero(hero);
        world.setSpriteSheets(spriteSheets);
        world.setCamera(new Hitbox(0, 0, getWidth(), getHeight()));
        // The world gets empty door, trap, decoy, effect, marker, pickup and sign lists; loadStage
        // later sets only enemies, bosses, NPCs and their marks.
        world.setDoors(new Sprite[0]);
        world.setTraps(new ActorData[0]);
        world.setDecoys(new ActorData[0]);
        world.setEffects(new ActorData[0]);
        world.setMarkers(new Sprite[0]);
        world.setPickups(new Sprite[0]);
        world.setSigns(new Role[0]);
        // A save that set a map resumes there with the saved position; otherwise map 0 places the
        // hero at its start object.
        if (GameState.currentMap < 0) {
            loadStage(0, START);
        } else {
            loadStage(GameState.currentMap, RESUME);
        }
        // The thread starts last, after a stage exists, because run stops as soon as stage is
        // null.
        new Thread(this).start();
    }

    private DataInputStream open(String aResource) {
        return new DataInputStream(getClass().getResourceAsStream(aResource));
    }

    /**
     * Loads map id and makes its objects into actors by their profile's type. arrival is the door
     * type the hero came through, START to put the hero on the map's own start point, or RESUME
     * to keep the hero where it is.
     */
    private void loadStage(int id, int arrival) {
        // The previous map is released before the new one loads, so two maps are never held at
        // once.
        if (stage != null) {
            stage.release();
        }
        MapLoader aMap = new MapLoader();
        String aName = "/map" + id;
        aMap.loadMap(aName + ".b330");
        aMap.loadObjects(aName + ".o330");
        aMap.loadElements(aName + ".e330", 0);
        aMap.loadCollisions(aName + ".c330", aName + ".d330");
        // The tile image count comes from the highest tile id used in the three layers, plus one.
        aMap.loadTileImages("/tile", tileCount(aMap));

        // The arrays are sized from the map's counts and filled by running indexes below, so the
        // map's counts must match its objects of types 2, 3 and 4.
        Enemy[] aEnemies = new Enemy[aMap.monsterCount];
        MonsterData[] aBosses = new MonsterData[aMap.bossCount];
        Npc[] aNpcs = new Npc[aMap.npcCount];
        // NPC头上的标记,与NPC同序
        Sprite[] aMarks = new Sprite[aMap.npcCount];
        int aEnemy = 0, aBoss = 0, aNpc = 0;
        for (int i = 0; i < aMap.objects.length; i++) {
            short[] aObject = aMap.objects[i];
            // Each object row holds [0] profile id, [1] x and [2] y.
            Profile aProfile = profiles[aObject[0]];
            Actor aActor;
            switch (aProfile.type) {
            case 2:
                aActor = aEnemies[aEnemy++] = new Enemy(aProfile);
                break;
            case 3:
                aActor = aBosses[aBoss++] = new MonsterData(aProfile);
                break;
            case 4:
                aActor = aNpcs[aNpc++] = new Npc(aProfile);
                break;
            default:
                // Any other type is the hero's start point and creates no actor. Only a START
                // arrival uses it; RESUME keeps the loaded position and a door arrival is placed
                // after the lists are set.
                if (arrival == START) {
                    hero.setPos(aObject[1], aObject[2]);
                }
                continue;
            }
            // Both the action file and the sprite sheet are chosen by the object's profile id.
            aActor.setName("/spr" + aObject[0] + ".l330");
            aActor.spriteSheet = aObject[0];
            aActor.setPosition(aObject[1], aObject[2]);
        }
        for (int i = 0; i < aMarks.length; i++) {
            aMarks[i] = new Sprite();
            // Each mark shares its NPC's boxes and animations through copyFrom, and starts hidden.
            // Mark i belongs to NPC i.
            aMarks[i].copyFrom(aNpcs[i]);
            aMarks[i].visible = false;
        }
        // All lists go to the world before buildDrawList, so the draw list sees this map's actors
        // only.
        world.setStage(aMap);
        world.setEnemies(aEnemies);
        world.setItems(aBosses);
        world.setNpcs(aNpcs);
        world.setEffectSprites(aMarks);
        world.buildDrawList();
        stage = aMap;
        GameState.currentMap = id;
        // Door types are 0 or above; START (-1) and RESUME (-2) skip this. For example, arriving
        // through door type 3 puts the hero beside that door's rectangle.
        if (arrival >= 0) {
            world.placeHeroBesideRect((byte) arrival);
        }
        // The camera is centred on the hero first, then set to follow it.
        world.centerCameraOn(hero.getPosX(), hero.getPosY());
        world.followSprite(hero, (byte) 0, (byte) 0);
    }

    // 地图用到的贴图数
    private static int tileCount(MapLoader aMap) {
        int aCount = 0;
        // Cell [0] is the tile id. For example, if the highest id in any layer is 12, the count is
        // 13; three empty layers give 0.
        short[][][] aLayers = {aMap.groundCells, aMap.topCells, aMap.skyCells};
        for (int i = 0; i < aLayers.length; i++) {
            for (int j = 0; j < aLayers[i].length; j++) {
                if (aLayers[i][j][0] >= aCount) {
                    aCount = aLayers[i][j][0] + 1;
                }
            }
        }
        return aCount;
    }

    public void run() {
        // The loop ends when releaseAll clears stage. While paused it skips tick and repaint but
        // still sleeps, so there are at most about 12 updates a second.
        while (stage != null) {
            if (!paused) {
                tick();
                repaint();
            }
            try {
                Thread.sleep(80);
            } catch (InterruptedException aException) {
            }
        }
    }

    /**
     * One update of the world. The WorldView handlers are named for the opposite screen
     * direction: walking up (-y) is handled by interactAtHero, down by moveUp, left by moveRight
     * and right by moveLeft, as their door types and push-outs show.
     */
    final synchronized void tick() {
        // The pending key is taken once and cleared, so each press acts in one tick only. A second
        // press before the tick replaces the first.
        int aKey = pendingKey;
        pendingKey = 0;
        // The right soft key exits at once, before any movement is handled.
        if (aKey == SOFT_RIGHT) {
            midlet.exit();
            return;
        }
        if (aKey == KEY_STAR || aKey == KEY_POUND) {
            useQuickSlot(aKey == KEY_STAR ? 4 : 5);
        }
        // The step is the hero's STEP_SIZE of 4 pixels.
        int aStep = hero.getSize();
        int aX = 0, aY = 0;
        // Only one direction moves per tick, in the order up, down, left, right. Holding up and
        // right (bits 1|8 = 9) gives aY = -4 and aX = 0.
        if ((heldKeys & 1) != 0) {
            aY = -aStep;
        } else if ((heldKeys & 2) != 0) {
            aY = aStep;
        } else if ((heldKeys & 4) != 0) {
            aX = -aStep;
        } else if ((heldKeys & 8) != 0) {
            aX = aStep;
        }
        // These set the hero's velocity, not its position; it is applied when the actor advances.
        hero.setPosX(aX);
        hero.setPosY(aY);
        world.clampHeroToMap(aStep);
        if (aY < 0) {
            world.interactAtHero(aX, aY);
        } else if (aY > 0) {
            world.moveUp((byte) aX, (byte) aY);
        } else if (aX < 0) {
            world.moveRight((byte) aX, (byte) aY);
        } else if (aX > 0) {
            world.moveLeft((byte) aX, (byte) aY);
        }
        // The world raises actionPending when the hero reaches a door. actionId is the target map
        // and actionType the door type, passed on as the arrival. The timeline is then saved into
        // slot 0.
        if (world.actionPending) {
            world.actionPending = false;
            loadStage(world.actionId, world.actionType);
            GameState.timeline = playerLevel;
            GameSaveManager.saveGameData((byte) 0);
        }
        // The camera follows the hero every tick, even when nothing moved.
        world.followSprite(hero, (byte) 0, (byte) 0);
    }

    // 使用快捷道具,恢复量飘在主角头上
    private void useQuickSlot(int aSlot) {
        int aBefore = hero.getHealth() + hero.getStamina();
        int aResult = hero.activateEquipment(aSlot);
        // Health and stamina gains are counted together. For example, 50+20 before and 80+20 after
        // floats "+30" over the hero for 7 frames.
        int aRestored = hero.getHealth() + hero.getStamina() - aBefore;
        if (aRestored > 0) {
            hero.shade = aRestored;
            hero.fadeFrames = 7;
            hero.setShown(true);
        }
        // 2:未设置快捷键, 1:药品不足
        if (aResult != 0) {
            // Result 2 shows message 19; any other nonzero result shows message 20.
            triggerEvent(true, -1, GameStrings.messages[aResult == 2 ? 19 : 20]);
        }
    }

    public final void triggerEvent(boolean show, int id, String text) {
        // Only show and text matter here; id is not used. The hint stays until the next key press.
        hint = show ? text : null;
    }

    protected final synchronized void paint(Graphics g) {
        world.paint(g);
        if (hint != null) {
            // The hint is drawn as a black 24-pixel band at the bottom, with white text centred 20
            // pixels above the bottom edge.
            g.setColor(0);
            g.fillRect(0, getHeight() - 24, getWidth(), 24);
            g.setColor(16777215);
            g.drawString(hint, getWidth() >> 1, getHeight() - 20, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected final void keyPressed(int keyCode) {
        // Any key closes the hint. A direction key only sets its held bit; every other key waits
        // in pendingKey for the next tick.
        hint = null;
        int aBit = directionBit(keyCode);
        if (aBit != 0) {
            heldKeys |= aBit;
        } else {
            pendingKey = keyCode;
        }
    }

    protected final void keyReleased(int keyCode) {
        // A key that is not a direction gives 0, so releasing it changes nothing.
        heldKeys &= ~directionBit(keyCode);
    }

    // 方向键和2、4、6、8键
    private int directionBit(int keyCode) {
        // Number keys are checked before game actions, so 2, 4, 6 and 8 work on every keypad
        // mapping.
        switch (keyCode) {
        case KEY_NUM2:
            return 1;
        case KEY_NUM8:
            return 2;
        case KEY_NUM4:
            return 4;
        case KEY_NUM6:
            return 8;
        }
        switch (getGameAction(keyCode)) {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 4;
        case RIGHT:
            return 8;
        }
        return 0;
    }

    protected final void showNotify() {
        paused = false;
    }

    // 暂停并放开所有按键
    protected final void hideNotify() {
        paused = true;
        heldKeys = 0;
    }

    // 释放地图和图片
    public static void releaseAll() {
        // Clearing stage ends the run loop. This call needs a loaded stage, since it releases
        // stage without a null check.
        stage.release();
        stage = null;
        spriteSheets = null;
        for (int i = 0; i < popupImages.length; i++) {
            popupImages[i] = null;
        }
    }

    public static void drawFlipped(Graphics g, Image image, int transform, int x, int y, int anchor) {
        // The whole image is drawn with the given transform, such as a mirror.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    /**
     * Draws a restored amount; phase 1 is the fading end of its rise. Kind 1, a restore, is the
     * only kind shown.
     */
    public static void drawFloatingNumber(Graphics g, int x, int y, int kind, int phase, int value) {
        // The colour depends only on phase: bright green (0x00FF00) at phase 0, half-bright green
        // otherwise. kind does not affect the drawing.
        g.setColor(phase == 0 ? 65280 : 32768);
        g.drawString("+" + value, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
