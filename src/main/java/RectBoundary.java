/**
 * Floor constraint over an x/z rectangle. Particles inside the rectangle are not allowed below
 * clampY.
 */
public final class RectBoundary implements BoundaryConstraint {

	private float originalMinX, originalMaxX;
	private float originalMinZ, originalMaxZ;
	private float minX, maxX;
	private float minZ, maxZ;
	private float clampY;

	public RectBoundary(float minX, float maxX, float minZ, float maxZ, float clampY) {
		this.minX = this.originalMinX = minX;
		this.maxX = this.originalMaxX = maxX;
		this.minZ = this.originalMinZ = minZ;
		this.maxZ = this.originalMaxZ = maxZ;
		this.clampY = clampY;
	}

	/**
	 * If inside the rect and below floor, clamp Y and apply lightweight drag.
	 */
	public final boolean clampParticle(MeshData m, int base) {
		// Each particle uses ten floats from base: 4..6 are the current x,y,z and 7..9 the
		// previous ones. That stride is why dirtyFlags is indexed by base / 10.
		int vy = base + 5;
		// Bounds are strict, so particles exactly on an edge are ignored.
		if (m.vertices[base + 4] > minX && m.vertices[base + 4] < maxX &&
				m.vertices[base + 6] > minZ && m.vertices[base + 6] < maxZ) {

			if (m.vertices[vy] < clampY) {
				m.vertices[vy] = clampY;

				// pull the previous position toward the current one
				m.vertices[base + 7] += (m.vertices[base + 4] - m.vertices[base + 7]) * m.width;
				m.vertices[base + 8] += (m.vertices[vy]     - m.vertices[base + 8]) * m.width;
				m.vertices[base + 9] += (m.vertices[base + 6] - m.vertices[base + 9]) * m.width;

				// mark particle dirty
				m.dirtyFlags[base / 10] = true;
				return true;
			} else {
				// A particle outside the rectangle keeps its flag unchanged.
				m.dirtyFlags[base / 10] = false;
			}
		}
		return false;
	}

	/**
	 * Offsets the bounds from their original position.
	 */
	public final void shiftBounds(int dx, int dz) {
		// Shifts are measured from the original bounds, so calling shiftBounds(5, 0) twice still
		// gives the original minX plus 5.
		minX = originalMinX + dx;
		maxX = originalMaxX + dx;
		minZ = originalMinZ + dz;
		maxZ = originalMaxZ + dz;
	}

	/**
	 * Returns clamped final height for given candidate height.
	 */
	public final int clampUpper(int x, int z, int height) {
		if (x > minX && x < maxX &&
				z > minZ && z < maxZ && height < clampY) {

			height = (int) clampY;
		}
		return height;
	}
}
