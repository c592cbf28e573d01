/*
 * Draws rows of handler-supplied LineItem objects in extra space below their text lines in a
 * QStyledText, and turns hover, clicks, menus and tooltips on those rows into PreviewHandler
 * calls. setTarget loads and groups the items for this controller's side, and getLineMarker
 * reports how much space each line needs. paint(widget, colors) must run before update, clear,
 * menus or events, since it stores the widget, measures the row height, registers listeners,
 * builds the overlay font and creates the tooltip; clear releases these.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InlinePreviewController implements Listener, EditorCallbacks
{
    /**
     * All items of the current target, sorted by line index, which itemAt's binary search
     * requires.
     */
    private final List items;
    /**
     * Line index to the items on that line in sorted order; a line has an entry only when it has
     * items.
     */
    private final Map itemsByLine;
    private final PreviewHandler delegate;
    private final boolean isLeft;
    private QStyledText textWidget;
    private ThemeColors2 colors;
    /**
     * Row height in pixels: the widget font height plus 6, of which 3 is top padding for
     * paintItem.
     */
    private int lineHeight;
    private Font overlayFont;
    /**
     * Last object given to setTarget, kept even when no items load, so the preview menu can still
     * appear.
     */
    private Object previewTarget;
    private MultiLineTooltip tooltip;
    private Point pressPoint;

    public InlinePreviewController(@NotNull final PreviewHandler delegate, final boolean left)
    {
        this.items = new ArrayList();
        this.itemsByLine = new HashMap();
        this.delegate = delegate;
        this.isLeft = left;
    }

    @Override
    public Integer getLineMarker(final int lineIndex)
    {
        // Example: two items with a lineHeight of 20 reserve 40 pixels; lines without items get
        // null.
        final List marked = (List) this.itemsByLine.get(lineIndex);
        return marked == null ? null : marked.size() * this.lineHeight;
    }

    @Override
    public void paint(@NotNull final QStyledText widget, @NotNull final ThemeColors2 colors)
    {
        this.textWidget = widget;
        this.colors = colors;
        final org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(widget);

        try
        {
            this.lineHeight = gc.getFontMetrics().getHeight() + 6;
        }
        finally
        {
            gc.dispose();
        }

        // Event types that handleEvent routes to mouse-down, mouse-move, mouse-up, paint and
        // resize handling.
        widget.addListener(3, this);
        widget.addListener(5, this);
        widget.addListener(4, this);
        widget.addListener(9, this);
        widget.addListener(11, this);
        this.update();
        this.tooltip = new MultiLineTooltip(widget);
        // Tooltip content is the handler's text for the row under the pointer, or nothing away
        // from rows.
        this.tooltip.setListener((ToolTipListener) point -> {
            LineItem item = this.itemAt(point.y);

            if (item == null)
            {
                this.tooltip.setContent((StyledTextBuilder) null);
                return;
            }

            StyledTextBuilder text = new StyledTextBuilder();
            this.delegate.fillTooltip(item, text);
            this.tooltip.setContent(text);
        });
        this.tooltip.setDelay(10000);
    }

    @Override
    public void addMenuItems(@NotNull final Menu menu, @NotNull final Point point, @NotNull final MenuBuilder menuBuilder)
    {
        int y = point.y;
        LineItem item = this.itemAt(y);
        // Menus come from the row under the pointer, then from the target together with the text
        // line under the pointer.
        int lineIndex = this.textWidget.getLineIndex(y);
        menuBuilder.refreshDirty();

        if (item != null)
        {
            this.delegate.fillItemMenu(item, menuBuilder);
        }

        if (this.previewTarget != null)
        {
            menuBuilder.refreshDirty();
            LoggerFactory.getLogger("norterex.hostingprovider").debug("fillMenu -> addPreviewCreateAction");
            this.delegate.fillPreviewMenu(this.previewTarget, lineIndex, menuBuilder, this.isLeft);
        }
    }

    @Override
    public int compare(final int n, final int n2)
    {
        int n3 = -1;

        for (final Object next : this.itemsByLine.keySet())
        {
            int intValue = (int) next;

            if (n2 > 0)
            {
                if (intValue <= n || n3 >= 0 && intValue >= n3)
                {
                    continue;
                }

                n3 = intValue;
            }
            else
            {
                if (intValue >= n || n3 >= 0 && intValue <= n3)
                {
                    continue;
                }

                n3 = intValue;
            }
        }

        return n3;
    }

    @Override
    public boolean isActive()
    {
        return this.itemsByLine.size() > 0;
    }

    @Override
    public void clear()
    {
        // Must follow paint, which set the widget, font and tooltip that are released here.
        Assertions.checkNotNull(this.textWidget);
        this.textWidget.removeListener(3, (Listener) this);
        this.textWidget.removeListener(5, (Listener) this);
        this.textWidget.removeListener(4, (Listener) this);
        this.textWidget.removeListener(9, (Listener) this);
        this.textWidget.removeListener(11, (Listener) this);
        this.overlayFont.dispose();
        this.overlayFont = null;
        this.tooltip.detach();
        this.tooltip = null;
    }

    @Override
    public void update()
    {
        Assertions.checkNotNull(this.textWidget);
        // The target is the widget font height measured in paint.
        int heightTarget = this.lineHeight - 6;
        final org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(this.textWidget);

        try
        {
            Font font = UiThread.getEventQueue().getDefaultFont();
            FontData fontData = font.getFontData()[0];
            int fontSize = fontData.getHeight();
            boolean decreasing = false;

            // Pick the font size whose height comes closest to the target without exceeding it.
            while (true)
            {
                if (this.overlayFont != null)
                {
                    this.overlayFont.dispose();
                }

                this.overlayFont = new Font(gc.getDevice(), new FontData(fontData.getName(), fontSize, fontData.getStyle()));
                gc.setFont(this.overlayFont);
                int height = gc.getFontMetrics().getHeight();

                if (height < heightTarget)
                {
                    if (decreasing)
                    {
                        break;
                    }

                    ++fontSize;
                }
                else if (height > heightTarget && fontSize > 0)
                {
                    --fontSize;
                    decreasing = true;
                }
                else
                {
                    break;
                }
            }
        }
        finally
        {
            gc.dispose();
        }
    }

    @Override
    public void handleEvent(final Event event)
    {
        if (event.type == 9)
        {
            this.paint(event);
        }
        else if (event.type == 5)
        {
            this.updateCursor(event);
        }
        else if (event.type == 3)
        {
            this.onMouseDown(event);
        }
        else if (event.type == 4)
        {
            this.onMouseUp(event);
        }
        else if (event.type == 11)
        {
            this.repaintLines();
        }
    }

    public boolean setTarget(@Nullable final Object object, @NotNull final DiffSide diffSide)
    {
        // Old items are dropped even when the call then returns false.
        this.items.clear();
        this.itemsByLine.clear();
        this.previewTarget = object;

        if (object == null || !this.delegate.supportsSide(diffSide))
        {
            return false;
        }

        // Items are always requested for this controller's own side; diffSide only decides whether
        // any are loaded.
        List items = this.delegate.getItems(object, this.isLeft ? DiffSide.LEFT : DiffSide.RIGHT);
        this.items.addAll(items);
        this.items.sort(LineItemComparator.INSTANCE);

        for (final Object next : this.items)
        {
            LineItem item = (LineItem) next;
            int lineIndex = item.getLineIndex();
            List lineItems = (List) this.itemsByLine.get(lineIndex);

            if (lineItems == null)
            {
                lineItems = new ArrayList();
                this.itemsByLine.put(lineIndex, lineItems);
            }

            lineItems.add(next);
        }

        return true;
    }

    private void paint(final Event event)
    {
        event.gc.setFont(this.overlayFont);
        Color color = this.colors.getWarningColor();
        Rectangle clipping = event.gc.getClipping();
        int startLine = this.textWidget.getLineIndex(clipping.y);
        int endLine = this.textWidget.getLineIndex(clipping.y + clipping.height);
        Rectangle clientArea = this.textWidget.getClientArea();
        int width = clientArea.width;

        // Each item gets a warning-colored band below the text. With text height 16 at pixel 100,
        // spacing 40 and lineHeight 20, bands start at 116 and 136, and drawing stops there.
        for (int j = startLine; j <= endLine; ++j)
        {
            List lines = (List) this.itemsByLine.get(j);

            if (lines != null)
            {
                int offsetAtLine = this.textWidget.getOffsetAtLine(j);
                int lineHeight = this.textWidget.getLineHeight(offsetAtLine);
                int lineSpacingAt = this.textWidget.getLineSpacingAt(j);
                int linePixel = this.textWidget.getLinePixel(j);
                int y = linePixel + lineHeight;
                int n = y;

                for (final Object next : lines)
                {
                    LineItem item = (LineItem) next;
                    Assertions.check(j == item.getLineIndex());
                    event.gc.setBackground(color);
                    event.gc.fillRectangle(clientArea.x, n, width, this.lineHeight);
                    this.delegate.paintItem(n + 3, width, item, event.gc);
                    n += this.lineHeight;

                    if (n >= y + lineSpacingAt)
                    {
                        break;
                    }
                }
            }
        }
    }

    private void updateCursor(final Event event)
    {
        final LineItem item = itemAt(event.y);
        if (item != null)
        {
            // A system cursor marks rows; elsewhere the widget's default cursor returns.
            textWidget.setCursor(UiThread.getSystemCursor(21));
        }
        else
        {
            textWidget.setCursor(null);
        }
    }

    private void onMouseDown(final Event event)
    {
        this.pressPoint = null;
        LineItem item = this.itemAt(event.y);

        // A press is remembered only for button 1 on a row, while the state mask shows no button
        // already held.
        if (item != null && event.button == 1 && (event.stateMask & SWT.BUTTON_MASK) == 0x0)
        {
            this.pressPoint = new Point(event.x, event.y);
        }
    }

    private void onMouseUp(final Event event)
    {
        int n = (event.button == 1) ? 1 : 0;

        if (this.pressPoint == null)
        {
            return;
        }

        if (n != 0 && (event.stateMask & SWT.BUTTON_MASK) == 0x80000)
        {
            int n2 = event.x - this.pressPoint.x;
            int y = event.y - this.pressPoint.y;

            // Only a press and release close together counts as a click.
            if (n2 * n2 + y * y < 9)
            {
                LineItem item = this.itemAt(event.y);

                if (item != null)
                {
                    this.delegate.onItemClicked(item);
                }
            }
        }

        this.pressPoint = null;
    }

    private void repaintLines()
    {
        // Redraws each visible line that has items across its text and spacing, so the bands
        // follow a new width.
        Rectangle clientArea = this.textWidget.getClientArea();
        int startLine = this.textWidget.getLineIndex(clientArea.y);
        int endLine = this.textWidget.getLineIndex(clientArea.y + clientArea.height);
        int y = startLine;

        while (y <= endLine)
        {
            List lines = (List) this.itemsByLine.get(y);

            if (lines != null)
            {
                int top = this.textWidget.getLinePixel(y);
                int offsetAtLine = this.textWidget.getOffsetAtLine(y);
                int lineHeight = this.textWidget.getLineHeight(offsetAtLine);
                int lineSpacingAt = this.textWidget.getLineSpacingAt(y);
                this.textWidget.redraw(clientArea.x, top, clientArea.width, lineHeight + lineSpacingAt, false);
            }

            ++y;
        }
    }

    @Nullable
    private LineItem itemAt(final int n)
    {
        // Points beyond the line's rendered height or inside its text part give null; other points
        // pick a band.
        int lineIndex = this.textWidget.getLineIndex(n);
        int top = this.textWidget.getLinePixel(lineIndex);

        if (n > top + this.textWidget.getRenderedLineHeight(lineIndex))
        {
            return null;
        }

        int offsetAtLine = this.textWidget.getOffsetAtLine(lineIndex);
        int lineHeight = this.textWidget.getLineHeight(offsetAtLine);

        if (n < top + lineHeight)
        {
            return null;
        }

        int binarySearch = ListSearch.binarySearch(this.items, item -> Comparisons.compareInts(((LineItem) item).getLineIndex(), lineIndex));

        if (binarySearch < 0)
        {
            return null;
        }

        // The binary search may land on any item of the line, so this steps back to the first one.
        int n2 = binarySearch;

        while (n2 > 0 && ((LineItem) this.items.get(n2 - 1)).getLineIndex() == lineIndex)
        {
            --n2;
        }

        // Example: top 100, text height 16, lineHeight 20 and y of 140 give band 1, the line's
        // second item.
        int n3 = (n - top - lineHeight) / this.lineHeight;

        for (int j = n2; j < this.items.size(); ++j)
        {
            LineItem lineItem = (LineItem) this.items.get(j);

            if (lineItem.getLineIndex() != lineIndex)
            {
                return null;
            }

            if (n3-- == 0)
            {
                return lineItem;
            }
        }

        return null;
    }

}
