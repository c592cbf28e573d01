/*
 * Lays out and paints a gutter made of an optional header, an optional stripe side bar, a marker
 * control and a content control, all inside one composite. Subclasses build those children through
 * the three factory methods and must call init() before the composite is laid out, because
 * layoutChildren and paint use the content and marker controls. GutterLayout sends SWT size and
 * layout requests back to computePreferredSize and layoutChildren. A paint listener draws
 * one-pixel border lines and fills the side column and gaps. Setters store a new value and
 * relayout only when it actually changes.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractGutter implements Disposable {
    private final Composite container;
    /**
     * Supplies the color of the border lines drawn in paint; the filled gaps use the container's
     * own background instead.
     */
    private final ThemeColors2 backgroundProvider;
    private final boolean hasSidebar;
    /**
     * Side column width in unscaled units: 8 with a side bar, 0 without; separatorWidth is
     * likewise 1 or 0, and both are multiplied by scale wherever pixels are needed.
     */
    private final int sideWidth;
    private final int separatorWidth;
    /**
     * DPI factor read once in the constructor, so every scaled size below uses the same
     * multiplier.
     */
    private final int scale;
    private Control headerControl;
    private StripeBar sideBar;
    private MarkerControl markerControl;
    private Control contentControl;
    private boolean markerVisible;
    private boolean leftAligned;
    private int markerWidth;
    /**
     * Used as the stripe bar's height in layoutChildren and, in paint, as the offset below the
     * header where the side column background fill begins.
     */
    private int sideBarWidth;
    private int markerHeight;
    /**
     * Taken from getOptionalFlag during init; while it is null, content is inset for left and
     * right border lines, those lines are painted, and the default top and bottom line hooks are
     * consulted.
     */
    private Boolean secondaryFlag;
    private boolean drawTopLine;
    private boolean drawBottomLine;
    private boolean compact;

    @Nullable
    protected abstract Control createHeader(@NotNull Composite content);

    @NotNull
    protected abstract Control createContent(@NotNull Composite content);

    @NotNull
    protected abstract MarkerControl createMarker(@NotNull Composite content);

    protected AbstractGutter(@NotNull Composite parentComposite, @NotNull ThemeColors2 backgroundProvider, boolean hasSidebar) {
        this.markerVisible = true;
        this.leftAligned = true;
        if (parentComposite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (backgroundProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.backgroundProvider = backgroundProvider;
            this.hasSidebar = hasSidebar;
            this.sideWidth = hasSidebar ? 8 : 0;
            this.separatorWidth = hasSidebar ? 1 : 0;
            // The layout and paint listener are installed on the container here, so sizing and
            // painting always go through this gutter.
            this.container = new Composite(parentComposite, 262144);
            this.container.setLayout(new GutterLayout(this));
            this.container.addListener(9, this::paint);
            // Needs the container to exist, since the factor is measured from it.
            this.scale = DpiUtil.getDpiFactor(this.container);
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.container.isDisposed();
    }

    @Nullable
    protected Boolean getOptionalFlag() {
        return null;
    }

    protected boolean defaultDrawTop() {
        return true;
    }

    protected boolean defaultDrawBottom() {
        return true;
    }

    public final boolean hasHeader() {
        return this.headerControl != null;
    }

    public final void setLeftAligned(boolean leftAligned) {
        if (leftAligned != this.leftAligned) {
            this.leftAligned = leftAligned;
            this.relayout();
        }
    }

    public void setMarkerVisible(boolean visible) {
        if (visible != this.markerVisible) {
            this.markerVisible = visible;
            // markerControl is assigned in init, so this must not be called before init has run.
            this.markerControl.setVisible(visible);
            this.relayout();
        }
    }

    @Nullable
    public final StripeBar getSideBar() {
        return this.sideBar;
    }

    @NotNull
    public final MarkerControl getMarker() {
        MarkerControl marker = this.markerControl;
        if (marker == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return marker;
        }
    }

    protected final void setMarkerWidth(int width) {
        if (width != this.markerWidth) {
            this.markerWidth = width;
            this.relayout();
        }
    }

    protected final void setSideBarWidth(int width) {
        if (width != this.sideBarWidth) {
            this.sideBarWidth = width;
            this.relayout();
        }
    }

    protected final void setMarkerHeight(int height) {
        if (height != this.markerHeight) {
            this.markerHeight = height;
            this.relayout();
        }
    }

    public final int getScale() {
        // Five scaled units, the same gap placed under the header; with a factor of 2 this returns
        // 10.
        return 5 * this.scale;
    }

    public final int getHeaderHeight() {
        return this.headerControl != null ? this.headerControl.getSize().y : 0;
    }

    /**
     * With a side bar and a factor of 2 this is (8 + 1) * 2 = 18; without a side bar it is 0.
     */
    public final int getSideWidthTotal() {
        return (this.sideWidth + this.separatorWidth) * this.scale;
    }

    /**
     * Creates the children in the order header, side bar, content, marker, then derives the line
     * flags: a header forces both top and bottom lines; otherwise a line is drawn only when the
     * optional flag is null and the default hook returns true. For example, no header and a FALSE
     * flag gives neither line.
     */
    protected final void init() {
        boolean hasHeader;
        this.headerControl = this.createHeader(this.container);
        this.sideBar = this.hasSidebar ? new StripeBar(this.container) : null;
        this.contentControl = this.createContent(this.container);
        this.markerControl = this.createMarker(this.container);
        hasHeader = this.headerControl != null;
        this.secondaryFlag = this.getOptionalFlag();
        this.drawTopLine = hasHeader || this.secondaryFlag == null && this.defaultDrawTop();
        this.drawBottomLine = hasHeader || this.secondaryFlag == null && this.defaultDrawBottom();
    }

    public final Composite getComposite() {
        return this.container;
    }

    protected final void refresh() {
        this.container.update();
    }

    public final Display getDisplay() {
        return this.container.getDisplay();
    }

    public final boolean isVisible() {
        return this.container.isVisible();
    }

    public final Point getSize() {
        return this.container.getSize();
    }

    public final void setSize(@NotNull Point size) {
        if (size == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Layouts.setPreferredSize(this.container, size);
        }
    }

    /**
     * Compact mode drops the bottom line so content gets that pixel; layout(true, true) pushes the
     * change through all descendants.
     */
    public void setCompact(boolean compact) {
        if (compact != this.compact) {
            this.compact = compact;
            // Before init() has made the children there is nothing to lay out yet.
            if (this.contentControl != null) {
                this.container.layout(true, true);
            }
        }

    }

    /**
     * Redraw is needed as well as layout, because paint computes its lines from the same fields
     * that layout uses.
     */
    private void relayout() {
        this.container.layout();
        this.container.redraw();
    }

    /**
     * Ignores the size hints: base 200 by 100 scaled units, plus header height and gap, one pixel
     * for the top line, the side column, the marker width, and 2 pixels for the left and right
     * border lines. With factor 1, a side bar, no header, a top line and a visible 20-pixel
     * marker: width 200 + 8 + 1 + 20 + 2 = 231, height 101.
     */
    private Point computePreferredSize() {
        int width = 200 * this.scale;
        int height = 100 * this.scale;
        if (this.headerControl != null) {
            height += Layouts.getSizeDefault(this.headerControl).y + 5 * this.scale;
        }

        if (this.drawTopLine) {
            ++height;
        }

        width += this.sideWidth * this.scale + this.separatorWidth * this.scale;
        if (this.markerVisible) {
            width += this.markerWidth;
        }

        width += 2;
        return new Point(width, height);
    }

    private void layoutChildren() {
        Point size = this.container.getSize();
        // The side bar sits at the left edge, or flush against the right edge when right aligned.
        int gutterLeft = this.leftAligned ? 0 : size.x - this.sideWidth * this.scale;
        int contentWidth = size.x - (this.sideWidth + this.separatorWidth) * this.scale;
        // When left aligned, content starts after the side column and separator; otherwise it
        // starts at 0 and its width stops short of them.
        int contentLeft = this.leftAligned ? (this.sideWidth + this.separatorWidth) * this.scale : 0;
        int top = 0;
        if (this.headerControl != null) {
            int height = Layouts.getSizeDefault(this.headerControl).y;
            this.headerControl.setBounds(contentLeft, 0, contentWidth, height);
            top = height + 5 * this.scale;
        }

        if (this.sideBar != null) {
            // The stripe bar starts level with the content, below any header gap, and is
            // sideBarWidth tall.
            this.sideBar.setBounds(gutterLeft, top, this.sideWidth * this.scale, this.sideBarWidth);
        }

        if (this.drawTopLine) {
            ++top;
        }

        if (this.markerVisible) {
            // The one-pixel shift leaves room for the left border line, which is only painted
            // while the flag is null.
            if (this.secondaryFlag == null) {
                ++contentLeft;
                --contentWidth;
            }

            this.markerControl.setBounds(contentLeft, top, this.markerWidth, this.markerHeight);
            contentLeft += this.markerWidth;
            contentWidth -= this.markerWidth;
        }

        int contentHeight = size.y - top;
        // The last pixel row is kept for the bottom line unless compact.
        if (this.drawBottomLine && !this.compact) {
            --contentHeight;
        }

        // Shift by one and shrink by two to keep the vertical lines painted right of the marker
        // and at the right edge uncovered.
        if (this.secondaryFlag == null) {
            ++contentLeft;
            contentWidth -= 2;
        }

        // For a 300 by 200 container, factor 1, left aligned, side bar, no header, both lines,
        // null flag and a visible 20-pixel marker: left 9 becomes 10 (marker at 10), then 30, then
        // 31; width 291 becomes 290, 270, then 268; top is 1 and height 198.
        this.contentControl.setBounds(contentLeft, top, contentWidth, contentHeight);
    }

    /**
     * Draws the border lines in the provider's color first, then switches to the container
     * background to fill the side column below the stripe bar, the separator, the header gap and
     * the area under the marker.
     */
    private void paint(Event event) {
       event.gc.setBackground(this.backgroundProvider.getControlColor(this.container));
       Point size = this.container.getSize();
       int firstColumnLeft = 0;
       int lastColumnRight = size.x - 1;
       if (this.leftAligned) {
          firstColumnLeft += (this.sideWidth + this.separatorWidth) * this.scale;
       } else {
          lastColumnRight -= (this.sideWidth + this.separatorWidth) * this.scale;
       }

       int contentTop = 0;
       int sideBarTop = size.y - 1;
       if (this.headerControl != null) {
          contentTop = this.headerControl.getSize().y + 5 * this.scale;
       }

       int horizontalLineTop = contentTop;
       // Rows above this offset in the side column are left to the stripe bar; the fill below
       // starts here.
       int transition = horizontalLineTop + this.sideBarWidth;

       if (this.drawTopLine) {
          this.drawHorizontalLine(firstColumnLeft, contentTop, lastColumnRight - firstColumnLeft + 1, event);
          ++contentTop;
       }

       int markerLeft = firstColumnLeft;
       // Bottom edge of the marker, where its lower horizontal line is drawn.
       int markerTop = contentTop + this.markerHeight;
       if (this.markerVisible) {
          this.drawVerticalLine(markerLeft, contentTop, this.markerHeight + 1, event);
          this.drawHorizontalLine(markerLeft + 1, markerTop, this.markerWidth, event);
          // The content's left border moves past the marker and its one-pixel frame.
          firstColumnLeft += this.markerWidth + 1;
       }

       if (this.drawBottomLine && !this.compact) {
          this.drawHorizontalLine(firstColumnLeft, sideBarTop, lastColumnRight - firstColumnLeft + 1, event);
          --sideBarTop;
       }

       if (this.secondaryFlag == null) {
          this.drawVerticalLine(firstColumnLeft, contentTop, sideBarTop - contentTop + 1, event);
          this.drawVerticalLine(lastColumnRight, contentTop, sideBarTop - contentTop + 1, event);
       }

       event.gc.setBackground(this.container.getBackground());
       if (this.leftAligned) {
          event.gc.fillRectangle(0, transition, this.sideWidth * this.scale, size.y - transition);
          event.gc.fillRectangle(this.sideWidth * this.scale, 0, this.separatorWidth * this.scale, size.y);
       } else {
          event.gc.fillRectangle(size.x - this.sideWidth * this.scale, transition, this.sideWidth * this.scale, size.y - transition);
          event.gc.fillRectangle(size.x - (this.sideWidth + this.separatorWidth) * this.scale, 0, this.separatorWidth * this.scale, size.y);
       }

       // A positive offset only arises from a header, so this fills the gap strip under the header
       // and the side column beside the header.
       if (horizontalLineTop > 0) {
          event.gc.fillRectangle(0, horizontalLineTop - 5 * this.scale, size.x, 5 * this.scale);
          event.gc.fillRectangle(this.leftAligned ? 0 : size.x - (this.sideWidth + this.separatorWidth) * this.scale, 0, (this.sideWidth + this.separatorWidth) * this.scale, horizontalLineTop - 5 * this.scale);
       }

       if (this.markerVisible) {
          // Clears everything below the marker's lower line down to the bottom edge.
          event.gc.fillRectangle(markerLeft, markerTop + 1, this.markerWidth + 1, size.y - markerTop - 1);
       }

    }

    private void drawVerticalLine(int x, int y, int height, Event event) {
        event.gc.fillRectangle(x, y, 1, height);
    }

    private void drawHorizontalLine(int x, int y, int width, Event event) {
        event.gc.fillRectangle(x, y, width, 1);
    }

    /**
     * Static bridges that let GutterLayout call the private sizing and placement methods.
     */
    static Point access$000(AbstractGutter gutter) {
        return gutter.computePreferredSize();
    }

    static void access$100(AbstractGutter gutter) {
        gutter.layoutChildren();
    }
}
