/**
 * This class describes a model.
 */
public final class ModelPartOne implements ModelSpec {

    // The radius of the model.
    private int radius;

    // The y-offset of the model.
    private int offset;

    // The division-value of the model.
    private int divisions;

    // The start-offset.
    private int startIndex;

    // The part-count.
    private int partCount;

    // The vertices of the model.
    private int[] vertices;

    // The indices of the model.
    private int[] indices;

    // The PA-data.
    private int[] origins, pivots;
    /**
     * Each getter returns these arrays themselves, so a caller writing into one changes this
     * model's data.
     */
    private int[] scales, polygonSizes;
    private int[] translations, rotations;

    /**
     * Constructs the model-part.
     */
    public ModelPartOne() {
        // The scalar settings are the same in all four ModelPart classes: radius 40, one division
        // and a part count of 1.
        radius = 40;
        offset = 0;
        divisions = 1;
        startIndex = 0;
        partCount = 1;

        // Eighteen values, read as six x, y, z triples. The vertices, origins, pivots and scales
        // are identical in ModelPartOne to ModelPartFour.
        vertices = new int[] { 0, 0, 0, -2048, 4096, 0, 0, 512, -512, 4096, 0, 0, 2048, 4096, 0, 0, 511, -512 };

        // The single index, 1, is what sets this model apart; ModelPartTwo to Four use 2, 3 and 4.
        indices = new int[] { 1 };

        origins = new int[] { 0, 0, 0 };
        pivots = new int[] { 0, -2048, 0 };
        // Origins, pivots and scales each hold exactly one x, y, z triple.
        scales = new int[] { 4915, 4096, 4177 };

        // Six entries. Translations and rotations each hold eighteen values, six triples, so the
        // three arrays have the same number of rows.
        polygonSizes = new int[] { 10, 3, 3, 1, 1, 1 };
        translations = new int[] { 536, 1139, -197, 254, 700, 1805, 677, 700, -1587, -2391, 150, -764, 1821, 150,
                -1396, 570, -948, 89 };
        rotations = new int[] { 0, 0, 0, 0, -2048, 0, 0, -2048, 0, 0, 0, 0, 0, 0, 0, 0, -1024, 0 };
    }

    /**
     * Returns the part-count of the model.
     * 
     * @return
     */
    public final int getSize() {
        // Always 1, set by the constructor.
        return partCount;
    }

    /**
     * Returns the x-offset of the model.
     * 
     * @return
     */
    public final int getBaseIndex() {
        // getOffsetX and getOffsetY return 0 in every ModelPart class; the offset field plays no
        // part in them.
        return 0;
    }

    /**
     * Returns the y-offset of the model.
     * 
     * @return
     */
    public final int getPhase() {
        return 0;
    }

    /**
     * Returns the div-value of the model.
     * 
     * @return
     */
    public final int getCount() {
        return divisions;
    }

    /**
     * Returns the radius of the model.
     * 
     * @return
     */
    public final int getRadius() {
        // Fixed at 40 by the constructor, and nothing in this class changes it.
        return radius;
    }

    /**
     * Returns the vertices of the model.
     * 
     * @return
     */
    public final int[] getVertices() {
        // Returns null after release, like every array getter here.
        return vertices;
    }

    /**
     * Returns the indices of the model.
     * 
     * @return
     */
    public final int[] getIndices() {
        return indices;
    }

    /**
     * Returns the polygon-sizes.
     * 
     * @return
     */
    public final int[] getParts() {
        return polygonSizes;
    }

    /**
     * Returns the rotations.
     * 
     * @return
     */
    public final int[] getOffsets() {
        return rotations;
    }

    /**
     * Returns the translations.
     * 
     * @return
     */
    public final int[] getCoords() {
        return translations;
    }

    /**
     * Returns the pivots.
     * 
     * @return
     */
    public final int[] getRotation() {
        return pivots;
    }

    /**
     * Returns the scales.
     * 
     * @return
     */
    public final int[] getScale() {
        return scales;
    }

    /**
     * Returns the origins.
     * 
     * @return
     */
    public final int[] getVelocity() {
        return origins;
    }

    /**
     * After release, every array getter returns null, so callers must fetch the data before this.
     * The scalar getters still return their values.
     */
    public final void release() {
        vertices = null;
        indices = null;
        origins = null;
        pivots = null;
        scales = null;
        polygonSizes = null;
        translations = null;
        rotations = null;
    }
}
