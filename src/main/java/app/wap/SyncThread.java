/*
 * Syncs the session on a background thread, then forces the mode, saves and sets state 7. A
 * Throwable at any step counts a retry and stores the count as text in strings[4]. Once the count
 * exceeds 3, the last three steps of the normal path run; otherwise the data is saved and state 9
 * is set.
 */
package app.wap;

final class SyncThread extends Thread {
    private final GameEngine game;
    
    SyncThread(final GameEngine game) {
        this.game = game;
    }
    
    public final void run() {
        try {
            GameEngine.syncSession(this.game);
            GameEngine.forceMode(this.game);
            GameEngine.saveAll(this.game);
            GameEngine.setStateFor(this.game, (byte)7);
        }
        catch (Throwable t) {
            GameEngine.nextRetry(this.game);
            GameEngine.getStrings(this.game)[4] = String.valueOf(GameEngine.getRetryCount(this.game));
            if (GameEngine.getRetryCount(this.game) > 3) {
                GameEngine.forceMode(this.game);
                GameEngine.saveAll(this.game);
                GameEngine.setStateFor(this.game, (byte)7);
            }
            else {
                GameEngine.saveAll(this.game);
                GameEngine.setStateFor(this.game, (byte)9);
            }
        }
    }
}
