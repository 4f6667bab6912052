/**
 * Pushes particles onto a circle, either out of it or into it, but only particles inside a box.
 * Offsets 4 and 6 of a particle in mesh.vertices are its x and y.
 */
public final class ParticleConstraint implements BoundaryConstraint
{

    /**
     * The boundaries of the category of particles this constraint applies to.
     */
    private float minX, maxX, minY, maxY;
    /**
     * The center of the distance computation for the circle and its radius.
     */
    private float centerX, centerY, radius;
    /**
     * The center and boundaries of the circle/rect before any shift has been applied.
     */
    private float initialMinX, initialMaxX, initialMinY, initialMaxY;
    private float initialCenterX, initialCenterY;
    /**
     * Is the contained category inside the circle?
     * Dictates whether it will be pushed outward or inward;
     */
    private boolean inside;

    public ParticleConstraint(float minx, float maxx, float miny, float maxy,
            float radius, float cx, float cy, boolean inside)
    {
	this.minX = minx;
	this.initialMinX = minx;
	this.maxX = maxx;
	this.initialMaxX = maxx;
	this.minY = miny;
	this.initialMinY = miny;
	this.maxY = maxy;
	this.initialMaxY = maxy;

	this.radius = radius;
	this.centerX = cx;
	this.initialCenterX = cx;
	this.centerY = cy;
	this.initialCenterY = cy;

	this.inside = inside;

    }

    @Override
    public final boolean clampParticle(MeshData mesh, int index)
    {
	// The box test is strict, so a particle lying exactly on an edge is left alone.
	if (!(mesh.vertices[index + 4] > minX && mesh.vertices[index + 4] < maxX
		&& mesh.vertices[index + 6] > minY && mesh.vertices[index + 6] < maxY))
	    return false;
	float dx = mesh.vertices[index + 4] - centerX, dy = mesh.vertices[index + 6] - centerY;
	float dist = (float) Math.sqrt(dx * dx + dy * dy);
	if ((dist < radius && dist > 0 && inside) || (dist > radius && !inside))
	{
	    // Moves the point along the line from the center until its distance equals radius. For
	    // example, radius 10, dist 6 and dx 6, dy 0 adds 4 to x.
	    mesh.vertices[index + 4] += (radius - dist) * dx / dist;
	    mesh.vertices[index + 6] += (radius - dist) * dy / dist;
	    // Offsets 7 to 9 move toward offsets 4 to 6 by the fraction mesh.height. For example, with
	    // height 0.5 they close half the gap.
	    mesh.vertices[index + 7] += (mesh.vertices[index + 4] - mesh.vertices[index + 7])
		    * mesh.height;
	    mesh.vertices[index + 8] += (mesh.vertices[index + 5] - mesh.vertices[index + 8])
		    * mesh.height;
	    mesh.vertices[index + 9] += (mesh.vertices[index + 6] - mesh.vertices[index + 9])
		    * mesh.height;
	    mesh.visible = true;
	}
	// Returns false in every case, even after moving a particle.
	return false;
    }

    /**
     * Offsets are applied to the initial values, so repeated shifts replace each other instead of
     * adding up. The radius stays the same.
     */
    public final void shiftBounds(int dx, int dy)
    {
	minX = initialMinX + dx;
	maxX = initialMaxX + dx;
	centerX = initialCenterX + dx;
	minY = initialMinY + dy;
	maxY = initialMaxY + dy;
	centerY = initialCenterY + dy;
    }

    public final int clampUpper(int index, int farthest, int latest)
    {
	return latest;
    }

}
