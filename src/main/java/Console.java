/*
 * Static text console that keeps a growing array of LogLine objects, one per addLine call, and
 * routes drawing and measuring calls to the line picked by selectIndex. setGraphics must run
 * before addLine, since lines are created only while a Graphics is set and each takes the Graphics
 * current at its creation. selectIndex, resetLine, getLineState and advanceLine ignore indices
 * outside the array.
 */
import javax.microedition.lcdui.Graphics;

public final class Console {

	private static LogLine[] logs;
	private static Graphics graphics;
	private static int currentIndex;

	public static void setGraphics(Graphics g) {
		graphics = g;
	}

	/**
	 * Grows the array by exactly one and copies the old entries, so each call costs time linear in
	 * the line count; nothing is added while no Graphics is set.
	 */
	public static void addLine(String text) {
		if (graphics != null) {
			if (logs == null) {
				logs = new LogLine[1];
				logs[0] = new LogLine(text, graphics);
			} else {
				LogLine[] temp = new LogLine[logs.length + 1];
				System.arraycopy(logs, 0, temp, 0, logs.length);
				temp[logs.length] = new LogLine(text, graphics);
				logs = temp;
			}
		}
	}

	public static void selectIndex(int index) {
		if (index >= 0 && index < logs.length) {
			currentIndex = index;
		}
	}

	public static void drawText(String text, int x, int y) {
		logs[currentIndex].drawText(text, x, y);
	}

	public static void drawTextCentered(String text, int x, int y) {
		logs[currentIndex].drawTextCentered(text, x, y);
	}

	public static void drawTextRight(String text, int x, int y) {
		logs[currentIndex].drawTextRight(text, x, y);
	}

	public static int getTextWidth(String text) {
		return logs[currentIndex].getTextWidth(text);
	}

	public static int getFirstTextWidth(String text, int unused) {
		if (logs == null || 0 >= logs.length) {
			return 0;
		}
		return logs[0].getTextWidth(text);
	}

	public static void resetLine(int speed, int index) {
		if (index >= 0 && index < logs.length) {
			logs[index].reset(0);
		}
	}

	public static int getLineState(int index) {
		if (index >= 0 && index < logs.length) {
			return logs[index].getOffset();
		}
		return 0;
	}

	public static int getCurrentOffset() {
		return logs[currentIndex].getOffset();
	}

	public static int getCurrentHeight() {
		return logs[currentIndex].getHeight();
	}

	public static void advanceLine(int amount, int index) {
		if (index >= 0 && index < logs.length) {
			logs[index].advance(10);
		}
	}
}
