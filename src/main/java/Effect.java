import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * A scene object with a local transform (rotation angles 4096 per turn, position in world units)
 * in a chained list: render and update go on to next, which ends in a shared empty Effect.
 */
public class Effect {
    private static final Effect END = new Effect(true);

    public Effect next;
    public AffineTrans localTransform;
    private int posX;
    private int posY;
    private int posZ;
    private int angleX;
    private int angleY;
    private int angleZ;

    public Effect() {
        next = END;
        localTransform = new AffineTrans();
        localTransform.setIdentity();
    }

    private Effect(boolean end) {
        next = null;
        localTransform = new AffineTrans();
        localTransform.setIdentity();
    }

    public void render(PerspectiveCamera camera, Graphics3D g3d, Effect3D effect) {
        if (next != null) {
            next.render(camera, g3d, effect);
        }
    }

    public void update(long dt) {
        if (next != null) {
            next.update(dt);
        }
    }

    /** Appends e at the end of this chain and returns the head; null leaves the chain as it is. */
    public final Effect chain(Effect e) {
        if (e == null) {
            return this;
        }
        Effect last = this;
        while (last.next != END && last.next != null) {
            last = last.next;
        }
        last.next = e;
        return this;
    }

    public final void setPosition(int x, int y, int z) {
        posX = x;
        posY = y;
        posZ = z;
        localTransform.m03 = x;
        localTransform.m13 = y;
        localTransform.m23 = z;
    }

    public final void setRotation(int ax, int ay, int az) {
        angleX = ax;
        angleY = ay;
        angleZ = az;
        rebuild();
    }

    public final void translate(int dx, int dy, int dz) {
        setPosition(posX + dx, posY + dy, posZ + dz);
    }

    public final void rotate(int dax, int day, int daz) {
        setRotation(angleX + dax, angleY + day, angleZ + daz);
    }

    public final void setPose(int x, int y, int z, int ax, int ay, int az) {
        posX = x;
        posY = y;
        posZ = z;
        setRotation(ax, ay, az);
    }

    /** The x position. */
    public final int getAngleX() {
        return posX;
    }

    /** The z position. */
    public final int getAngleY() {
        return posZ;
    }

    public final void setTransform(AffineTrans t) {
        localTransform.set(t);
        posX = t.m03;
        posY = t.m13;
        posZ = t.m23;
    }

    private void rebuild() {
        AffineTrans r = new AffineTrans();
        localTransform.setIdentity();
        r.rotationZ(angleZ);
        localTransform.mul(r);
        r.setIdentity();
        r.rotationY(angleY);
        localTransform.mul(r);
        r.setIdentity();
        r.rotationX(angleX);
        localTransform.mul(r);
        localTransform.m03 = posX;
        localTransform.m13 = posY;
        localTransform.m23 = posZ;
    }
}
