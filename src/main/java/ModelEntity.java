/*
 * Wraps one renderable model, either a PlanetSprite or a SkyBox chosen by type, and holds the
 * settings loaded for it. Setters forward position, rotation, scale, figure and action table to
 * the model when there is one; scale and textures are also stored on the entity. update hands over
 * the collected textures once. On its first call it places the model on a path from World.current
 * if an animation time was set, and then it updates the model on every call. draw and update act
 * only for types 1 and 2.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ModelEntity {
    public Transform model = null;
    private int[] scale = {4096, 4096, 4096};
    public Texture[] textures = null;
    public boolean texturesDirty = false;
    /**
     * 1 selects PlanetSprite and 2 selects SkyBox; other values leave model unchanged.
     */
    public int modelType;
    /**
     * 0 draws with the caller's effect; 1 to 3 draw with GameState.effect.
     */
    public int actionMode;
    private boolean updated = false;
    /**
     * -1 means no path position was set, so the first update skips placement.
     */
    public float animationTime = -1.0f;
    public int animationIndex = 0;
    private Vector3D position;
    public int cameraIndex = -1;

    public ModelEntity() {
        position = new Vector3D();
    }

    public final void setModelType(int type) {
        modelType = type;
        switch (modelType) {
            case 1:
                model = new PlanetSprite();
                return;
            case 2:
                model = new SkyBox();
                return;
        }
    }

    public final void setKind(String kind) {
        // Only the sky check ignores case, and every other kind becomes type 1; the action-mode
        // names must match exactly.
        if (kind.toLowerCase().compareTo("sky") == 0) {
            setModelType(2);
        } else {
            setModelType(1);
        }
        actionMode = 0;
        if (kind.compareTo("boost") == 0) {
            actionMode = 1;
        }
        if (kind.compareTo("weapon") == 0) {
            actionMode = 2;
        }
        if (kind.compareTo("health") == 0) {
            actionMode = 3;
        }
    }

    public final void setPosition(int[] pos) {
        if (model != null) {
            model.rotate(pos[0], pos[1], pos[2]);
        }
    }

    public final void setRotation(int[] rot) {
        if (model != null) {
            model.setRotation(rot[0], rot[1], rot[2]);
        }
    }

    public final void setScale(int[] s) {
        if (model != null) {
            model.setScale(s[0], s[1], s[2]);
        }
        // Stored even when no model exists yet, so the first update can reapply it after
        // placement.
        scale[0] = s[0];
        scale[1] = s[1];
        scale[2] = s[2];
    }

    public final void setFigure(Figure figure) {
        if (figure != null) {
            if (model == null) {
                // A model made here gets a draw distance of 1000 and leaves modelType unchanged.
                model = new PlanetSprite(figure, 1000);
                return;
            }
            switch (modelType) {
                case 1:
                    ((PlanetSprite) model).figure = figure;
                    // drawDistance is picked from GameState.frameCount: 3 gives 500000, 2 gives
                    // 5000, anything else 1000.
                    if (GameState.frameCount == 3) {
                        ((PlanetSprite) model).drawDistance = 500000;
                    } else if (GameState.frameCount == 2) {
                        ((PlanetSprite) model).drawDistance = 5000;
                    } else {
                        ((PlanetSprite) model).drawDistance = 1000;
                    }
                    return;
                case 2:
                    ((SkyBox) model).figure = figure;
                    return;
            }
        }
    }

    /**
     * Grows the array by one slot per texture by copying, so call order is the order handed to the
     * model; null is skipped.
     */
    public final void addTexture(Texture t) {
        if (t != null) {
            if (textures == null) {
                textures = new Texture[1];
                textures[0] = t;
            } else {
                Texture[] temp = textures;
                textures = new Texture[temp.length + 1];
                System.arraycopy(temp, 0, textures, 0, temp.length);
                textures[textures.length - 1] = t;
            }
        }
    }

    public final void setAnimation(float time, int index) {
        animationTime = time;
        animationIndex = index;
    }

    public final void setActionTable(ActionTable table) {
        if (model != null) {
            switch (modelType) {
                case 1:
                    ((PlanetSprite) model).actionTable = table;
                    return;
            }
        }
    }

    public final void draw(Camera3 camera, Graphics3D g3d, Effect3D effect) {
        if (model != null) {
            switch (modelType) {
                case 1:
                    if (actionMode == 0) {
                        ((PlanetSprite) model).draw(camera, g3d, effect);
                        return;
                    } else {
                        ((PlanetSprite) model).draw(camera, g3d, GameState.effect);
                        return;
                    }
                case 2:
                    ((SkyBox) model).draw(camera, g3d, effect);
                    return;
            }
        }
    }

    public final void update(long time) {
        if (model != null) {
            // textures are handed to the model only once
            if (!texturesDirty && textures != null) {
                texturesDirty = true;
                switch (modelType) {
                    case 1:
                        // One texture goes through setTexture and several through setTextures;
                        // textures added after this point are not forwarded because the flag stays
                        // set.
                        if (textures.length == 1) {
                            ((PlanetSprite) model).setTexture(textures[0]);
                            break;
                        } else {
                            ((PlanetSprite) model).setTextures(textures);
                            break;
                        }
                    case 2:
                        if (textures.length == 1) {
                            ((SkyBox) model).setTexture(textures[0]);
                            break;
                        } else {
                            ((SkyBox) model).setTextures(textures);
                            break;
                        }
                }
            }
            // place the model on its path on the first update
            if (!updated) {
                updated = true;
                // The path point comes from animationTime and animationIndex. It is shifted by
                // minus the world origin, oriented by the world up and look vectors, and rescaled
                // with the stored scale.
                if (animationTime != -1.0f && model != null) {
                    position = World.current.pathPoint(animationTime, animationIndex, 0, position);
                    model.rotate(position.x, position.y, position.z);
                    model.translateBy(-World.current.origin[0], -World.current.origin[1], -World.current.origin[2]);
                    model.setUp(World.current.up[0], World.current.up[1], World.current.up[2]);
                    model.setLook(World.current.look[0], World.current.look[1], World.current.look[2]);
                    model.setScale(scale[0], scale[1], scale[2]);
                }
            }
            switch (modelType) {
                case 1:
                    ((PlanetSprite) model).update(time);
                    return;
                case 2:
                    ((SkyBox) model).update(time);
                    return;
            }
        }
    }
}
