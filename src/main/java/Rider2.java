/*
 * Loads a rider from a setup text file, turns it into 3D models, and then places, animates, draws
 * and releases them. loadRider reads the file one character at a time. A small state machine
 * matches each line's key and collects the rest of the line as a resource path. It then builds a
 * main figure and a shadow figure, an optional texture and an optional action table. The update
 * methods position and animate both models, render draws them, and dispose3 frees them. The main
 * model, texture, actions and transform are static and shared by every instance, so loadRider must
 * run before update or render.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.InputStream;

public final class Rider2 {
    /**
     * Static, so each new loadRider call replaces the main model for all instances, while the
     * shadow model is kept per instance.
     */
    public static FigureNode mainModel;
    public FigureNode shadowModel;
    private static Figure mainFigure;
    private Figure shadowFigure;
    private static Texture[] textures;
    private static ActionTable actions;
    /**
     * Parser state: 0 means the key is still being read, and 1 to 4 and 6 to 8 mean the rest of
     * the line is added to that key's path.
     */
    private static short parseState = 0;
    private static AffineTrans transform = null;
    /**
     * Lazily set to the Class object of java.lang.Class, used only to open resources by absolute
     * classpath path.
     */
    public static Class classRef;

    public final void loadRider(String fileName) {
        parseState = 0;

        transform = new AffineTrans();
        InputStream in = null;
        try {
            in =
                classRef == null ? 
                (classRef = classForName("java.lang.Class")).getResourceAsStream(new StringBuffer()
                                                                                 .append("/Planet_Riders_3D/content/Riders/")
                                                                                 .append(fileName).append(".txt").toString()) : 
                classRef.getResourceAsStream(new StringBuffer()
                                                                                 .append("/Planet_Riders_3D/content/Riders/")
                                                                                 .append(fileName).append(".txt").toString());

            // Zwischenpuffer
            String indexBuffer = "";
            char tmpChar = 0;

            // Speicherplätze für die Dateipfade
            String meshFile = "/Planet_Riders_3D/content/3d/";
            // Mesh, shadow, ghost, envmap and anim values are added to this directory prefix, but
            // texture names are stored without it.
            String shadowFile = "/Planet_Riders_3D/content/3d/";
            String ghostFile = "/Planet_Riders_3D/content/3d/";
            String textureFile0 = "";
            String textureFile1 = "";
            String envMapFile = "/Planet_Riders_3D/content/3d/";
            String animFile = "/Planet_Riders_3D/content/3d/";

            // A line is split into key and value only by character order. For example, "MESH=a"
            // grows the buffer M, ME, and so on up to MESH=, and then adds a to meshFile. Keys are
            // case-sensitive and must start the line. A line with an unknown key never matches and
            // is ignored.
            while (in.available() > 0) {
                tmpChar = (char)in.read();
                // Both CR and LF end a line, so CRLF files parse the same as LF files, and the
                // empty line between CR and LF does nothing.
                if (tmpChar == '\n' || tmpChar == '\r') {
                    parseState = 0;
                    indexBuffer = "";
                    continue;
                }

                switch (parseState) {
                    case 0: {
                        indexBuffer = new StringBuffer().append(indexBuffer).
                            append(tmpChar).toString();
                        if (indexBuffer.equals("MESH=")) {
                            parseState = 1;
                        }
                        if (indexBuffer.equals("TEXTURE0=")) {
                            parseState = 2;
                        }

                        if (indexBuffer.equals("TEXTURE1=")) {
                            parseState = 3;
                        }

                        if (indexBuffer.equals("ENVMAP=")) {
                            parseState = 4;
                        }

                        if (indexBuffer.equals("GHOST=")) {
                            parseState = 6;
                        }

                        if (indexBuffer.equals("ANIM=")) {
                            parseState = 7;
                        }

                        if (indexBuffer.equals("SHADOW=")) {
                            parseState = 8;
                        }
                        break;
                    }

                    case 1: {
                        meshFile = new StringBuffer().append(meshFile).
                            append(tmpChar).toString();
                        break;
                    }
                    case 2: {
                        textureFile0 = new StringBuffer().append(textureFile0)
                            .append(tmpChar).toString();
                        break;
                    }
                    case 3: {
                        textureFile1 = new StringBuffer().append(textureFile1)
                            .append(tmpChar).toString();
                        break;
                    }

                    case 4: {
                        envMapFile = new StringBuffer().append(envMapFile)
                            .append(tmpChar).toString();
                        break;
                    }
                    case 6: {
                        ghostFile = new StringBuffer().append(ghostFile)
                            .append(tmpChar).toString();
                        break;
                    }

                    case 7: {
                        animFile = new StringBuffer().append(animFile)
                            .append(tmpChar).toString();
                        break;
                    }
                    case 8: {
                        shadowFile = new StringBuffer().append(shadowFile)
                            .append(tmpChar).toString();
                        break;
                    }
                }
            }

            // Figur erzeugen
            mainFigure = new Figure(ImageLoader2.loadScrambledBytes(meshFile));

            // Schattenfigur erzeugen
            shadowFigure = new Figure(ImageLoader2.loadScrambledBytes(shadowFile));

            // Only TEXTURE0 is applied. The main figure gets the single texture, and the shadow
            // figure gets the one-element array.
            if (textureFile0.length() != 0) {
                textures = new Texture[1];

                TextureLoader.loadTexture(textureFile0);
                textures[0] = TextureLoader.getNamedTexture(textureFile0);
                mainFigure.setTexture(textures[0]);

                shadowFigure.setTexture(textures);
            }

            mainModel = new FigureNode(mainFigure, 1000);
            shadowModel = new FigureNode(shadowFigure, 1000);

            // The anim path still equals the bare directory prefix when the file has no ANIM=
            // value, so in that case no action table is loaded and actions is cleared.
            if (!animFile.equals("/Planet_Riders_3D/content/3d/")) {
                actions = new ActionTable(ImageLoader2.loadScrambledBytes(animFile));
                mainModel.setActionTable(actions);
            } else
                actions = null;

            // Places the main model at profile position 0 until update(float) is first called.
            transform = StageLoader.profile.getTransform(0.0F, transform);

            mainModel.setMatrix(transform);
            mainModel.update(0L);
        } catch (Exception ex) {
            System.out.println(new StringBuffer()
                               .append("ERROR | building car from \"rider_")
                               .append(SaveGame.pilotIndex).append("_setup.txt\"")
                               .toString());
        } finally {
            // The stream is always closed, and errors from closing are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Each resource is disposed only if it is non-null and is then set to null, so a second call
     * only reassigns nulls.
     */
    public final void dispose3() {
        if (textures != null) {
            for (int i = 0; i < textures.length; ++i) {
                textures[i].dispose();
                textures[i] = null;
            }
        }
        
        textures = null;

        if (mainFigure != null) {
            mainFigure.dispose();
        }
        mainFigure = null;

        if (shadowFigure != null) { 
            shadowFigure.dispose();
        }

        shadowFigure = null;

        if (actions != null) {
            actions.dispose();
        }
        actions = null;

        mainModel = null;
        shadowModel = null;
        transform = null;
    }
    
    /**
     * Requires a loaded rider, because shadowModel and mainModel are used without null checks.
     */
    public final void update(float time) {
        transform = StageLoader.profile.getTransform(
               time, transform);
        
        shadowModel.setMatrix(transform);
        // The shadow model receives the transform before the translation is offset for the main
        // model.
        shadowModel.update(0L);
        
        // Hauptmodell um 100 Einheiten entlang des Vektors versetzen
        transform.m03 = 
                transform.m03 + (StageLoader.profile.up[0] * 100 >> 12);
        transform.m13 = 
                transform.m13 + (StageLoader.profile.up[1] * 100 >> 12);
        transform.m23 = 
                transform.m23 + (StageLoader.profile.up[2] * 100 >> 12);
        
        mainModel.setMatrix(transform);
        mainModel.update(0L);
    }

    /** Advances the animations by dt milliseconds. */
    public final void update(long dt) {
        // Unlike render, this method does not check for null, so it must not run after dispose3 or
        // after a failed load.
        shadowModel.update(dt);
        mainModel.update(dt);
    }

    public final void render(Scene camera, Graphics3D g3d, Effect3D effects) {
        // Pending 3D drawing is flushed before the shadow is drawn. The shadow is then drawn
        // before the main model.
        g3d.flush();

        // These null checks let render run without error after dispose3 or when a load left a
        // model unset.
        if (shadowModel != null) {
            shadowModel.render(camera, g3d, effects);
        }
        
        if (mainModel != null) {
            mainModel.render(camera, g3d, effects);
        }
        
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, so that the
     * call can sit inside the expression in loadRider.
     */
    public static final Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
