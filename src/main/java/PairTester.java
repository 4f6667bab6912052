/**
 * Two boolean tests, each taking a pair of Vec3 values.
 */
public interface PairTester {

    boolean intersects(Vec3 a, Vec3 b);

    boolean isBlocked(Vec3 a, Vec3 b);
}
