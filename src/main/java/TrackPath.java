/*
 * Stores the track's points as flat x, y, z triples and, at construction, the running distance to
 * each point along a loop that joins the last point back to the first. sample maps a fraction to a
 * distance round the loop and finds the segment that holds it. It then writes into the given
 * AffineTrans a position interpolated along that segment and a rotation about the vertical axis
 * facing the segment's horizontal direction, with 4096 standing for 1.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;

/**
 * A closed line through the track's points. sample gives the pose at a fraction of the way round,
 * facing along the line; getDuration is the length of the loop.
 */
public final class TrackPath {
    private float[] points;
    private float[] distances;
    private float length;

    public TrackPath(float[] xyz) {
        points = xyz;
        int n = xyz.length / 3;
        distances = new float[n + 1];
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float dx = xyz[3 * j] - xyz[3 * i], dy = xyz[3 * j + 1] - xyz[3 * i + 1], dz = xyz[3 * j + 2] - xyz[3 * i + 2];
            // distances[i] is the path length from point 0 to point i, and distances[n] closes the
            // loop; e.g. a 10-by-10 square gives 0, 10, 20, 30, 40.
            distances[i + 1] = distances[i] + (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        length = distances[n];
    }

    public final int getPointCount() {
        return points.length / 3;
    }

    public final float getCoord(int index, int axis) {
        return points[3 * index + axis];
    }

    public final float getDuration() {
        return length;
    }

    public final AffineTrans sample(float t, AffineTrans out) {
        int n = getPointCount();
        // Only the fractional part of t counts: t = 1.25 and t = 0.25 both give a quarter of the
        // length.
        float d = (t - (float) Math.floor(t)) * length;
        int i = 0;
        while (i < n - 1 && distances[i + 1] < d) {
            i++;
        }
        int j = (i + 1) % n;
        float seg = distances[i + 1] - distances[i];
        // A zero-length segment gives f = 0 instead of dividing by zero.
        float f = seg > 0 ? (d - distances[i]) / seg : 0;
        float dx = points[3 * j] - points[3 * i], dz = points[3 * j + 2] - points[3 * i + 2];
        float h = (float) Math.sqrt(dx * dx + dz * dz);
        // Segments shorter than 1 horizontally face +z, which avoids dividing by a near-zero
        // length.
        if (h < 1.0F) {
            dx = 0;
            dz = 1;
            h = 1;
        }
        out.setIdentity();
        out.m02 = (int) (dx / h * 4096);
        out.m22 = (int) (dz / h * 4096);
        out.m00 = out.m22;
        out.m20 = -out.m02;
        out.m03 = (int) (points[3 * i] + f * dx);
        // Height is interpolated with its own difference, because dx and dz hold only the
        // horizontal components.
        out.m13 = (int) (points[3 * i + 1] + f * (points[3 * j + 1] - points[3 * i + 1]));
        out.m23 = (int) (points[3 * i + 2] + f * dz);
        return out;
    }
}
