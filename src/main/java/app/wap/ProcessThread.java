/*
 * Runs the engine's dispatchAction on a separate thread.
 */
package app.wap;

final class ProcessThread extends Thread {
    private final GameEngine game;
    
    ProcessThread(final GameEngine game) {
        this.game = game;
    }
    
    public final void run() {
        GameEngine.dispatchAction(this.game);
    }
}
