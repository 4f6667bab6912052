/**
 * Holds collision data for tags 0 to 12. For each tag the constructor builds body from a Locator
 * argument and sets a lateral offset and a z extent. It then scales body.index and extent by 0.75
 * and negates the scaled offset, so tag 0 gets extent 112 and offset -53. Any other tag leaves
 * body null; the scaling then throws, and the exception is printed and swallowed. moveTo and
 * moveToXyz place the body at a point plus direction after scale(lateralOffset). collidesWith is a
 * box test: z within the summed extents, and x and y within the summed body.index values.
 */
public final class Vehicle {

	private Vector3D2 position;
	public Locator body;
	private int collisionRadius;
	private int lateralOffset;
	private int extent;

	public Vehicle(int tag) {
		try {
			this.position = new Vector3D2();

			switch (tag) {
			case 0:
				this.body = new Locator(89);
				this.lateralOffset = 71;
				this.extent = 150;

				break;

			case 3:
				this.body = new Locator(75);
				this.lateralOffset = 23;
				this.extent = 105;

				break;

			case 2:
				this.body = new Locator(74);
				this.lateralOffset = 29;
				this.extent = 60;

				break;

			case 1:
				this.body = new Locator(99);
				this.lateralOffset = -6;
				this.extent = 86;

				break;

			case 5:
				this.body = new Locator(88);
				this.lateralOffset = 42;
				this.extent = 108;

				break;

			case 4:
				this.body = new Locator(84);
				this.lateralOffset = 29;
				this.extent = 95;

				break;

			case 9:
				this.body = new Locator(60);
				this.lateralOffset = 41;
				this.extent = 100;

				break;

			case 8:
				this.body = new Locator(95);
				this.lateralOffset = -13;
				this.extent = 77;

				break;

			case 7:
				this.body = new Locator(95);
				this.lateralOffset = 41;
				this.extent = 140;

				break;

			case 6:
				this.body = new Locator(89);
				this.lateralOffset = 9;
				this.extent = 150;

				break;

			case 10:
				this.body = new Locator(95);
				this.lateralOffset = -2;
				this.extent = 100;

				break;

			case 12:
				this.body = new Locator(112);
				this.lateralOffset = 45;
				this.extent = 130;

				break;

			case 11:
				this.body = new Locator(95);
				this.lateralOffset = 41;
				this.extent = 110;

				break;
			}

			this.body.index = (int) (this.body.index * 0.75F);
			this.extent = (int) (this.extent * 0.75F);
			this.lateralOffset = -(int) (this.lateralOffset * 0.75F);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void moveTo(Vector3D2 origin, Vector3D2 direction, boolean flag) {
		this.position.copyFrom(direction);
		this.position.scale(this.lateralOffset);
		this.body.position.copyFrom(origin);
		this.body.position.add(this.position);
	}

	public final void moveToXyz(int x, int y, int z, Vector3D2 direction) {
		this.position.copyFrom(direction);
		this.position.scale(this.lateralOffset);
		this.body.position.setComponents(x, y, z);
		this.body.position.add(this.position);
	}

	public final boolean collidesWith(Vehicle v) {
		this.collisionRadius = this.body.index + v.body.index;

		if (MathUtil.abs(this.body.position.z - v.body.position.z) <= this.extent + v.extent
				&& MathUtil.abs(this.body.position.x - v.body.position.x) <= this.collisionRadius
				&& MathUtil.abs(this.body.position.y - v.body.position.y) <= this.collisionRadius) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns an x offset that pushes the body back when it comes within its
	 * radius of {@code limit} or {@code -limit}, else 0.
	 */
	public final int edgeRepulsion(int limit) {
		if (limit - this.body.position.x < this.body.index) {
			return -(this.body.index + (this.lateralOffset > 0 ? this.lateralOffset : -this.lateralOffset));
		} else if (this.body.position.x + limit < this.body.index) {
			return this.body.index + (this.lateralOffset > 0 ? this.lateralOffset : -this.lateralOffset);
		}
		return 0;
	}
}
