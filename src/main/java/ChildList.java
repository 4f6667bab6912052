/**
 * Growable list of Stage objects held in an array that is null when empty and is reallocated to
 * the exact size on every change. Adding a stage, singly or from another list, calls attachView on
 * it with this list, and removal drops the first identical reference.
 */
public final class ChildList {

	private Stage[] items = null;

	/**
	 * Returns the live array, or null when empty, so callers should check isEmpty first; an add or
	 * remove replaces the array, leaving a held copy stale.
	 */
	public final Stage[] getItems() {
		return items;
	}

	public final void add(Stage stage) {
		if (stage == null) {
			return;
		}
		if (items == null) {
			items = new Stage[1];
			items[0] = stage;
		} else {
			Stage[] temp = new Stage[items.length + 1];
			System.arraycopy(items, 0, temp, 0, items.length);
			temp[items.length] = stage;
			items = temp;
		}
		stage.attachView(this);
	}

	public final void addAll(ChildList other) {
		if (other == null || other.isEmpty()) {
			return;
		}
		if (items == null) {
			items = new Stage[other.items.length];
			System.arraycopy(other.items, 0, items, 0, other.items.length);
		} else {
			Stage[] temp = new Stage[items.length + other.items.length];
			System.arraycopy(items, 0, temp, 0, items.length);
			System.arraycopy(other.items, 0, temp, items.length, other.items.length);
			items = temp;
		}
		int i = 0;
		while (i < other.items.length) {
			other.items[i].attachView(this);
			i++;
		}
	}

	/**
	 * Removes each of the other list's stages by reference; stages not present here are skipped.
	 */
	public final void removeAll(ChildList other) {
		if (other == null || other.isEmpty() || items == null) {
			return;
		}
		int i = 0;
		while (i < other.items.length) {
			remove(other.items[i]);
			i++;
		}
	}

	public final void remove(Stage stage) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i] == stage) {
				if (items.length == 1) {
					items = null;
					return;
				}

				stage.setGravity(0);
				Stage[] temp = new Stage[items.length - 1];
				System.arraycopy(items, 0, temp, 0, i);
				System.arraycopy(items, i + 1, temp, i, items.length - i - 1);
				items = temp;
				return;
			}
		}
	}

	/**
	 * Nulls each slot before dropping the array, which also empties an array a caller got from
	 * getItems.
	 */
	public final void clear() {
		if (items != null) {
			for (int i = 0; i < items.length; ) {
				items[i] = null;
				i++;
			}
		}
		items = null;
	}

	public final boolean isEmpty() {
		if (items == null) {
			return true;
		}
		return false;
	}

	public final void updateAll(int delta) {
		for (int i = 0; items != null && i < items.length; i++) {
			items[i].setLevel(delta);
		}
	}
}
