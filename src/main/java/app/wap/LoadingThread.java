/*
 * Waits three seconds on its own thread, then starts the engine's loader; an interrupt only cuts
 * the wait short.
 */
package app.wap;

final class LoadingThread extends Thread {
    private final GameEngine game;
    
    LoadingThread(final GameEngine game) {
        this.game = game;
    }
    
    public final void run() {
        try {
            Thread.sleep(3000L);
        }
        catch (InterruptedException ex) {}
        GameEngine.startLoader(this.game);
    }
}
