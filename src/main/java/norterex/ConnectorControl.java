/*
 * Draws filled cubic bezier bands that link vertical ranges on the left edge to ranges on the
 * right edge, with arrow and cross buttons at the band ends, and turns clicks on those buttons
 * into listener calls. setConnectors stores the connectors and forces a repaint. Painting, routed
 * through ConnectorControlListener, lays out the bands and records each drawn button's bounds in
 * hitAreas. Mouse events are resolved against hitAreas through findButton, and fireClick passes
 * the button's end data and active flag to every registered ConnectorButtonListener. hitAreas is
 * the state shared by painting and hit-testing: it holds the buttons from the last paint, or none
 * after setConnectors.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A control placed between two compare views which draws connectors between
 * corresponding blocks, with arrow and cross buttons at their ends.
 */
public final class ConnectorControl extends Composite {
    private static final Logger2 LOG = LoggerFactory.getLogger("sc.compare.connector");

    private final DiffColors settings;
    /**
     * Device scale factor from DpiUtil; it multiplies the button width, the glyph line width and
     * the glyph sizes.
     */
    private final int scale;
    /**
     * Button bounds collected while painting; findButton tests against them, so hit-testing
     * reflects only what was drawn by the most recent paint.
     */
    private final List hitAreas = new ArrayList();
    /**
     * Registered ConnectorButtonListener instances, called in registration order by fireClick.
     */
    private final List listeners = new ArrayList();
    /**
     * Read by ConnectorControlListener on each paint, which is why it is package-private; it may
     * be null.
     */
    Collection connectors;

    public ConnectorControl(DiffColors settings, Composite parent) {
        super(parent, SWT.DOUBLE_BUFFERED);

        this.settings = settings;
        this.scale = DpiUtil.getDpiFactor(this);

        // One listener object handles painting and every mouse event, so it can keep the pressed
        // button between MouseDown and MouseUp.
        Listener listener = new ConnectorControlListener(this);
        addListener(SWT.Paint, listener);
        addListener(SWT.MouseMove, listener);
        addListener(SWT.MouseEnter, listener);
        addListener(SWT.MouseExit, listener);
        addListener(SWT.MouseDown, listener);
        addListener(SWT.MouseUp, listener);
    }

    /**
     * Replaces the drawn connectors.
     *
     * @param connectors connectors to draw; <code>null</code> to clear
     */
    public void setConnectors(@Nullable Collection connectors) {
        this.connectors = connectors;
        // Dropping the old buttons means no stale connector can be hit before the next paint
        // rebuilds the list.
        this.hitAreas.clear();
        redraw();
        // update() processes the pending paint at once, so the new buttons can be hit-tested as
        // soon as this returns.
        update();
    }

    public void addButtonListener(ConnectorButtonListener listener) {
        listeners.add(listener);
    }

    @Nullable
    final ConnectorButton findButton(int x, int y) {
        // Returns the first button in paint order whose bounds contain the point, or null when
        // none does.
        for (ConnectorButton hitArea : (List<ConnectorButton>) hitAreas) {
            if (hitArea.hitTest(x, y)) return hitArea;
        }
        return null;
    }

    /**
     * width is the rightmost x coordinate; the listener passes the control width minus one.
     */
    final void paintConnectors(int width, @NotNull GC gc, @Nullable Collection connectors) {
        hitAreas.clear();
        // With nothing to draw, hitAreas stays empty, so no button can be clicked.
        if (connectors == null || connectors.isEmpty()) return;
        gc.setAntialias(SWT.ON);

        // compute horizontal extents from the maximum button counts on either side
        int maxStart = 0;
        int maxEnd = 0;

        Iterator i = connectors.iterator();
        while (i.hasNext()) {
            Connector connector = (Connector) i.next();
            maxStart = Math.max(maxStart, connector.startEnd.count());
            maxEnd = Math.max(maxEnd, connector.endEnd.count());
        }

        // Each margin reserves one button slot per button of the widest end on that side. For
        // example, with scale 1, width 99, maxStart 2 and maxEnd 1: buttonWidth is 10, fromX is
        // 20, toX is 89 and ctrlX is 54.
        int buttonWidth = 10 * this.scale;

        int fromX = buttonWidth * maxStart;
        int toX = width - (buttonWidth * maxEnd);
        int ctrlX = (fromX + toX) / 2;

        // paint connector shapes.
        i = connectors.iterator();
        while (i.hasNext()) {
            Connector connector = (Connector) i.next();

            gc.setBackground(connector.fillColor);
            gc.setLineWidth(1);

            int fromTop = connector.startEnd.start;
            // Ends are inclusive, so the bottom outline sits one pixel below end.
            int fromBottom = connector.startEnd.end + 1;
            int toTop = connector.endEnd.start;
            int toBottom = connector.endEnd.end + 1;

            // The fill outline runs straight across the left margin, then curves with both control
            // points at ctrlX so it leaves and arrives horizontally, runs straight to width + 1 to
            // cover the last column, and returns the same way along the bottom.
            Path path = new Path(gc.getDevice());
            path.moveTo(0, fromTop);
            path.lineTo(fromX, fromTop);
            path.cubicTo(ctrlX, fromTop, ctrlX, toTop, toX, toTop);
            path.lineTo(width + 1, toTop);
            path.lineTo(width + 1, toBottom);
            path.lineTo(toX, toBottom);
            path.cubicTo(ctrlX, toBottom, ctrlX, fromBottom, fromX, fromBottom);
            path.lineTo(0, fromBottom);
            path.close();
            gc.fillPath(path);
            // Path holds native resources, so it is disposed right after use.
            path.dispose();

            // Edges are stroked at half opacity, and the previous alpha is restored afterwards.
            int prevAlpha = gc.getAlpha();
            gc.setAlpha(128);
            gc.setForeground(connector.strokeColor);

            // stroke top connection edge.
            path = new Path(gc.getDevice());
            path.moveTo(0, fromTop);
            path.lineTo(fromX, fromTop);
            path.cubicTo(ctrlX, fromTop, ctrlX, toTop, toX, toTop);
            path.lineTo(width, toTop);
            gc.drawPath(path);
            path.dispose();

            // stroke bottom connection edge.
            path = new Path(gc.getDevice());
            // fromBottom - 1 and toBottom - 1 are the inclusive end rows, so the bottom edge lies
            // on the last row of each range.
            path.moveTo(0, fromBottom - 1);
            path.lineTo(fromX, fromBottom - 1);
            path.cubicTo(ctrlX, fromBottom - 1, ctrlX, toBottom - 1, toX, toBottom - 1);
            path.lineTo(width, toBottom - 1);
            gc.drawPath(path);
            path.dispose();

            gc.setAlpha(prevAlpha);
            // Button glyphs are drawn with a line width scaled to the display.
            gc.setLineWidth(this.scale);

            // paint the relevant cross or arrow buttons.
            int fromHeight = connector.startEnd.end - connector.startEnd.start;
            // Buttons appear only when end minus start exceeds one pixel.
            if (fromHeight > 1) {
                // When both buttons are present, paintButton draws a 1-pixel divider on the side
                // facing the band.
                boolean leftAndRight = connector.startEnd.hasFirst && connector.startEnd.hasSecond;

                if (connector.startEnd.hasFirst) {
                    // The start-side arrow sits at x 0 and is recorded with upper true and lower
                    // false.
                    Rectangle leftButton = new Rectangle(0, connector.startEnd.start, buttonWidth, fromHeight);
                    paintButton(gc, leftButton, connector.strokeColor, Boolean.FALSE, false, leftAndRight);
                    hitAreas.add(new ConnectorButton(leftButton, connector, true, false));
                }
                if (connector.startEnd.hasSecond) {
                    // The start-side cross takes the last slot of the left margin, next to where
                    // the band begins.
                    Rectangle rightButton = new Rectangle(buttonWidth * (maxStart - 1), connector.startEnd.start, buttonWidth, fromHeight);
                    paintButton(gc, rightButton, connector.strokeColor, null, false, leftAndRight);
                    hitAreas.add(new ConnectorButton(rightButton, connector, true, true));
                }
            }

            int toHeight = connector.endEnd.end - connector.endEnd.start;
            if (toHeight > 1) {
                boolean leftAndRight = connector.endEnd.hasFirst && connector.endEnd.hasSecond;

                if (connector.endEnd.hasFirst) {
                    // The end-side arrow sits at the far right, and the end-side cross sits at
                    // toX, where the curve ends.
                    Rectangle leftButton = new Rectangle(width - buttonWidth, connector.endEnd.start, buttonWidth, toHeight);
                    paintButton(gc, leftButton, connector.strokeColor, Boolean.TRUE, leftAndRight, false);
                    hitAreas.add(new ConnectorButton(leftButton, connector, false, false));
                }
                if (connector.endEnd.hasSecond) {
                    Rectangle rightButton = new Rectangle(toX, connector.endEnd.start, buttonWidth, toHeight);
                    paintButton(gc, rightButton, connector.strokeColor, null, leftAndRight, false);
                    hitAreas.add(new ConnectorButton(rightButton, connector, false, true));
                }
            }
        }
    }

    /**
     * leftBorder takes precedence over rightBorder. The divider is filled with strokeColor and the
     * glyph uses the primary color from settings; a null right draws a cross, otherwise a double
     * arrow.
     */
    private void paintButton(GC gc, Rectangle area, Color strokeColor, @Nullable Boolean right, boolean leftBorder, boolean rightBorder) {
        if (leftBorder) {
            gc.setBackground(strokeColor);
            gc.fillRectangle(area.x, area.y, 1, area.height);
        }
        else if (rightBorder) {
            gc.setBackground(strokeColor);
            gc.fillRectangle(area.x + area.width, area.y, 1, area.height);
        }

        gc.setForeground(settings.getPrimaryColor());
        int centerX = area.x + area.width / 2;
        int centerY = area.y + area.height / 2;

        if (right == null) drawCross(gc, centerX, centerY, this.scale);
        else drawDoubleArrow(gc, centerX, centerY, right.booleanValue(), this.scale);
    }

    /**
     * Takes both ends' data and the active flag from the button and calls every listener with the
     * same values.
     */
    void fireClick(ConnectorButton button) {
        Object fromData = button.getStartData();
        Object toData = button.getEndData();

        LOG.debug("clicked [" + button.toString() + "] button");

        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            ConnectorButtonListener listener = (ConnectorButtonListener) i.next();
            listener.buttonClicked(fromData, toData, button.isActive());
        }
    }

    /**
     * The arms reach 3 * scale pixels from the center in each direction, so at scale 1 the X fills
     * a 6 by 6 box.
     */
    private static void drawCross(GC gc, int centerX, int centerY, int scale) {
        final int radius = 3 * scale;

        int left = centerX - radius;
        int right = centerX + radius;
        int top = centerY - radius;
        int bottom = centerY + radius;

        gc.drawLine(left, top, right, bottom);
        gc.drawLine(left, bottom, right, top);
    }

    /**
     * At scale 1, fullWidth is 3, so the two chevrons span centerX - 3 to centerX and centerX to
     * centerX + 3, each 6 pixels tall.
     */
    private static void drawDoubleArrow(GC gc, int centerX, int centerY, boolean right, int scale) {
        final int half = 3 * scale;
        final int armHeight = 3 * scale;
        final int armWidth = 3 * scale;

        int fullWidth = (half + armWidth) / 2;
        int leftX = centerX - fullWidth;
        int rightX = centerX + fullWidth;
        int leftTipX = leftX + armWidth;
        int rightTipX = rightX - armWidth;
        int top = centerY - armHeight;
        int bottom = centerY + armHeight;

        drawArrowLine(gc, leftX, rightTipX, top, centerY, bottom, right);
        drawArrowLine(gc, leftTipX, rightX, top, centerY, bottom, right);
    }

    /**
     * With right true the tip is at leftX, so the chevron points left; with false the tip is at
     * rightX, so it points right. Start-side arrows pass false and end-side arrows pass true.
     */
    private static void drawArrowLine(GC gc, int leftX, int rightX, int top, int centerY, int bottom, boolean right) {
        if (right) gc.drawPolyline(new int[] {rightX, top, leftX, centerY, rightX, bottom});
        else gc.drawPolyline(new int[] {leftX, top, rightX, centerY, leftX, bottom});
    }
}
