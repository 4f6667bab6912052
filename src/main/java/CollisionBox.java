/**
 * Box-shaped hit test built on Checkpoint: the constructor keeps half of each extent, and hitTest
 * checks a point against the box centred on the inherited position plus offset.
 */
public final class CollisionBox extends Checkpoint {

	private int m_halfWidth;
	private int m_halfHeight;
	private int m_halfDepth;

	public CollisionBox(int centerX, int centerY, int centerZ, int unused, int sizeX, int sizeY,
			int width, int height, int depth) {
		super(centerX, centerY, centerZ, 0, sizeX, sizeY);
		// Integer halving drops odd remainders, so a width of 7 gives 3 and the tested span is 6
		// wide.
		m_halfWidth = width / 2;
		m_halfHeight = height / 2;
		m_halfDepth = depth / 2;
	}

	public final boolean hitTest(int testX, int testY, int testZ) {
		// The comparisons are strict, so a point lying exactly on a face counts as outside.
		return testX > x + offsetX - m_halfWidth
				&& testX < x + offsetX + m_halfWidth
				&& testY > y + offsetY - m_halfHeight
				&& testY < y + offsetY + m_halfHeight
				&& testZ > z + offsetZ - m_halfDepth
				&& testZ < z + offsetZ + m_halfDepth;
	}

	public final void setPosition(int x, int y, int z) {
		super.setPosition(x, y, z);
	}
}
