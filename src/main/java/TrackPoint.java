/**
 * A track handle from a .prt [handles] entry of 13 ints: position, forward direction, up
 * direction, width, tilt, section count and shape index.
 */
public final class TrackPoint {
    public int[] position;
    public int[] normal;
    public int[] lateral;
    public int roll;
    public int tilt;
    public int sectionCount;
    public int shapeIndex;

    public TrackPoint(int[] d) {
        position = new int[] {d[0], d[1], d[2]};
        normal = new int[] {d[3], d[4], d[5]};
        lateral = new int[] {d[6], d[7], d[8]};
        roll = d[9];
        tilt = d[10];
        sectionCount = d[11];
        shapeIndex = d[12];
    }
}
