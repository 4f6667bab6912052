/**
 * Holds an ordered list of waypoints built from a flat x, y, z array and tracks which one is to be
 * reached next. advance is called with a position and moves on when that position is near the
 * current point, marking it reached and activating the next. With looping set, passing the last
 * point resets all of them and starts over. copy rebuilds a fresh path from the coordinates alone.
 */
public final class WaypointPath {
    private Waypoint[] points;
    public boolean looping = false;
    public int currentIndex = 0;

    public WaypointPath(int[] coordinates) {
        // Coordinates are read in triples, so six values make two waypoints.
        points = new Waypoint[coordinates.length / 3];
        for (int i = 0; i < coordinates.length; i += 3) {
            points[i / 3] = new Waypoint(coordinates[i], coordinates[i + 1], coordinates[i + 2]);
        }
    }

    public final void clear() {
        points = null;
    }

    public final void reset() {
        for (int i = 0; i < points.length; i++) {
            points[i].reset();
        }
        currentIndex = 0;
    }

    public final Waypoint getPoint(int index) {
        if (index < points.length) {
            return points[index];
        }
        return null;
    }

    public final Waypoint currentPoint() {
        if (currentIndex < points.length) {
            return points[currentIndex];
        }
        return null;
    }

    public final Waypoint lastPoint() {
        return points[points.length - 1];
    }

    // The current waypoint counts as reached when within 2000 units on every axis
    public final void advance(int x, int y, int z) {
        // Once a non-looping path passes its last point, currentIndex equals the length, this
        // method does nothing and currentPoint returns null.
        if (currentIndex < points.length) {
            int dx = x - points[currentIndex].x;
            // The bounds are strict: a difference of 1999 counts, 2000 does not.
            if (dx < 2000 && dx > -2000) {
                int dy = y - points[currentIndex].y;
                if (dy < 2000 && dy > -2000) {
                    int dz = z - points[currentIndex].z;
                    if (dz < 2000 && dz > -2000) {
                        points[currentIndex].setActive(false);
                        points[currentIndex].markReached();
                        currentIndex++;
                        if (looping && currentIndex > points.length - 1) {
                            currentIndex = 0;
                            for (int i = 0; i < points.length; i++) {
                                points[i].reset();
                            }
                        }
                        if (currentIndex < points.length) {
                            points[currentIndex].setActive(true);
                        }
                    }
                }
            }
        }
    }

    public final WaypointPath copy() {
        // Only positions and the looping flag carry over; the copy starts at index 0 with newly
        // built waypoints.
        int[] coords = new int[points.length * 3];
        for (int i = 0; i < points.length; i++) {
            coords[3 * i] = points[i].x;
            coords[3 * i + 1] = points[i].y;
            coords[3 * i + 2] = points[i].z;
        }
        WaypointPath clone = new WaypointPath(coords);
        clone.looping = looping;
        return clone;
    }
}
