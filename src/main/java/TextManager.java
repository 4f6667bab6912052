/*
 * Static registry of TextItem objects that every text draw and measure call goes through.
 * setGraphics must come before addItem, which otherwise does nothing. Each addItem builds a
 * TextItem from a path and the current Graphics, then appends it by copying into an array one slot
 * longer. selectItem picks the item used by the draw, width and height calls, while getStringWidth
 * and getFirstItemHeight use item 0.
 */
import javax.microedition.lcdui.Graphics;

public final class TextManager {

	private static TextItem[] items;
	private static Graphics graphics;
	/**
	 * Neither release nor addItem resets this index, so after the list is rebuilt it can point
	 * past the new end until selectItem is called.
	 */
	private static int currentIndex;

	public static void setGraphics(Graphics g) {
		graphics = g;
	}

	/** Drops the items of an earlier canvas, whose graphics no longer show. */
	public static void release() {
		items = null;
	}

	public static void addItem(String path) {
		if (graphics == null) {
			return;
		}

		if (items == null) {
			items = new TextItem[1];
			items[0] = new TextItem(path, graphics);
		} else {
			TextItem[] temp = new TextItem[items.length + 1];
			System.arraycopy(items, 0, temp, 0, items.length);
			temp[items.length] = new TextItem(path, graphics);
			items = temp;
		}
	}

	public static void selectItem(int index) {
		// An out-of-range index is ignored and the previous selection stays.
		if (index >= 0 && index < items.length) {
			currentIndex = index;
		}
	}

	public static void drawText(String text, int x, int y) {
		items[currentIndex].drawLeft(text, x, y);
	}

	public static void drawTextCentered(String text, int x, int y) {
		items[currentIndex].drawCenter(text, x, y);
	}

	public static void drawTextRight(String text, int x, int y) {
		items[currentIndex].drawRight(text, x, y);
	}

	public static void drawTextBox(String text, int x, int y, int width, int height) {
		items[currentIndex].drawBoxLeft(text, x, y, width, height);
	}

	public static void drawTextBoxCentered(String text, int x, int y, int width, int height) {
		items[currentIndex].drawBoxCenter(text, x, y, width, height);
	}

	public static void drawTextBoxRight(String text, int x, int y, int width, int height) {
		items[currentIndex].drawBoxRight(text, x, y, width, height);
	}

	public static int getTextWidth(String text) {
		return items[currentIndex].stringWidth(text);
	}

	public static int measureText(String text, int cursorX, int cursorY) {
		return items[currentIndex].measure(text, cursorX, cursorY);
	}

	public static int getStringWidth(String text, int ignored) {
		if (0 >= items.length) {
			return 0;
		}
		return items[0].stringWidth(text);
	}

	public static void resetItem(int unused, int index) {
		if (index >= 0 && index < items.length) {
			// Sets that item's offset back to 0; an invalid index is ignored.
			items[index].setOffset(0);
		}
	}

	public static int getFirstItemHeight(int ignored) {
		if (0 >= items.length) {
			return 0;
		}
		return items[0].getHeight();
	}

	public static int getCurrentItemHeight() {
		return items[currentIndex].getHeight();
	}

	public static int getCurrentItemWidth() {
		return items[currentIndex].getWidth();
	}

	public static void scrollItem(int unused, int index) {
		if (index >= 0 && index < items.length) {
			// Each call moves that item by a fixed 10 through TextItem.scroll.
			items[index].scroll(10);
		}
	}
}
