import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.wap.GameEngine;

public class GameMIDlet extends MIDlet {

    // 游戏画面类
    private static Catalog gameCanvas;

    /** 初始化 */
    public void init() {
        // 实例化游戏画面
        gameCanvas = new Catalog(this);
        Display.getDisplay(this).setCurrent(gameCanvas);
    }
    
    /**
     * The first start builds the game canvas through init, then shows the online front,
     * which hands the display to the game; later starts resume the canvas.
     */
    public void startApp() {
    	if (gameCanvas == null) {
    		init();
    		new GameEngine(this, gameCanvas);
    	}
    	gameCanvas.showNotify();
    }
    
    /** 程序暂停 */
    public void pauseApp() {
        gameCanvas.hideNotify();
    }

    /** 程序销毁 */
    public final void destroyApp(boolean condition) {
        // The canvas is hidden before notifyDestroyed so it stops updating while the MIDlet is
        // still alive.
        gameCanvas.hideNotify();
        notifyDestroyed();
    }

    /** 游戏退出 */
    public final void exit() {
    	// Catalog resources are released before the display is cleared and the MIDlet is
    	// destroyed.
    	Catalog.releaseAll();
        Display.getDisplay(this).setCurrent(null);
        destroyApp(true);
    }
}
