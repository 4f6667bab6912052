/*
 * Keeps paired name and object lists as static caches for textures, figures and action tables,
 * each filled by its load method from files under one content root. A load returns the cached
 * object when the name is already listed, so each object's index is fixed by its first load. The
 * get-by-index methods return null outside the list range. unload disposes every cached object and
 * then calls load to start fresh lists. Colour levels stored by setColors pass through a
 * BmpEnhancer for textures loaded while they are set; clear or load removes them.
 */
import java.util.Vector;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * Cache of the textures (textures/NAME.bmp), figures (3d/NAME.mbac) and action tables
 * (3d/NAME.mtra) a stage or screen loads. Each list is indexed in load order; a name loaded twice
 * keeps its first place. Colour levels set by a stage recolour the textures loaded after them.
 */
public final class TextureLoader {
    private static final String ROOT = "/Planet_Riders_3D/content/";
    private static Vector textureNames = new Vector();
    private static Vector textures = new Vector();
    private static Vector figureNames = new Vector();
    private static Vector figures = new Vector();
    private static Vector tableNames = new Vector();
    private static Vector tables = new Vector();
    /**
     * Null means textures load with their bytes unchanged.
     */
    private static int[] colors;

    /** Starts empty caches. */
    public static void load() {
        textureNames = new Vector();
        textures = new Vector();
        figureNames = new Vector();
        figures = new Vector();
        tableNames = new Vector();
        tables = new Vector();
        colors = null;
    }

    /** Disposes everything loaded and empties the caches. */
    public static void unload() {
        int i;
        for (i = 0; i < textures.size(); i++) {
            ((Texture) textures.elementAt(i)).dispose();
        }
        for (i = 0; i < figures.size(); i++) {
            ((Figure) figures.elementAt(i)).dispose();
        }
        for (i = 0; i < tables.size(); i++) {
            ((ActionTable) tables.elementAt(i)).dispose();
        }
        // Replacing the lists after disposal keeps the caches from handing out disposed objects.
        load();
    }

    /** Forgets the colour levels. */
    public static void clear() {
        colors = null;
    }

    public static void setColors(int[] levels) {
        colors = levels;
    }

    public static Texture loadTexture(String name) {
        // A cache hit ignores the current colour levels, so a texture keeps the colours it got
        // when first loaded.
        int i = textureNames.indexOf(name);
        if (i >= 0) {
            return (Texture) textures.elementAt(i);
        }
        byte[] bytes = ImageLoader2.loadScrambledBytes(ROOT + "textures/" + name + ".bmp");
        // Levels are applied to the BMP bytes before the Texture is built, so they take effect
        // only for textures loaded from now on.
        if (colors != null) {
            BmpEnhancer enhancer = new BmpEnhancer(bytes);
            enhancer.applyLevels(colors);
            bytes = enhancer.toBytes();
        }
        Texture texture = new Texture(bytes, true);
        // Name and texture are appended together so that both lists keep matching indexes.
        textureNames.addElement(name);
        textures.addElement(texture);
        return texture;
    }

    public static Texture getTexture(int index) {
        // Out-of-range indexes, including negative ones, give null instead of throwing.
        return index >= 0 && index < textures.size() ? (Texture) textures.elementAt(index) : null;
    }

    public static Texture getNamedTexture(String name) {
        int i = textureNames.indexOf(name);
        return i >= 0 ? (Texture) textures.elementAt(i) : null;
    }

    public static Figure loadFigure(String name) {
        int i = figureNames.indexOf(name);
        if (i >= 0) {
            return (Figure) figures.elementAt(i);
        }
        Figure figure = new Figure(ImageLoader2.loadScrambledBytes(ROOT + "3d/" + name + ".mbac"));
        // Figures follow the same first-load-wins indexing as textures; no colour levels apply to
        // them.
        figureNames.addElement(name);
        figures.addElement(figure);
        return figure;
    }

    public static Figure getFigure(int index) {
        return index >= 0 && index < figures.size() ? (Figure) figures.elementAt(index) : null;
    }

    public static ActionTable loadActionTable(String name) {
        int i = tableNames.indexOf(name);
        if (i >= 0) {
            return (ActionTable) tables.elementAt(i);
        }
        ActionTable table = new ActionTable(ImageLoader2.loadScrambledBytes(ROOT + "3d/" + name + ".mtra"));
        tableNames.addElement(name);
        tables.addElement(table);
        return table;
    }

    public static ActionTable getActionTable(int index) {
        return index >= 0 && index < tables.size() ? (ActionTable) tables.elementAt(index) : null;
    }
}
