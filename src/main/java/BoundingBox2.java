/**
 * Axis-aligned box built from a centre position and half extents, with strict-inequality point
 * tests that treat a point lying on any face as outside.
 */
public final class BoundingBox2 implements Shape {
    public short maxX;
    public short maxY;
    public short maxZ;
    public short minX;
    public short minY;
    public short minZ;

    /** Creates a box centred on the given X/Z position and standing on its Y; X and Z extents swap
     * for the given quarter-turn orientations. */
    public BoundingBox2(int posX, int posY, int posZ, short[] size, int minY, int orientationY, int maxY) {
        // An empty size array leaves all six bounds at zero; any other array needs at least three
        // entries.
        if (size.length != 0) {
            short sizeX = size[0];
            short sizeY = size[1];
            short sizeZ = size[2];
            
            if (orientationY == -1024 || orientationY == -3072) {
                sizeX = size[2];
                sizeZ = size[0];
            }
            
            this.maxX = (short)(posX + sizeX);
            // Y runs from posY upward by twice sizeY, while X and Z extend by sizeX and sizeZ on
            // both sides: pos (100,0,50) with size {10,20,30} gives X 90..110, Y 0..40, Z 20..80.
            this.maxY = (short)(posY + 2 * sizeY);
            this.maxZ = (short)(posZ + sizeZ);
            this.minX = (short)(posX - sizeX);
            this.minY = (short)posY;
            this.minZ = (short)(posZ - sizeZ);
        }
    }

    public final boolean containsXZ(Vector3 other, Vector3 extraPoint) {
        return other.x < this.maxX && other.x > this.minX && other.z < this.maxZ && other.z > this.minZ;
    }

    public final boolean containsBox(Vector3 other, Vector3 extraPoint) {
        return other.x < this.maxX && other.x > this.minX && other.z < this.maxZ && other.z > this.minZ 
                && other.y < this.maxY && other.y > this.minY;
    }
}
