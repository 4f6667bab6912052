/**
 * Positioned collision shape: a centre x, y, z plus an offset.
 */
public abstract class Checkpoint {
    public int x, y, z;
    public int offsetX, offsetY, offsetZ;

    public Checkpoint(int x, int y, int z, int offsetX, int offsetY, int offsetZ) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    public void setPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public abstract boolean hitTest(int x, int y, int z);
}
