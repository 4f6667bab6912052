/**
 * Stops points of a PhysicsBody from sinking below a fixed height inside a rectangular area, and
 * runs the same test for integer positions. It keeps two sets of bounds: the initial ones from the
 * constructor and the current ones. offsetBounds always rebuilds the current bounds from the
 * initial ones. pushOutside works on one ten-float slot per call, so i0 must be a multiple of ten
 * for the settled index i0 / 10 to line up.
 */
public final class BoundedMover implements Boundable
{
    private float ceiling;
    private float initialMinX;
    private float initialMaxX;
    private float initialMinY;
    private float initialMaxY;
    private float minX, maxX, minY, maxY;
    
    public BoundedMover(float minX, float maxX, float minY, float maxY, float ceiling)
    {
        this.minX = minX; this.initialMinX = minX;
        this.maxX = maxX; this.initialMaxX = maxX;
        this.minY = minY; this.initialMinY = minY;
        this.maxY = maxY; this.initialMaxY = maxY;
        this.ceiling = ceiling;
    }
    
    // Lifts a point inside the area up to the ceiling and damps its motion; returns true when it was lifted.
    public final boolean pushOutside(final PhysicsBody pe, int i0) {
        boolean b = false;
        // Slots 4 and 6 are tested with strict comparisons, so a point exactly on an edge, or
        // outside, keeps its settled flag unchanged.
        if (pe.vertices[i0 + 4] > this.minX && pe.vertices[i0 + 4] < this.maxX && pe.vertices[i0 + 6] > this.minY && pe.vertices[i0 + 6] < this.maxY) {
            if (pe.vertices[i0 + 5] < this.ceiling) {
                pe.vertices[i0 + 5] = this.ceiling;
                // Moves slots 7 to 9 toward slots 4 to 6 by the fraction radius: with radius 0.5,
                // slot 7 at 2 and slot 4 at 6, slot 7 becomes 4.
                pe.vertices[i0 + 7] += (pe.vertices[i0 + 4] - pe.vertices[i0 + 7]) * pe.radius;
                pe.vertices[i0 + 8] += (pe.vertices[i0 + 5] - pe.vertices[i0 + 8]) * pe.radius;
                pe.vertices[i0 + 9] += (pe.vertices[i0 + 6] - pe.vertices[i0 + 9]) * pe.radius;
                pe.settled[i0 / 10] = true;
                b = true;
            }
            else {
                pe.settled[i0 / 10] = false;
            }
        }
        return b;
    }
    
    public final void offsetBounds(final int n, final int n2) {
        // Shifts never accumulate: with initial minX 10, offsetBounds(5, 0) gives 15 and a later
        // offsetBounds(3, 0) gives 13, not 18.
        this.minX = this.initialMinX + n;
        this.maxX = this.initialMaxX + n;
        this.minY = this.initialMinY + n2;
        this.maxY = this.initialMaxY + n2;
    }
    
    public final int clampToBounds(final int n, final int n2, int i) {
        if (n > this.minX && n < this.maxX && n2 > this.minY && n2 < this.maxY && i < this.ceiling) {
            // The cast truncates, so a ceiling of 7.9 returns 7.
            i = (int)this.ceiling;
        }
        return i;
    }
}
