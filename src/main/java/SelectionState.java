/**
 * Holds one selected index, starting at -1, below any valid array index.
 */
public final class SelectionState {
    public int selectedIndex = -1;
}
