/*
 * Ties a Gun game object to an Effect scene and each frame pushes the game's camera transform into
 * the scene. The camera is taken from the game at construction. While the game is running, update
 * runs the game update, the camera matrix build, the scene transform and the scene update in that
 * order, and most other methods forward straight to the game.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public class Entity3D {

    protected Gun game;
    protected Effect scene;
    protected Transform3D camera;
    protected AffineTrans transform;
    protected Vec3 positionVec;
    private static AffineTrans identity;

    protected Vec3 scratchVec;
    protected float maxDistance;
    public int renderDistance;

    public Entity3D(Effect scene, Gun game, int renderDist) {
        this.scene = scene;
        this.game = game;
        this.camera = this.game.camera;

        transform = new AffineTrans();
        positionVec = new Vec3();
        scratchVec = new Vec3();

        // identity is static, so every new Entity3D replaces the shared instance with a fresh
        // identity transform.
        identity = new AffineTrans();
        identity.setIdentity();

        renderDistance = renderDist;
    }
    public final int getState() {
        return game.getState();
    }
    
    public final int getCount() {
        return game.getCount();
    }
    
    public final Vec3 transformVector(Vec3 vector) {
        // The passed vector's contents are overwritten with the camera position, and the same
        // object is returned.
        camera.getPosition(vector);
        return vector;
    }
    
    public final void setPart(ShotPool part, int index) {
        game.attach(part, index);
    }
    
    public final void setParts(ShotPool[] parts, int index) {
        game.attachAll(parts, index);
    }
    
    public void render(PerspectiveCamera perspectiveCam, Graphics3D graphics, Effect3D lightEffect) {
        scene.render(perspectiveCam, graphics, lightEffect);
    }
    public void update(long stageTime, boolean isPaused) {
        if(game.isRunning()) {
            game.update(stageTime);

            // The matrix is rebuilt after the game update so the scene receives the transform for
            // this frame's camera.
            camera.buildMatrix();
            scene.setTransform(camera.toAffineTrans(transform));
            
            scene.update(stageTime);
        }
    }
    public final void setPaused(boolean isPaused) {
        game.setEnabled(false);
    }
    public final boolean isActive() {
        return game.isRunning();
    }
    public final boolean isReady() {
        return game.isReady();
    }
    public final void setDistance(int distance) {
        maxDistance = (float)(distance);
    }
}
