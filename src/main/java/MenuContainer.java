/*
 * Lays out child nodes as a column centred on the screen. refreshChildren sums each child's
 * getNodeId plus spacing as its height, with spacing after the last child too. It starts at half
 * the leftover height, centres each child horizontally on its getNodeState width, then lets the
 * base class refresh them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of entries centred on the screen, drawn from the first child down.
 */
public class MenuContainer extends UiTreeNode {
    protected int panelWidth;
    protected int spacing;
    protected int width;
    protected int height;
    protected Graphics graphics;

    public MenuContainer(int panelWidth, int spacing, int width, int height, Graphics g) {
        this.panelWidth = panelWidth;
        this.spacing = spacing;
        this.width = width;
        this.height = height;
        this.graphics = g;
    }

    protected int top(int total) {
        // For example, height 200 and total 120 give a top of 40; a total above the height gives a
        // negative top.
        return (height - total) / 2;
    }

    public void refreshChildren() {
        int total = 0;
        for (UiTreeNode child = firstChild; child != null; child = child.nextSibling) {
            total += child.getNodeId() + spacing;
        }
        int y = top(total);
        for (UiTreeNode child = firstChild; child != null; child = child.nextSibling) {
            child.setNodeX((width - child.getNodeState()) / 2);
            child.setNodeY(y);
            y += child.getNodeId() + spacing;
        }
        super.refreshChildren();
    }

    public void setNodeX(int n) { }
    public void setNodeY(int n) { }
    public int getNodeWidth() { return 0; }
    public int getNodeHeight() { return 0; }
    /**
     * Reports panelWidth as its state, the value a parent container centres it by.
     */
    public int getNodeState() { return panelWidth; }
    public int getNodeId() { return 0; }
    public boolean isEnabledNode() { return true; }
}
