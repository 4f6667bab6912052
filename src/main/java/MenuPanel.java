/**
 * One menu page: an optional header, a list of entries and two soft-key slots. The entries type
 * in when the page opens (state 0), wait for input (state 1) and type out when an entry is chosen
 * (state 2); with result 1 the chosen entry's action runs once they are gone.
 */
public abstract class MenuPanel {
    protected ItemList content;
    protected int state;
    protected int result;
    protected Object leftSoftKey;
    protected Object rightSoftKey;
    private MenuHeader header;

    public void setHeader(MenuHeader header) {
        this.header = header;
    }

    public void setItems(ItemList items) {
        content = items;
    }

    public void setLeftKey(SoftKey key) {
        leftSoftKey = key;
    }

    public void setRightKey(SoftKey key) {
        rightSoftKey = key;
    }

    /** Chooses the current entry. */
    public abstract void update();

    /** Left soft key (and FIRE): chooses the entry if the key selects entries. */
    public void onPause() {
        if (state == 1 && leftSoftKey != null && ((SoftKey) leftSoftKey).selectsItem) {
            update();
        }
    }

    /** Right soft key: chooses the entry if the key selects entries. */
    public void onResume() {
        if (state == 1 && rightSoftKey != null && ((SoftKey) rightSoftKey).selectsItem) {
            update();
        }
    }

    public void prev() {
        if (content != null && content.getCurrent() instanceof TextBox) {
            ((TextBox) content.getCurrent()).scrollUp();
        } else if (state == 1 && content != null) {
            content.prev();
        }
    }

    public void next() {
        if (content != null && content.getCurrent() instanceof TextBox) {
            ((TextBox) content.getCurrent()).scrollDown();
        } else if (state == 1 && content != null) {
            content.next();
        }
    }

    /** Shows the rest of the typing at once. */
    public void skip() {
        if (state == 0 && content != null) {
            for (int i = 0; i < content.size(); i++) {
                content.get(i).skipToEnd();
            }
            state = 1;
        }
    }

    /** Lays the entries out and starts typing them in. */
    public void open() {
        state = 0;
        result = 0;
        if (content == null) {
            return;
        }
        int top = header == null ? 20 : header.getHeight() + 10;
        for (int i = 0; i < content.size(); i++) {
            Widget2 item = content.get(i);
            if (item instanceof MenuItem2) {
                item.x = 20;
                item.y = top + i * (Display2.font.getHeight() + 6);
                item.setRightEdge(Display2.width - 20);
            }
            item.reset();
            item.deselect();
        }
        if (content.getCurrent() != null) {
            content.getCurrent().select();
        }
    }

    /** Draws and animates the page; called once a frame. */
    public void paint() {
        if (header != null) {
            header.paint();
        }
        boolean done = true;
        for (int i = 0; content != null && i < content.size(); i++) {
            Widget2 item = content.get(i);
            if (state == 0) {
                done &= item.advance();
            } else if (state == 2) {
                done &= item.rewind();
            }
            item.paint();
        }
        if (state == 0 && done) {
            state = 1;
        } else if (state == 2 && done) {
            int run = result;
            open();
            if (run == 1) {
                content.complete();
                if (Display2.graphics == null) {
                    return; // the action ended the game (quit released the canvas)
                }
            }
        }
        Display2.graphics.setColor(0x8B8B8B);
        int y = Display2.height - Display2.font.getHeight() - 1;
        if (leftSoftKey != null) {
            Display2.graphics.drawString(LanguageLoader.getString(((SoftKey) leftSoftKey).label), 2, y, 0);
        }
        if (rightSoftKey != null) {
            String label = LanguageLoader.getString(((SoftKey) rightSoftKey).label);
            Display2.graphics.drawString(label, Display2.width - Display2.font.stringWidth(label) - 2, y, 0);
        }
    }
}
