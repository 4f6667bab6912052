import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The current level, read from a .wb1 file (DataInputStream): UTF name; byte type (1 = no
 * weather); float x, y, z, heading (degrees) of the start; int cols, rows, draw range; int tile
 * models + UTF path each ("" = none); int[cols * rows] tile map (model and part set of each cell);
 * int part sets, each int n parts of byte kind (0 RectBoundary minX, maxX, minZ, maxZ, floorY;
 * 1 RectBounceConstraint minX, maxX, minZ, maxZ; 2 ParticleConstraint minX, maxX, minZ, maxZ,
 * radius, centreX, centreZ as floats and boolean inside), relative to the cell; int n path points,
 * float x, y, z each; int n checkpoints, int x, z each (pair 0 unused); int n cameras, each byte
 * kind, int zone minX, maxX, minZ, maxZ and six ints (kind 0 fixed: position, target; kind 1
 * following the car: anchor, offset); UTF shadow texture path. Tile models load one per
 * loadLevel call.
 */
public final class LevelLoader {
    public static String trackName;
    public static int mode;
    public static float[] cameraPose;
    public static HeightField effect;
    public static int[] checkpoints;
    public static TrackPath cameraPath;
    private static String loadingPath;
    private static String[] modelPaths;
    private static Figure[] figures;
    private static int loaded;
    private static int[] tileMap;
    private static int cols;
    private static SceneNode2[] tiles;
    private static BoundaryConstraint[][] parts;
    private static int range;
    private static int[][] cameraData;
    private static CameraBase[] cameras;
    private static Texture[] shadows;
    private static SceneNode2 focusNode;

    /** Loads the whole level at once. */
    public static void load(String path, boolean unused) {
        while (loadLevel(path, unused) > 0) {
        }
    }

    /** One loading step; returns the steps still to do, 0 once the level is ready. */
    public static int loadLevel(String path, boolean unused) {
        if (!path.equals(loadingPath)) {
            unload();
            loadingPath = path;
            try {
                parse(new DataInputStream(new ByteArrayInputStream(ImageLoader.loadBytes(path))));
                loaded = 1;
                if (figures.length == 0) {
                    buildTiles();
                }
            } catch (Exception e) {
                System.out.println("ERROR | level " + path + ": " + e);
                figures = null;
                loadingPath = null;
                return 0;
            }
            return getProgressMax() - loaded;
        }
        if (figures != null && loaded < getProgressMax()) {
            String model = modelPaths[loaded - 1];
            byte[] data = model.length() > 0 ? ImageLoader.loadBytes(model) : null;
            figures[loaded - 1] = data != null ? new Figure(data) : null;
            loaded++;
            if (loaded == getProgressMax()) {
                buildTiles();
            }
        }
        return getProgressMax() - loaded;
    }

    private static void parse(DataInputStream in) throws Exception {
        trackName = in.readUTF();
        mode = in.readByte();
        cameraPose = new float[4];
        for (int i = 0; i < 4; i++) cameraPose[i] = in.readFloat();
        cols = in.readInt();
        int rows = in.readInt();
        range = in.readInt();
        modelPaths = new String[in.readInt()];
        for (int i = 0; i < modelPaths.length; i++) modelPaths[i] = in.readUTF();
        figures = new Figure[modelPaths.length];
        tileMap = new int[cols * rows];
        for (int i = 0; i < tileMap.length; i++) tileMap[i] = in.readInt();
        parts = new BoundaryConstraint[in.readInt()][];
        for (int s = 0; s < parts.length; s++) {
            parts[s] = new BoundaryConstraint[in.readInt()];
            for (int i = 0; i < parts[s].length; i++) {
                int kind = in.readByte();
                float minX = in.readFloat(), maxX = in.readFloat(), minZ = in.readFloat(), maxZ = in.readFloat();
                if (kind == 0) {
                    parts[s][i] = new RectBoundary(minX, maxX, minZ, maxZ, in.readFloat());
                } else if (kind == 1) {
                    parts[s][i] = new RectBounceConstraint(minX, maxX, minZ, maxZ);
                } else {
                    parts[s][i] = new ParticleConstraint(minX, maxX, minZ, maxZ, in.readFloat(), in.readFloat(), in.readFloat(), in.readBoolean());
                }
            }
        }
        float[] points = new float[3 * in.readInt()];
        for (int i = 0; i < points.length; i++) points[i] = in.readFloat();
        cameraPath = new TrackPath(points);
        checkpoints = new int[2 * in.readInt()];
        for (int i = 0; i < checkpoints.length; i++) checkpoints[i] = in.readInt();
        cameraData = new int[in.readInt()][11];
        cameras = new CameraBase[cameraData.length];
        for (int c = 0; c < cameraData.length; c++) {
            cameraData[c][0] = in.readByte();
            for (int i = 1; i < 11; i++) cameraData[c][i] = in.readInt();
            int[] d = cameraData[c];
            if (d[0] == 0) {
                CameraFixed cam = new CameraFixed(GameState.screenWidth, GameState.screenHeight);
                cam.setPosition(d[5], d[6], d[7]);
                cam.setTarget(d[8], d[9], d[10]);
                cameras[c] = cam;
            } else {
                cameras[c] = new TargetCamera(GameState.screenWidth, GameState.screenHeight, focusNode,
                        new Vector3D(d[5], d[6], d[7]), new Vector3D(d[8], d[9], d[10]));
            }
        }
        byte[] shadow = ImageLoader.loadBytes(in.readUTF());
        shadows = new Texture[]{shadow != null ? new Texture(shadow, true) : null};
    }

    private static void buildTiles() {
        tiles = new SceneNode2[tileMap.length];
        for (int i = 0; i < tiles.length; i++) {
            Figure f = tileMap[i] < figures.length ? figures[tileMap[i]] : null;
            if (f != null) {
                tiles[i] = new AnimatedFigureNode(f, null, 0);
                tiles[i].setPosition((i % cols) << 12, 0, (i / cols) << 12);
            }
        }
        effect = new HeightField(tiles, tileMap, parts, cols, tileMap.length / cols, range);
    }

    public static int getProgressMax() {
        return figures == null ? 1 : figures.length + 1;
    }

    public static void unload() {
        if (figures != null) {
            for (int i = 0; i < figures.length; i++) {
                if (figures[i] != null) figures[i].dispose();
            }
        }
        if (shadows != null && shadows[0] != null) shadows[0].dispose();
        loadingPath = null;
        figures = null;
        tiles = null;
        effect = null;
        cameras = null;
        shadows = null;
        focusNode = null;
        loaded = 0;
    }

    public static Texture[] getModels() {
        return shadows;
    }

    /** The node the level's cameras follow; the car is given the track to count laps on. */
    public static void setup(SceneNode2 node, VehicleController car) {
        focusNode = node;
        reset();
        if (car != null) {
            car.setTrack(cameraPath);
        }
    }

    /** Points the following cameras at the node again. */
    public static void reset() {
        for (int c = 0; cameras != null && c < cameras.length; c++) {
            if (cameras[c] instanceof TargetCamera) {
                ((TargetCamera) cameras[c]).target = focusNode;
            }
        }
    }

    public static void update(long dt) {
        for (int i = 0; tiles != null && i < tiles.length; i++) {
            if (tiles[i] != null) tiles[i].update(dt);
        }
    }

    /** The camera of the zone that holds x, z (the first camera outside every zone). */
    public static CameraBase createSimulation(int x, int z) {
        int found = 0;
        for (int c = 0; c < cameraData.length; c++) {
            int[] d = cameraData[c];
            if (x >= d[1] && x <= d[2] && z >= d[3] && z <= d[4]) {
                found = c;
                break;
            }
        }
        return cameras[found];
    }

    public static void render(CameraBase camera, Graphics3D g3d, Effect3D fx) {
        if (effect != null) {
            effect.render(camera, g3d, fx);
        }
    }
}
