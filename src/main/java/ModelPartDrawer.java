/*
 * Draws the shots of a ShotPool as one shared model in a chain of effect nodes. render places and
 * orients the model at each shot's position and velocity direction, then hands over to the next
 * node. update advances the pool through updateShots before passing on. shotPositions and
 * shotVelocities are read at the same indices, so they must be the same length.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ModelPartDrawer extends Effect {
    private ShotPool owner;
    private BurstTurret model;
    /**
     * Static, so each new instance replaces the vector shared by all of them.
     */
    private static Vector3D tmpVector;

    public ModelPartDrawer(ShotPool parent, Texture texture, String modelPath, int textureOffsetIndex) {
        this.owner = parent;
        tmpVector = new Vector3D();
        if(modelPath == "") {
            this.model = null;
            return;
        }
        try {
            Figure figure = new Figure(Resources.loadResource(modelPath));
            figure.setTexture(texture);
            this.model = new BurstTurret(figure, 300);
            return;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public final void render(PerspectiveCamera camera, Graphics3D g3d, Effect3D effect) {
        if(this.owner.active && this.model != null) {
            int activeCount = 0;
            for(int i=0; i<this.owner.shotPositions.length; i++) {
                this.model.setPosition(
                    (int)this.owner.shotPositions[i].x,
                    (int)this.owner.shotPositions[i].y,
                    (int)this.owner.shotPositions[i].z);
                tmpVector.set(
                    (int)this.owner.shotVelocities[i].x,
                    (int)this.owner.shotVelocities[i].y,
                    (int)this.owner.shotVelocities[i].z);
                // Normalised so only the velocity's direction, not its speed, orients the model.
                tmpVector.unit();
                this.model.setDirection(tmpVector.x, tmpVector.y, tmpVector.z);
                // Shots whose x equals 50000 are counted but still drawn; once the count reaches
                // shotLifetimes.length, the pool is switched off.
                if((int)this.owner.shotPositions[i].x == 50000) {
                    activeCount++;
                }
                this.model.render(camera, g3d, effect);
            }
            if(activeCount >= this.owner.shotLifetimes.length) {
                this.owner.active = false;
            }
        }
        super.next.render(camera, g3d, effect);
    }

    public final void update(long dt) {
        this.owner.updateShots(dt);
        super.next.update(dt);
    }
}
