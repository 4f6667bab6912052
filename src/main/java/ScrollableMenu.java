/**
 * Menu list that, when not focused, scrolls its view one line at a time
 * instead of moving the selection.
 */
public final class ScrollableMenu extends MenuBase
{
	/** Scrollbar color. */
	private int scrollColor = defaultScrollColor;

	public ScrollableMenu(int colorSet, int x, int y, int width, String[] items)
	{
		super(10, x, y, width, items);
		this.textColor = -10263709;
		this.fillColor = -10263709;
	}

	/** Scroll the view down, stopping at the last item. */
	@Override
	public final void moveDown()
	{
		// When unfocused, selected is kept equal to scrollTop + visibleCount, which is the bottom
		// row that paintItems draws.
		if(focused)
		{
			super.moveDown();
		}
		else
		{
			// This tests the first hidden entry. For example, with scrollTop 2 and visibleCount 4,
			// selected is 6 and index 7 is checked.
			if(selected+1 < items[column].length && items[column][selected+1] != null)
			{
				scrollTop++;
				selected = scrollTop + visibleCount;
			}
			// Runs on every unfocused press, even when the view did not move.
			updateScroll();
		}
	}

	/** Scroll the view up, stopping at the first item. */
	@Override
	public final void moveUp()
	{
		if(focused)
		{
			super.moveUp();
		}
		else
		{
			if(scrollTop > 0)
			{
				scrollTop--;
				selected = scrollTop + visibleCount;
			}
			updateScroll();
		}
	}

	/** Render the visible items and, when focused, the highlight bar. */
	@Override
	public final void paintItems()
	{
		// Stops at the first null slot, at the end of the column, or after visibleCount + 1 rows,
		// whichever comes first.
		for(int i = scrollTop;
				i < items[column].length && items[column][i] != null && i < scrollTop+visibleCount+1; i++)
		{
			UiContext.graphics.setColor(textColor);
			// When unfocused, selected still tracks the bottom row but no highlight is drawn.
			if(i == selected && focused)
			{
				if(stretched)
				{
					// A stretched highlight is sized to the item's text width plus 5, using
					// soundPlayer's text metrics.
					Bars.fillHighlight(left,
							top + (i - scrollTop) * lineHeight - 2,
							UiContext.soundPlayer.textWidth((String) items[column][i]) + 5,
							UiContext.soundPlayer.lineHeight() + 2);
				}
				else
				{
					UiContext.graphics.fillRect(left + 1, top + (i - scrollTop) * lineHeight + 1, width - 4, lineHeight + 1);
				}
			}
			paintItem(items[column][i], i);
		}
	}

	/** Draws the scrollbar track and thumb. */
	protected final void paintScrollbar()
	{
		// A non-positive thumbLength hides the whole scrollbar.
		if(thumbLength > 0)
		{
            UiContext.graphics.setColor(scrollColor);
			UiContext.graphics.drawRect(left + width - 4 - 1, top + 2, 4, bottom-top + trackPadding - 2);
			if(stretched)
			{
                Bars.fillThumb(left + width - 4 - 1, top + 2 + thumbOffset, 4, thumbLength - 2);
			}
			else
			{
				Bars.fillHighlight(left + width - 4 - 1, top + 2 + thumbOffset, 4, thumbLength - 2);
			}
            UiContext.graphics.setColor(scrollColor);
		}
	}

	/** Render a single item at its scrolled position. */
	protected final void paintItem(Object item, int i)
	{
		// Rows are placed by their offset from scrollTop, matching the highlight rows above.
		UiContext.soundPlayer.drawText(UiContext.graphics, textX, this.top + (i-scrollTop)  * lineHeight,
				item.toString(), textAnchor);
	}
}
