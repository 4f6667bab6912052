/*
 * Shows one of two string-table entries in upper case and swaps between them on each toggle.
 * setLayout reads the current entry and measures its width and height with style 0. toggle only
 * swaps the label, so the size stays the one measured by the last setLayout. The label stays null
 * until setLayout or toggle runs.
 */
import javax.microedition.lcdui.Graphics;

public final class TextToggleButton extends Widget {
	private StringTable textTable;
	private int firstIndex;
	private int secondIndex;
	private int currentIndex;
	private String label;
	private int posX;
	private int posY;
	private int width;
	private int height;

	public TextToggleButton(StringTable textTable, int fontA, int fontB, Graphics g, ActionHandler handler) {
		super(handler);
		this.textTable = textTable;
		// fontA and fontB are stored as string indices, and the button starts on fontA.
		this.firstIndex = fontA;
		this.currentIndex = fontA;
		this.secondIndex = fontB;
	}

	public final void draw() {
		// Style 1 when highlighted, 0 when the handler is enabled, 2 otherwise.
		if (highlighted) {
			TextManager.selectItem(1);
		} else if (super.handler.isEnabled()) {
			TextManager.selectItem(0);
		} else {
			TextManager.selectItem(2);
		}

		TextManager.drawText(this.label, this.posX, this.posY);
		super.draw();
	}

	public final void toggle() {
		super.toggle();
		if (this.currentIndex == this.firstIndex) {
			this.currentIndex = this.secondIndex;
		} else {
			this.currentIndex = this.firstIndex;
		}
		this.label = this.textTable.getString(this.currentIndex);
		this.label = this.label.toUpperCase();
	}

	public final boolean isSelectable() {
		return true;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getY() {
		return this.posY;
	}

	public final void setX(int x) {
		this.posX = x;
	}

	public final void setY(int y) {
		this.posY = y;
	}

	public final void setLayout(SlotScheduler allocator) {
		this.label = this.textTable.getString(this.currentIndex);
		this.label = this.label.toUpperCase();
		this.width = TextManager.getStringWidth(this.label, 0);
		this.height = TextManager.getFirstItemHeight(0);
		super.setLayout(allocator);
	}
}
