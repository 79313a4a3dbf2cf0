/*
 * Checks Actor as loaded from the actor resource files: stepping an animation in modes 0 and 2,
 * the body and feet boxes with the rectangle overlap test, applying and undoing a velocity step,
 * and copying a template. Every test builds its own Actor through load, so no actor state passes
 * from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Actor through the shipped actor files: mov0 (two steps), spr0 (the hero, 16 x 24). */
public class ActorTest {

    /**
     * Builds a bare Actor and hands it a resource path; the width, height and frame checks that
     * follow depend on setName having read that file.
     */
    private static Actor load(String name) {
        Actor actor = new Actor();
        actor.setName(name);
        return actor;
    }

    @Test
    public void anAnimationLoopsInModeZeroAndHoldsItsLastStepInModeTwo() {
        Actor element = load("/mov0.l330");
        // With mov0's two steps, mode 0 wraps around: frame 0, then 1, then back to 0.
        element.setAnimation(0);
        element.setMode(0);
        assertEquals(0, element.getFrame());
        element.nextFrame();
        assertEquals(1, element.getFrame());
        element.nextFrame();
        assertEquals(0, element.getFrame());

        // In mode 2 the actor goes past the end three more times and still shows step 1, the last
        // one.
        element.setMode(2);
        element.nextFrame();
        element.nextFrame();
        element.nextFrame();
        assertEquals(1, element.getSpriteFrame());
    }

    @Test
    public void boxesEdgesAndTheRectangleTest() {
        Actor hero = load("/spr0.l330");
        hero.setPos(100, 100);
        assertEquals(16, hero.getWidth());
        assertEquals(24, hero.getHeight());
        // With the hero at (100, 100), box 0 gives a left edge of 92 = 100 - 16 / 2 and a top of
        // 76 = 100 - 24.
        assertEquals(92, hero.edgeX(100, 0));
        assertEquals(76, hero.edgeY(100, 0));
        assertEquals(100, hero.spanX(0));
        assertEquals(88, hero.spanY(0));
        // the feet: 12 x 6 above y
        assertEquals(94, hero.edgeX(100, 1));
        assertEquals(97, hero.spanY(1));
        // The arguments are the actor position, the rectangle x, y, width and height, the margin,
        // then the box; the rectangle 105..115 overlaps the feet's 94..106 by a single pixel.
        assertTrue(hero.hitsRect(100, 100, 105, 90, 10, 10, 0, 1));
        assertFalse("touching is no overlap", hero.hitsRect(100, 100, 106, 90, 10, 10, 0, 1));
        assertFalse("the margin shrinks the box", hero.hitsRect(100, 100, 105, 90, 10, 10, 1, 1));
        assertTrue(hero.hitsRect(100, 100, 105, 90, 10, 10, 0, 0));
        // The rectangle spans y 60..90, so it ends above the feet's top at 94 but reaches below
        // the body's top at 76.
        assertFalse("the feet are below the rectangle", hero.hitsRect(100, 100, 90, 60, 20, 30, 0, 1));
        assertTrue("the body is not", hero.hitsRect(100, 100, 90, 60, 20, 30, 0, 0));
    }

    @Test
    public void aStepIsAppliedAndUndone() {
        Actor hero = load("/spr0.l330");
        hero.setPos(100, 100);
        hero.setPosX(3);
        hero.setPosY(-4);
        // advance adds the velocity (3, -4): 100 + 3 = 103 and 100 - 4 = 96; retreat then brings
        // back the earlier position.
        hero.advance();
        assertEquals(103, hero.getPosX());
        assertEquals(96, hero.getPosY());
        hero.retreat();
        assertEquals(100, hero.getPosX());
        assertEquals(100, hero.getPosY());
        // Once resetVelocity has run, advance leaves x at 100 and the saved y reads 0.
        hero.resetVelocity();
        hero.advance();
        assertEquals(100, hero.getPosX());
        assertEquals(0, hero.getSavedY());
    }

    @Test
    public void aCopyOfATemplateDrawsTheSameFramesOnItsOwn() {
        Actor template = load("/mov0.l330");
        Actor copy = new Actor();
        // The copy takes the template's size and flip, but its frame counter is its own: stepping
        // the copy to 1 leaves the template at 0.
        copy.copyFrom(template);
        copy.setAnimation(0);
        copy.setMode(0);
        copy.nextFrame();
        assertEquals(1, copy.getFrame());
        assertEquals(0, template.getFrame());
        assertEquals(template.getWidth(), copy.getWidth());
        assertEquals(template.getFlip(), copy.getFlip());
    }
}
