/**
 * Runs the title menu screen. initialize builds the scene and menu controller and loads the title
 * image, processKeys advances timing and the menu and turns key bits into menu actions, and
 * release disposes the scene. Input is ignored until initialize has finished.
 */
public final class GameLoop extends GameState3
{
    private long now;
    private long previousTime;
    private long deltaTime;
    private long elapsed;
    private boolean ready;
    private StagePreview sceneManager;
    private TitleMenu menuController;
    
    @Override
    public final void release() {
        this.sceneManager.dispose();
        System.gc();
    }
    
    @Override
    public final void initialize() {
        this.sceneManager = new StagePreview(4);
        this.sceneManager.load();
        javax.microedition.lcdui.Image title = Utils.loadImage("/GOF/data/interface/title.png", GameGlobals.screenWidth, GameGlobals.screenHeight);
        GameState2.revive();
        GameState2.resetElapsed(0L);
        this.menuController = new TitleMenu(title);
        this.menuController.open(0);
        GameGlobals.gameCanvas.play(0);
        System.gc();
        this.now = System.currentTimeMillis();
        this.previousTime = System.currentTimeMillis();
        // Set last so processKeys does nothing until setup completes.
        this.ready = true;
    }
    
    @Override
    public final void processKeys(final int keys) {
        if (!this.ready) {
            return;
        }
        this.now = System.currentTimeMillis();
        this.deltaTime = this.now - this.previousTime;
        this.previousTime = this.now;
        // elapsed is one counter shared by all keys, so the 250 ms window covers every action
        // together. When several bits arrive in one call, only the first in this order acts.
        this.elapsed += this.deltaTime;
        this.sceneManager.reset();
        this.menuController.tick();
        // Each key action is rate-limited to one per 250 ms
        if ((keys & 0x4) != 0x0 && this.elapsed > 250L) {
            this.elapsed = 0L;
            this.menuController.moveLeft();
        }
        if ((keys & 0x20) != 0x0 && this.elapsed > 250L) {
            this.elapsed = 0L;
            this.menuController.moveRight();
        }
        if ((keys & 0x100) != 0x0 && this.elapsed > 250L) {
            this.elapsed = 0L;
            this.menuController.select();
        }
        if ((keys & 0x2) != 0x0 && this.elapsed > 250L) {
            this.elapsed = 0L;
            this.menuController.moveUp();
        }
        if ((keys & 0x40) != 0x0 && this.elapsed > 250L) {
            this.elapsed = 0L;
            this.menuController.moveDown();
        }
        if ((keys & 0x40000) != 0x0 && this.elapsed > 250L) {
            this.elapsed = 0L;
            this.menuController.confirm();
        }
        // Two different key bits both lead to confirm.
        if ((keys & 0x4000) != 0x0 && this.elapsed > 250L) {
            this.elapsed = 0L;
            this.menuController.confirm();
        }
        // This bit only consumes the 250 ms window, with no menu action.
        if ((keys & 0x2000) != 0x0 && this.elapsed > 250L) {
            this.elapsed = 0L;
        }
    }
}
