/*
 * Manages a cols × rows grid of tiles 4096 units apart. render draws the tiles within range cells
 * of the camera position. getHeightAt asks the BoundaryConstraint parts of one tile for the height
 * at a point. setQueryArea, nextTileParts and isDone walk the tiles around a point one at a time.
 * tileMap maps each cell to an entry of tileParts, so cells with the same entry share part
 * objects, and setTile moves those shared parts to whichever cell was asked for last.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * <p>
 * A height-field made of tiles.
 * </p>
 */
public final class HeightField {
    // The tile-count.
    private int cols;
    private int rows;
    /**
     * render covers 2 * range + 1 cells on each axis, so range 2 gives a 5 × 5 block of 25 cells.
     */
    private int range;

    // The array of tiles.
    private SceneNode2[] tiles;

    // The tile-parts.
    private BoundaryConstraint[][] tileParts;

    // The tile-map.
    private int[] tileMap;

    // Cursor.
    private int minX;
    /**
     * The query box and cursor stay 0 until setQueryArea sets them.
     */
    private int minZ;
    private int maxX;
    private int maxZ;
    private int cursorX;
    private int cursorZ;

    // Helpers.
    private boolean[] tileVisible;

    // Last Camera position.
    private Vector3D lastPosition;

    /**
     * Constructs the height-field.
     * 
     * @param tiles
     * @param map
     * @param partSets
     * @param w
     * @param h
     * @param range
     */
    public HeightField(SceneNode2[] tiles, int[] map, BoundaryConstraint[][] partSets, int w, int h, int range) {
        this.tiles = tiles;
        // The arrays are kept rather than copied. Cells are indexed i + j * cols, with i along x
        // and j along z, so tiles and map need cols * rows entries.
        this.tileMap = map;
        this.tileParts = partSets;

        // Reset the query-cursor.
        minX = minZ = maxX = maxZ = cursorX = cursorZ = 0;

        // Save the size.
        this.cols = w;
        this.rows = h;
        this.range = range;

        // Reset the visibility of tiles.
        tileVisible = new boolean[w * h];
        for (int index = 0; index < tileVisible.length; index++) {
            tileVisible[index] = true;
        }

        // Create the position.
        lastPosition = new Vector3D();
    }

    /**
     * Renders the height-field.
     * 
     * @param camera
     * @param g3d
     * @param fx3d
     */
    public final void render(CameraBase camera, Graphics3D g3d, Effect3D fx3d) {
        // Get the camera position.
        lastPosition = camera.project(lastPosition);

        // Get the coordinates of the current cell.
        int ci = ((lastPosition.x + (1 << 12 >> 1)) >> 12) - range;
        // Adding 2048 before shifting by 12 rounds to the nearest multiple of 4096. For example, x
        // 6000 gives cell 1, x 6200 gives cell 2, and x -3000 gives -1 because the shift rounds
        // down. The loops then start range cells below the camera's cell.
        int cj = ((lastPosition.z + (1 << 12 >> 1)) >> 12) - range;

        // Iterate all cells that are affected.
        for (int i = ci; i <= ci + 2 * range; i++) {
            for (int j = cj; j <= cj + 2 * range; j++) {
                // Check if the cell is a valid tile.
                if (i < 0 || i >= cols) {
                    // Cells outside the grid are skipped, so a camera near an edge draws fewer
                    // tiles.
                    continue;
                }
                if (j < 0 || j >= rows) {
                    continue;
                }

                // Check if the tile is valid to render.
                if (tiles[i + j * cols] == null) {
                    // A null entry means the cell has no tile to draw.
                    continue;
                }

                // Render the tile.
                tiles[i + j * cols].render(camera, g3d, fx3d);
            }
        }
    }

    /**
     * Returns the height at the specified position.
     */
    public final int getHeightAt(int x, int z) {
        // Each part receives the height so far and returns a new one, and the last result is
        // returned. A tile with no parts yields Integer.MIN_VALUE. There is no bounds check, so x
        // and z must lie inside the grid.
        int y = Integer.MIN_VALUE;

        // Compute the tile-coordinates.
        int si = (x + (1 << 12 >> 1)) >> 12;
        int sj = (z + (1 << 12 >> 1)) >> 12;

        // Get the list of tile-parts.
        BoundaryConstraint[] parts = this.tileParts[tileMap[si + sj * cols]];

        // Process all parts.
        for (int index = 0; index < parts.length; index++) {
            // Set the tile.
            parts[index].shiftBounds(si << 12, sj << 12);

            // Compute the height.
            y = parts[index].clampUpper(x, z, y);
        }

        return y;
    }

    /**
     * Sets a new query.
     * 
     * @param qx
     * @param qz
     * @param range
     */
    public final void setQueryArea(int qx, int qz, int range) {
        // Compute the node-coordinates.
        minX = (qx - 500 + (1 << 12 >> 1)) >> 12;
        // The box spans 500 units on each side of (qx, qz) and is rounded as in render. For
        // example, qx 1800 gives columns 0 to 1, while qx 4000 gives only column 1.
        minZ = (qz - 500 + (1 << 12 >> 1)) >> 12;
        maxX = (qx + 500 + (1 << 12 >> 1)) >> 12;
        maxZ = (qz + 500 + (1 << 12 >> 1)) >> 12;
        // Clamping keeps the box inside the grid, so a point outside the grid still queries the
        // nearest edge tiles.
        minX = Math.max(Math.min(minX, cols - 1), 0);
        minZ = Math.max(Math.min(minZ, rows - 1), 0);
        maxX = Math.max(Math.min(maxX, cols - 1), 0);
        maxZ = Math.max(Math.min(maxZ, rows - 1), 0);

        // Reset the cursor.
        cursorX = minX;
        // The walk starts at the low corner of the box.
        cursorZ = minZ;
    }

    /**
     * Returns the next tile-part.
     * 
     * @return
     */
    public final BoundaryConstraint[] nextTileParts() {
        // Fetch the list.
        BoundaryConstraint[] parts = tileParts[tileMap[cursorX + cursorZ * cols]];

        // Set the tile-coordinates.
        for (int index = 0; index < parts.length; index++) {
            // These parts may be shared with other cells, so their tile origin holds only until
            // the next call here or to getHeightAt.
            parts[index].shiftBounds(cursorX << 12, cursorZ << 12);
        }

        // Update the cursor.
        if (cursorX == maxX && cursorZ < maxZ) {
            cursorX = minX;
            cursorZ++;
        } else {
            cursorX++;
        }

        return parts;
    }

    /**
     * Checks if the query has finished
     * 
     * @return
     */
    public final boolean isDone() {
        // Call this before each nextTileParts. A one-tile box at (0,0) is not done at first; after
        // one call the cursor is (1,0), past maxX on the last row, so the query is done.
        if (cursorX <= maxX) {
            return false;
        }

        if (cursorZ < maxZ) {
            return false;
        }

        return true;
    }
}
