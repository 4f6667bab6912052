/**
 * Pushes two cars apart when their base particles come closer than 300 on x and z.
 */
public final class CarContact extends Component {
    public final void attach(MeshData target) {
        float dx = target.vertices[4] - renderer.vertices[4];
        float dz = target.vertices[6] - renderer.vertices[6];
        float d = (float) Math.sqrt(dx * dx + dz * dz);
        // Below 1 the direction is undefined and the push would divide by almost zero; at 300 or
        // more the cars do not touch.
        if (d < 1.0F || d >= 300.0F) {
            return;
        }
        // For example, at d 200 push is 0.125, so each car moves 25 along the line between the
        // bases, closing half of the 100 overlap.
        float push = (300.0F - d) / d * 0.25F;
        for (int i = 0; i < renderer.vertexCount; i++) {
            renderer.vertices[10 * i + 4] -= dx * push;
            renderer.vertices[10 * i + 6] -= dz * push;
        }
        for (int i = 0; i < target.vertexCount; i++) {
            target.vertices[10 * i + 4] += dx * push;
            target.vertices[10 * i + 6] += dz * push;
        }
        renderer.visible = true;
        target.visible = true;
    }

    public final void tick() {
    }
}
