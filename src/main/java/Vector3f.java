/**
 * A three-element Float3D vector.
 */
public final class Vector3f {
	public float x, y, z;

	public Vector3f() {
		x = 0.0f;
		y = 0.0f;
		z = 0.0f;
	}

	public Vector3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Sets the value of this tuple to the sum of tuples v1 and v2.
	 */
	public final void setSum(Vector3f v1, Vector3f v2) {
		// v1 or v2 may be this vector, because each component reads only its own matching
		// components.
		this.x = v1.x + v2.x;
		this.y = v1.y + v2.y;
		this.z = v1.z + v2.z;
	}

	/**
	 * Adds the given vector to this one.
	 */
	public final void add(Vector3f vSrc) {
		this.x = this.x + vSrc.x;
		this.y = this.y + vSrc.y;
		this.z = this.z + vSrc.z;
	}

	public final void setDifference(Vector3f v1, Vector3f v2) {
		this.x = v1.x - v2.x;
		this.y = v1.y - v2.y;
		this.z = v1.z - v2.z;
	}

	/**
	 * Scales in place and returns this so calls can be chained.
	 */
	public final Vector3f scale(float scale) {
		this.x *= scale;
		this.y *= scale;
		this.z *= scale;
		return this;
	}

	/**
	 * This is float division, so a zero divisor gives infinities or NaN instead of throwing.
	 */
	public final Vector3f divide(float scale) {
		this.x /= scale;
		this.y /= scale;
		this.z /= scale;
		return this;
	}

	public final float dot(Vector3f v) {
		return this.x * v.x + this.y * v.y + this.z * v.z;
	}

	public final float length() {
		return (float) Math.sqrt(this.lengthSquared());
	}

	/**
	 * The dot product with itself gives the squared length without a square root.
	 */
	public final float lengthSquared() {
		return this.dot(this);
	}

	/**
	 * Divides in place by the length, so (3,0,4) becomes (0.6,0,0.8). A zero vector is returned
	 * unchanged because of the guard.
	 */
	public final Vector3f normalize() {
		float magnitude = this.length();

		if(magnitude > 0.0f) {
			return this.divide(magnitude);
		}
		return this;
	}

	public final Vector3f set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public final Vector3f copyFrom(Vector3f rhs) {
		this.x = rhs.x;
		this.y = rhs.y;
		this.z = rhs.z;
		return this;
	}

	public final String toString() {
		return new StringBuffer().append("x: ").append(x).append("   y: ").append(y)
				.append("   z: ").append(z).toString();
	}
}
