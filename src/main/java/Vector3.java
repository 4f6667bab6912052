/**
 * A mutable 3D float vector. Most operations change this object in place and return it, so calls
 * can be chained, such as v.setDifference(a, b).normalize().scale(s).
 */
public final class Vector3 {
   public float x;
   public float y;
   public float z;

   public Vector3() {
      this.x = this.y = this.z = 0.0F;
   }

   public Vector3(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   /**
    * Each component reads both inputs before it writes, so this may be either argument.
    */
   public final void setSum(Vector3 first, Vector3 second) {
      this.x = first.x + second.x;
      this.y = first.y + second.y;
      this.z = first.z + second.z;
   }

   public final void add(Vector3 other) {
      this.x += other.x;
      this.y += other.y;
      this.z += other.z;
   }

   public final void setDifference(Vector3 first, Vector3 second) {
      this.x = first.x - second.x;
      this.y = first.y - second.y;
      this.z = first.z - second.z;
   }

   public final Vector3 scale(float factor) {
      this.x *= factor;
      this.y *= factor;
      this.z *= factor;
      return this;
   }

   /**
    * A divisor of zero gives infinite or NaN components under float rules.
    */
   public final Vector3 divide(float divisor) {
      this.x /= divisor;
      this.y /= divisor;
      this.z /= divisor;
      return this;
   }

   public final float dot(Vector3 other) {
      return this.x * other.x + this.y * other.y + this.z * other.z;
   }

   public final float length() {
      return (float)Math.sqrt((double)this.lengthSquared());
   }

   public final float lengthSquared() {
      // The squared length avoids the square root when only comparisons are needed.
      return this.dot(this);
   }

   public final Vector3 normalize() {
      float len;
      // A zero-length vector is returned unchanged rather than being divided by zero.
      return (len = this.length()) > 0.0F?this.divide(len):this;
   }

   public final Vector3 set(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
      return this;
   }

   public final Vector3 copy(Vector3 other) {
      this.x = other.x;
      this.y = other.y;
      this.z = other.z;
      return this;
   }

   public final String toString() {
      return (new StringBuffer()).append("x: ").append(this.x).append("   y: ").append(this.y).append("   z: ").append(this.z).toString();
   }
}
