/**
 * Moves linked particle meshes by position-based integration and then constrains them. Each update
 * advances the vertices of each enabled mesh under gravity, attaches component pairs that come
 * close on the x/z plane, clamps vertices against the constraints a height field returns around
 * each mesh, and finally calls unload on each enabled mesh. Meshes and pairs live in two singly
 * linked lists, newest first, chained through parent and next.
 */
public final class ParticleSystem
{

  private MeshData particleHead; // particle list
  private float timeScale;
  private float gravity; // world gravity affecting particles
  private float elasticity  = 0.0F;
  private BoundaryConstraint[] forces;
  private HeightField spatialGrid; // supplies the constraints near each particle
  private Component pairHead;

  public ParticleSystem()
  {
    particleHead = null;
    timeScale = 0.0F;
    gravity = -2.0F;
    forces = null;
    spatialGrid = null;
    pairHead = null;
  }

  public void resetAll() {
    for (MeshData p = this.particleHead; p != null; p = p.parent) {
      p.refresh();
    }
  }

  public void update(long deltaTime)
  {
    MeshData p = this.particleHead;
    // The gravity step grows with the square of the elapsed time: at 20 ms, 20 * 20 * 0.0005 =
    // 0.2, times the default -2 gives -0.4 added to y.
    float t = this.gravity * ((float)deltaTime * (float)deltaTime * 0.0005F);

    while (p != null) {
      if (p.isEnabled()) {
        int c = 0;

        for (int i = 0; i < p.vertexCount; i++)
        {
          // Each vertex is a ten-float record: slots 4 to 6 hold the current position and 7 to 9
          // the previous one, and the new position is current plus (current minus previous), so
          // velocity is implied by the last step.
          float px = p.vertices[(c + 7)];
          float py = p.vertices[(c + 8)];
          float pz = p.vertices[(c + 9)];

          p.vertices[(c + 7)] = p.vertices[(c + 4)];
          p.vertices[(c + 8)] = p.vertices[(c + 5)];
          p.vertices[(c + 9)] = p.vertices[(c + 6)];

          p.vertices[(c + 4)] += p.vertices[(c + 4)] - px;
          p.vertices[(c + 5)] += p.vertices[(c + 5)] - py + t;
          p.vertices[(c + 6)] += p.vertices[(c + 6)] - pz;

          c += 0xA;
        }

        p.visible = false;
      }

      p = p.parent;
    }

    this.pairHead.tick();
    for (Component m1 = this.pairHead; m1 != null; m1 = m1.next) {
      for (Component m2 = m1.next; m2 != null; m2 = m2.next) {
        if ((m1.renderer.isEnabled()) && (m2.renderer.isEnabled())) {
          // Closeness uses only the first vertex's x and z, so height difference is ignored.
          if ((Math.abs(m1.renderer.vertices[4] - m2.renderer.vertices[4]) < 300.0F) &&
            (Math.abs(m1.renderer.vertices[6] - m2.renderer.vertices[6]) < 300.0F)) {
            m1.attach(m2.node);
          }

        }

      }

    }

    if (this.spatialGrid != null) {
      p = this.particleHead;

      while (p != null) {
        if (p.isEnabled()) {
          this.spatialGrid.setQueryArea((int)p.vertices[4], (int)p.vertices[6], 500);

          while (!this.spatialGrid.isDone()) {
            BoundaryConstraint[] constraints = this.spatialGrid.nextTileParts();

            int c = 0;

            for (int i = 0; i < p.vertexCount; i++)
            {
              // Constraints are tried in order; the first clampParticle returning true ends the
              // search for that vertex.
              for (int j = 0; (j < constraints.length) && 
                (!constraints[j].clampParticle(p, c)); j++)
              {
              }

              c += 0xA;
            }
          }

        }

        p = p.parent;
      }

    }

    p = this.particleHead;
    while (p != null) {
      if (p.isEnabled()) {
        p.unload();
      }
      p = p.parent;
    }
  }

  /**
   * Prepends, so the newest mesh is handled first; passing null empties the list.
   */
  public void addParticle(MeshData p) {
    if (p != null) {
      p.parent = this.particleHead;
    }
    this.particleHead = p;
  }

  public void addPair(Component p)
  {
    if (p != null) {
      p.next = this.pairHead;
    }
    this.pairHead = p;
  }

  public void setGrid(HeightField p)
  {
    this.spatialGrid = p;
  }
}
