/**
 * A contract for objects that supply an array of model specs and can be updated.
 */
public interface Loadable {
    ModelSpec[] getItems();

    void update();
}
