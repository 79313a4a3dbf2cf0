import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.wap.Phone;

/** Leaving ends the MIDlet, so this runs in a JVM of its own. */
public class ExitTest {

    @Test
    public void theRightSoftKeyLeavesThroughTheMidletAndFreesTheImages() throws Exception {
        Phone.start();
        Catalog game = (Catalog) Phone.game();
        // Pausing first leaves this single tick as the only one that handles key code -7.
        game.hideNotify();
        game.keyPressed(-7);
        game.tick();
        // After one tick, the images are freed and the MIDlet context is gone.
        assertNull(Catalog.popupImages[40]);
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
