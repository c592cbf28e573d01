/*
 * Remembers a window's position, size, zoomed and maximized flags and the DPI scaling they were
 * recorded at, and persists them through writeTo and readFrom. Positions are stored relative to
 * the parent's center. capture subtracts the offset that would center the shell on its visible
 * parent, and computeBounds rescales the stored values to the shell's current DPI factor and adds
 * that offset back. restore applies those bounds only when the parent is shown and the result
 * overlaps a monitor work area; otherwise it sets the remembered size and centers the shell.
 * Integer.MIN_VALUE marks an unset value.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowState implements Persistable {

    public WindowState() {
    }

    /**
     * computeBounds returns null while x or y is unset or either size is negative.
     */
    private int x = Integer.MIN_VALUE;
    private int y = Integer.MIN_VALUE;
    private int width = Integer.MIN_VALUE;
    private int height = Integer.MIN_VALUE;
    /**
     * The DPI factor the stored values were recorded at; scale divides by it.
     */
    private int scaling = 1;
    private boolean zoomed;
    private boolean maximized;
    /**
     * Subtracted from the height when capture records bounds.
     */
    private int titleBarHeight;

    public boolean hasSize() {
        // Negative sizes, including the unset marker, count as no size.
        return width >= 0 && height >= 0;
    }

    @NotNull
    public Point getScaledSize(@NotNull Shell shell) {
        UiThread.checkSwtThread();

        // Converts the stored size to the shell's current factor, e.g. width 800 stored at scaling
        // 1 becomes 1600 at factor 2.
        int uiScale = DpiUtil.getDpiFactor(shell);
        Point result = new Point(
            scale(width, uiScale),
            scale(height, uiScale));
        return result;
    }

    /**
     * Records only the size and leaves x and y unchanged.
     */
    public void setRawSize(int width, int height, int scaling) {
        this.width = width;
        this.height = height;
        this.scaling = scaling;
    }

    public void setBounds(@Nullable Rectangle rect, int scaling) {
        UiThread.checkSwtThread();

        if (rect != null) {
            this.x = rect.x;
            this.y = rect.y;
            this.width = rect.width;
            this.height = rect.height;
            this.scaling = scaling;
        } else {
            this.x = Integer.MIN_VALUE;
            this.y = Integer.MIN_VALUE;
            this.width = Integer.MIN_VALUE;
            this.height = Integer.MIN_VALUE;
        }
    }

    public boolean isZoomed() {
        UiThread.checkSwtThread();
        return this.zoomed;
    }

    public void setZoomed(boolean zoomed) {
        UiThread.checkSwtThread();
        this.zoomed = zoomed;
    }

    public boolean isMaximized() {
        UiThread.checkSwtThread();
        return this.maximized;
    }

    public void setMaximized(boolean maximized) {
        UiThread.checkSwtThread();
        this.maximized = maximized;
    }

    @Nullable
    public Rectangle getBounds(@NotNull Shell shell)
    {
        UiThread.checkSwtThread();

        // Returns null if no position is stored or the bounds do not overlap any monitor by
        // enough.
        Rectangle bounds = computeBounds(shell);
        if ((bounds != null) && isOnScreen(bounds, shell.getDisplay())) {
            return bounds;
        } else {
            return null;
        }
    }

    public void restore(@NotNull Shell shell) {
        UiThread.checkSwtThread();

        Rectangle bounds = computeBounds(shell);
        Composite parent = shell.getParent();
        // A minimized or hidden parent counts as no parent, which also stops stored bounds from
        // being applied.
        if (!isShown(parent)) {
            parent = null;
        }

        if ((bounds != null) && (parent != null) &&
            isOnScreen(bounds, shell.getDisplay()))
        {
            DpiUtil.setBoundsWithin(shell, bounds);
        } else {
            // Fallback: apply the remembered size if there is one, then center on the shown parent
            // or, without one, use DpiUtil's default centering.
            if (hasSize()) {
                shell.setSize(getScaledSize(shell));
            }
            if (parent != null) {
                DpiUtil.centerShell(shell, parent.getBounds());
            } else {
                DpiUtil.centerShell(shell);
            }
        }
    }

    public void capture(@NotNull Shell shell) {
        UiThread.checkSwtThread();

        Composite parent = shell.getParent();
        if (isShown(parent)) {
            Rectangle parentBounds = parent.getBounds();

            Rectangle bounds = shell.getBounds();
            // With a parent at x 100 and width 1000, a 400-wide shell at x 400 gets x = 400 - (100
            // + 500 - 200) = 0, meaning centered.
            bounds.height -= titleBarHeight;
            bounds.x -= parentBounds.x + parentBounds.width / 2 -
                bounds.width / 2;
            bounds.y -= parentBounds.y + parentBounds.height / 2 -
                bounds.height / 2;

            setBounds(bounds, DpiUtil.getDpiFactor(shell));
        } else {
            // Without a shown parent only the size is recorded, so the stored position stays as it
            // was.
            Point size = shell.getSize();
            setRawSize(size.x, size.y, DpiUtil.getDpiFactor(shell));
        }
    }

    public void setTitleBarHeight(int titleBarHeight) {
        this.titleBarHeight = titleBarHeight;
    }

    @Nullable
    private Rectangle computeBounds(@NotNull Shell shell) {
        UiThread.checkSwtThread();

        if ((x == Integer.MIN_VALUE) || (y == Integer.MIN_VALUE) ||
            (width < 0) || (height < 0))
        {
            return null;
        }

        int uiScale = DpiUtil.getDpiFactor(shell);
        Rectangle bounds = new Rectangle(
            scale(x, uiScale),
            scale(y, uiScale),
            scale(width, uiScale),
            scale(height, uiScale));

        Composite parent = shell.getParent();
        if (parent != null) {
            Rectangle parentBounds = parent.getBounds();
            // Inverse of capture: a stored offset of 0 puts a 400-wide shell at 100 + 500 - 200 =
            // 400 for a parent at x 100 with width 1000.
            bounds.x += parentBounds.x + parentBounds.width / 2 - bounds.width / 2;
            bounds.y += parentBounds.y + parentBounds.height / 2 - bounds.height / 2;
        }

        return bounds;
    }

    /**
     * Rescales a stored value from the recorded scaling to uiScale with integer division, e.g. 301
     * at scaling 2 and factor 1 gives 150.
     */
    private int scale(int n, int uiScale) {
        // Values are only rescaled when the stored scaling lies in the range 1 to 2; otherwise
        // they are used as stored.
        if (!MathUtil.inRange(1L, scaling, 2L)) {
            return n;
        }

        return n * uiScale / scaling;
    }

    private boolean isShown(@Nullable Composite composite) {
        if (composite == null) {
            return false;
        }
        // A minimized shell counts as not shown even when it reports itself visible.
        if ((composite instanceof Shell) && ((Shell) composite).getMinimized()) {
            return false;
        }
        return composite.isVisible();
    }

    private static boolean isOnScreen(Rectangle bounds, Display display)
    {
        for (Monitor screen : display.getMonitors()) {
            if (overlaps(bounds, screen)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Bounds count as on a monitor only if they reach at least the tolerance (50 pixels, or the
     * window width if smaller) into the work area on each side, and their top is less than 5
     * pixels above the work area's top.
     */
    private static boolean overlaps(Rectangle bounds, Monitor screen) {
        int tolerance1 = Math.min(50, bounds.width);
        int tolerance2 = Math.min(50, bounds.width);

        Rectangle screenBounds = DpiUtil.monitorWorkArea(screen);
        return bounds.x < (screenBounds.x + screenBounds.width - tolerance1) &&
            bounds.x + bounds.width > (screenBounds.x + tolerance1) &&
            bounds.y < (screenBounds.y + screenBounds.height - tolerance2) &&
            bounds.y + bounds.height > (screenBounds.y + tolerance2) &&
            bounds.y > (screenBounds.y - 5);
    }

    @Override
    public void writeTo(@NotNull ValueWriter rx) {
        rx.putInt("x", x);
        rx.putInt("y", y);
        rx.putInt("width", width);
        rx.putInt("height", height);
        // Both flags are packed into one value: 2 for maximized, which takes precedence, 1 for
        // zoomed, 0 for neither.
        rx.putInt("maximized", maximized ? 2 : (zoomed ? 1 : 0));
        rx.putInt("scaling", scaling);
    }

    @Override
    public void readFrom(@NotNull ValueReader rv) throws DataException {
        x = rv.getInt("x", x);
        y = rv.getInt("y", y);
        width = rv.getInt("width", width);
        height = rv.getInt("height", height);

        // Missing position and size keys keep their current values, but the flags default to 0.
        // Scaling also defaults to 0, which makes scale return values as stored.
        int maximized = rv.getInt("maximized", 0);
        zoomed = maximized == 1;
        this.maximized = maximized == 2;
        scaling = rv.getInt("scaling", 0);

        // Widths above 100000 are treated as unset.
        if (width > 100000) {
            width = Integer.MIN_VALUE;
        }
    }
}
