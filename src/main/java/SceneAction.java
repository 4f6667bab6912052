/**
 * Switches the planet scene's mode (the sector browser pages).
 */
final class SceneAction extends MenuAction {
    private final PlanetScene scene;
    private final int action;

    SceneAction(PlanetScene scene, int action) {
        this.scene = scene;
        this.action = action;
    }

    /**
     * Actions 2 and 4 both arm a countdown of 1000 with mode 40, action 0 also moves the scene
     * menu's selection to its first entry, and any other action value leaves the scene unchanged.
     */
    public final void onSelect() {
        switch (action) {
            case 0:
                scene.mode = 30;
                PlanetScene.getMenu(scene).setSelected(0);
                break;
            case 1:
                scene.mode = 31;
                break;
            case 2:
            case 4:
                scene.countdown = 1000;
                scene.mode = 40;
                break;
            case 3:
                scene.mode = 41;
                break;
        }
    }
}
