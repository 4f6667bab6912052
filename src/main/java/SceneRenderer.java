/**
 * The menu and debrief background: stage 0..8 is a terrain model (id 7000 + stage) under a sky
 * colour, flown over by a slowly turning camera.
 */
public final class SceneRenderer {
    private static final int[] SKY = { 0x6FA8DC, 0x8EC9E8, 0x5B9BD5, 0x4F7F4F, 0x2F4F3F, 0x3F5F2F, 0xE8C37A, 0xF0A050, 0xC89050 };
    public static int backgroundColor = SKY[0];
    private static NodeGroup root;
    private static RenderCamera camera;

    public static void setStage(int stage) {
        stage = stage < 0 || stage >= SKY.length ? 0 : stage;
        backgroundColor = SKY[stage];
        root = new NodeGroup();
        root.addChild(AudioManager.loadNode(7000 + stage));
        camera = RenderCamera.create(Display2.width, Display2.height, 768, 10, 4096);
        camera.setPosition(0, 300, 600);
        camera.setRotation(-300, 0, 0);
    }

    /** Turns the camera around the stage and queues the stage for drawing. */
    public static void update(int frameTime, int time) {
        if (root == null) {
            return;
        }
        root.rotate(0, frameTime >> 3, 0);
        Display2.world.setCamera(camera);
        Display2.world.render(root);
    }

    public static void release() {
        root = null;
        camera = null;
    }
}
