/**
 * Mission goal check. Kind 0: every counted enemy of the stage is destroyed. Once met it stays
 * met.
 */
public final class InputHandler {
    public String message = "";
    private int kind;
    private int param;
    private ShipStage stage;
    private boolean active;

    public InputHandler(int kind, int param, ShipStage stage) {
        this.kind = kind;
        this.param = param;
        this.stage = stage;
    }

    public final boolean isKeyHeld(int time) {
        if (!active && kind == 0) {
            active = stage.getRemainingEnemies() <= 0;
        }
        return active;
    }

    public final boolean isActive() {
        return active;
    }
}
