/**
 * Holds a mesh as a flat float array of ten values per vertex, together with the spring joints
 * that link the vertices. refresh copies each vertex's slots 1 to 3 into slots 4 to 6 and 7 to 9
 * and clears its dirty flag. It then has every joint recompute its rest lengths. unload relaxes
 * every joint when joints is not null.
 */
public final class MeshData {
    public MeshData parent = null;
    private SpringSystem[] joints;
    public float[] vertices;
    public float width;
    public float height;
    public int vertexCount;
    public boolean[] dirtyFlags;
    public boolean visible;
    private boolean enabled;
    private boolean pending;

    public MeshData(float[] vertices, float width, float height, SpringSystem[] joints) {
        this.pending = false;
        this.joints = joints;
        this.vertices = vertices;
        this.width = width;
        this.height = height;
        // Ten floats per vertex; integer division drops a trailing partial group, so 25 floats
        // give 2 vertices.
        this.vertexCount = vertices.length / 10;
        this.dirtyFlags = new boolean[this.vertexCount];
        this.enabled = true;
    }

    public final void refresh() {
        for (int i = 0; i < this.vertexCount; ++i) {
            // Slot 0 is left untouched; slots 1 to 3 are copied into both later triples, so all
            // three agree.
            this.vertices[10 * i + 4] = this.vertices[10 * i + 7] = this.vertices[10 * i + 1];
            this.vertices[10 * i + 5] = this.vertices[10 * i + 8] = this.vertices[10 * i + 2];
            this.vertices[10 * i + 6] = this.vertices[10 * i + 9] = this.vertices[10 * i + 3];
            this.dirtyFlags[i] = false;
        }
        // Runs after the copy loop, so the joints measure their rest lengths from the synced
        // positions.
        for (int i = 0; i < this.joints.length; ++i) {
            this.joints[i].computeRestLengths();
        }
    }

    public final void unload() {
        if (this.joints != null) {
            for (int i = 0; i < this.joints.length; ++i) {
                this.joints[i].relax();
            }
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void markDirty(boolean dirty) {
        this.pending = true;
    }
}
