/*
 * Handles commands from the text-entry screen, and only the engine's OK command has any effect. It
 * switches the display back to the game canvas. It then writes the trimmed entry into every canvas
 * item whose value equals the engine's input target.
 */
package app.wap;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class InputCommandListener implements CommandListener {
    private final GameEngine game;
    
    InputCommandListener(final GameEngine game) {
        this.game = game;
    }
    
    public final void commandAction(final Command current, final Displayable displayable) {
        if (current != GameEngine.getOkCommand(this.game)) {
            return;
        }
        Display.getDisplay(this.game.midlet).setCurrent(GameEngine.getCanvas(this.game));
        final GameCanvas gameCanvas = GameEngine.getCanvas(this.game);
        final int inputTarget = GameEngine.getInputTarget(this.game);
        final String trim = GameEngine.getTextBox(this.game).getString().trim();
        for (int i = 0; i < gameCanvas.itemCount; ++i) {
            if (gameCanvas.items[i].value == inputTarget) {
                gameCanvas.items[i].lines[0] = trim;
                // Type 4 draws lines[1], so its mask is refreshed here; type 3 draws lines[0]
                // directly.
                if (gameCanvas.items[i].type == 4) {
                    gameCanvas.items[i].lines[1] = GameCanvas.maskText(trim);
                }
            }
        }
    }
}
