/*
 * Loads a stage from a text resource into static state, then updates and draws it each frame. load
 * resets the read position and calls tick repeatedly. On its first byte, tick discards any earlier
 * stage, reads the whole resource into fileBytes and walks it one character at a time: whitespace
 * is dropped, other characters build a token, bracketed headers pick a section, and each ';'-ended
 * statement feeds the track object (profile), its sprites, the sky figure, or TextureLoader's
 * resource lists and colors. Parsing resumes where the previous tick stopped. When the last byte
 * is handled, loaded becomes true, enabling update and render; release or any parse exception
 * clears everything.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class StageLoader
{
    /**
     * Set true only after the final byte has been parsed; update and render do nothing with the
     * track until then.
     */
    private static boolean loaded = false;
    private static int[] spareValues;
    private static Figure skyFigure;
    private static Texture[] skyTextures;
    private static AnimatedFigure skyRenderer;
    private static Texture[] textures;
    private static Figure[] figures;
    private static ActionTable[] actionTables;
    private static Figure[] spareFigures;
    private static int[] spareIndices;
    private static Scene[] cameras;
    /**
     * Track object created by the [profile] header and filled by the profile, handles and thing
     * sections; clearAll releases it before dropping the reference.
     */
    public static TrackCamera profile;
    /**
     * Eight-int scratch buffer reused by every q and Q statement before it is handed to the track.
     */
    private static int[] profileValues;
    /**
     * Thirteen-int scratch buffer reused for every statement of the handles section.
     */
    private static int[] handleValues;
    private static int[] triangleValues;
    /**
     * color0 fills slots 0 to 3 and color1 fills slots 4 to 7, after which all eight go to
     * TextureLoader.setColors.
     */
    private static int[] colorValues;
    /**
     * Whole stage resource; null outside a load, which also makes tick report nothing left to
     * read.
     */
    private static byte[] fileBytes;
    private static Scene world;
    /**
     * Current section: 0 waits for a header, 1 profile, 2 handles, 3 thing, 4 sky, 5 maps, 6
     * mbacs, 7 mtras, 8 meta, 10 to 12 the level headers.
     */
    private static int sectionState;
    /**
     * Characters gathered since the last statement or header, without whitespace and including the
     * closing ';'.
     */
    private static String token;
    /**
     * Index of the next byte to parse; a value of 0 makes tick start a fresh load.
     */
    private static int bytePos;
    /**
     * Sprite that t, r, s, B, T, M and p lines in the thing section apply to; while null those
     * lines are skipped.
     */
    private static Sprite2 currentObject;
    /**
     * Three-int buffer shared by the t, r and s lines and allocated by the thing and sky headers.
     */
    private static int[] positionValues;
    /**
     * Copied from render's argument and passed on to the track's render; clearState resets it to
     * 0.
     */
    public static int frameIndex;
    public static TexturedSpriteNode fadeSprite;
    public static TexturedSpriteNode hudSprite;
    /**
     * Cached Class object used for the resource lookup, so Class.forName runs at most once.
     */
    private static Class ownClass;
    
    static {
        final String[] sectionNames = { "[profile]", "[handle]" };
    }
    
    /**
     * Drops only the parse scratch buffers and the token, leaving the loaded figures, textures and
     * track in place.
     */
    private static void clearState() {
        profileValues = null;
        handleValues = null;
        positionValues = null;
        triangleValues = null;
        currentObject = null;
        fileBytes = null;
        StageLoader.token = "";
        StageLoader.frameIndex = 0;
    }
    
    /**
     * Drops everything a stage holds: scratch state, TextureLoader contents, the disposed sky
     * figure, the released track and the HUD sprites. It also sets bytePos to 0 and then asks the
     * VM to collect garbage.
     */
    private static void clearAll() {
        clearState();
        textures = null;
        TextureLoader.clear();
        figures = null;
        actionTables = null;
        spareFigures = null;
        spareIndices = null;
        StageLoader.spareValues = null;
        if (StageLoader.skyFigure != null) {
            StageLoader.skyFigure.dispose();
        }
        StageLoader.skyFigure = null;
        StageLoader.skyTextures = null;
        StageLoader.skyRenderer = null;
        StageLoader.cameras = null;
        StageLoader.colorValues = null;
        if (StageLoader.profile != null) {
            StageLoader.profile.release();
        }
        StageLoader.profile = null;
        StageLoader.bytePos = 0;
        StageLoader.world = null;
        StageLoader.fadeSprite = null;
        StageLoader.hudSprite = null;
        System.gc();
    }
    
    /**
     * Reads count comma-separated integers from the shared token beginning at start; the last
     * number runs up to the character before the final ';'. If values.length differs from count,
     * values is returned untouched. Example: token "t:10,-5,300;" with count 3 and start 2 gives
     * {10, -5, 300}.
     */
    private static int[] parseIntList(int[] values, final String text, final int count, final int start) {
        if (values.length != count) {
            return values;
        }
        int pos = start;
        for (int k = 0; k < count - 1; ++k) {
            final int indexOf = StageLoader.token.indexOf(",", pos);
            // A missing comma makes indexOf return -1 and substring throw, which tick's catch
            // handles by clearing the stage.
            values[k] = Integer.parseInt(StageLoader.token.substring(pos, indexOf));
            pos = indexOf + 1;
        }
        values[count - 1] = Integer.parseInt(StageLoader.token.substring(pos, StageLoader.token.length() - 1));
        return values;
    }
    
    /**
     * Blocks until the whole file is parsed; skipWeapons is passed to every tick so weapon sprites
     * can be left out.
     */
    public static void load(final String path, final boolean skipWeapons) {
        StageLoader.bytePos = 0;
        TextureLoader.load();
        while (tick(path, skipWeapons) > 0) {}
    }
    
    // Parses up to 100 bytes of the stage file per call and returns how many bytes are left.
    private static int tick(final String path, final boolean skipWeapons) {
        // Handles at most 100 characters per call. Example: for a 250-byte file the first call
        // covers bytes 0 to 99 and returns 150, the second covers 100 to 199 and returns 50, and
        // the third reaches byte 249 and returns 0.
        for (int k = 0; k < 100; ++k) {
            try {
                switch (StageLoader.bytePos) {
                    // Runs only on the first character of a load, since bytePos is 0 only right
                    // after load or clearAll.
                    case 0: {
                        StageLoader.loaded = false;
                        clearAll();
                        // The Class object for java.lang.Class is resolved once and cached in
                        // ownClass. The resource lookup for path goes through it.
                        final InputStream resourceAsStream = ((StageLoader.ownClass == null) ? (StageLoader.ownClass = loadClass("java.lang.Class")) : StageLoader.ownClass).getResourceAsStream(path);
                        // The resource is read in chunks until the end of the stream, so the
                        // whole content is kept whatever available() reports.
                        final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                        final byte[] chunk = new byte[1024];
                        int readCount;
                        while ((readCount = resourceAsStream.read(chunk, 0, chunk.length)) != -1) {
                            byteOut.write(chunk, 0, readCount);
                        }
                        StageLoader.fileBytes = byteOut.toByteArray();
                        resourceAsStream.close();
                        // A default stage camera is built before any section is read, so world
                        // exists even when the file has no camera data.
                        StageLoader.world = new StageCamera(GlobalState.currentStage, GlobalState.frameCount);
                        ((StageCamera)StageLoader.world).setPerspective(10, 12288, 512);
                        ((StageCamera)StageLoader.world).setPosition(new Vector3D(88, 250, 800));
                        // Parsing starts outside any section, waiting for a header.
                        StageLoader.sectionState = 0;
                        StageLoader.token = "";
                        break;
                    }
                }
                // Each byte is taken as one character, so the file is read as single-byte text.
                final char c = (char)StageLoader.fileBytes[StageLoader.bytePos];
                parse:
                switch (c) {
                    // Whitespace is skipped everywhere, so tokens never contain spaces and a
                    // statement may span several lines.
                    case '\t':
                    case '\n':
                    case '\r':
                    case ' ': {
                        break;
                    }
                    default: {
                        StageLoader.token = StageLoader.token + c;
                        // A '[' restarts the token and returns to header matching, so a new
                        // section can begin from inside any other section.
                        if (c == '[') {
                            StageLoader.token = "[";
                            StageLoader.sectionState = 0;
                        }
                        // Dispatches the growing token to the handler of the current section; most
                        // handlers act only once a ';' completes a statement.
                        switch (StageLoader.sectionState) {
                            case 0: {
                                // Headers are compared after each appended character, so a header
                                // is recognised on its closing ']'. The profile header reuses or
                                // creates the track, resets it and opens a new shape for the
                                // following statements.
                                if (StageLoader.token.equals("[profile]")) {
                                    if (StageLoader.profile == null) {
                                        StageLoader.profile = new TrackCamera();
                                    }
                                    StageLoader.profile.reset();
                                    if (StageLoader.profileValues == null) {
                                        StageLoader.profileValues = new int[8];
                                    }
                                    StageLoader.profile.addShape();
                                    StageLoader.token = "";
                                    StageLoader.sectionState = 1;
                                }
                                // The handles buffer is created once and reused for every handle
                                // statement.
                                if (StageLoader.token.equals("[handles]")) {
                                    if (StageLoader.handleValues == null) {
                                        StageLoader.handleValues = new int[13];
                                    }
                                    StageLoader.token = "";
                                    StageLoader.sectionState = 2;
                                }
                                // Both the thing and sky headers ensure the three-int position
                                // buffer exists before their statements use it.
                                if (StageLoader.token.equals("[thing]")) {
                                    StageLoader.token = "";
                                    if (StageLoader.positionValues == null) {
                                        StageLoader.positionValues = new int[3];
                                    }
                                    StageLoader.sectionState = 3;
                                }
                                if (StageLoader.token.equals("[sky]")) {
                                    StageLoader.token = "";
                                    if (StageLoader.positionValues == null) {
                                        StageLoader.positionValues = new int[3];
                                    }
                                    StageLoader.sectionState = 4;
                                }
                                if (StageLoader.token.equals("[maps]")) {
                                    StageLoader.token = "";
                                    StageLoader.sectionState = 5;
                                }
                                if (StageLoader.token.equals("[mbacs]")) {
                                    StageLoader.token = "";
                                    StageLoader.sectionState = 6;
                                }
                                if (StageLoader.token.equals("[mtras]")) {
                                    StageLoader.token = "";
                                    StageLoader.sectionState = 7;
                                }
                                if (StageLoader.token.equals("[meta]")) {
                                    StageLoader.token = "";
                                    StageLoader.sectionState = 8;
                                }
                                if (StageLoader.token.equals("[cameras]")) {
                                    final StageCamera camera = new StageCamera(GlobalState.currentStage, GlobalState.frameCount);
                                    camera.setPerspective(10, 12288, 512);
                                    camera.setPosition(new Vector3D(800, 250, 88));
                                    StageLoader.cameras = new Scene[((int[])null)[0] * ((int[])null)[1]];
                                    for (int n = 0; n < StageLoader.cameras.length; ++n) {
                                        StageLoader.cameras[n] = camera;
                                    }
                                    StageLoader.token = "";
                                    StageLoader.sectionState = 8;
                                }
                                if (StageLoader.token.equals("[level_country]")) {
                                    StageLoader.token = "";
                                    StageLoader.sectionState = 10;
                                }
                                if (StageLoader.token.equals("[level_name]")) {
                                    StageLoader.token = "";
                                    StageLoader.sectionState = 11;
                                }
                                if (StageLoader.token.equals("[level_type]")) {
                                    StageLoader.token = "";
                                    StageLoader.sectionState = 12;
                                }
                                // In header mode the token is kept, so a header can finish on a
                                // later character; text matching no header keeps growing until the
                                // next '['.
                                break parse;
                            }
                            case 1: {
                                // A statement ends at ';'. The letter at index 0 chooses the
                                // record type, index 1 is skipped, and numbers start at index 2.
                                if (c == ';') {
                                    if (StageLoader.token.charAt(0) == 'q') {
                                        // Four numbers are read and each is written to both halves
                                        // of the buffer. Example: "q:1,2,3,4;" gives {1, 2, 3, 4,
                                        // 1, 2, 3, 4}.
                                        int to = 2;
                                        for (int i = 0; i < 3; ++i) {
                                            final int indexOf = StageLoader.token.indexOf(",", to);
                                            final int[] firstHalf = StageLoader.profileValues;
                                            final int[] secondHalf = StageLoader.profileValues;
                                            final int parseInt = Integer.parseInt(StageLoader.token.substring(to, indexOf));
                                            secondHalf[i + 4] = parseInt;
                                            firstHalf[i] = parseInt;
                                            to = indexOf + 1;
                                        }
                                        StageLoader.profileValues[3] = (StageLoader.profileValues[7] = Integer.parseInt(StageLoader.token.substring(to, StageLoader.token.length() - 1)));
                                        StageLoader.profile.addShapeVertices(StageLoader.profileValues);
                                    }
                                    else if (StageLoader.token.charAt(0) == 'Q') {
                                        // Eight numbers fill the buffer directly: seven end at a
                                        // comma, and the eighth ends before the ';'.
                                        int to = 2;
                                        for (int i = 0; i < 7; ++i) {
                                            final int indexOf = StageLoader.token.indexOf(",", to);
                                            StageLoader.profileValues[i] = Integer.parseInt(StageLoader.token.substring(to, indexOf));
                                            to = indexOf + 1;
                                        }
                                        StageLoader.profileValues[7] = Integer.parseInt(StageLoader.token.substring(to, StageLoader.token.length() - 1));
                                        StageLoader.profile.addShapeVertices(StageLoader.profileValues);
                                    }
                                    else if (StageLoader.token.charAt(0) == 'T') {
                                        // The first number is a face count; 9 numbers per face
                                        // follow. Example: a count of 2 makes an 18-slot array, of
                                        // which the loop reads 17 and the last comes from before
                                        // the ';'.
                                        int to = 2;
                                        final int indexOf = StageLoader.token.indexOf(",", to);
                                        final int count = Integer.parseInt(StageLoader.token.substring(to, indexOf));
                                        to = indexOf + 1;
                                        StageLoader.triangleValues = new int[9 * count];
                                        for (int i = 0; i < StageLoader.triangleValues.length - 1; ++i) {
                                            final int nextComma = StageLoader.token.indexOf(",", to);
                                            StageLoader.triangleValues[i] = Integer.parseInt(StageLoader.token.substring(to, nextComma));
                                            to = nextComma + 1;
                                        }
                                        StageLoader.triangleValues[StageLoader.triangleValues.length - 1] = Integer.parseInt(StageLoader.token.substring(to, StageLoader.token.length() - 1));
                                        StageLoader.profile.addShapeFaces(count, StageLoader.triangleValues);
                                        StageLoader.triangleValues = null;
                                    }
                                    else if (StageLoader.token.charAt(0) == 'h') {
                                        // Two numbers give the start and end of the range applied
                                        // to the current shape.
                                        int to = 2;
                                        final int indexOf = StageLoader.token.indexOf(",", to);
                                        final int rangeStart = Integer.parseInt(StageLoader.token.substring(to, indexOf));
                                        final int rangeEnd = Integer.parseInt(StageLoader.token.substring(indexOf + 1, StageLoader.token.length() - 1));
                                        StageLoader.profile.setShapeRange(rangeStart, rangeEnd);
                                        StageLoader.triangleValues = null;
                                    }
                                    // The token is cleared after every profile statement,
                                    // including ones with an unknown tag, so the next statement
                                    // starts empty.
                                    StageLoader.token = "";
                                }
                                break parse;
                            }
                            case 2: {
                                if (c == ';') {
                                    // Handle statements carry no tag letter, so parsing starts at
                                    // index 0 and reads 13 numbers. The same buffer goes to
                                    // addTrackPoint each time, and the break reaches the shared
                                    // token reset below.
                                    int to = 0;
                                    for (int i = 0; i < 12; ++i) {
                                        final int indexOf = StageLoader.token.indexOf(",", to);
                                        StageLoader.handleValues[i] = Integer.parseInt(StageLoader.token.substring(to, indexOf));
                                        to = indexOf + 1;
                                    }
                                    StageLoader.handleValues[12] = Integer.parseInt(StageLoader.token.substring(to, StageLoader.token.length() - 1));
                                    StageLoader.profile.addTrackPoint(StageLoader.handleValues);
                                    break;
                                }
                                break parse;
                            }
                            case 3: {
                                if (c != ';') {
                                    break parse;
                                }
                                // A C line starts a new sprite, and its name decides which list it
                                // joins and how it is classified.
                                if (StageLoader.token.charAt(0) == 'C') {
                                    final String substring = StageLoader.token.substring(2, StageLoader.token.length() - 1);
                                    // Skipping a weapon leaves currentObject null, so every
                                    // following line of that object is ignored until the next C
                                    // line.
                                    if (substring.compareTo("weapon") == 0 && skipWeapons) {
                                        StageLoader.token = "";
                                        StageLoader.currentObject = null;
                                        break parse;
                                    }
                                    // Only "deco" sprites go into the track's pre list; all other
                                    // names go into the post list.
                                    if (substring.compareTo("deco") == 0) {
                                        StageLoader.currentObject = StageLoader.profile.addPreSprite();
                                    }
                                    else {
                                        StageLoader.currentObject = StageLoader.profile.addPostSprite();
                                    }
                                    final Sprite2 sprite = StageLoader.currentObject;
                                    // The sky test ignores case; every other name gives kind 1.
                                    if (substring.toLowerCase().compareTo("sky") == 0) {
                                        sprite.setKind(2);
                                    }
                                    else {
                                        sprite.setKind(1);
                                    }
                                    // The pickup type defaults to 0 and is overwritten for the
                                    // exact names boost (1), weapon (2) and health (3).
                                    sprite.pickupType = 0;
                                    if (substring.compareTo("boost") == 0) {
                                        sprite.pickupType = 1;
                                    }
                                    if (substring.compareTo("weapon") == 0) {
                                        sprite.pickupType = 2;
                                    }
                                    if (substring.compareTo("health") == 0) {
                                        sprite.pickupType = 3;
                                    }
                                }
                                // The t, r and s lines reuse the shared position buffer, each
                                // overwriting it; translation and rotation are applied only once
                                // the sprite has a node.
                                if (StageLoader.token.charAt(0) == 't' && StageLoader.currentObject != null) {
                                    StageLoader.positionValues = parseIntList(StageLoader.positionValues, StageLoader.token, 3, 2);
                                    final Sprite2 sprite = StageLoader.currentObject;
                                    final int[] values = StageLoader.positionValues;
                                    if (sprite.node != null) {
                                        sprite.node.setTranslation(values[0], values[1], values[2]);
                                    }
                                }
                                if (StageLoader.token.charAt(0) == 'r' && StageLoader.currentObject != null) {
                                    StageLoader.positionValues = parseIntList(StageLoader.positionValues, StageLoader.token, 3, 2);
                                    final Sprite2 sprite = StageLoader.currentObject;
                                    final int[] values = StageLoader.positionValues;
                                    if (sprite.node != null) {
                                        sprite.node.setRotation(values[0], values[1], values[2]);
                                    }
                                }
                                // setScale receives the shared buffer itself, which the next t, r
                                // or s line overwrites.
                                if (StageLoader.token.charAt(0) == 's' && StageLoader.currentObject != null) {
                                    StageLoader.positionValues = parseIntList(StageLoader.positionValues, StageLoader.token, 3, 2);
                                    StageLoader.currentObject.setScale(StageLoader.positionValues);
                                }
                                switch (StageLoader.token.charAt(0)) {}
                                // The number after "B:" is passed to TextureLoader.getFigure. The
                                // first B line wraps the figure in a new FigureNode; later ones
                                // swap the mesh in the existing node according to the sprite's
                                // kind.
                                if (StageLoader.token.charAt(0) == 'B' && StageLoader.currentObject != null) {
                                    final Sprite2 sprite = StageLoader.currentObject;
                                    final Figure figure = TextureLoader.getFigure(Integer.parseInt(StageLoader.token.substring(2, StageLoader.token.length() - 1)));
                                    if (figure != null) {
                                        if (sprite.node == null) {
                                            sprite.node = new FigureNode(figure, 1000);
                                        }
                                        else {
                                            switch (sprite.kind) {
                                                case 1: {
                                                    ((FigureNode)sprite.node).setMesh(figure);
                                                    // Kind 1 nodes get a cull radius chosen by
                                                    // GlobalState.lives: 500000 for 3, 5000 for 2 and
                                                    // 1000 otherwise.
                                                    if (GlobalState.lives == 3) {
                                                        ((FigureNode)sprite.node).setCullRadius(500000);
                                                        break;
                                                    }
                                                    if (GlobalState.lives == 2) {
                                                        ((FigureNode)sprite.node).setCullRadius(5000);
                                                        break;
                                                    }
                                                    ((FigureNode)sprite.node).setCullRadius(1000);
                                                    break;
                                                }
                                                case 2: {
                                                    ((AnimatedFigure)sprite.node).setFigure(figure);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // An action table is attached only to kind 1 sprites that already
                                // have a node, so a T line must follow that object's B line.
                                if (StageLoader.token.charAt(0) == 'T' && StageLoader.currentObject != null) {
                                    final Sprite2 sprite = StageLoader.currentObject;
                                    final ActionTable actionTable = TextureLoader.getActionTable(Integer.parseInt(StageLoader.token.substring(2, StageLoader.token.length() - 1)));
                                    if (sprite.node != null) {
                                        switch (sprite.kind) {
                                            case 1: {
                                                ((FigureNode)sprite.node).setActionTable(actionTable);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // A count comes first, then that many texture ids. Example:
                                // "M:2,5,7;" gives ids {5, 7}, and each id that resolves to a
                                // texture is appended in order.
                                if (StageLoader.token.charAt(0) == 'M' && StageLoader.currentObject != null) {
                                    int to = 2;
                                    final int indexOf = StageLoader.token.indexOf(",", to);
                                    final int count = Integer.parseInt(StageLoader.token.substring(to, indexOf));
                                    to = indexOf + 1;
                                    final int[] textureIds = parseIntList(new int[count], StageLoader.token, count, to);
                                    for (int i = 0; i < count; ++i) {
                                        final Sprite2 sprite = StageLoader.currentObject;
                                        final Texture texture = TextureLoader.getTexture(textureIds[i]);
                                        if (texture != null) {
                                            // The texture array grows by one slot per texture,
                                            // copying the old entries, so ids that resolve to null
                                            // leave no gaps.
                                            if (sprite.textures == null) {
                                                sprite.textures = new Texture[1];
                                                sprite.textures[0] = texture;
                                            }
                                            else {
                                                final Texture[] oldTextures = sprite.textures;
                                                sprite.textures = new Texture[oldTextures.length + 1];
                                                System.arraycopy(oldTextures, 0, sprite.textures, 0, oldTextures.length);
                                                sprite.textures[sprite.textures.length - 1] = texture;
                                            }
                                        }
                                    }
                                }
                                // A float and then one integer are stored on the sprite. Example:
                                // "p:0.5,3;" sets fraction to 0.5 and lane to 3.
                                if (StageLoader.token.charAt(0) == 'p' && StageLoader.currentObject != null) {
                                    int to = 2;
                                    final int indexOf = StageLoader.token.indexOf(",", to);
                                    final float parseFloat = Float.parseFloat(StageLoader.token.substring(to, indexOf));
                                    to = indexOf + 1;
                                    final int[] intValues = parseIntList(new int[1], StageLoader.token, 1, to);
                                    final Sprite2 sprite = StageLoader.currentObject;
                                    final int intValue = intValues[0];
                                    sprite.fraction = parseFloat;
                                    sprite.lane = intValue;
                                }
                                StageLoader.token = "";
                                break parse;
                            }
                            case 4: {
                                if (c != ';') {
                                    break parse;
                                }
                                // The sky figure comes from TextureLoader by the number after
                                // "B:", so the sky's B line must precede its M line, which uses
                                // skyFigure.
                                if (StageLoader.token.charAt(0) == 'B') {
                                    StageLoader.skyFigure = TextureLoader.getFigure(Integer.parseInt(StageLoader.token.substring(2, StageLoader.token.length() - 1)));
                                }
                                if (StageLoader.token.charAt(0) == 'M') {
                                    int to = 2;
                                    final int indexOf = StageLoader.token.indexOf(",", to);
                                    final int count = Integer.parseInt(StageLoader.token.substring(to, indexOf));
                                    to = indexOf + 1;
                                    final int[] textureIds = parseIntList(new int[count], StageLoader.token, count, to);
                                    // A single id sets one texture; more ids are gathered into
                                    // skyTextures, which is kept on this class and set on the
                                    // figure as an array.
                                    if (count == 1) {
                                        StageLoader.skyFigure.setTexture(TextureLoader.getTexture(textureIds[0]));
                                    }
                                    else {
                                        StageLoader.skyTextures = new Texture[count];
                                        for (int i = 0; i < count; ++i) {
                                            StageLoader.skyTextures[i] = TextureLoader.getTexture(textureIds[i]);
                                        }
                                        StageLoader.skyFigure.setTexture(StageLoader.skyTextures);
                                    }
                                    // skyRenderer exists only after an M line, so the T line on
                                    // the next statement depends on an earlier M line.
                                    StageLoader.skyRenderer = new AnimatedFigure(StageLoader.skyFigure);
                                }
                                if (StageLoader.token.charAt(0) == 'T') {
                                    StageLoader.skyRenderer.setActionTable(TextureLoader.getActionTable(Integer.parseInt(StageLoader.token.substring(2, StageLoader.token.length() - 1))));
                                }
                                StageLoader.token = "";
                                break parse;
                            }
                            case 5: {
                                // In the maps, mbacs and mtras sections each statement is a name;
                                // the ';' is stripped and the name is passed to TextureLoader. The
                                // break reaches the shared token reset.
                                if (c == ';') {
                                    TextureLoader.loadTexture(StageLoader.token.substring(0, StageLoader.token.length() - 1));
                                    break;
                                }
                                break parse;
                            }
                            case 6: {
                                if (c == ';') {
                                    TextureLoader.loadFigure(StageLoader.token.substring(0, StageLoader.token.length() - 1));
                                    break;
                                }
                                break parse;
                            }
                            case 7: {
                                if (c == ';') {
                                    TextureLoader.loadActionTable(StageLoader.token.substring(0, StageLoader.token.length() - 1));
                                    break;
                                }
                                break parse;
                            }
                            case 8: {
                                if (c != ';') {
                                    break parse;
                                }
                                if (StageLoader.token.startsWith("name")) {
                                    StageLoader.token.substring(5, StageLoader.token.length() - 1);
                                }
                                if (StageLoader.token.startsWith("length")) {
                                    Integer.parseInt(StageLoader.token.substring(7, StageLoader.token.length() - 1));
                                }
                                // color0 allocates the eight-slot color buffer; index 7 skips
                                // "color0" and one separator.
                                if (StageLoader.token.startsWith("color0")) {
                                    if (StageLoader.colorValues == null) {
                                        StageLoader.colorValues = new int[8];
                                    }
                                    final int[] firstColor = parseIntList(new int[4], StageLoader.token, 4, 7);
                                    StageLoader.colorValues[0] = firstColor[0];
                                    StageLoader.colorValues[1] = firstColor[1];
                                    StageLoader.colorValues[2] = firstColor[2];
                                    StageLoader.colorValues[3] = firstColor[3];
                                }
                                // color1 fills the second half and sends all eight values to
                                // TextureLoader, so it needs an earlier color0 line to have
                                // allocated the buffer.
                                if (StageLoader.token.startsWith("color1")) {
                                    final int[] secondColor = parseIntList(new int[4], StageLoader.token, 4, 7);
                                    StageLoader.colorValues[4] = secondColor[0];
                                    StageLoader.colorValues[5] = secondColor[1];
                                    StageLoader.colorValues[6] = secondColor[2];
                                    StageLoader.colorValues[7] = secondColor[3];
                                    TextureLoader.setColors(StageLoader.colorValues);
                                    break;
                                }
                                break;
                            }
                            default: {
                                break parse;
                            }
                        }
                        // Shared reset reached by each handler that ends with a plain break rather
                        // than break parse.
                        StageLoader.token = "";
                        break;
                    }
                }
                // The file is complete once the last byte has been processed. Scratch buffers are
                // dropped, the track is precomputed, the HUD texture is loaded and both HUD
                // sprites are built before loaded becomes true.
                if (StageLoader.bytePos == StageLoader.fileBytes.length - 1) {
                    clearState();
                    if (StageLoader.profile != null) {
                        StageLoader.profile.precompute();
                    }
                    TextureLoader.loadTexture("all_antigravs");
                    // Both sprites cut different rectangles from the same named texture.
                    StageLoader.hudSprite = new TexturedSpriteNode(TextureLoader.getNamedTexture("all_antigravs"), 160, 95, 176, 111, 75, 75, 0, 0, 0, 64);
                    StageLoader.fadeSprite = new TexturedSpriteNode(TextureLoader.getNamedTexture("all_antigravs"), 175, 112, 192, 127, 150, 150, 0, 0, 0, 64);
                    System.gc();
                    StageLoader.loaded = true;
                    return 0;
                }
            }
            catch (Exception ex) {
                // Any parse failure, such as a bad number or a missing comma, discards everything
                // loaded so far and leaves loaded false.
                clearAll();
                System.gc();
                StageLoader.loaded = false;
                ex.printStackTrace();
            }
            // The position advances after every character, including one whose parse failed.
            ++StageLoader.bytePos;
        }
        // Once clearAll has dropped fileBytes, 0 is returned, which ends load's loop.
        if (StageLoader.fileBytes != null) {
            return StageLoader.fileBytes.length - StageLoader.bytePos;
        }
        return 0;
    }
    
    /**
     * The track animates only after a complete load, while the sky renderer updates whenever one
     * exists.
     */
    public static void update(final long frameDelta) {
        if (StageLoader.loaded) {
            StageLoader.profile.update(frameDelta);
        }
        if (StageLoader.skyRenderer != null) {
            StageLoader.skyRenderer.update(frameDelta);
        }
    }
    
    /**
     * Each call draws the sky only when difficulty is above 0, lives is at least 2 and a sky
     * renderer exists. The figure layout is set to the scene's view transform before each draw,
     * and the sky is flushed before the track is drawn.
     */
    public static void render(final Scene scene, final Graphics3D graphics3D, final Effect3D effect3D, final int visibleCount, final int frameIndex) {
        if (StageLoader.loaded) {
            StageLoader.frameIndex = frameIndex;
            if (GlobalState.difficulty > 0 && StageLoader.skyRenderer != null && GlobalState.lives >= 2) {
                scene.figureLayout.setAffineTrans(scene.viewTransform);
                StageLoader.skyRenderer.render(scene, graphics3D, effect3D);
            }
            graphics3D.flush();
            scene.figureLayout.setAffineTrans(scene.viewTransform);
            StageLoader.profile.render(scene, graphics3D, effect3D, visibleCount, StageLoader.frameIndex);
        }
    }
    
    /**
     * Marks the stage unloaded before clearing, so update and render stop touching the track.
     */
    public static void release() {
        StageLoader.loaded = false;
        clearAll();
    }
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the lookup in tick
     * needs no checked handling.
     */
    private static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
