/**
 * Scene-graph node: a local transform built from position, rotation (pitch, yaw, roll; 4096 is a
 * full turn) and scale, the world transform and bounds that refresh computes, a sibling link and
 * the state flags the game objects set.
 */
public class Node2 {
    public NodeGroup parent;
    public Node2 next;
    public NodeBounds bounds = new NodeBounds();
    public NodeTransform localTransform = new NodeTransform();
    public NodeTransform worldTransform = new NodeTransform();
    public boolean visible = true;
    public boolean changed = true;
    public boolean transformChanged = true;
    protected boolean enabled = true;
    protected int posX, posY, posZ;
    protected int pitch, yaw, roll;
    protected int scaleX = 4096, scaleY = 4096, scaleZ = 4096;
    protected int velX, velY, velZ;
    protected int mode;
    protected short kind;
    protected byte flag;
    protected byte state;
    protected byte playMode;
    protected int frame;
    protected int frameStart;
    protected int frameEnd;

    public final void markChanged() {
        for (Node2 n = this; n != null && !n.changed; n = n.parent) {
            n.changed = true;
        }
        changed = true;
    }

    private void rebuild() {
        int sp = FixedMath.sin(pitch), cp = FixedMath.cos(pitch);
        int sy = FixedMath.sin(yaw), cy = FixedMath.cos(yaw);
        int sr = FixedMath.sin(roll), cr = FixedMath.cos(roll);
        int[] m = localTransform.m;
        // R = Ry * Rx * Rz
        m[0] = (cy * cr + (sy * sp >> 12) * sr) >> 12;
        m[1] = (-cy * sr + (sy * sp >> 12) * cr) >> 12;
        m[2] = sy * cp >> 12;
        m[4] = cp * sr >> 12;
        m[5] = cp * cr >> 12;
        m[6] = -sp;
        m[8] = (-sy * cr + (cy * sp >> 12) * sr) >> 12;
        m[9] = (sy * sr + (cy * sp >> 12) * cr) >> 12;
        m[10] = cy * cp >> 12;
        for (int i = 0; i < 3; i++) {
            m[i * 4] = m[i * 4] * scaleX >> 12;
            m[i * 4 + 1] = m[i * 4 + 1] * scaleY >> 12;
            m[i * 4 + 2] = m[i * 4 + 2] * scaleZ >> 12;
        }
        m[3] = posX;
        m[7] = posY;
        m[11] = posZ;
        transformChanged = true;
        markChanged();
    }

    public void setPosition(int x, int y, int z) {
        velX = x - posX;
        velY = y - posY;
        velZ = z - posZ;
        posX = x;
        posY = y;
        posZ = z;
        rebuild();
    }

    public final void translate(int dx, int dy, int dz) {
        setPosition(posX + dx, posY + dy, posZ + dz);
    }

    /** Sets the absolute angles. */
    public void setRotation(int pitch, int yaw, int roll) {
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
        rebuild();
    }

    /** Points the node's z axis along the direction (dx, dy, dz). */
    public final void setDirection(int dx, int dy, int dz) {
        int flat = (int) Math.sqrt((double) dx * dx + (double) dz * dz);
        setRotation(-atan(dy, flat), atan(dx, dz), roll);
    }

    /** Angle (4096 a full turn) of the vector (y over x). */
    private static int atan(int y, int x) {
        return (int) (Math.atan2(y, x) * 2048 / Math.PI);
    }

    /** Turns by the given angles. */
    public final void rotate(int dp, int dy, int dr) {
        setRotation(pitch + dp, yaw + dy, roll + dr);
    }

    public final void setScale(int x, int y, int z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
        rebuild();
    }

    /** Orients the node by its axes (x, y, z; each 4096 long). */
    public final void applyJoint(Point3 ax, Point3 ay, Point3 az) {
        int[] m = localTransform.m;
        m[0] = ax.x; m[4] = ax.y; m[8] = ax.z;
        m[1] = ay.x; m[5] = ay.y; m[9] = ay.z;
        m[2] = az.x; m[6] = az.y; m[10] = az.z;
        transformChanged = true;
        markChanged();
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final int getZ() {
        return posZ;
    }

    public final int getWorldX() {
        return worldTransform.getX();
    }

    public final int getWorldY() {
        return worldTransform.getY();
    }

    public final int getWorldZ() {
        return worldTransform.getZ();
    }

    public final int getPitch() {
        return pitch;
    }

    public final int getYaw() {
        return yaw;
    }

    public final int getRoll() {
        return roll;
    }

    /** Height of the node, the flight level the game objects compare with. */
    public final int getLevel() {
        return posY;
    }

    public final NodeTransform getTransform() {
        return worldTransform;
    }

    public final NodeTransform getInverse() {
        return worldTransform.invert(null);
    }

    public final NodeGroup getParent() {
        return parent;
    }

    /** World position of the node's origin, written into p. */
    public final Point3 toWorld(Point3 p) {
        if (p == null) {
            p = new Point3();
        }
        p.set(getWorldX(), getWorldY(), getWorldZ());
        return p;
    }

    /** Position of the node in its parent's space, written into p. */
    public final Point3 toLocal(Point3 p) {
        if (p == null) {
            p = new Point3();
        }
        p.set(posX, posY, posZ);
        return p;
    }

    /** Velocity of the last move. */
    public final int getVelX() {
        return velX;
    }

    public final int getVelY() {
        return velY;
    }

    public final int getVelZ() {
        return velZ;
    }

    /** Direction of the node's z axis (4096 long), used to spread emissions. */
    public final int getJitterX() {
        return worldTransform.m[2];
    }

    public final int getJitterY() {
        return worldTransform.m[6];
    }

    public final int getJitterZ() {
        return worldTransform.m[10];
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return enabled && visible;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public final void setKind(short kind) {
        this.kind = kind;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    /** State 1 starts the node's destruction (for example the explosion of a model). */
    public void setState(byte state) {
        this.state = state;
        if (state == 1) {
            play((byte) 1);
        }
    }

    public void play(byte mode) {
        playMode = mode;
        frame = frameStart;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setFrameRange(int start, int end) {
        frameStart = start;
        frameEnd = end;
    }

    public void setPlayMode(byte mode) {
        playMode = mode;
    }

    public boolean isAnimating() {
        return false;
    }

    public final int getFrame() {
        return frame;
    }

    /** Advances animation by the elapsed time; leaves override it. */
    public void advance(long time) {
    }

    /** Registers the node for the frame's collisions. */
    public final void attachCollision(CollisionGrid grid) {
        if (enabled && grid != null) {
            grid.add(this);
        }
    }

    public void refresh(boolean dirty) {
        if (changed || dirty) {
            if (transformChanged || dirty) {
                if (parent != null) {
                    worldTransform = parent.worldTransform.mul(localTransform, worldTransform);
                } else {
                    worldTransform.set(localTransform);
                }
            }
            bounds.set(worldTransform.getX(), worldTransform.getY(), worldTransform.getZ(), 0);
            changed = false;
            transformChanged = false;
        }
    }

    /** Leaves register themselves with the context; groups recurse. */
    public void renderChildren(RenderCamera camera, DrawContext ctx) {
    }

    public void setChildParams(int key, int value) {
    }

    public void setChildFlag(byte flag) {
        setFlag(flag);
    }

    public void setChildMode(int mode) {
        setMode(mode);
    }

    public boolean hasPending() {
        return isAnimating();
    }

    /** Unlinks this node and its following siblings. */
    public void clear() {
        if (next != null) {
            next.clear();
        }
        parent = null;
        next = null;
    }

    protected String dump(String prefix, int depth) {
        for (int i = 0; i < depth; i++) {
            prefix = prefix + "  ";
        }
        return prefix + "node\n";
    }

    public void release() {
        clear();
    }

    public void dispose() {
        release();
    }
}
