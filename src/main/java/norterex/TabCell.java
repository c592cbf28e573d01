/*
 * Keeps one tab of a DockTabFolder: label text, content control, optional accessory and the layout
 * values that drawing reads. measure sizes the padded text and controls, place records the left
 * edge and width and reserves a close-symbol gap, and draw paints from those values, so each step
 * needs the one before it for current results. The hit tests read the same values, and only the
 * selected tab gets a gap or has its accessory moved.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tab info (tab label and corresponding control).
 */
public final class TabCell {
    /**
     * Pins the accessory to the right edge instead of filling the space after the text.
     */
    private final boolean rightAligned;
    /**
     * Lets the selected tab reserve a close-symbol gap when its width allows.
     */
    private final boolean growable;
    private final Control accessory;
    private String text;
    final Control control;
    final DockTabFolder owner;

    // Calculated layout values:
    Point controlSize;
    Point textExtent;
    Point accessorySize;
    private int left;
    /**
     * Width of the close-symbol gap after the text; zero unless place reserved it.
     */
    private int textOffset;
    /**
     * Set by place; zero makes draw paint nothing, and the hit tests use its absolute value.
     */
    private int width;
    public boolean hovered;

    public TabCell(DockTabFolder owner, String text,
            @NotNull Control control, @Nullable Control accessory,
            boolean rightAligned, boolean growable) {
        this.owner = owner;
        // Zero sizes until the first measure keep place and the hit tests usable.
        this.controlSize = new Point(0, 0);
        this.textExtent = new Point(0, 0);
        this.accessorySize = new Point(0, 0);
        this.control = control;
        this.text = text;
        this.accessory = accessory;
        this.rightAligned = rightAligned;
        this.growable = growable;
    }

    @Override
    public String toString() {
        return (String) NullSafe.firstNonNull(text, "no text");
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Relayout lets the new text width take effect.
        owner.relayout();
    }

    public @NotNull DockTabFolder getOwner() {
        DockTabFolder owner = this.owner;
        return owner;
    }

    public @NotNull Control getControl() {
        Control control = this.control;
        return control;
    }

    void setControlVisible(boolean visible) {
        control.setVisible(visible);
        if (accessory != null) {
            accessory.setVisible(visible);
        }
    }

    final Control[] getControls() {
        return accessory != null ? new Control[]{accessory, control} : new Control[]{control};
    }

    void measure(GC gc) {
        controlSize = Layouts.getSizeDefault(control);
        accessorySize = accessory != null
                ? Layouts.getSizeDefault(accessory)
                : new Point(0, 0);
        // Height is stretched by half in integer math, so 15 becomes 22.
        textExtent = gc.stringExtent(paddedText());
        textExtent.y = textExtent.y * 3 / 2;
    }

    private String paddedText() {
        return " " + text + " ";
    }

    final void place(int left, int width) {
        this.left = left;
        this.width = width;
        // Reset on every placement, so a tab that loses selection or room drops its gap.
        this.textOffset = 0;
        if (owner.selectedTab == this) {
            // With text 60, symbol 12 and accessory 20, a width of 92 or more reserves a 12-pixel
            // gap.
            if (growable && width >= textExtent.x + owner.closeSymbolSize.x + accessorySize.x) {
                textOffset = owner.closeSymbolSize.x;
            }
            if (accessory != null) {
                if (rightAligned) {
                    // Ends one pixel inside the right edge and sits one pixel below the top.
                    accessory.setBounds(left + width - accessorySize.x - 1, 1,
                            accessorySize.x, owner.tabHeight - 1);
                } else {
                    // Otherwise it follows text and gap and takes the remaining width less one:
                    // width 150, text 60 and gap 12 leave 77.
                    accessory.setBounds(left + textExtent.x + textOffset, 1,
                            width - textExtent.x - textOffset - 1, owner.tabHeight - 1);
                }
            }
        }
    }

    final void draw(GC gc, int itemCount, int index, int selectedIndex, int textHeight) {
        if (width == 0) {
            return;
        }
        // Centers text vertically: tab height 24 and text height 16 give dy 4.
        int dy = (owner.tabHeight - textHeight) / 2;
        if (width < 0) {
            // A negative width marks a scroll indicator, drawn as '<' or '>'
            // centered in Abs(width).
            if (index >= selectedIndex
                    && index <= selectedIndex + 1
                    && DockTabFolder.DRAW_STYLE == 0) {
                // Avoid separators right of selected tab in this case.
            } else {
                DockTabFolder.drawVerticalLine(left, 0, owner.tabHeight, gc);
            }
            // Indicators before the selected tab point left; width -20 with an 8-pixel glyph draws
            // at left + 6.
            String short_ = index < selectedIndex ? "<" : ">";
            int shortWidth = gc.stringExtent(short_).x;
            gc.drawString(short_, left + (Math.abs(width) - shortWidth) / 2, dy, true);
            return;
        }
        if (index == selectedIndex) {
            // Saved so the finally block can restore it and dispose the temporary shading color on
            // every path.
            Color foreground = gc.getForeground();
            Color shading = null;
            try {
                if (DockTabFolder.DRAW_STYLE == 0) {
                    if (owner.highlightColor != null) {
                        gc.setBackground(owner.highlightColor);
                        gc.fillRectangle(left, 0, width, owner.tabHeight);
                    }
                } else if (DockTabFolder.DRAW_STYLE == 3) {
                    // Fill the label area with the theme's color.
                    Color fill = ThemeHelper.getColorTheme(
                            owner.getDisplay()).getColor(DpiUtil.selectionBackgroundKey(owner.compact));
                    if (fill != null) {
                        gc.setBackground(fill);
                        gc.fillRectangle(left, 0, textExtent.x + textOffset, owner.tabHeight);
                    }
                }

                // Drawn only when place reserved a gap, starting where the padded text ends, the
                // spot containsInGap tests.
                if (textOffset > 0) {
                    if (!hovered) {
                        // Dim the close symbol unless it is hovered.
                        RGB c = UiThread.blend(
                                gc.getBackground(), gc.getForeground(), 0.15);
                        shading = new Color(gc.getDevice(), c);
                        gc.setForeground(shading);
                    }
                    gc.drawString(DockTabFolder.getCloseSymbol(), left + textExtent.x, dy, true);
                }

                if (DockTabFolder.DRAW_STYLE == 0) {
                    if (owner.borderColor != null) {
                        gc.setForeground(owner.borderColor);
                        // Bottom border left of the selected tab.
                        DockTabFolder.drawHorizontalLine(0, left, owner.tabHeight, gc);
                        // Left side of selected tab.
                        DockTabFolder.drawVerticalLine(left, 0, owner.tabHeight, gc);
                        // Right side of selected tab.
                        DockTabFolder.drawVerticalLine(left + width - 1, 0, owner.tabHeight, gc);
                        // Above selected tab.
                        DockTabFolder.drawHorizontalLine(left, left + width - 1, 0, gc);
                        // Bottom border right of the selected tab.
                        DockTabFolder.drawHorizontalLine(left + width, itemCount, owner.tabHeight, gc);
                    }
                } else if (DockTabFolder.DRAW_STYLE == 1) {
                    // Only draw a separator left of the selected tab.
                    if (index > 0) {
                        gc.setForeground(foreground);
                        DockTabFolder.drawVerticalLine(left, 0, owner.tabHeight, gc);
                    }
                } else if (DockTabFolder.DRAW_STYLE == 2) {
                    if (owner.borderColor != null) {
                        // Draw a mark at top of the tab.
                        gc.setBackground(owner.borderColor);
                        // The top mark spans text and gap and is twice the DPI factor tall.
                        gc.fillRectangle(left, 0, textExtent.x + textOffset,
                                2 * DpiUtil.getDpiFactor(control));
                    }
                    // Separator left of the selected tab.
                    if (index > 0) {
                        gc.setForeground(foreground);
                        DockTabFolder.drawVerticalLine(left, 0, owner.tabHeight, gc);
                    }
                }
            } finally {
                gc.setForeground(foreground);
                if (shading != null) {
                    shading.dispose();
                }
            }
        } else if (index <= 0
                || (index >= selectedIndex
                && index <= selectedIndex + 1
                && DockTabFolder.DRAW_STYLE == 0)) {
            // Avoid separators left and right of selected tab in this case.
        } else {
            // Unselected tabs get a left separator, except the first tab and, in draw style 0, the
            // tab right after the selected one.
            DockTabFolder.drawVerticalLine(left, 0, owner.tabHeight, gc);
        }
        // Text is drawn transparently, over any fill drawn above.
        gc.drawString(paddedText(), left, dy, true);
    }

    final boolean containsPoint(int x, int y) {
        // Uses the absolute width, so scroll indicators are hit as well.
        return MathUtil.inRange(left, x, left + Math.abs(width) - 1)
                && MathUtil.inRange(0L, y, owner.tabHeight);
    }

    final boolean containsInGap(int x, int y) {
        // Measures x from the end of the text: with left 100, text 60 and gap 12, x 165 hits and x
        // 150 misses.
        return MathUtil.inRange(0L, x - (left + textExtent.x), textOffset)
                && MathUtil.inRange(0L, y, owner.tabHeight);
    }

    final boolean setHovered(boolean hovered) {
        // Returns true and redraws only on a change, which TabBarListener uses to toggle capture.
        if (hovered == this.hovered) {
            return false;
        }
        this.hovered = hovered;
        owner.redraw();
        return true;
    }
}
