/**
 * Always enabled. The constructor argument is unused.
 */
final class ResetSceneTask implements Overlay2 {

    public ResetSceneTask(MedalScreen medalScreen) {
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void execute() {
        Engine.currentScene.reset();
        Engine.sceneManager.show(Engine.scenes[2]);
    }
}
