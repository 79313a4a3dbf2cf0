/*
 * Checks the world code against the map, sprite and tile files the game ships. load reads one map
 * id's files and its tiles, and the tests compare the parsed fields, draw sprite frames into blank
 * images and sample pixels, and move the camera. Phone.start boots the game once, and the last
 * test reads and changes the running game's world and camera while holding the game's lock.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.wap.Phone;

/** Map loading, sprite sheets and the camera, through the shipped files. */
public class WorldTest {
    /**
     * Colours the sampled pixels are compared against, with the alpha byte already stripped by
     * rgb.
     */
    private static final int HERO_BLUE = 0x2040FF;
    private static final int WALL_GREY = 0x707070;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * Each map id has its own files, told apart by suffix, so id 0 reads /map0.b330 and the rest.
     * The tile images come from the same path for every id.
     */
    private static MapLoader load(int id) {
        MapLoader map = new MapLoader();
        map.loadMap("/map" + id + ".b330");
        map.loadObjects("/map" + id + ".o330");
        map.loadElements("/map" + id + ".e330", 0);
        map.loadCollisions("/map" + id + ".c330", "/map" + id + ".d330");
        map.loadTileImages("/tile", 4);
        return map;
    }

    /**
     * Reads a single pixel with a scan length of 1 and masks off alpha, so an opaque 0xFF2040FF
     * compares equal to HERO_BLUE.
     */
    private static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void aMapIsReadAsStored() {
        MapLoader village = load(0);
        assertEquals(320, village.mapWidth);
        // The background is packed as 0xRRGGBB, which gives 0x205020.
        assertEquals((0x20 << 16) + (0x50 << 8) + 0x20, village.getBackgroundColor());
        assertEquals(100 + 2, village.groundCells.length);
        assertEquals(4, village.topCount);
        assertEquals(1, village.skyCells.length);
        assertEquals(32, village.tileWidth);
        assertArrayEquals(new int[] {1, 1, 1}, new int[] {village.monsterCount, village.bossCount, village.npcCount});
        // The block's first two values are its map corner, 96, 128, and the last test samples the
        // wall colour there.
        assertArrayEquals(new short[] {96, 128, 128, 32}, village.collisionBlocks[0]);
        assertArrayEquals(new short[] {0, 240, 32, 32, 1, 4, 1}, village.doors[1]);
        assertEquals("\u524d\u65b9\u9053\u8def\u5c1a\u672a\u5f00\u653e", village.doorHints[1]);
        assertEquals(1, village.elements.length);
        assertEquals(280, village.elements[0].getPosX());
        assertTrue(village.elements[0].solid);

        // the woods are stored 16, 8 off their origin
        MapLoader woods = load(1);
        assertEquals(256, woods.mapHeight);
        assertArrayEquals(new short[] {1, 192, 160, 0, 0, 0}, woods.objects[0]);
        assertArrayEquals(new short[] {112, 224, 32, 32, 0, 3, 0}, woods.doors[0]);
        assertArrayEquals(new short[] {32, 96, 64, 32}, woods.collisionBlocks[0]);
        assertArrayEquals(new short[] {3, 112, 224, 0}, woods.groundCells[woods.groundCells.length - 1]);
        assertEquals(0, woods.elements.length);
    }

    @Test
    public void aSpriteSheetFrameHasItsExtents() {
        SpriteSheet boss = new SpriteSheet("/spr2.g330", "/spr2.png");
        assertEquals(48, boss.extentX(0, 100));
        assertEquals(40, boss.extentY(0, 100));
    }

    @Test
    public void aFrameLandsWhereItsOrientationPutsIt() {
        // the hero's frame is 16 x 24 with its bottom centre on the position
        SpriteSheet hero = new SpriteSheet("/spr0.g330", "/spr0.png");
        // For orientation 0 the 16 x 24 frame spans x 42 to 57 (50 - 8 to 50 + 7) and y 26 to 49,
        // so 50, 50 lies just below it. Orientation 1 hangs the frame below the point, at y 50 to
        // 73. Orientation 4 lies on its side, at x 26 to 49 and y 42 to 57.
        int[][] cases = {
            // orientation, first and last pixel, a pixel just outside
            {0, 42, 26, 57, 49, 50, 50},
            {1, 42, 50, 57, 73, 50, 49},
            {4, 26, 42, 49, 57, 50, 50},
        };
        for (int[] c : cases) {
            // A new mutable MIDP image starts all white, so an uncovered pixel reads 0xFFFFFF and
            // no earlier case's drawing can leak in.
            Image image = Image.createImage(100, 100);
            hero.draw(image.getGraphics(), 50, 50, 0, c[0]);
            assertEquals("orientation " + c[0], HERO_BLUE, rgb(image, c[1], c[2]));
            assertEquals("orientation " + c[0], HERO_BLUE, rgb(image, c[3], c[4]));
            assertEquals("orientation " + c[0], 0xFFFFFF, rgb(image, c[5], c[6]));
        }
    }

    @Test
    public void theCameraStaysOnTheMapAndStepsToAPoint() {
        WorldView world = new WorldView(null);
        world.setStage(load(0));
        // The camera is 176 x 220, the same size as the screen image below. Its centerX and
        // centerY hold the view's left and top edges: the checks add half the size, 88 and 110, to
        // reach the point aimed at.
        Hitbox camera = new Hitbox(0, 0, 176, 220);
        world.setCamera(camera);
        Actor actor = new Actor();
        actor.setName("/spr0.l330");
        actor.setPos(0, 0);
        world.followSprite(actor, (byte) 0, (byte) 0);
        // An actor at the map's corner leaves the view clamped at 0, 0.
        assertArrayEquals(new int[] {0, 0}, new int[] {camera.centerX, camera.centerY});
        actor.setPos(320, 320);
        // The call is repeated so the check sees where the camera settles, not where one call
        // leaves it.
        for (int i = 0; i < 40; i++) {
            world.followSprite(actor, (byte) 0, (byte) 0);
        }
        // The view's right and bottom edges meet the map's far sides, so it rests at 320 - 176 =
        // 144 and 320 - 220 = 100.
        assertArrayEquals(new int[] {320 - 176, 320 - 220}, new int[] {camera.centerX, camera.centerY});

        int steps = 0;
        // The call returns true once the camera has arrived. The counter fails the test after 100
        // calls, so a camera that never arrives cannot hang it.
        while (!world.stepCameraToward(100, 120, 4)) {
            assertTrue(++steps < 100);
        }
        assertTrue(Math.abs(camera.centerX + 88 - 100) <= 4);
        assertTrue(Math.abs(camera.centerY + 110 - 120) <= 4);
        // back to the left: the x steps are negative
        steps = 0;
        while (!world.stepCameraToward(42, 126, 4)) {
            assertTrue(++steps < 100);
        }
        world.centerCameraOn(100, 120);
        // Centring subtracts half the view: 100 - 88 = 12 and 120 - 110 = 10.
        assertArrayEquals(new int[] {12, 10}, new int[] {camera.centerX, camera.centerY});

        Hero hero = new Hero(Catalog.profiles[0]);
        hero.setName("/spr0.l330");
        hero.setPos(160, 200);
        world.setHero(hero);
        world.snapCameraToHero((byte) 0);
        assertArrayEquals(new int[] {hero.spanX((byte) 0) - 88, hero.spanY((byte) 0) - 110}, new int[] {camera.centerX, camera.centerY});
    }

    @Test
    public void theWorldDrawsTheHeroAndTheWallsThenFlashesAndShakes() throws Exception {
        Catalog game = (Catalog) Phone.game();
        // The camera is private to the world, so it is read by reflection.
        Hitbox camera = (Hitbox) Phone.field(game.world, "camera");
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        // Any code of the game that locks the Catalog cannot run between these steps.
        synchronized (game) {
            assertEquals(0, GameState.currentMap);
            GameState.game.setPos(160, 280);
            game.world.centerCameraOn(160, 280);
            game.world.followSprite(GameState.game, (byte) 0, (byte) 0);
            game.world.paint(g);
            // the camera stops at the map's bottom: y 100
            assertEquals(HERO_BLUE, rgb(image, 160 - 72, 280 - 100 - 12));
            // The camera's x is 160 - 88 = 72, so the hero shows at 88, 180 and the pixel 12 above
            // it lies inside its 24-high frame. The wall's corner 96, 128 lands at 24, 28 and is
            // sampled 4 pixels in.
            assertEquals(WALL_GREY, rgb(image, 96 - 72 + 4, 128 - 100 + 4));

            // With slot 2, one paint moves the view 2 to the right and the next moves it back, so
            // the offset alternates and does not drift.
            camera.active = true;
            camera.slot = 2;
            int left = camera.centerX;
            game.world.paint(g);
            assertEquals(left + 2, camera.centerX);
            game.world.paint(g);
            assertEquals(left, camera.centerX);
            // This is cleared again because the camera and the flag belong to the running game
            // that the other tests share.
            camera.active = false;

            Catalog.flashing = true;
            game.world.paint(g);
            Catalog.flashing = false;
        }
        // The flash fills the frame, so the corner pixel is either black or white.
        int flash = rgb(image, 1, 1);
        assertTrue(flash == 0 || flash == 0xFFFFFF);
    }
}
