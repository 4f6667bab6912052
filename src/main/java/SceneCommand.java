public final class SceneCommand implements Behavior {

    public int id;
    public String name;
    public String title;
    public MenuItem2 scene;
    public MenuManager manager;

    public SceneCommand(int id, String name, String title, MenuItem2 scene, MenuManager manager) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.scene = scene;
        this.manager = manager;
    }

    /**
     * Records the choice in Game2's static fields before switching state, so state 16 sees the new
     * selection.
     */
    public final void execute() {
        this.scene.setLabel(this.name);
        Game2.selectedTitle = this.title;
        Game2.selectedName = this.name;
        Game2.selectedId = this.id;
        this.manager.setState(16);
    }

    /**
     * Always reports true, so this command is queued rather than run immediately.
     */
    public final boolean isQueued() {
        return true;
    }

}
