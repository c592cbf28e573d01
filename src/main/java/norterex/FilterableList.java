package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list whose rows its subclass draws, for the quick-search popups: the items come already
 * filtered through {@link #setItems}, a text field above the list may keep the focus and pass the
 * navigation keys on through {@link #handleKey}, and a double click picks an item.
 */
public abstract class FilterableList extends Canvas {
  private List items = Collections.emptyList();
  /** Selected row indices; at most one unless {@link #allowsMultiSelect()}. */
  private final TreeSet<Integer> selection = new TreeSet<>();
  private int topIndex;
  private final int rowHeight;
  private boolean filterEnabled;
  @Nullable
  private Consumer<Object> itemSelectionListener;
  private final Color stripeBackground;

  protected FilterableList(@NotNull Composite parent, int style) {
    super(parent, style | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
    GC gc = new GC(this);
    try {
      // Two pixels above and below the text, scaled with the display.
      this.rowHeight = gc.getFontMetrics().getHeight() + 4 * DpiUtil.getDpiFactor(this);
    } finally {
      gc.dispose();
    }
    this.stripeBackground = RgbColor.blend(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND),
        getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND), 0.04).toColor(getDisplay());

    addListener(SWT.Paint, this::paint);
    addListener(SWT.Resize, event -> updateScrollBar());
    addListener(SWT.KeyDown, this::handleKey);
    addListener(SWT.MouseDown, this::onMouseDown);
    addListener(SWT.MouseDoubleClick, this::onMouseDoubleClick);
    addListener(SWT.MouseHover, this::onMouseHover);
    ScrollBar bar = getVerticalBar();
    if (bar != null) {
      bar.addListener(SWT.Selection, event -> {
        topIndex = bar.getSelection();
        redraw();
      });
    }
  }

  /**
   * Draws one row into the rectangle (0, y, w, h). textFg and background are the colors for this
   * row, already chosen for its selection state; selectionFg is the selection's text color and
   * stripe the background odd rows may use.
   */
  protected abstract void drawRow(Object info, int index, int y, int w, int h, boolean selected, boolean active,
                                  Color textFg, Color selectionFg, Color background, Color stripe, GC gc, Event event);

  protected abstract boolean allowsMultiSelect();

  /**
   * Writes the row's text, as its tooltip shows it.
   */
  protected abstract void fillRowText(Object info, int index, TextAttributes attributes);

  /**
   * The listener told of the item picked by a double click.
   */
  public void setItemSelectionListener(@Nullable Consumer<Object> listener) {
    this.itemSelectionListener = listener;
  }

  /**
   * With the filter enabled, an empty list says that no item matches instead of staying blank.
   */
  public void setFilterEnabled(boolean enabled) {
    if (this.filterEnabled != enabled) {
      this.filterEnabled = enabled;
      redraw();
    }
  }

  /**
   * Replaces the items. With keepSelection the items selected before stay selected where they are
   * still in the list; otherwise nothing is selected and the list shows its first row.
   */
  public void setItems(@NotNull List newItems, boolean keepSelection) {
    List selected = keepSelection ? getSelectedItems() : Collections.emptyList();
    this.items = new ArrayList(newItems);
    this.selection.clear();
    for (Object item : selected) {
      int index = this.items.indexOf(item);
      if (index >= 0) {
        this.selection.add(index);
      }
    }
    if (!keepSelection) {
      this.topIndex = 0;
    }
    this.topIndex = Math.max(0, Math.min(this.topIndex, this.items.size() - 1));
    updateScrollBar();
    redraw();
  }

  /**
   * Selects only the given item, if the list holds it, and with reveal scrolls it into view.
   */
  public void setSelection(boolean reveal, @Nullable Object item) {
    int index = item != null ? this.items.indexOf(item) : -1;
    this.selection.clear();
    if (index >= 0) {
      this.selection.add(index);
      if (reveal) {
        reveal(index);
      }
    }
    redraw();
  }

  /**
   * Selects only the row at index, when there is one, and scrolls it into view.
   */
  public void selectIndex(int index) {
    if (index < 0 || index >= this.items.size()) {
      return;
    }
    this.selection.clear();
    this.selection.add(index);
    reveal(index);
    redraw();
  }

  /**
   * The first selected item, or null.
   */
  @Nullable
  public Object getSelectedItem() {
    return this.selection.isEmpty() ? null : this.items.get(this.selection.first());
  }

  @NotNull
  public List getSelectedItems() {
    List result = new ArrayList();
    for (Integer index : this.selection) {
      result.add(this.items.get(index));
    }
    return result;
  }

  /**
   * Moves the selection for the arrow and page keys and consumes them; other keys are left alone.
   */
  public void handleKey(@NotNull Event event) {
    if (this.items.isEmpty()) {
      return;
    }
    int current = this.selection.isEmpty() ? -1 : this.selection.first();
    int page = Math.max(1, getVisibleRowCount() - 1);
    int target;
    switch (event.keyCode) {
      case SWT.ARROW_UP:
        target = current - 1;
        break;
      case SWT.ARROW_DOWN:
        target = current + 1;
        break;
      case SWT.PAGE_UP:
        target = current - page;
        break;
      case SWT.PAGE_DOWN:
        target = current + page;
        break;
      case SWT.HOME:
        target = 0;
        break;
      case SWT.END:
        target = this.items.size() - 1;
        break;
      default:
        return;
    }
    event.doit = false;
    selectIndex(Math.max(0, Math.min(target, this.items.size() - 1)));
  }

  private int getVisibleRowCount() {
    return Math.max(1, getClientArea().height / this.rowHeight);
  }

  private void reveal(int index) {
    int visible = getVisibleRowCount();
    if (index < this.topIndex) {
      this.topIndex = index;
    } else if (index >= this.topIndex + visible) {
      this.topIndex = index - visible + 1;
    }
    updateScrollBar();
  }

  private void updateScrollBar() {
    ScrollBar bar = getVerticalBar();
    if (bar == null) {
      return;
    }
    int visible = getVisibleRowCount();
    this.topIndex = Math.max(0, Math.min(this.topIndex, this.items.size() - visible));
    bar.setValues(this.topIndex, 0, Math.max(this.items.size(), 1), Math.min(visible, Math.max(this.items.size(), 1)), 1, Math.max(1, visible - 1));
  }

  private int rowAt(int y) {
    int index = this.topIndex + y / this.rowHeight;
    return y >= 0 && index < this.items.size() ? index : -1;
  }

  private void onMouseDown(Event event) {
    if (event.button != 1) {
      return;
    }
    int index = rowAt(event.y);
    if (index < 0) {
      return;
    }
    if (allowsMultiSelect() && (event.stateMask & SWT.MOD1) != 0) {
      if (!this.selection.remove(index)) {
        this.selection.add(index);
      }
      redraw();
    } else if (allowsMultiSelect() && (event.stateMask & SWT.SHIFT) != 0 && !this.selection.isEmpty()) {
      int anchor = this.selection.first();
      this.selection.clear();
      for (int i = Math.min(anchor, index); i <= Math.max(anchor, index); i++) {
        this.selection.add(i);
      }
      redraw();
    } else {
      selectIndex(index);
    }
  }

  private void onMouseDoubleClick(Event event) {
    int index = rowAt(event.y);
    if (event.button != 1 || index < 0) {
      return;
    }
    selectIndex(index);
    if (this.itemSelectionListener != null) {
      this.itemSelectionListener.accept(this.items.get(index));
    }
  }

  private void onMouseHover(Event event) {
    int index = rowAt(event.y);
    String text = null;
    if (index >= 0) {
      StyledTextBuilder builder = new StyledTextBuilder();
      fillRowText(this.items.get(index), index, builder);
      text = builder.toPlainText();
    }
    setToolTipText(text != null && text.length() > 0 ? text : null);
  }

  private void paint(Event event) {
    GC gc = event.gc;
    Rectangle area = getClientArea();
    Color listBackground = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    Color listForeground = getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    Color selectionBackground = getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
    Color selectionForeground = getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
    gc.setBackground(listBackground);
    gc.fillRectangle(area);

    if (this.items.isEmpty()) {
      if (this.filterEnabled) {
        String message = "No matching items";
        Point extent = gc.textExtent(message);
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND));
        gc.drawText(message, Math.max(0, (area.width - extent.x) / 2), this.rowHeight / 2, true);
      }
      return;
    }

    boolean active = getShell() == getDisplay().getActiveShell();
    for (int index = this.topIndex, y = 0; index < this.items.size() && y < area.height; index++, y += this.rowHeight) {
      boolean selected = this.selection.contains(index);
      Color foreground = selected ? selectionForeground : listForeground;
      Color background = selected ? selectionBackground : listBackground;
      Color stripe = selected ? selectionBackground : this.stripeBackground;
      gc.setForeground(foreground);
      gc.setBackground(background);
      drawRow(this.items.get(index), index, y, area.width, this.rowHeight, selected, active,
          foreground, selectionForeground, background, stripe, gc, event);
    }
  }
}
