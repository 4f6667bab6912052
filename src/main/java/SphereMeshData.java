/**
 * Fixed ModelSpec description with 14 segments, 13 rings and an index value of 40, with no part,
 * offset or coordinate data: getParts, getOffsets and getCoords always return null. Getters hand
 * out the live arrays, so a caller writing into one changes this instance, and after release every
 * array getter returns null.
 */
public final class SphereMeshData implements ModelSpec {

	private int radius = 40;
	private int offsetX = 0;
	private int segments = 14;
	private int offsetY = 0;
	private int rings = 13;
	private int[] transform = {0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512};
	private int[] counts = {40};
	private int[] translation = {0, 0, 0};
	private int[] rotation = {0, 0, 0};
	private int[] scale = {4915, 4096, 4177};
	private int[] colors = null;
	private int[] normals = null;
	private int[] faces = null;

	public final int getSize() {
		return rings;
	}

	public final int getBaseIndex() {
		return 0;
	}

	public final int getPhase() {
		return 0;
	}

	public final int getCount() {
		return segments;
	}

	public final int getRadius() {
		return radius;
	}

	public final int[] getVertices() {
		return transform;
	}

	public final int[] getIndices() {
		return counts;
	}

	public final int[] getParts() {
		return null;
	}

	public final int[] getOffsets() {
		return null;
	}

	public final int[] getCoords() {
		return null;
	}

	public final int[] getRotation() {
		return rotation;
	}

	public final int[] getScale() {
		return scale;
	}

	public final int[] getVelocity() {
		return translation;
	}

	public final void release() {
		transform = null;
		counts = null;
		translation = null;
		rotation = null;
		scale = null;
		colors = null;
		normals = null;
		faces = null;
	}
}
