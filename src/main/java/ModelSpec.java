/**
 * Model data of one mission object. getIndices holds the model ids that the mission load
 * preloads; release drops the arrays.
 */
public interface ModelSpec {
    int getSize();

    int getBaseIndex();

    int getPhase();

    int getCount();

    int getRadius();

    int[] getVertices();

    int[] getIndices();

    int[] getParts();

    int[] getOffsets();

    int[] getCoords();

    int[] getRotation();

    int[] getScale();

    int[] getVelocity();

    void release();
}
