/**
 * Pulls pairs of particles toward fixed distances inside a flat MeshData vertices array.
 * computeRestLengths records each pair's distance from the coordinates at offsets 1 to 3. relax
 * then nudges the coordinates at offsets 4 to 6 toward that distance, weighting each end by its
 * value at offset 0.
 */
public final class SpringSystem {
    private MeshData particles;    // position and state data
    /**
     * Entries are base offsets into particles.vertices, read two at a time; an odd final entry is
     * ignored.
     */
    private int[] springPairs;          // index pairs into particles
    private float[] restLengths;              // squared rest lengths
    private int springCount;

    public SpringSystem(MeshData particles, int[] springPairs) {
        this.particles = particles;
        this.springPairs = springPairs;
        springCount = springPairs.length / 2;
        restLengths = new float[springCount];
    }

    /**
     * Must run before relax, which reads restLengths; until then every entry is 0.
     */
    public final void computeRestLengths() {
        for(int i = 0; i < springCount; i++) {
            float dx = particles.vertices[springPairs[i << 1] + 1] - particles.vertices[springPairs[(i << 1) + 1] + 1];
            float dy = particles.vertices[springPairs[i << 1] + 2] - particles.vertices[springPairs[(i << 1) + 1] + 2];
            float dz = particles.vertices[springPairs[i << 1] + 3] - particles.vertices[springPairs[(i << 1) + 1] + 3];
            restLengths[i] = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            restLengths[i] *= restLengths[i];
        }
    }

    // position-based dynamics constraint solve
    public final void relax() {
        int pairIdx = 0;
        for(int i = 0; i < springCount; i++) {
            float dx = particles.vertices[springPairs[pairIdx + 1] + 4] - particles.vertices[springPairs[pairIdx] + 4];
            float dy = particles.vertices[springPairs[pairIdx + 1] + 5] - particles.vertices[springPairs[pairIdx] + 5];
            float dz = particles.vertices[springPairs[pairIdx + 1] + 6] - particles.vertices[springPairs[pairIdx] + 6];
            // The first term is exactly 0.5 at rest length, which gives a correction of 0.
            // Stretched pairs give a negative value that pulls the ends together, and compressed
            // pairs push apart. Example: rest squared 4, current squared 12, both weights 1: 4 /
            // 16 - 0.5 = -0.25, and each end moves a quarter of the gap toward the other.
            float correction = restLengths[i] / (dx * dx + dy * dy + dz * dz + restLengths[i]);
            correction = (correction - 0.5F) / ((particles.vertices[springPairs[pairIdx]] + particles.vertices[springPairs[pairIdx + 1]]) * 0.5F);
            // An end whose offset-0 value is 0 never moves; springs are solved in order, so later
            // springs see the earlier updates.
            particles.vertices[springPairs[pairIdx] + 4] -= correction * dx * particles.vertices[springPairs[pairIdx]];
            particles.vertices[springPairs[pairIdx] + 5] -= correction * dy * particles.vertices[springPairs[pairIdx]];
            particles.vertices[springPairs[pairIdx] + 6] -= correction * dz * particles.vertices[springPairs[pairIdx]];
            particles.vertices[springPairs[pairIdx + 1] + 4] += correction * dx * particles.vertices[springPairs[pairIdx + 1]];
            particles.vertices[springPairs[pairIdx + 1] + 5] += correction * dy * particles.vertices[springPairs[pairIdx + 1]];
            particles.vertices[springPairs[pairIdx + 1] + 6] += correction * dz * particles.vertices[springPairs[pairIdx + 1]];
            pairIdx += 2;
        }
    }
}
