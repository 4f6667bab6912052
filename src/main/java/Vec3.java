/**
 * Mutable float 3D vector whose operations change the receiver in place; scale, normalize, set and
 * copy return this so calls can chain. length is the square root of the vector's dot product with
 * itself, so (3,4,0) has length 5 and normalize turns it into (0.6,0.8,0). A zero-length vector is
 * returned unchanged by normalize rather than divided by zero. setToDifference stores a minus b,
 * and add accumulates another vector.
 */
public final class Vec3 {
    public float x;
    public float y;
    public float z;

    public Vec3() {
        this.x = 0.0F;
        this.y = 0.0F;
        this.z = 0.0F;
    }

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void add(Vec3 v) {
        this.x += v.x;
        this.y += v.y;
        this.z += v.z;
    }

    public final void setToDifference(Vec3 a, Vec3 b) {
        this.x = a.x - b.x;
        this.y = a.y - b.y;
        this.z = a.z - b.z;
    }

    public final Vec3 scale(float s) {
        this.x *= s;
        this.y *= s;
        this.z *= s;
        return this;
    }

    public final float dot(Vec3 v) {
        return this.x * v.x + this.y * v.y + this.z * v.z;
    }

    public final float length() {
        return (float) Math.sqrt(this.dot(this));
    }

    public final Vec3 normalize() {
        float len = this.length();
        if (len > 0.0F) {
            this.x /= len;
            this.y /= len;
            this.z /= len;
            return this;
        } else {
            return this;
        }
    }

    public final Vec3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public final Vec3 copy(Vec3 src) {
        this.x = src.x;
        this.y = src.y;
        this.z = src.z;
        return this;
    }

    public final String toString() {
        return new StringBuffer().append("x: ").append(this.x).append("   y: ").append(this.y).append("   z: ").append(this.z).toString();
    }
}
