/*
 * Lays out and paints tree or table cells made of an optional checkbox, an optional decoration
 * drawable, and a label drawn by LabelRenderer. measureItem must run for an element before
 * paintItem, because painting reads the label size, the total width and the decoration that
 * measuring stores. Checkbox state comes from the style provider set in install; until then every
 * cell is UNSET and shows no checkbox. install also adds a mouse-down listener that calls save on
 * the provider when the box area is clicked.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StyledCellPainter {

  private final DecorationProvider provider;
  /**
   * This is the full cell width from the last measureItem, and paintItem uses it to right-align
   * the content.
   */
  private int contentWidth;
  /**
   * This is the label size from the last measureItem, and paintItem dereferences it.
   */
  @Nullable private Point contentSize;
  /**
   * Column index of the most recently painted event.
   */
  private int lastIndex;
  /**
   * This is the decoration found during the last measureItem, and paintItem draws it.
   */
  @Nullable private Drawable hoveredDecoration;
  private final LabelRenderer textPainter;
  /**
   * Stays null until install, and while it is null every state is UNSET.
   */
  @Nullable private ItemSource2 styleProvider;

  public StyledCellPainter(@NotNull DecorationProvider provider) {
    this.provider = provider;
    textPainter = new LabelRenderer(provider);
  }

  public void measureItem(@NotNull Event event, @NotNull Object element) {
    // The returned point holds the horizontal extent of the checkbox and decoration as x, and the
    // decoration height as y.
    Point imageSize = this.measureContent(event.gc, element, true);
    // A 4-pixel gap separates the checkbox and decoration from the label.
    int indent = imageSize.x + 4;
    contentSize = textPainter.measureLabel(element, indent, event);
    int contentHeight = imageSize.y;
    if (Platform2.isWindows()) {
      contentHeight += 3;
    }

    event.height = Math.max(contentHeight, event.height);
    // For example, image x 20 and label width 100 give indent 24, so the width is 102 + 24 = 126
    // before platform padding.
    event.width = contentSize.x + 2;
    if (imageSize.x > 0) {
      event.width += indent;
    }
    if (Platform2.isWindows()) {
      event.width += 3 * DpiUtil.getDpiFactor(event.display);
    } else if (Platform2.isMac()) {
      event.width += 4;
    }
    contentWidth = event.width;
  }

  public void paintItem(@NotNull Event event, @NotNull Object element) {
    this.lastIndex = event.index;
    int startX = event.x;
    Rectangle itemBounds = LabelRenderer.getItemBounds(event);
    // The content is shifted so that its measured width ends at the item's right edge.
    if (this.provider.isRightAligned()) {
      startX = itemBounds.x + itemBounds.width - contentWidth;
    }

    // The rectangle is passed to computeBounds, which may nudge its x for the platform.
    Rectangle cellBounds = new Rectangle(startX, event.y, event.width, event.height);

    TriState2 cellState = this.getCellState(element);
    final Rectangle contentBounds =
        computeBounds(
            event,
            cellBounds,
            this.hoveredDecoration,
            cellState,
            this.hasTooltip(element),
            event.item instanceof TreeItem,
            getBackgroundColor(element, cellState));
    // The label starts at the right edge of the drawn checkbox and decoration, plus a 4-pixel gap;
    // on Mac it gets 2 pixels when nothing is drawn there.
    int indentOffset = contentBounds.x + contentBounds.width;
    if (contentBounds.width > 0) {
      indentOffset += 4;
    } else if (Platform2.isMac()) {
      indentOffset += 2;
    }
    // The label is centered vertically, and the offset is clamped at 0 when the label is taller
    // than the row.
    int yOffset = Math.max(0, (event.height - this.contentSize.y) / 2);
    int labelWidth = itemBounds.width - indentOffset + 2 * event.x - contentBounds.x;

    boolean centered;
    if (event.item instanceof TableItem) {
      // The flag is true only for table items that are not right-aligned.
      centered = !this.provider.isRightAligned();
    } else {
      centered = false;
    }

    this.textPainter.drawLabel(element, indentOffset, event.y + yOffset, labelWidth, centered, event);
  }

  public void clearCache() {
    this.textPainter.disposeLayout();
  }

  /**
   * The listener acts only on primary-button clicks over items that have a set state and for which
   * the provider reports exists. It converts the click to cell-local coordinates and hit-tests the
   * vertically centered box.
   */
  public void install(@NotNull final AbstractNodeTree table, final @NotNull ItemSource2 styleProvider) {
    this.styleProvider = styleProvider;
    table
        .getTree()
        .addListener(
            SWT.MouseDown, event -> {
              if (event.button != 1) {
                return;
              }

              final BlockSplit blockSplit = table.getItemAt(new Point(event.x, event.y));
              if (blockSplit == null) {
                return;
              }

              final Object item = blockSplit.getFirst();
              if (getCellState(item).isUnset()) {
                return;
              }

              if (!hasTooltip(item)) {
                return;
              }

              final Rectangle bounds = (Rectangle) blockSplit.getSecond();
              final Point localMouse = new Point(event.x - bounds.x, event.y - bounds.y);
              // Platform nudges shift the local point to line up with where the checkbox is
              // actually drawn.
              if (Platform2.isMac()) {
                localMouse.x -= 5;
                localMouse.y -= 5;
              } else if (Platform2.isLinux()) {
                localMouse.x -= 1;
                localMouse.y -= 1;
              }
              // A temporary GC is used only to read the box size, and it is disposed immediately.
              GC gc = new GC(table.getTree());
              int boxSize = CheckboxRenderer.getBoxSize(gc);
              gc.dispose();
              // For example, a cell height of 20 and a box of 12 give yOffset 4, so hits need x in
              // 0..12 and y in 4..16.
              final int yOffset = Math.max(0, (bounds.height - boxSize) / 2);
              if (localMouse.x < 0 || localMouse.y < yOffset) {
                return;
              }

              if (localMouse.x > boxSize || localMouse.y > yOffset + boxSize) {
                return;
              }

              styleProvider.save(item);
              // The cell is redrawn so that the new state saved by the provider is painted.
              table.getTree().redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
            });
  }

  public @Nullable String getTextAt(@NotNull Object element, @NotNull Point point) {
    return this.textPainter.textAt(element, point);
  }

  /**
   * This uses the same layout as measureItem, but does not update the hovered decoration. For
   * example, image 20 and label 100 give a width of 20 + 4 + 100 + 2 = 126.
   */
  public @NotNull Point computeSize(@NotNull GC gc, @NotNull Object element, @NotNull Control control) {
    Point imageSize = this.measureContent(gc, element, false);
    Point labelSize = this.textPainter.measureControlLabel(element, control);
    int width = imageSize.x + 4 + labelSize.x + 2;
    int height = Math.max(imageSize.y, labelSize.y);
    return new Point(width, height);
  }

  public void setTruncator(@NotNull TextTruncator truncator) {
    this.textPainter.setStyler(truncator);
  }

  private @NotNull TriState2 getCellState(@NotNull Object element) {
    return this.styleProvider == null ? TriState2.UNSET : this.styleProvider.load(element);
  }

  private boolean hasTooltip(@NotNull Object item) {
    // True only when a provider is installed, the state is set, and the provider reports exists
    // for the item.
    return this.styleProvider != null && !this.styleProvider.load(item).isUnset() ? this.styleProvider.exists(item) : false;
  }

  private @Nullable Color getBackgroundColor(@NotNull Object item, @NotNull TriState2 state) {
    // A color is returned only when the provider also implements CheckboxColorProvider.
    return this.styleProvider instanceof CheckboxColorProvider ? ((CheckboxColorProvider) this.styleProvider).getItemColor(item, state) : null;
  }

  private @NotNull Point measureContent(@NotNull GC gc, @NotNull Object element, boolean updateHover) {
    int checkboxWidth;
    int checkboxHeight;
    // x is the box size plus 4 when the state is set, plus the decoration width. y is the
    // decoration height, or 0 when there is none. For example, a box of 12 and a 16x16 drawable
    // give (32, 16).
    if (getCellState(element).isUnset()) {
      checkboxHeight = 0;
    } else {
      checkboxHeight = CheckboxRenderer.getBoxSize(gc) + 4;
    }

    Drawable drawable = this.provider.isValid(element);
    // Only measureItem passes true, so computeSize leaves the decoration stored for painting
    // untouched.
    if (updateHover) {
      this.hoveredDecoration = drawable;
    }

    if (drawable != null) {
      checkboxHeight += drawable.getWidth();
    }

    if (drawable != null) {
      checkboxWidth = drawable.getHeight();
    } else {
      checkboxWidth = 0;
    }

    return new Point(checkboxHeight, checkboxWidth);
  }

  /**
   * Draws the checkbox and the decoration when an event is given; with a null event it only
   * computes the area they need. The x of the caller's bounds rectangle is modified in place. The
   * GC's antialias and colors are restored in finally, even if drawing throws.
   */
  public static @NotNull Rectangle computeBounds(
      @Nullable Event event,
      @NotNull Rectangle bounds,
      @Nullable Drawable drawable,
      @NotNull TriState2 state,
      boolean hasTooltip,
      boolean isTreeItem,
      @Nullable Color backgroundColor) {
    if (Platform2.isMac() && isTreeItem) {
      bounds.x += 4;
    } else if (Platform2.isWindows()) {
      bounds.x += 1;
    }

    int currentX = bounds.x;
    int indicatorSize = 0;
    if (event != null && !state.isUnset()) {
      GC gc = event.gc;
      indicatorSize = CheckboxRenderer.getBoxSize(gc);
      int originalAntialias = gc.getAntialias();
      Color originalBackground = gc.getBackground();
      Color originalForeground = gc.getForeground();

      try {
        gc.setAntialias(1);
        CheckboxRenderer.drawCheckbox(
            gc, currentX, bounds.y, bounds.height, state, hasTooltip, (Control) event.widget, backgroundColor);
      } finally {
        gc.setAntialias(originalAntialias);
        gc.setForeground(originalForeground);
        gc.setBackground(originalBackground);
      }

      currentX = currentX + indicatorSize;
    }

    if (drawable == null) {
      // With no drawable, the result is a square of the box size, or an empty rectangle when the
      // state is unset.
      return new Rectangle(bounds.x, bounds.y, indicatorSize, indicatorSize);
    } else {
      if (!state.isUnset()) {
        currentX += 4;
      }

      if (event != null) {
        drawable.draw(currentX, bounds.y, bounds.height, event);
      }

      // For example, x 10, box 12 and drawable width 16 give currentX 26 and width 26 + 16 - 10 =
      // 32.
      int width = currentX + drawable.getWidth() - bounds.x;
      int height = Math.max(bounds.height, indicatorSize);
      return new Rectangle(bounds.x, bounds.y, width, height);
    }
  }
}
