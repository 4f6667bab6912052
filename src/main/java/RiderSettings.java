/**
 * Fixed CarProfile whose constructor fills every scalar and array with constants; the getters hand
 * out those same fields and release drops the arrays. The array getters return the stored
 * references, so a caller that writes into one changes what every later caller sees. After release
 * they return null while the scalar getters keep working. Two getters read fields under other
 * names: getOrigin returns offset and getRotations returns counts.
 */
public final class RiderSettings implements CarProfile {
	private int limit;
	private int offset;
	private int count;
	private int index;
	private int size;
	private int[] coordinates;
	private int[] lengths;
	private int[] origins;
	private int[] counts;
	private int[] scales;
	private int[] durations;
	private int[] vertices;
	private int[] offsets;

	public RiderSettings() {
		this.limit = 40;
		this.offset = 0;
		this.count = 4;
		this.index = 0;
		this.size = 4;
		this.coordinates = new int[]{0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512};
		this.lengths = new int[]{25};
		this.origins = new int[]{0, 0, 0};
		this.counts = new int[]{0, 0, 0};
		this.scales = new int[]{4915, 4096, 4177};
		this.durations = new int[]{5, 5, 10, 3, 3};
		this.vertices = new int[]{412, -910, 1473, 743, -910, -812, 39, 419, -1144, 561, 700, 172, -133, 700, -816};
		this.offsets = new int[]{0, -170, 0, 0, -170, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	@Override
	public final int getSize() {
		return this.size;
	}

	@Override
	public final int getIndex() {
		return this.index;
	}

	@Override
	public final int getOrigin() {
		// Returns the scalar offset, not anything from the origins array.
		return this.offset;
	}

	@Override
	public final int getCount() {
		return this.count;
	}

	@Override
	public final int getLimit() {
		return this.limit;
	}

	@Override
	public final int[] getCoordinates() {
		return this.coordinates;
	}

	@Override
	public final int[] getLengths() {
		return this.lengths;
	}

	@Override
	public final int[] getDurations() {
		return this.durations;
	}

	@Override
	public final int[] getOffsets() {
		return this.offsets;
	}

	@Override
	public final int[] getVertices() {
		return this.vertices;
	}

	@Override
	public final int[] getRotations() {
		// Backed by the counts array, which starts as three zeros.
		return this.counts;
	}

	@Override
	public final int[] getScales() {
		return this.scales;
	}

	@Override
	public final int[] getOrigins() {
		return this.origins;
	}

	@Override
	public final void release() {
		this.coordinates = null;
		this.lengths = null;
		this.origins = null;
		this.counts = null;
		this.scales = null;
		this.durations = null;
		this.vertices = null;
		this.offsets = null;
	}
}
