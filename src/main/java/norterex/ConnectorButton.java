package norterex;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Wraps a button and its bounds and relevant connection reference.
 */
final class ConnectorButton {
    private final Rectangle bounds;
    private final Connector link;
    private final boolean upper;
    private final boolean lower;

    /**
     * Instantiates a new button.
     *
     * @param bounds the button's bounding rectangle.
     * @param link   connector this button is drawn for.
     * @param upper  <code>true</code> for a button at the left end;
     *               <code>false</code> for a button at the right end.
     * @param lower  <code>true</code> for a cross button;
     *               <code>false</code> for an arrow button.
     */
    public ConnectorButton(Rectangle bounds, Connector link, boolean upper, boolean lower) {
        this.bounds = bounds;
        this.link = link;
        this.upper = upper;
        this.lower = lower;
    }

    @Override
    public String toString() {
        // Debug text only: the arrow or cross glyph, placed to match the button's side.
        if (upper) return lower ? "x " : ">>";
        return lower ? " x" : "<<";
    }

    boolean hitTest(int x, int y) {
        return this.bounds.contains(x, y);
    }

    public boolean isActive() {
        // This reduces to upper != lower. The left arrow and the right cross give true; the left
        // cross and the right arrow give false.
        return upper ? !lower : lower;
    }

    public Object getStartData() {
        return link.startEnd.data;
    }

    public Object getEndData() {
        return link.endEnd.data;
    }
}
