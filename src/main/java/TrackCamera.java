/*
 * Builds a closed cubic Hermite track through the added control points, measures its arc length,
 * turns each segment into textured quads from a cross-section shape, and draws the segments near a
 * start index along with two sprite lists. Shapes must be added first, with addShape followed by
 * addShapeVertices, addShapeFaces and setShapeRange, which all edit the newest shape. Then come
 * addTrackPoint and precompute, and after that render, update and the position queries.
 * interpolate writes the shared fields pos, forward, up, right, rollValue and timeOffset, and each
 * query reads them right after calling it. The mesh arrays, transforms and sprite lists are
 * static, so every instance shares them.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class TrackCamera
{
  /**
   * Central-difference tangents of the point positions, three floats per point. One extra slot at
   * index pointCount copies point 0, so the last segment can read its end tangent at (index + 1) *
   * 3 without wrapping.
   */
  private float[] posTangents;
  /**
   * Tangents of the points' lateral vectors, which interpolateSegment blends into up. Same layout
   * as posTangents, wrap slot included.
   */
  private float[] upTangents;
  /**
   * Tangents of the points' normal vectors, which interpolateSegment blends into forward. Same
   * layout, wrap slot included.
   */
  private float[] dirTangents;
  /**
   * Two floats per point, the roll tangent and then the tilt tangent, plus a wrap pair copied from
   * point 0.
   */
  private float[] rollTangents;
  /**
   * Set to points.length by precompute and to 0 by reset. Below 2, every query returns its
   * argument unchanged.
   */
  private int pointCount;
  private float totalLength;
  /**
   * Arc length of segment j, which runs from point j to point j + 1 and from the last point back
   * to point 0.
   */
  private float[] segmentLengths;
  /**
   * Running fraction of totalLength at the end of each segment. Lengths 100, 300 and 100 give 0.2,
   * 0.8 and 1.0.
   */
  private float[] cumulativeLengths;
  /**
   * The previous sample position while precompute sums chord lengths.
   */
  private float[] scratchPos;
  /**
   * Control points in track order. The last one joins back to the first, so the track is a loop.
   */
  public TrackPoint[] points = null;
  private SpriteData[] shapes = null;
  /**
   * Scratch references. precompute and interpolateSegment point tmpPosA and tmpPosB at the points'
   * own position, lateral and normal arrays rather than copying them, so writing through them
   * would change the points.
   */
  private int[] tmpPosA = new int[3]; private int[] tmpPosB = new int[3]; private int tmpRollA; private int tmpRollB; private int tmpRollC; private int tmpRollD;
  /**
   * Outputs of the latest interpolateSegment call. The position queries call interpolate and then
   * read these, so any interpolation in between replaces them.
   */
  public int[] pos = new int[3]; public int[] up = new int[3]; public int[] forward = new int[3]; public int[] right = new int[3]; public int rollValue; private int tiltValue; public int timeOffset;
  /**
   * These statics are shared by every TrackCamera, so sprites added or released through one
   * instance affect all of them.
   */
  private static Sprite2[] preSprites;
  public static Sprite2[] postSprites;
  /**
   * Per-segment origin, set to the spline position at the first section built. Stored vertices are
   * relative to it, and render translates back to it.
   */
  private static Vector3D2[] anchors;
  /**
   * Holds only a translation, because its rotation stays at the identity set in the constructor.
   * tmpTransB receives the view transform times this translation.
   */
  private static AffineTrans tmpTransA;
  private static AffineTrans tmpTransB;
  /**
   * Base mesh per segment, 12 ints per quad: four corners with x, y and z each.
   */
  private static int[][] vertexData;
  /**
   * Texture coordinates per segment, 8 ints per quad: one pair for each corner, in the same corner
   * order as vertexData.
   */
  private static int[][] texData;
  /**
   * Quad count of each segment, passed to renderPrimitives as the primitive count.
   */
  private static int[] vertexCounts;
  /**
   * Four buffers, one for each quarter of every quad, written by subdivideSegment and sized for
   * the largest segment.
   */
  private static int[][] renderVertices;
  private static int[][] renderTexCoords;
  /**
   * Largest per-segment quad count found by precompute, which sets the size of the four
   * subdivision buffers.
   */
  private static int maxVertexCount;
  private Texture trackTexture;
  private int segmentVertexCount;
  private static final int[] zeroArray = { 0 };

  public int currentSegment;
  public TrackCamera()
  {
    // The shared transforms are replaced on every construction, which resets those used by earlier
    // instances.
    tmpTransA = new AffineTrans();
    tmpTransA.setIdentity();
    tmpTransB = new AffineTrans();
    tmpTransB.setIdentity();
    this.pointCount = 0;
    this.currentSegment = 0;
    new Vector3D();
  }

  // Splits every quad of the segment into four smaller quads for the close-up pass.
  private boolean subdivideSegment(int segment)
  {
    // Corners v0 to v3 of each source quad sit at offsets i, i+3, i+6 and i+9, and their texture
    // pairs at j, j+2, j+4 and j+6.
    TrackPoint point = this.points[segment];
    SpriteData shape = this.shapes[point.shapeIndex];
    int i = 0;
    int j = 0;
    try {
      for (int k = 0; k < shape.frameCount; k++) {
        for (int m = 0; m < point.sectionCount; m++)
        {
          // Buffer 0 gets the quad v0, midpoint(v0,v1), center, midpoint(v0,v3). Each sub-quad
          // keeps the source quad's corner order.
          renderVertices[0][i] = vertexData[segment][i];
          renderVertices[0][(i + 1)] = vertexData[segment][(i + 1)];
          renderVertices[0][(i + 2)] = vertexData[segment][(i + 2)];
          renderTexCoords[0][j] = texData[segment][j];
          renderTexCoords[0][(j + 1)] = texData[segment][(j + 1)];
          // Midpoints come from a sum shifted right by 1, which rounds toward negative infinity.
          // 10 and 15 give 12, and -3 and 0 give -2.
          renderVertices[0][(i + 3)] = (vertexData[segment][i] + vertexData[segment][(i + 3)] >> 1);
          renderVertices[0][(i + 4)] = (vertexData[segment][(i + 1)] + vertexData[segment][(i + 4)] >> 1);
          renderVertices[0][(i + 5)] = (vertexData[segment][(i + 2)] + vertexData[segment][(i + 5)] >> 1);
          renderTexCoords[0][(j + 2)] = (texData[segment][j] + texData[segment][(j + 2)] >> 1);
          renderTexCoords[0][(j + 3)] = (texData[segment][(j + 1)] + texData[segment][(j + 3)] >> 1);
          // The center is the average of midpoint(v0,v1) and midpoint(v2,v3). With x values 0, 8,
          // 8 and 0 it is (4 + 4) >> 1 = 4.
          renderVertices[0][(i + 6)] = ((vertexData[segment][i] + vertexData[segment][(i + 3)] >> 1) + (vertexData[segment][(i + 6)] + vertexData[segment][(i + 9)] >> 1) >> 1);
          renderVertices[0][(i + 7)] = ((vertexData[segment][(i + 1)] + vertexData[segment][(i + 4)] >> 1) + (vertexData[segment][(i + 7)] + vertexData[segment][(i + 10)] >> 1) >> 1);
          renderVertices[0][(i + 8)] = ((vertexData[segment][(i + 2)] + vertexData[segment][(i + 5)] >> 1) + (vertexData[segment][(i + 8)] + vertexData[segment][(i + 11)] >> 1) >> 1);
          renderTexCoords[0][(j + 4)] = ((texData[segment][j] + texData[segment][(j + 2)] >> 1) + (texData[segment][(j + 4)] + texData[segment][(j + 6)] >> 1) >> 1);
          renderTexCoords[0][(j + 5)] = ((texData[segment][(j + 1)] + texData[segment][(j + 3)] >> 1) + (texData[segment][(j + 5)] + texData[segment][(j + 7)] >> 1) >> 1);
          renderVertices[0][(i + 9)] = (vertexData[segment][i] + vertexData[segment][(i + 9)] >> 1);
          renderVertices[0][(i + 10)] = (vertexData[segment][(i + 1)] + vertexData[segment][(i + 10)] >> 1);
          renderVertices[0][(i + 11)] = (vertexData[segment][(i + 2)] + vertexData[segment][(i + 11)] >> 1);
          renderTexCoords[0][(j + 6)] = (texData[segment][j] + texData[segment][(j + 6)] >> 1);
          renderTexCoords[0][(j + 7)] = (texData[segment][(j + 1)] + texData[segment][(j + 7)] >> 1);
          // Buffer 1 gets the quad midpoint(v0,v3), center, midpoint(v2,v3), v3.
          renderVertices[1][i] = renderVertices[0][(i + 9)];
          renderVertices[1][(i + 1)] = renderVertices[0][(i + 10)];
          renderVertices[1][(i + 2)] = renderVertices[0][(i + 11)];
          renderTexCoords[1][j] = (texData[segment][j] + texData[segment][(j + 6)] >> 1);
          renderTexCoords[1][(j + 1)] = (texData[segment][(j + 1)] + texData[segment][(j + 7)] >> 1);
          renderVertices[1][(i + 3)] = renderVertices[0][(i + 6)];
          renderVertices[1][(i + 4)] = renderVertices[0][(i + 7)];
          renderVertices[1][(i + 5)] = renderVertices[0][(i + 8)];
          renderTexCoords[1][(j + 2)] = renderTexCoords[0][(j + 4)];
          renderTexCoords[1][(j + 3)] = renderTexCoords[0][(j + 5)];
          renderVertices[1][(i + 6)] = (vertexData[segment][(i + 6)] + vertexData[segment][(i + 9)] >> 1);
          renderVertices[1][(i + 7)] = (vertexData[segment][(i + 7)] + vertexData[segment][(i + 10)] >> 1);
          renderVertices[1][(i + 8)] = (vertexData[segment][(i + 8)] + vertexData[segment][(i + 11)] >> 1);
          renderTexCoords[1][(j + 4)] = (texData[segment][(j + 4)] + texData[segment][(j + 6)] >> 1);
          renderTexCoords[1][(j + 5)] = (texData[segment][(j + 5)] + texData[segment][(j + 7)] >> 1);
          renderVertices[1][(i + 9)] = vertexData[segment][(i + 9)];
          renderVertices[1][(i + 10)] = vertexData[segment][(i + 10)];
          renderVertices[1][(i + 11)] = vertexData[segment][(i + 11)];
          renderTexCoords[1][(j + 6)] = texData[segment][(j + 6)];
          renderTexCoords[1][(j + 7)] = texData[segment][(j + 7)];
          // Buffer 2 gets the quad midpoint(v0,v1), v1, midpoint(v1,v2), center.
          renderVertices[2][i] = renderVertices[0][(i + 3)];
          renderVertices[2][(i + 1)] = renderVertices[0][(i + 4)];
          renderVertices[2][(i + 2)] = renderVertices[0][(i + 5)];
          renderTexCoords[2][j] = renderTexCoords[0][(j + 2)];
          renderTexCoords[2][(j + 1)] = renderTexCoords[0][(j + 3)];
          renderVertices[2][(i + 3)] = vertexData[segment][(i + 3)];
          renderVertices[2][(i + 4)] = vertexData[segment][(i + 4)];
          renderVertices[2][(i + 5)] = vertexData[segment][(i + 5)];
          renderTexCoords[2][(j + 2)] = texData[segment][(j + 2)];
          renderTexCoords[2][(j + 3)] = texData[segment][(j + 3)];
          renderVertices[2][(i + 6)] = (vertexData[segment][(i + 3)] + vertexData[segment][(i + 6)] >> 1);
          renderVertices[2][(i + 7)] = (vertexData[segment][(i + 4)] + vertexData[segment][(i + 7)] >> 1);
          renderVertices[2][(i + 8)] = (vertexData[segment][(i + 5)] + vertexData[segment][(i + 8)] >> 1);
          renderTexCoords[2][(j + 4)] = (texData[segment][(j + 2)] + texData[segment][(j + 4)] >> 1);
          renderTexCoords[2][(j + 5)] = (texData[segment][(j + 3)] + texData[segment][(j + 5)] >> 1);
          renderVertices[2][(i + 9)] = renderVertices[0][(i + 6)];
          renderVertices[2][(i + 10)] = renderVertices[0][(i + 7)];
          renderVertices[2][(i + 11)] = renderVertices[0][(i + 8)];
          renderTexCoords[2][(j + 6)] = renderTexCoords[0][(j + 4)];
          renderTexCoords[2][(j + 7)] = renderTexCoords[0][(j + 5)];
          // Buffer 3 gets the quad center, midpoint(v1,v2), v2, midpoint(v2,v3), reusing values
          // already stored in buffers 0 to 2.
          renderVertices[3][i] = renderVertices[0][(i + 6)];
          renderVertices[3][(i + 1)] = renderVertices[0][(i + 7)];
          renderVertices[3][(i + 2)] = renderVertices[0][(i + 8)];
          renderTexCoords[3][j] = renderTexCoords[0][(j + 4)];
          renderTexCoords[3][(j + 1)] = renderTexCoords[0][(j + 5)];
          renderVertices[3][(i + 3)] = renderVertices[2][(i + 6)];
          renderVertices[3][(i + 4)] = renderVertices[2][(i + 7)];
          renderVertices[3][(i + 5)] = renderVertices[2][(i + 8)];
          renderTexCoords[3][(j + 2)] = renderTexCoords[2][(j + 4)];
          renderTexCoords[3][(j + 3)] = renderTexCoords[2][(j + 5)];
          renderVertices[3][(i + 6)] = vertexData[segment][(i + 6)];
          renderVertices[3][(i + 7)] = vertexData[segment][(i + 7)];
          renderVertices[3][(i + 8)] = vertexData[segment][(i + 8)];
          renderTexCoords[3][(j + 4)] = texData[segment][(j + 4)];
          renderTexCoords[3][(j + 5)] = texData[segment][(j + 5)];
          renderVertices[3][(i + 9)] = renderVertices[1][(i + 6)];
          renderVertices[3][(i + 10)] = renderVertices[1][(i + 7)];
          renderVertices[3][(i + 11)] = renderVertices[1][(i + 8)];
          renderTexCoords[3][(j + 6)] = renderTexCoords[1][(j + 4)];
          renderTexCoords[3][(j + 7)] = renderTexCoords[1][(j + 5)];

          // The loop runs frameCount times sectionCount, the count precompute stored in
          // vertexCounts, so each buffer ends with as many quads as the base mesh.
          i += 12;
          j += 8;
        }
      }
    }
    catch (Exception exception) {
      // Any exception, such as an index past a buffer's end, is reported with the counters
      // reached. Returning false makes render draw nothing for this segment.
      System.out.println("counterMesh:" + i);
      System.out.println("counterTex:" + j);
      System.out.println("mesh_high[0].length : " + renderVertices[0].length);
      System.out.println("mesh_tex[0].length : " + renderTexCoords[0].length);
      return false;
    }
    return true;
  }

  /**
   * Draws pre sprites, then visibleCount + 1 consecutive segments starting one before startIndex,
   * then post sprites near startIndex. It uses figureLayout and viewTransform from scene.
   */
  public final void render(Scene scene, Graphics3D g3d, Effect3D effect, int visibleCount, int startIndex)
  {
    // elapsedTime is reset here and then grows by each drawn segment's quad count.
    GlobalState.elapsedTime = 0L;

    // Pre sprites are drawn only when difficulty exceeds 2, each under the plain view transform. A
    // sprite of kind 2 flushes the queue right after itself.
    if ((preSprites != null) && (GlobalState.difficulty > 2)) {
      for (int i = 0; i < preSprites.length; i++) {
        if (preSprites[i] != null) {
          scene.figureLayout.setAffineTrans(scene.viewTransform);
          preSprites[i].render(scene, g3d, effect);
          if (preSprites[i].kind == 2) {
            g3d.flush();
          }
        }
      }
    }

    if (GlobalState.difficulty > 1) {
      // visibleCount is clamped to 0 through points.length, so a segment is never visited twice
      // except when it is the entry for k = -1.
      if (visibleCount < 0)
        visibleCount = 0;
      if (visibleCount > this.points.length)
        visibleCount = this.points.length;
      int j = 0;
      GlobalState.score = 0;
      // k = -1 selects the segment before startIndex. With 10 points and startIndex 0, m = (10 - 1
      // + 0) % 10 = 9.
      for (int k = -1; k < visibleCount; k++) {
        int m = 0;
        if (k < 0)
          m = (this.points.length + k + startIndex) % this.points.length;
        else {
          m = (k + startIndex) % this.points.length;
        }

        // The stored vertices are relative to the anchor, so the layout is the view transform
        // times a translation to that anchor.
        tmpTransA.m03 = anchors[m].x;
        tmpTransA.m13 = anchors[m].y;
        tmpTransA.m23 = anchors[m].z;

        tmpTransB.mul(scene.viewTransform, tmpTransA);
        scene.figureLayout.setAffineTrans(tmpTransB);

        // A segment is skipped, and counted in GlobalState.score, only when it is not startIndex
        // or one of its neighbors, fails the visibility test at distance 5000, and is not the k =
        // -1 entry. With startIndex 0, (startIndex - 1) % length is -1 and matches no segment, but
        // the last segment is still drawn as the k = -1 entry.
        if ((startIndex != m) && ((startIndex - 1) % this.points.length != m) && ((startIndex + 1) % this.points.length != m) && (!scene.isVisible(tmpTransB.m03, tmpTransB.m13, tmpTransB.m23, 5000)) && (k != -1))
        {
          GlobalState.score += 1;
        }
        else
        {
          // k = 0 is the segment at startIndex. With soundEnabled it is drawn as four subdivided
          // buffers, so elapsedTime grows by four times its quad count.
          if ((k == 0) && (GlobalState.soundEnabled)) {
            if (subdivideSegment(m)) {
              for (int n = 0; n < renderVertices.length; n++) {
                g3d.renderPrimitives(this.trackTexture, 0, 0, scene.figureLayout, effect, 67121168, vertexCounts[m], renderVertices[n], zeroArray, renderTexCoords[n], zeroArray);

                GlobalState.elapsedTime += vertexCounts[m];
              }
            }
          } else {
            // Every other drawn segment uses its base mesh and texture coordinates directly.
            g3d.renderPrimitives(this.trackTexture, 0, 0, scene.figureLayout, effect, 67121168, vertexCounts[m], vertexData[m], zeroArray, texData[m], zeroArray);

            GlobalState.elapsedTime += vertexCounts[m];
          }
        }
      }
    }
    // Queued track primitives are flushed before any post sprite is drawn.
    g3d.flush();
    // A post sprite is drawn only when its segment is 0 to 2 steps ahead of startIndex, wrapping
    // around. With 10 points, startIndex 8 and segment 0: (0 - 8 + 10) % 10 = 2, so it is drawn.
    if ((postSprites != null) && (GlobalState.difficulty > 2))
      for (int i = 0; i < postSprites.length; i++)
        if ((postSprites[i] != null) && ((postSprites[i].segment - startIndex + this.points.length) % this.points.length < 3))
        {
          scene.figureLayout.setAffineTrans(scene.viewTransform);
          postSprites[i].render(scene, g3d, effect);
        }
  }

  /**
   * Passes time to every non-null sprite in both shared lists.
   */
  public final void update(long time)
  {
    if (preSprites != null) {
      for (int i = 0; i < preSprites.length; i++) {
        if (preSprites[i] != null) {
          preSprites[i].update(time);
        }
      }
    }
    if (postSprites != null) {
      for (int i = 0; i < postSprites.length; i++) {
        if (postSprites[i] != null)
          postSprites[i].update(time);
      }
    }
  }

  /**
   * Clears instance data and the shared static meshes, transforms and sprite lists. This affects
   * every instance, so precompute must run again and sprites must be re-added before the next
   * render.
   */
  public final void release()
  {
    this.posTangents = null;
    this.upTangents = null;
    this.dirTangents = null;
    this.rollTangents = null;
    this.tmpPosA = (this.tmpPosB = null);
    this.pos = (this.up = this.right = null);
    this.segmentLengths = null;
    this.cumulativeLengths = null;
    this.scratchPos = null;
    if (preSprites != null) {
      for (int i = 0; i < preSprites.length; i++)
        preSprites[i] = null;
    }
    preSprites = null;
    if (postSprites != null) {
      for (int i = 0; i < postSprites.length; i++)
        postSprites[i] = null;
    }
    postSprites = null;
    if (this.points != null) {
      for (int i = 0; i < this.points.length; i++)
        this.points[i] = null;
    }
    this.points = null;

    if (this.shapes != null) {
      for (int i = 0; i < this.shapes.length; i++)
        this.shapes[i] = null;
    }
    this.shapes = null;

    if (vertexData != null) {
      for (int i = 0; i < vertexData.length; i++)
        vertexData[i] = null;
    }
    vertexData = null;

    if (texData != null) {
      for (int i = 0; i < texData.length; i++)
        texData[i] = null;
    }
    texData = null;
    vertexCounts = null;

    if (renderVertices != null) {
      for (int i = 0; i < renderVertices.length; i++)
        renderVertices[i] = null;
    }
    renderVertices = null;

    if (renderTexCoords != null) {
      for (int i = 0; i < renderTexCoords.length; i++)
        renderTexCoords[i] = null;
    }
    renderTexCoords = null;
    tmpTransA = (tmpTransB = null);
    if (anchors != null) {
      for (int i = 0; i < anchors.length; i++)
        anchors[i] = null;
    }
    anchors = null;
  }

  /**
   * Only pointCount is cleared. The queries and getTotalLength then return early until precompute
   * runs again, and the built arrays are kept.
   */
  public final void reset()
  {
    this.pointCount = 0;
  }

  /**
   * Needs shapes and points already added. It computes tangents, then per-segment arc lengths,
   * then the meshes and subdivision buffers, and finally each post sprite's segment.
   */
  public final void precompute()
  {
    // With no points nothing is built and the earlier state stays.
    if (this.points == null) return;
    this.pointCount = this.points.length;
    // Each tangent array has pointCount + 1 entries, leaving room for the wrap slot filled after
    // the loop.
    this.posTangents = new float[(this.pointCount + 1) * 3];
    this.upTangents = new float[(this.pointCount + 1) * 3];
    this.dirTangents = new float[(this.pointCount + 1) * 3];
    this.rollTangents = new float[this.pointCount + 1 << 1];
    this.segmentLengths = new float[(this.pointCount + 1) * 3];
    this.cumulativeLengths = new float[(this.pointCount + 1) * 3];
    this.scratchPos = new float[3];
    this.trackTexture = TextureLoader.loadTexture("trk_acc");
    // Shared arrays are allocated only when null, so they keep the size from the first call until
    // release.
    if (anchors == null)
      anchors = new Vector3D2[this.points.length];
    if (vertexData == null)
      vertexData = new int[this.points.length][];
    if (texData == null)
      texData = new int[this.points.length][];
    if (vertexCounts == null)
      vertexCounts = new int[this.points.length];
    maxVertexCount = 0;

    if (this.pointCount > 1) {
      this.posTangents[0] = (this.posTangents[1] = this.posTangents[2] = 0.0F);
      this.posTangents[((this.pointCount - 1) * 3)] = (this.posTangents[((this.pointCount - 1) * 3 + 1)] = this.posTangents[((this.pointCount - 1) * 3 + 2)] = 0.0F);
      for (int j = 0; j < this.pointCount; j++)
      {
        // The next point wraps to 0 and the previous one wraps to the last point. The tangent is
        // half their difference: x values 0 and 200 give 100.
        if (j == this.pointCount - 1)
          this.tmpPosA = this.points[0].position;
        else {
          this.tmpPosA = this.points[(j + 1)].position;
        }
        if (j == 0)
          this.tmpPosB = this.points[(this.points.length - 1)].position;
        else {
          this.tmpPosB = this.points[(j - 1)].position;
        }
        this.posTangents[(j * 3)] = (0.5F * (this.tmpPosA[0] - this.tmpPosB[0]));
        this.posTangents[(j * 3 + 1)] = (0.5F * (this.tmpPosA[1] - this.tmpPosB[1]));
        this.posTangents[(j * 3 + 2)] = (0.5F * (this.tmpPosA[2] - this.tmpPosB[2]));

        // The same central difference over lateral vectors fills upTangents.
        if (j == this.pointCount - 1)
          this.tmpPosA = this.points[0].lateral;
        else {
          this.tmpPosA = this.points[(j + 1)].lateral;
        }
        if (j == 0)
          this.tmpPosB = this.points[(this.points.length - 1)].lateral;
        else {
          this.tmpPosB = this.points[(j - 1)].lateral;
        }
        this.upTangents[(j * 3)] = (0.5F * (this.tmpPosA[0] - this.tmpPosB[0]));
        this.upTangents[(j * 3 + 1)] = (0.5F * (this.tmpPosA[1] - this.tmpPosB[1]));
        this.upTangents[(j * 3 + 2)] = (0.5F * (this.tmpPosA[2] - this.tmpPosB[2]));

        // The same central difference over normal vectors fills dirTangents.
        if (j == this.pointCount - 1)
          this.tmpPosA = this.points[0].normal;
        else {
          this.tmpPosA = this.points[(j + 1)].normal;
        }
        if (j == 0)
          this.tmpPosB = this.points[(this.points.length - 1)].normal;
        else {
          this.tmpPosB = this.points[(j - 1)].normal;
        }
        this.dirTangents[(j * 3)] = (0.5F * (this.tmpPosA[0] - this.tmpPosB[0]));
        this.dirTangents[(j * 3 + 1)] = (0.5F * (this.tmpPosA[1] - this.tmpPosB[1]));
        this.dirTangents[(j * 3 + 2)] = (0.5F * (this.tmpPosA[2] - this.tmpPosB[2]));

        // Roll and tilt take the same wrapped difference and are stored as a pair.
        if (j == this.pointCount - 1) {
          this.tmpRollA = this.points[0].roll;
          this.tmpRollB = this.points[0].tilt;
        } else {
          this.tmpRollA = this.points[(j + 1)].roll;
          this.tmpRollB = this.points[(j + 1)].tilt;
        }
        if (j == 0) {
          this.tmpRollC = this.points[(this.points.length - 1)].roll;
          this.tmpRollD = this.points[(this.points.length - 1)].tilt;
        } else {
          this.tmpRollC = this.points[(j - 1)].roll;
          this.tmpRollD = this.points[(j - 1)].tilt;
        }
        this.rollTangents[(j << 1)] = (0.5F * (this.tmpRollA - this.tmpRollC));
        this.rollTangents[((j << 1) + 1)] = (0.5F * (this.tmpRollB - this.tmpRollD));
      }
      // The wrap slot at pointCount copies point 0's tangents, which the last segment reads as its
      // end tangent.
      this.posTangents[(this.pointCount * 3)] = this.posTangents[0];
      this.posTangents[(this.pointCount * 3 + 1)] = this.posTangents[1];
      this.posTangents[(this.pointCount * 3 + 2)] = this.posTangents[2];
      this.upTangents[(this.pointCount * 3)] = this.upTangents[0];
      this.upTangents[(this.pointCount * 3 + 1)] = this.upTangents[1];
      this.upTangents[(this.pointCount * 3 + 2)] = this.upTangents[2];
      this.dirTangents[(this.pointCount * 3)] = this.dirTangents[0];
      this.dirTangents[(this.pointCount * 3 + 1)] = this.dirTangents[1];
      this.dirTangents[(this.pointCount * 3 + 2)] = this.dirTangents[2];
      this.rollTangents[(this.pointCount << 1)] = this.rollTangents[0];
      this.rollTangents[((this.pointCount << 1) + 1)] = this.rollTangents[1];
    }

    if (this.pointCount <= 1) {
      this.totalLength = 0.0F;
    } else {
      this.totalLength = 0.0F;
      for (int j = 0; j < this.pointCount; j++) {
        // k is the number of chords summed for this segment, starting at 1.
        int k = 1;
        float change = 1.0F;
        float previousLength = 0.0F;
        // Doubles the sample count until the measured arc length converges.
        while (change > 0.005D) {
          float tStep = 1.0F / k;
          // Sampling starts at the control point itself, since the Hermite result at t = 0 is that
          // point.
          this.scratchPos[0] = this.points[j].position[0];
          this.scratchPos[1] = this.points[j].position[1];
          this.scratchPos[2] = this.points[j].position[2];
          this.segmentLengths[j] = 0.0F;
          for (int m = 1; m <= k; m++) {
            // Each sample rewrites pos and the other shared frame fields, which precompute leaves
            // at the last sample.
            interpolateSegment(m * tStep, j, 1);
            float[] lengths = this.segmentLengths; lengths[j] = (float)(lengths[j] + Math.sqrt((this.pos[0] - this.scratchPos[0]) * (this.pos[0] - this.scratchPos[0]) + (this.pos[1] - this.scratchPos[1]) * (this.pos[1] - this.scratchPos[1]) + (this.pos[2] - this.scratchPos[2]) * (this.pos[2] - this.scratchPos[2])));

            this.scratchPos[0] = this.pos[0];
            this.scratchPos[1] = this.pos[1];
            this.scratchPos[2] = this.pos[2];
          }
          // The first pass always gives change 1, since previousLength is 0. A segment of length 0
          // gives 0/0 = NaN, which fails the loop test and stops. Going from 100 to 100.4 gives
          // about 0.004, which also stops the loop.
          change = (this.segmentLengths[j] - previousLength) / this.segmentLengths[j];
          previousLength = this.segmentLengths[j];
          k <<= 1;
        }
        this.totalLength += this.segmentLengths[j];
      }

      // Each entry adds this segment's share of the total to the one before. The last entry is
      // therefore close to 1, and interpolate searches these entries.
      for (int j = 0; j < this.pointCount; j++)
        if (j == 0)
          this.cumulativeLengths[j] = (this.segmentLengths[j] / this.totalLength);
        else
          this.cumulativeLengths[j] = (this.cumulativeLengths[(j - 1)] + this.segmentLengths[j] / this.totalLength);
    }
    // Builds each segment's quads. Every point needs a shape with vertices, face tables for each
    // frame, and a range.
    for (int i1 = 0; i1 < this.points.length; i1++) {
      int mode = 31;
      TrackPoint point = this.points[i1];
      SpriteData shape = this.shapes[point.shapeIndex];
      // Quads per segment, one per frame and section. addTrackPoint keeps this between 1 and 255.
      this.segmentVertexCount = (point.sectionCount * shape.frameCount);
      // Per-segment arrays are allocated only when null, so they keep their first size.
      if (anchors[i1] == null)
        anchors[i1] = new Vector3D2();
      if (vertexData[i1] == null)
        vertexData[i1] = new int[this.segmentVertexCount * 12];
      if (texData[i1] == null)
        texData[i1] = new int[this.segmentVertexCount << 3];
      if (maxVertexCount < this.segmentVertexCount) {
        maxVertexCount = this.segmentVertexCount;
      }
      int j = 0;
      int k = 0;
      vertexCounts[i1] = 0;
      for (int m = 0; m < shape.frameCount; m++)
      {
        int part = 0;
        int step = 0;
        for (int order = 0; order < point.sectionCount; order++)
        {
          // Sections are built starting from the middle one and wrapping, e.g. sectionCount 4
          // gives the order 2, 3, 0, 1. The anchor taken at order == 0 therefore lies mid-segment, at
          // t = 0.5 in that example.
          int section = (order + point.sectionCount / 2) % point.sectionCount;
          int texBase = part << 3;
          // For section 2 of 4, the quad spans t = 0.5 to 0.75 of the segment.
          float tStart = (float) section / point.sectionCount;
          float tEnd = (float) (section + 1) / point.sectionCount;
          interpolateSegment(tStart, i1, mode);
          if (order == 0) {
            // The anchor must exist before the first vertex, since each vertex subtracts it. Later
            // frames set the same value again, because order 0 always lands on the same t.
            anchors[i1].setComponents(this.pos[0], this.pos[1], this.pos[2]);
          }
          int[] offsets = new int[8];
          // Each frame holds 8 indices, four for the segment start and four for its end. Offsets
          // 0-3 are interpolated at the section's start tStart, and 4-7 at its end tEnd. A frame added
          // from four values has equal halves, so its cross-section is constant.
          for (int i7 = 0; i7 < 8; i7++)
            if (i7 < 4)
              offsets[i7] = (shape.indices[((m << 3) + i7)] + (int)(tStart * (shape.indices[((m << 3) + i7 + 4)] - shape.indices[((m << 3) + i7)])));
            else {
              offsets[i7] = (shape.indices[((m << 3) + i7 - 4)] + (int)(tEnd * (shape.indices[((m << 3) + i7)] - shape.indices[((m << 3) + i7 - 4)])));
            }
          // A corner is the spline point minus the anchor, plus offsets[0] scaled by rollValue
          // along right, plus offsets[1] scaled by tiltValue along up, each product shifted right
          // by 12. For example, rollValue 2048 and offset 400 give 200, and with right[0] 4096
          // that adds 200.
          vertexData[i1][j] = (this.pos[0] - anchors[i1].x + ((this.rollValue * offsets[0] >> 12) * this.right[0] >> 12) + ((this.tiltValue * offsets[1] >> 12) * this.up[0] >> 12));

          vertexData[i1][(j + 1)] = (this.pos[1] - anchors[i1].y + ((this.rollValue * offsets[0] >> 12) * this.right[1] >> 12) + ((this.tiltValue * offsets[1] >> 12) * this.up[1] >> 12));

          vertexData[i1][(j + 2)] = (this.pos[2] - anchors[i1].z + ((this.rollValue * offsets[0] >> 12) * this.right[2] >> 12) + ((this.tiltValue * offsets[1] >> 12) * this.up[2] >> 12));

          // Each corner takes a texture pair from the current face record's 8 values at texBase.
          texData[i1][k] = shape.parts[m].values[texBase];
          texData[i1][(k + 1)] = shape.parts[m].values[(texBase + 1)];

          vertexData[i1][(j + 3)] = (this.pos[0] - anchors[i1].x + ((this.rollValue * offsets[2] >> 12) * this.right[0] >> 12) + ((this.tiltValue * offsets[3] >> 12) * this.up[0] >> 12));

          vertexData[i1][(j + 4)] = (this.pos[1] - anchors[i1].y + ((this.rollValue * offsets[2] >> 12) * this.right[1] >> 12) + ((this.tiltValue * offsets[3] >> 12) * this.up[1] >> 12));

          vertexData[i1][(j + 5)] = (this.pos[2] - anchors[i1].z + ((this.rollValue * offsets[2] >> 12) * this.right[2] >> 12) + ((this.tiltValue * offsets[3] >> 12) * this.up[2] >> 12));

          texData[i1][(k + 2)] = shape.parts[m].values[(texBase + 2)];
          texData[i1][(k + 3)] = shape.parts[m].values[(texBase + 3)];

          // The frame is recomputed at the section's end for the last two corners.
          interpolateSegment(tEnd, i1, mode);
          vertexData[i1][(j + 6)] = (this.pos[0] - anchors[i1].x + ((this.rollValue * offsets[6] >> 12) * this.right[0] >> 12) + ((this.tiltValue * offsets[7] >> 12) * this.up[0] >> 12));

          vertexData[i1][(j + 7)] = (this.pos[1] - anchors[i1].y + ((this.rollValue * offsets[6] >> 12) * this.right[1] >> 12) + ((this.tiltValue * offsets[7] >> 12) * this.up[1] >> 12));

          vertexData[i1][(j + 8)] = (this.pos[2] - anchors[i1].z + ((this.rollValue * offsets[6] >> 12) * this.right[2] >> 12) + ((this.tiltValue * offsets[7] >> 12) * this.up[2] >> 12));

          // The end corners use offsets 6 and 7 and then 4 and 5, with texture values in the same
          // swapped order. This keeps the corners in order around the quad.
          texData[i1][(k + 4)] = shape.parts[m].values[(texBase + 6)];
          texData[i1][(k + 5)] = shape.parts[m].values[(texBase + 7)];

          vertexData[i1][(j + 9)] = (this.pos[0] - anchors[i1].x + ((this.rollValue * offsets[4] >> 12) * this.right[0] >> 12) + ((this.tiltValue * offsets[5] >> 12) * this.up[0] >> 12));

          vertexData[i1][(j + 10)] = (this.pos[1] - anchors[i1].y + ((this.rollValue * offsets[4] >> 12) * this.right[1] >> 12) + ((this.tiltValue * offsets[5] >> 12) * this.up[1] >> 12));

          vertexData[i1][(j + 11)] = (this.pos[2] - anchors[i1].z + ((this.rollValue * offsets[4] >> 12) * this.right[2] >> 12) + ((this.tiltValue * offsets[5] >> 12) * this.up[2] >> 12));

          texData[i1][(k + 6)] = shape.parts[m].values[(texBase + 4)];
          texData[i1][(k + 7)] = shape.parts[m].values[(texBase + 5)];

          // One quad is written: 12 vertex ints and 8 texture ints.
          j += 12;
          vertexCounts[i1]++;
          k += 8;

          step++;
          // Each face record covers counts[part] consecutive sections before moving to the next
          // record, and wraps to the first after parts[m].count records. texBase = part * 8 selects
          // that record's 8 texture values.
          if (step == shape.parts[m].extras[part])
          {
            part++;
            step = 0;
            if (part == shape.parts[m].count) {
              part = 0;
            }
          }
        }
      }
    }

    // The four subdivision buffers are reallocated on each call, sized for the largest segment.
    if (maxVertexCount > 0) {
      renderVertices = new int[4][];
      for (int i1 = 0; i1 < renderVertices.length; i1++) {
        renderVertices[i1] = new int[maxVertexCount * 12];
      }
      renderTexCoords = new int[4][];
      for (int i1 = 0; i1 < renderTexCoords.length; i1++) {
        renderTexCoords[i1] = new int[maxVertexCount << 3];
      }
    }

    // Each post sprite's fraction is wrapped into [0, 1) and mapped to the first segment whose
    // cumulative fraction reaches it. A fraction of 1.3 becomes 0.3. A negative fraction, or fewer
    // than 2 points, leaves segment -1.
    if (postSprites != null)
      for (int i1 = 0; i1 < postSprites.length; i1++) {
        Sprite2 sprite = postSprites[i1];
        float anchorT = postSprites[i1].fraction;
        int segment = -1;
        if ((this.pointCount >= 2) && (!(anchorT < 0.0F))) {
          float t = (float)(anchorT - Math.floor(anchorT));
          if (this.pointCount == 2) {
            segment = 0;
          }
          else {
            for (int i6 = 0; i6 < this.pointCount; i6++)
              if (this.cumulativeLengths[i6] >= t)
              {
                segment = i6;
                break;
              }
          }
        }
        sprite.segment = segment;
      }
  }

  /**
   * Appends an empty shape. The shape edit methods that follow always act on this newest one.
   */
  public final void addShape()
  {
    if (this.shapes == null) {
      this.shapes = new SpriteData[1];
      this.shapes[0] = new SpriteData();
    } else {
      SpriteData[] oldShapes = this.shapes;
      this.shapes = new SpriteData[this.shapes.length + 1];
      System.arraycopy(oldShapes, 0, this.shapes, 0, oldShapes.length);
      this.shapes[(this.shapes.length - 1)] = new SpriteData();
    }
  }

  /**
   * Appends one frame of 8 ints to the newest shape. Any length other than 4 or 8 is ignored.
   */
  public final void addShapeVertices(int[] values)
  {
    SpriteData shape = this.shapes[(this.shapes.length - 1)];
    if ((values.length == 4) || (values.length == 8)) {
      int i = 0;
      if (shape.indices == null) {
        shape.indices = new int[8];
      } else {
        int[] oldIndices = shape.indices;
        shape.indices = new int[shape.indices.length + 8];
        System.arraycopy(oldIndices, 0, shape.indices, 0, oldIndices.length);
        i = oldIndices.length;
      }
      if (values.length == 4) {
        // Four values fill both halves equally, so the frame's start and end match.
        shape.indices[(i + 4)] = (shape.indices[i + 0] = values[0]);
        shape.indices[(i + 5)] = (shape.indices[i + 1] = values[1]);
        shape.indices[(i + 6)] = (shape.indices[i + 2] = values[2]);
        shape.indices[(i + 7)] = (shape.indices[i + 3] = values[3]);
      } else {
        // Eight values are copied in place, with the first four as the start half and the last
        // four as the end half.
        shape.indices[(i + 0)] = values[0];
        shape.indices[(i + 4)] = values[4];
        shape.indices[(i + 1)] = values[1];
        shape.indices[(i + 5)] = values[5];
        shape.indices[(i + 2)] = values[2];
        shape.indices[(i + 6)] = values[6];
        shape.indices[(i + 3)] = values[3];
        shape.indices[(i + 7)] = values[7];
      }
      // Two calls leave 16 ints, so frameCount is 2.
      shape.frameCount = (shape.indices.length >> 3);
    }
  }

  /**
   * precompute reads parts[m] for each frame m, so a shape needs at least one face table per
   * frame. A null partData is ignored.
   */
  public final void addShapeFaces(int partCount, int[] partData)
  {
    SpriteData shape = this.shapes[(this.shapes.length - 1)];
    if (partData != null) {
      if (shape.parts == null) {
        shape.parts = new RecordTable[1];
        shape.parts[0] = new RecordTable(shape, partCount, partData);
      } else {
        RecordTable[] oldParts = shape.parts;
        shape.parts = new RecordTable[shape.parts.length + 1];
        System.arraycopy(oldParts, 0, shape.parts, 0, oldParts.length);
        shape.parts[(shape.parts.length - 1)] = new RecordTable(shape, partCount, partData);
      }
    }
  }

  /**
   * interpolateSegment sets timeOffset by blending baseIndex at t = 0 toward stride at t = 1. With
   * 100 and 300, t = 0.25 gives 150.
   */
  public final void setShapeRange(int baseIndex, int stride)
  {
    SpriteData shape = this.shapes[(this.shapes.length - 1)];
    shape.baseIndex = baseIndex;
    shape.stride = stride;
  }

  /**
   * Appends a sprite to the shared pre list and returns it for the caller to set up.
   */
  public final Sprite2 addPreSprite()
  {
    if (preSprites == null) {
      preSprites = new Sprite2[1];
      preSprites[0] = new Sprite2();
    } else {
      Sprite2[] oldSprites = preSprites;
      preSprites = new Sprite2[preSprites.length + 1];
      System.arraycopy(oldSprites, 0, preSprites, 0, oldSprites.length);
      preSprites[(preSprites.length - 1)] = new Sprite2();
    }
    return preSprites[(preSprites.length - 1)];
  }
  /**
   * Appends a sprite to the shared post list. Its segment is assigned by precompute.
   */
  public final Sprite2 addPostSprite() { if (postSprites == null) {
      postSprites = new Sprite2[1];
      postSprites[0] = new Sprite2();
    } else {
      Sprite2[] oldSprites = postSprites;
      postSprites = new Sprite2[postSprites.length + 1];
      System.arraycopy(oldSprites, 0, postSprites, 0, oldSprites.length);
      postSprites[(postSprites.length - 1)] = new Sprite2();
    }
    return postSprites[(postSprites.length - 1)];
  }



  /**
   * Needs exactly 13 ints. data[12] must index an existing shape, or the lookup throws.
   */
  public final void addTrackPoint(int[] data)
  {
    if (data.length != 13) return;
    // The shape's frameCount times data[11] must be 1 to 255, or the point is dropped silently.
    // For example, 4 times 64 is 256, which is dropped.
    int i = this.shapes[data[12]].frameCount * data[11];
    if ((i > 255) || (i <= 0)) {
      // skip creation when outside segment size constraints
    }
    else if (this.points == null) {
      this.points = new TrackPoint[1];
      this.points[0] = new TrackPoint(data);
    } else {
      TrackPoint[] oldPoints = this.points;
      this.points = new TrackPoint[this.points.length + 1];
      System.arraycopy(oldPoints, 0, this.points, 0, oldPoints.length);
      this.points[(this.points.length - 1)] = new TrackPoint(data);
    }
  }

  /**
   * Returns the summed arc length of all segments, or 0 after reset or with fewer than 2 points.
   */
  public final float getTotalLength()
  {
    if (this.pointCount <= 1) return 0.0F;
    return this.totalLength;
  }
  /**
   * The columns are minus right, up and forward. The translation is the spline point raised by
   * timeOffset along up, with the product shifted right by 12.
   */
  public final AffineTrans getTransform(float t, AffineTrans trans) {
    if (this.pointCount < 2) return trans;
    interpolate(t, 15);
    trans.m00 = (-this.right[0]); trans.m10 = (-this.right[1]); trans.m20 = (-this.right[2]);
    trans.m01 = this.up[0]; trans.m11 = this.up[1]; trans.m21 = this.up[2];
    trans.m02 = this.forward[0]; trans.m12 = this.forward[1]; trans.m22 = this.forward[2];
    trans.m03 = (this.pos[0] + (this.up[0] * this.timeOffset >> 12));
    trans.m13 = (this.pos[1] + (this.up[1] * this.timeOffset >> 12));
    trans.m23 = (this.pos[2] + (this.up[2] * this.timeOffset >> 12));
    return trans;
  }
  /**
   * Any rollValue below 200 replaces the lateral argument. The point is then raised by timeOffset
   * + 200 along up.
   */
  public final Vector3D getElevatedPosition(float t, int side, Vector3D out, int lateral) {
    if (this.pointCount < 2) return out;
    interpolate(t, 31);
    if (200 > this.rollValue) lateral = this.rollValue;
    out.x = (this.pos[0] + (this.right[0] * lateral >> 12) + (this.up[0] * (this.timeOffset + 200) >> 12));
    out.y = (this.pos[1] + (this.right[1] * lateral >> 12) + (this.up[1] * (this.timeOffset + 200) >> 12));
    out.z = (this.pos[2] + (this.right[2] * lateral >> 12) + (this.up[2] * (this.timeOffset + 200) >> 12));
    return out;
  }
  /**
   * Clamps lateral to plus or minus (rollValue / 2 - 70). rollValue 400 gives a range of -130 to
   * 130. Below a rollValue of 140 the bounds cross, and the lower clamp, applied second, decides
   * the result.
   */
  public final Vector3D getLateralPosition(float t, int lateral, int height, Vector3D out) {
    if (this.pointCount < 2) return out;
    interpolate(t, 31);
    if (lateral > (this.rollValue >> 1) - 70) lateral = (this.rollValue >> 1) - 70;
    if (lateral < -(this.rollValue >> 1) + 70) lateral = -(this.rollValue >> 1) + 70;
    out.x = (this.pos[0] + (this.right[0] * lateral >> 12) + (this.up[0] * (this.timeOffset + height) >> 12));
    out.y = (this.pos[1] + (this.right[1] * lateral >> 12) + (this.up[1] * (this.timeOffset + height) >> 12));
    out.z = (this.pos[2] + (this.right[2] * lateral >> 12) + (this.up[2] * (this.timeOffset + height) >> 12));
    return out;
  }
  /**
   * The same as getLateralPosition, but without clamping lateral.
   */
  public final Vector3D getOffsetPosition(float t, int lateral, int height, Vector3D out) {
    if (this.pointCount < 2) return out;
    interpolate(t, 31);
    out.x = (this.pos[0] + (this.up[0] * (this.timeOffset + height) >> 12) + (this.right[0] * lateral >> 12));
    out.y = (this.pos[1] + (this.up[1] * (this.timeOffset + height) >> 12) + (this.right[1] * lateral >> 12));
    out.z = (this.pos[2] + (this.up[2] * (this.timeOffset + height) >> 12) + (this.right[2] * lateral >> 12));
    return out;
  }
  /**
   * Maps a track-wide fraction to a segment and a local t, then interpolates that segment.
   */
  public final void interpolate(float t, int mode) {
    if (this.pointCount < 2) return;
    // Only the fractional part is used, so 1.25 becomes 0.25 and -0.25 becomes 0.75.
    t = (float)(t - Math.floor(t));
    // With two points only segment 0 is used, and currentSegment is not changed.
    if (this.pointCount == 2) {
      interpolateSegment(t, 0, mode);
    } else {
      // The first segment whose cumulative fraction reaches t holds it.
      for (int i = 0; i < this.pointCount; i++) {
        if (this.cumulativeLengths[i] >= t) {
          float segmentT;
          // With cumulative fractions 0.2, 0.8 and 1.0, t = 0.5 falls in segment 1, and its local
          // t is (0.5 - 0.2) / 0.6 = 0.5.
          if (i == 0)
            segmentT = t / this.cumulativeLengths[0];
          else
            segmentT = (t - this.cumulativeLengths[(i - 1)]) / (this.cumulativeLengths[i] - this.cumulativeLengths[(i - 1)]);
          this.currentSegment = i;
          interpolateSegment(segmentT, i, mode);
          return;
        }
      }
    }
  }
  // Hermite interpolation between point index and the next one.
  private void interpolateSegment(float t, int index, int mode) {
    // These are the cubic Hermite weights. At t = 0 only h00 is 1, so the result is this point; at
    // t = 1 only h01 is 1, so it is the next point. h10 and h11 weight the two tangents. At t = 0.5
    // the weights are 0.5, 0.125, 0.5 and -0.125.
    float t2 = t * t;
    float t3 = t2 * t;
    float h00 = 2.0F * t3 - 3.0F * t2 + 1.0F;
    float h10 = t3 - 2.0F * t2 + t;
    float h01 = -2.0F * t3 + 3.0F * t2;
    float h11 = t3 - t2;
    this.tmpPosA = this.points[index].position;
    // timeOffset is blended linearly from the shape's baseIndex to its stride.
    this.timeOffset = (int)(shapes[this.points[index].shapeIndex].baseIndex + t * (shapes[this.points[index].shapeIndex].stride - shapes[this.points[index].shapeIndex].baseIndex));
    // The last point's segment ends at point 0.
    if (index == this.points.length - 1) this.tmpPosB = this.points[0].position; else {
      this.tmpPosB = this.points[(index + 1)].position;
    }
    // The end tangent is read at index + 1, which for the last point is the wrap slot.
    this.pos[0] = (int)(h00 * this.tmpPosA[0] + h10 * this.posTangents[(index * 3)] + h01 * this.tmpPosB[0] + h11 * this.posTangents[((index + 1) * 3)]);

    this.pos[1] = (int)(h00 * this.tmpPosA[1] + h10 * this.posTangents[(index * 3 + 1)] + h01 * this.tmpPosB[1] + h11 * this.posTangents[((index + 1) * 3 + 1)]);

    this.pos[2] = (int)(h00 * this.tmpPosA[2] + h10 * this.posTangents[(index * 3 + 2)] + h01 * this.tmpPosB[2] + h11 * this.posTangents[((index + 1) * 3 + 2)]);

    this.tmpPosA = this.points[index].normal;
    if (index == this.points.length - 1) this.tmpPosB = this.points[0].normal; else {
      this.tmpPosB = this.points[(index + 1)].normal;
    }

    // forward blends the normal vectors, and up below blends the lateral vectors, using the same
    // weights.
    this.forward[0] = ((int)(h00 * this.tmpPosA[0] + h10 * this.dirTangents[(index * 3)] + h01 * this.tmpPosB[0] + h11 * this.dirTangents[((index + 1) * 3)]) * 5);

    this.forward[1] = ((int)(h00 * this.tmpPosA[1] + h10 * this.dirTangents[(index * 3 + 1)] + h01 * this.tmpPosB[1] + h11 * this.dirTangents[((index + 1) * 3 + 1)]) * 5);

    this.forward[2] = ((int)(h00 * this.tmpPosA[2] + h10 * this.dirTangents[(index * 3 + 2)] + h01 * this.tmpPosB[2] + h11 * this.dirTangents[((index + 1) * 3 + 2)]) * 5);

    this.forward = MathUtil.normalize(this.forward);

    this.tmpPosA = this.points[index].lateral;
    if (index == this.points.length - 1) this.tmpPosB = this.points[0].lateral; else {
      this.tmpPosB = this.points[(index + 1)].lateral;
    }

    this.up[0] = ((int)(h00 * this.tmpPosA[0] + h10 * this.upTangents[(index * 3)] + h01 * this.tmpPosB[0] + h11 * this.upTangents[((index + 1) * 3)]) * 5);

    this.up[1] = ((int)(h00 * this.tmpPosA[1] + h10 * this.upTangents[(index * 3 + 1)] + h01 * this.tmpPosB[1] + h11 * this.upTangents[((index + 1) * 3 + 1)]) * 5);

    this.up[2] = ((int)(h00 * this.tmpPosA[2] + h10 * this.upTangents[(index * 3 + 2)] + h01 * this.tmpPosB[2] + h11 * this.upTangents[((index + 1) * 3 + 2)]) * 5);

    this.up = MathUtil.normalize(this.up);

    // right is forward crossed with up, with each product shifted right by 12.
    this.right[0] = ((this.forward[1] * this.up[2] >> 12) - (this.forward[2] * this.up[1] >> 12));
    this.right[1] = ((this.forward[2] * this.up[0] >> 12) - (this.forward[0] * this.up[2] >> 12));
    this.right[2] = ((this.forward[0] * this.up[1] >> 12) - (this.forward[1] * this.up[0] >> 12));
    this.right = MathUtil.normalize(this.right);

    // up is rebuilt as right crossed with forward, making it perpendicular to both even when the
    // blended lateral vector was not.
    this.up[0] = ((this.right[1] * this.forward[2] >> 12) - (this.right[2] * this.forward[1] >> 12));
    this.up[1] = ((this.right[2] * this.forward[0] >> 12) - (this.right[0] * this.forward[2] >> 12));
    this.up[2] = ((this.right[0] * this.forward[1] >> 12) - (this.right[1] * this.forward[0] >> 12));
    this.up = MathUtil.normalize(this.up);

    this.tmpRollA = this.points[index].roll;
    this.tmpRollB = this.points[index].tilt;
    if (index == this.points.length - 1) {
      this.tmpRollC = this.points[0].roll;
      this.tmpRollD = this.points[0].tilt;
    } else {
      this.tmpRollC = this.points[(index + 1)].roll;
      this.tmpRollD = this.points[(index + 1)].tilt;
    }

    // Roll and tilt use the same weights. Their end tangents come from index + 1, which is the
    // wrap pair for the last point.
    this.rollValue = (int)(h00 * this.tmpRollA + h10 * this.rollTangents[(index << 1)] + h01 * this.tmpRollC + h11 * this.rollTangents[(index + 1 << 1)]);

    this.tiltValue = (int)(h00 * this.tmpRollB + h10 * this.rollTangents[((index << 1) + 1)] + h01 * this.tmpRollD + h11 * this.rollTangents[((index + 1 << 1) + 1)]);
  }
}
