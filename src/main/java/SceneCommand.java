/**
 * A task that is always enabled. When executed, it sets the button's label to the stored name and
 * copies the title, name and id into GameState's selected fields. It then switches the draw mode
 * to page 16.
 */
public final class SceneCommand implements Task {

    public int id;
    public String name;
    public String title;
    public ButtonItem scene;
    public DrawMode manager;

    public SceneCommand(int id, String name, String title, ButtonItem scene, DrawMode manager) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.scene = scene;
        this.manager = manager;
    }

    public final void execute() {
        this.scene.setLabel(this.name);
        GameState.selectedAddress = this.title;
        GameState.selectedName = this.name;
        GameState.selectedBuddy = this.id;
        this.manager.setPage(16);
    }

    public final boolean isEnabled() {
        return true;
    }

}
