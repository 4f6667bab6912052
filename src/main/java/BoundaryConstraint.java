/**
 * Collision part of a level tile. Coordinates are relative to the tile until shiftBounds moves them
 * to the tile being tested.
 */
public interface BoundaryConstraint {
    /** Pushes particle base of m back inside; true when no later part needs to test it. */
    boolean clampParticle(MeshData m, int base);

    void shiftBounds(int dx, int dz);

    /** The ground height at x, z given the height found so far. */
    int clampUpper(int x, int z, int height);
}
