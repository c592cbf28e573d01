/*
 * Measures and draws the styled labels of owner-drawn tree and table cells, whose text and styles
 * come from a TextProvider through a StyledTextBuilder. measureLabel must run before drawLabel for
 * the same cell: it either stores the plain text in currentText or fills the shared cachedLayout,
 * and drawLabel draws whichever the last measurement left behind. While measuring, style ranges
 * that carry a String are recorded as HitRegion bounds per line object in hitAreas, which textAt
 * later searches for a point. drawAligned chains the two calls and shifts right-aligned labels,
 * and disposeLayout frees the shared layout.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LabelRenderer {

    /**
     * Read once at class load with Platform2.isWindows() passed to getValue; when false,
     * measureLabel clears the foreground of every style range in a selected row.
     */
    public static final boolean useColorsIfSelected = new ColorsIfSelectedProp().getValue(Platform2.isWindows());

    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case;
     * measureLabel then stores each cell's plain text on the item under the key followed by the
     * column index.
     */
    public static final boolean storeLabels = Boolean.getBoolean("com.miratra.test.store_labels");

    private final TextProvider provider;
    /**
     * Maps each line object to its HitRegion list; an entry exists only while the last measurement
     * of that line had styles, and weak keys let it vanish once the line object is otherwise
     * unreachable.
     */
    private final WeakHashMap hitAreas;
    private TextTruncator styler;
    /**
     * Shared by every styled measure and draw call of this renderer; created on demand by
     * getLayout and released by disposeLayout.
     */
    private TextLayout cachedLayout;
    /**
     * Non-null only after a measurement that produced no style ranges; drawLabel uses it to choose
     * plain text drawing over the layout.
     */
    @Nullable
    private String currentText;

    public LabelRenderer( @NotNull TextProvider provider ) {
        hitAreas = new WeakHashMap();
        styler = TextTruncator.NONE;
        this.provider = provider;
    }

    /**
     * Renders the line, resets its hit regions, then returns the text size, either from
     * gc.textExtent for unstyled text or from the cached layout after every range is applied;
     * xOffset shifts the recorded regions into cell coordinates.
     */
    public @NotNull Point measureLabel(@NotNull Object line, int xOffset, @NotNull Event event) {
        Control control = ((Control) event.widget);

        boolean selected = ( event.detail & SWT.SELECTED ) != 0;
        StyledTextBuilder builder = new StyledTextBuilder();
        String plainText = renderText(line, selected, builder);
        if(storeLabels) {
            event.item.setData("com.miratra.item_text" + event.index, plainText);
        }

        // An existing list is cleared and reused, so regions from the previous measurement never
        // survive; unstyled lines lose their entry entirely, which leaves area null so no regions
        // are recorded below.
        List area = (List) hitAreas.get(line);
        if(builder.hasStyles()) {
            if(area == null) {
                area = new ArrayList();
                hitAreas.put(line, area);
            } else {
                area.clear();
            }
        } else if(area != null) {
            area = null;
            hitAreas.remove(line);
        }

        StyleRange[] ranges = builder.getStyleRanges(control);
        if(ranges.length == 0) {
            Assertions.check(!builder.hasStyles());
            currentText = plainText;
            Point extent = event.gc.textExtent(plainText);
            if(extent == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return extent;
            }
        } else {
            TextLayout layout = getLayout(control);
            layout.setText(plainText);
            // The layout is shared, so styles left by the previous label are wiped before the new
            // ones are applied.
            layout.setStyle((TextStyle) null, 0, Integer.MAX_VALUE);
            // For an unfocused selection the whole text first gets system color 24 as its
            // foreground; the per-range styles below then override it.
            if(DisplayHook.isUnfocusedSelection(event)) {
                Color systemColor = event.display.getSystemColor(24);
                StyleRange range = new StyleRange(-1, -1, systemColor, null);
                layout.setStyle(range, 0, plainText.length());
            }

            for(StyleRange range: ranges) {
                // Selected rows lose range colors unless the setting allows them; a range left
                // without a foreground in an unfocused selection takes the same system color as
                // the whole text.
                if(!useColorsIfSelected && selected) {
                    range.foreground = null;
                }
                if(range.foreground == null && DisplayHook.isUnfocusedSelection(event)) {
                    range.foreground = event.display.getSystemColor(24);
                }
                // setStyle takes an inclusive end offset: a range starting at 3 with length 4
                // covers offsets 3 to 6.
                int end = range.start + range.length - 1;
                layout.setStyle(range, range.start, end);
                // ranges carrying a string are remembered as clickable regions
                if(area != null && range.data instanceof String) {
                    // Region bounds come from the layout and then move by xOffset; for
                    // right-aligned text they also move by the cell width minus the layout width,
                    // e.g. a 200-pixel cell and a 120-pixel label add 80.
                    Rectangle bounds = layout.getBounds(range.start, end);
                    bounds.x += xOffset;
                    if(provider.isRightAligned()) {
                        bounds.x += getItemBounds(event).width - layout.getBounds().width;
                    }
                    area.add(new HitRegion(bounds, (String) range.data, null));
                }
            }

            Rectangle layoutBounds = layout.getBounds();
            // Cleared so that drawLabel takes the layout path for this styled label.
            currentText = null;
            return new Point(layoutBounds.width, layoutBounds.height);
        }
    }

    /**
     * Measures a label for an ordinary control with a private layout that is disposed in every
     * case; it renders the text unselected and touches neither hitAreas, currentText nor the
     * shared layout.
     */
    public @NotNull Point measureControlLabel(@NotNull Object line, @NotNull Control control) {
        Point size;
        // keep only the text orientation bits of the control style
        int orientation = control.getStyle() & 100663296;
        TextLayout textLayout = new TextLayout(control.getDisplay());
        try {
            textLayout.setOrientation(orientation);
            StyledTextBuilder styledTextBuilder = new StyledTextBuilder();
            String plainText = renderText(line, false, styledTextBuilder);
            textLayout.setText(plainText);
            for (StyleRange styleRange : styledTextBuilder.getStyleRanges(control)) {
                textLayout.setStyle((TextStyle) styleRange, styleRange.start, styleRange.start + styleRange.length - 1);
            }
            Rectangle layoutBounds = textLayout.getBounds();
            size = new Point(layoutBounds.width, layoutBounds.height);
        } finally {
            textLayout.dispose();
        }
        if (size == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return size;
    }

    /**
     * Draws what the preceding measureLabel prepared: currentText drawn with a transparent
     * background, or else the cached layout; in both paths a selected, clipped cell is first
     * truncated by the styler to availableWidth.
     */
    public void drawLabel(@NotNull Object line, int x, int y, int availableWidth, boolean selected, @NotNull Event event) {
        GC gc = event.gc;
        if (this.currentText != null) {
            if (DisplayHook.isUnfocusedSelection(event)) {
                gc.setForeground(event.display.getSystemColor(24));
            }
            String text = this.currentText;
            if (selected && ExpandableColumn.isClipped(event)) {
                text = this.styler.truncate(this.currentText, availableWidth, event.gc);
            }
            gc.drawText(text, x, y, true);
            return;
        }
        // On macOS, when detail bit 2 is set and the widget has focus, the label is measured again
        // through a copy of the event carrying the fields measureLabel reads, refilling the cached
        // layout just before drawing.
        if (Platform2.isMac()) {
            if ((event.detail & 2) != 0) {
                Control widget = (Control) event.widget;
                if (widget.isFocusControl()) {
                    Event proxyEvent = new Event();
                    proxyEvent.widget = event.widget;
                    proxyEvent.detail = event.detail;
                    proxyEvent.item = event.item;
                    proxyEvent.index = event.index;
                    proxyEvent.gc = event.gc;
                    proxyEvent.display = event.display;
                    measureLabel(line, 0, proxyEvent);
                }
            }
        }
        TextLayout layout = getLayout(event.widget);
        if (selected && ExpandableColumn.isClipped(event)) {
            this.styler.truncate(layout, availableWidth, event.gc);
        }
        layout.draw(gc, x, y);
    }

    /**
     * Returns the text of the first recorded region containing the point, or null when the line
     * has no regions or none contains it; regions are those stored by the last measureLabel of
     * that line.
     */
    public @Nullable String textAt( @NotNull Object line, @NotNull Point point ) {
        List areas = (List) hitAreas.get(line);
        if(areas == null) {
            return null;
        } else {
            for(Object obj: areas) {
                HitRegion area = (HitRegion) obj;
                if(area.bounds.contains(point)) {
                    return area.text;
                }
            }

            return null;
        }
    }

    public void disposeLayout() {
        if (this.cachedLayout != null) {
            this.cachedLayout.dispose();
            this.cachedLayout = null;
        }
    }

    /**
     * Replaces the truncation strategy, which stays TextTruncator.NONE until set; drawLabel uses
     * it only for selected, clipped cells.
     */
    public void setStyler(@NotNull TextTruncator styler) {
        this.styler = styler;
    }

    /**
     * Measures with x as the hit-region offset and returns the label width; right-aligned labels
     * move to the end of the available width, which is narrowed to the label, e.g. x 10, width 200
     * and a 120-wide label give x 90 and width 120.
     */
    public int drawAligned(Object line, int x, int y, int availableWidth, boolean selected, Event event) {
        Point size = measureLabel(line, x, event);
        if (this.provider.isRightAligned()) {
            x += availableWidth - size.x;
            availableWidth = size.x;
        }
        drawLabel(line, x, y, availableWidth, selected, event);
        return size.x;
    }

    /**
     * Newlines become spaces one for one, keeping the string length unchanged so style range
     * offsets still line up with the text.
     */
    private String renderText(Object line, boolean selected, StyledTextBuilder builder) {
        this.provider.fillText(line, selected, builder);
        return builder.toPlainText().replace('\n', ' ');
    }

    /**
     * Created once with the orientation of the first widget passed; later calls return the same
     * layout whatever widget they get, until disposeLayout clears it.
     */
    @NotNull
    private TextLayout getLayout(Widget widget) {
        if (this.cachedLayout == null) {
            int orientation = widget.getStyle() & 100663296;
            this.cachedLayout = new TextLayout(widget.getDisplay());
            this.cachedLayout.setOrientation(orientation);
        }
        TextLayout layout = this.cachedLayout;
        if (layout == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return layout;
    }

    /**
     * Bounds of column event.index of the event's tree or table item; any other item type raises
     * RegistrationException.
     */
    @NotNull
    public static Rectangle getItemBounds( @NotNull Event event ) {
        Rectangle bounds;
        if(event.item instanceof TreeItem) {
            bounds = ((TreeItem) event.item).getBounds(event.index);
        } else {
            if(!(event.item instanceof TableItem)) {
                throw new RegistrationException();
            }

            bounds = ((TableItem) event.item).getBounds(event.index);
        }

        Rectangle rectangle = bounds;
        if(rectangle == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return rectangle;
        }
    }
}
