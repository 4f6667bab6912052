/**
 * Base of the 3D backgrounds drawn behind menus.
 */
public abstract class Scene3D {
}
