/**
 * Bordered, scrollable text panel with a typewriter reveal, drawn each frame by draw(). Its text
 * comes from setText or, when a stringId is set, from LanguageLoader at the time restartTyping
 * runs. restartTyping also hides every character, and later draws reveal them one by one on a
 * timer paced by MenuGraphics.fadeStep. draw() word-wraps the visible part, measures contentHeight
 * as it goes, and eases currentScroll toward the targetScroll that scrollUp and scrollDown set.
 */
public final class TextBox extends Widget2 {

	private String text;
	private int stringId;
	/**
	 * Number of characters at the end of the text that are still hidden; draw() shows only
	 * text.length() minus this count.
	 */
	private int unrevealedChars;
	/**
	 * Measured again during each draw after the frame is drawn, so the frame and the scrollDown
	 * limit use the height from the previous draw.
	 */
	private int contentHeight;
	private int currentScroll;
	private int targetScroll;
	private boolean bordered;
	private long typeTimer;

	public TextBox(int x, int y, int w, int h, String text) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		setText(text);
		bordered = true;
		stringId = -1;
	}

	public TextBox(int x, int y, int w, int h, int stringIndex) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		stringId = stringIndex;
		bordered = true;
	}

	public TextBox(int x, int y, int w, int h) {
		this.x = 10;
		this.y = 10;
		width = w;
		height = h;
		bordered = true;
		stringId = -1;
	}

	public final void setText(String text) {
		this.text = text;
		// Clearing stringId keeps restartTyping from replacing this text with a language string.
		stringId = -1;
	}

	public final void setStringId(int stringId) {
		this.stringId = stringId;
	}

	public final void scrollUp() {
		if (targetScroll > 0) {
			targetScroll -= Display2.font.getHeight();
		}
	}

	public final void scrollDown() {
		// The limit is contentHeight minus the box height, so scrolling stops once the end of the
		// content reaches the bottom of the box.
		if (targetScroll < contentHeight - height) {
			targetScroll += Display2.font.getHeight();
		}
	}

	public final void draw() {
		if (bordered) {
			int left = x;
			int top = y;
			int right = width + x;
			// The frame shrinks to fit the content when the content is shorter than the box.
			int bottom = (contentHeight < height ? contentHeight : height) + y;
			Display2.graphics.drawRegion(MenuGraphics.blankImage, 0, 0, right - left - 2, bottom - top, 0, left + 1, top + 1, 0);
			Display2.graphics.setColor(-12287);
			Display2.graphics.drawLine(left + 4, top, right, top);
			Display2.graphics.drawLine(left, bottom, right - 4, bottom);
			Display2.graphics.drawLine(left, top + 4, left, bottom);
			Display2.graphics.drawLine(right, top, right, bottom - 4);
			Display2.graphics.drawLine(left, top + 4, left + 4, top);
			Display2.graphics.drawLine(right - 4, bottom, right, bottom - 4);
			Display2.graphics.drawLine(left - 1, top + 4, left + 4, top - 1);
			Display2.graphics.drawLine(left - 1, top + 4, left - 1, top + 4 + (contentHeight >> 1));
			Display2.graphics.drawLine(left + 4, top - 1, left + 4 + (width >> 2), top - 1);
			Display2.graphics.drawLine(right - 4, bottom + 1, right + 1, bottom - 4);
			Display2.graphics.drawLine(right - 4, bottom + 1, right - 4 - (width >> 2), bottom + 1);
			Display2.graphics.drawLine(right + 1, bottom - 4, right + 1, bottom - 4 - (contentHeight >> 1));
		} else {
			Display2.graphics.setColor(-12287);
		}

		if (text == null || text.length() == 0) {
			return;
		}

		int lineHeight = Display2.font.getHeight();
		contentHeight = lineHeight + 10;
		int lineX = x + 5;

		if (currentScroll < targetScroll) {
			// Moves fadeStep/16 pixels per draw and clamps so it never passes the target; a
			// fadeStep of 64 gives 4 pixels.
			currentScroll += MenuGraphics.fadeStep >> 4;
			if (currentScroll > targetScroll) {
				currentScroll = targetScroll;
			}
		}

		if (currentScroll > targetScroll) {
			currentScroll -= MenuGraphics.fadeStep >> 4;
			if (currentScroll < targetScroll) {
				currentScroll = targetScroll;
			}
		}

		int lineTop = y + 5 - currentScroll;
		int lineStart = 0;
		int breakPoint = 0;

		Display2.graphics.setClip(x, y, width, height);

		for (int pos = 0; pos < text.length() - unrevealedChars; pos++) {
			switch (text.charAt(pos)) {
				case ' ':
				case '\n':
					// breakPoint remembers the last space or newline, which is where a wrapped
					// line may end.
					breakPoint = pos;
					break;
				default:
					break;
			}

			if (Display2.font.substringWidth(text, lineStart, pos - lineStart) >= width - 10 || text.charAt(pos) == '\n') {
				// If there is a space after lineStart, the line ends there and the loop resumes
				// just past it; a newline always ends the line.
				if (breakPoint > lineStart || text.charAt(pos) == '\n') {
					Display2.graphics.drawSubstring(text, lineStart, breakPoint - lineStart, lineX, lineTop, 0);
					pos = breakPoint;
					lineStart = breakPoint + 1;
				} else {
					// A word wider than the box is cut: every measured character except the last
					// is drawn, and that last character starts the next line.
					Display2.graphics.drawSubstring(text, lineStart, (pos - lineStart) - 1, lineX, lineTop, 0);
					pos--;
					lineStart = pos;
					breakPoint = pos;
				}

				lineTop += lineHeight;
				contentHeight += lineHeight;
			}
		}

		// The trailing line is drawn only when revealed characters remain past lineStart.
		if (lineStart < text.length() - unrevealedChars) {
			Display2.graphics.drawSubstring(text, lineStart, text.length() - unrevealedChars - lineStart, lineX, lineTop, 0);

			if (unrevealedChars > 0) {
				MenuGraphics.drawHighlight(lineX + Display2.font.substringWidth(text, lineStart, text.length() - unrevealedChars - lineStart), lineTop);
			} else {
				MenuGraphics.drawPulse(lineX + Display2.font.substringWidth(text, lineStart, text.length() - unrevealedChars - lineStart), lineTop);
			}
		}

		typeTimer -= MenuGraphics.fadeStep;

		// For example, with a fadeStep of 5 the timer runs 15, 10, 5, 0, -5, so one character
		// appears every fourth draw.
		if (typeTimer < 0L) {
			if (unrevealedChars > 0) {
				unrevealedChars--;
			}
			typeTimer = 15L;
		}

		Display2.graphics.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
	}

	public final void restartTyping() {
		if (stringId != -1) {
			setText(LanguageLoader.getString(stringId));
		}
		unrevealedChars = text.length();
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final void setHeight(int h) {
		height = h;
	}

	public final int getY() {
		return y;
	}

	public final void revealAll() {
		unrevealedChars = 0;
	}
}
