/**
 * Keeps particles out of an x/z rectangle by pushing them to its nearest wall.
 */
public final class RectBounceConstraint implements BoundaryConstraint {

    private float originalMinX, originalMaxX;
    private float originalMinZ, originalMaxZ;
    private float minX, maxX;
    private float minZ, maxZ;

    public RectBounceConstraint(float minX, float maxX, float minZ, float maxZ) {
        this.minX = this.originalMinX = minX;
        this.maxX = this.originalMaxX = maxX;
        this.minZ = this.originalMinZ = minZ;
        this.maxZ = this.originalMaxZ = maxZ;
    }

    /**
     * If inside the rect, push the particle out to the nearest edge
     * and pull its previous position toward the corrected one.
     */
    public final boolean clampParticle(MeshData m, int base) {
        if (m.vertices[base + 4] > minX && m.vertices[base + 4] < maxX &&
                m.vertices[base + 6] > minZ && m.vertices[base + 6] < maxZ) {

            // Determine closest edge (x vs z)
            float xPen = Math.min(
                    m.vertices[base + 4] - minX,
                    maxX - m.vertices[base + 4]);

            float zPen = Math.min(
                    m.vertices[base + 6] - minZ,
                    maxZ - m.vertices[base + 6]);

            // A tie between axes goes to the z wall. Example: bounds x 0..10 and z 0..20 with a
            // particle at (3, 9) give xPen 3 and zPen 9, so x snaps to 0.
            if (xPen < zPen) {
                // Snap to the nearest X wall
                if (m.vertices[base + 4] - minX < maxX - m.vertices[base + 4]) {
                    m.vertices[base + 4] = minX;
                } else {
                    m.vertices[base + 4] = maxX;
                }
            } else {
                // Snap to the nearest Z wall
                if (m.vertices[base + 6] - minZ < maxZ - m.vertices[base + 6]) {
                    m.vertices[base + 6] = minZ;
                } else {
                    m.vertices[base + 6] = maxZ;
                }
            }

            // Smooth velocity nudge toward current corrected position
            m.vertices[base + 7] += (m.vertices[base + 4] - m.vertices[base + 7]) * m.height;
            m.vertices[base + 8] += (m.vertices[base + 5] - m.vertices[base + 8]) * m.height;
            m.vertices[base + 9] += (m.vertices[base + 6] - m.vertices[base + 9]) * m.height;

            m.visible = true;
            // Always returns false, even after moving the particle; only m.visible records the
            // change.
            return false;
        }

        return false;
    }

    /**
     * Offsets the bounds from their original position.
     */
    public final void shiftBounds(int dx, int dz) {
        minX = originalMinX + dx;
        maxX = originalMaxX + dx;
        minZ = originalMinZ + dz;
        maxZ = originalMaxZ + dz;
    }

    /**
     * Returns final height (identity in this type of boundary).
     */
    public final int clampUpper(int x, int z, int y) {
        // No height limit: y is returned as given.
        return y;
    }
}
