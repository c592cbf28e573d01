/*
 * Implements a virtual list widget drawn on one canvas. Every row has the same height, derived
 * from the font, and only the rows from topIndex to the bottom edge are painted; subclasses draw
 * each row in paintItem and fill tooltips in fillTooltip. Key, mouse and menu events on the canvas
 * go through selectIndex or extendSelection, which build a new selection set from focusItem and
 * anchorItem and pass it to replaceSelection. Within this class, scrolling goes through scrollTo,
 * which resyncs the scroll bar and notifies visible-range listeners. setItems replaces the model,
 * repairs focus, anchor and topIndex, then fires model, selection and range events in that order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTable implements Disposable {
  /**
   * Used only for repaint timings at debug level and mouse traces at trace level.
   */
  private static final Logger2 logger = LoggerFactory.getLogger("base.table");

  private final TableCanvas canvas;
  private final ScrollBar scrollBar;
  /**
   * Pixel height of every row, fixed in the constructor; every y-to-index conversion in this class
   * divides by it.
   */
  private final int rowHeight;
  /**
   * Listener lists are notified in registration order, and nothing in this class removes entries.
   */
  private final List modelListeners = new ArrayList();
  private final List selectionListeners = new ArrayList();
  private final List visibleRangeListeners = new ArrayList();
  /**
   * With singleSelection set, replaceSelection keeps at most one entry here. A set has no order,
   * so getSelectedItems recovers model order by scanning items.
   */
  protected final Set selected = new HashSet();
  /**
   * replaceItems assigns a fresh ArrayList copy here, so later changes to the caller's list are
   * not seen.
   */
  private List items = new ArrayList();
  private boolean singleSelection;
  private PopupMenuShower popupMenuProvider;
  /**
   * Model index of the first painted row.
   */
  protected int topIndex;
  private boolean mouseDown;
  /**
   * focusItem is the row that keys and clicks act on, and anchorItem is the fixed end of range
   * selections; both are null when the list is empty.
   */
  protected Object focusItem;
  protected Object anchorItem;
  /**
   * Drop marker: a negative row or a null anchor draws nothing, so the initial state of 0 and null
   * shows no marker.
   */
  private int caretRow;
  private DropPosition caretAnchor;
  /**
   * Package-private so TableCanvas.isAvailable can read it.
   */
  boolean enabled = true;
  /**
   * Set on a non-modifier key press and cleared on events 15 and 16; the dashed focus rectangle is
   * drawn only while it is set.
   */
  private boolean keyboardFocus;
  /**
   * Single external hooks for event types 3, 4 and 35, installed by addEventListener; they run
   * before the built-in handling and can stop it by clearing doit.
   */
  private Listener mouseDownListener;
  private Listener mouseUpListener;
  private Listener menuDetectListener;

  /**
   * Called once per painted row with the clip already narrowed to that row. selected is the item's
   * membership in the selection set, and each colour pair gives the row's normal and light
   * variants.
   */
  protected abstract void paintItem(Object item, int index, int y, int width, int height, boolean selected, boolean enabled, Color foreground, Color noSelectionForeground, Color background, Color noSelectionBackground, GC gc, Event event);

  /**
   * Called with the item under the pointer and the pointer's x; the text it adds becomes the
   * tooltip.
   */
  protected abstract void fillTooltip(Object item, int x, TextAttributes tooltip);

  protected AbstractTable(Composite parent) {
    this(parent, 0);
  }

  protected AbstractTable(Composite parent, int style) {
    this.canvas = new TableCanvas(this, parent, style);
    this.canvas.setBackground(this.canvas.getDisplay().getSystemColor(25));
    ThemeHelper.setSkinClass("table", this.canvas);
    this.scrollBar = this.canvas.getVerticalBar();
    // The scroll bar works in pixels, and toPixel and toRow convert between pixels and rows.
    this.scrollBar.setMinimum(this.toPixel(0));
    this.scrollBar.setVisible(false);
    GC gc = new GC(this.canvas);

    try {
      int height = gc.getFontMetrics().getHeight();
      // Rounds the font height up to an even number: a font height of 15 becomes 16, and with a
      // DPI factor of 1 rowHeight becomes 18.
      height += height % 2;
      this.rowHeight = height + 2 * DpiUtil.getDpiFactor(this.canvas);
    } finally {
      gc.dispose();
    }

    this.scrollTo(0);
    // Routes each event type registered below to its handler; types 15 and 16 both only hide the
    // keyboard focus rectangle.
    Listener eventListener = (event) -> {
      if (event.type == 9) {
        this.paint(event);
      } else if (event.type == 1) {
        this.handleKeyDown(event);
      } else if (event.type == 31) {
        this.handleTraverse(event);
      } else if (event.type == 11) {
        this.updateAfterScroll();
      } else if (event.type == 15 || event.type == 16) {
        this.keyboardFocus = false;
        this.redraw();
      } else if (event.type == 3) {
        this.handleMouseDown(event);
      } else if (event.type == 4) {
        this.handleMouseUp(event);
      } else if (event.type == 35) {
        this.handleMenuDetect(event);
      }

    };
    this.canvas.addListener(9, eventListener);
    this.canvas.addListener(1, eventListener);
    this.canvas.addListener(31, eventListener);
    this.canvas.addListener(11, eventListener);
    this.canvas.addListener(15, eventListener);
    this.canvas.addListener(16, eventListener);
    this.canvas.addListener(3, eventListener);
    this.canvas.addListener(4, eventListener);
    this.canvas.addListener(35, eventListener);
    MultiLineTooltip tooltip = new MultiLineTooltip(this.canvas);
    tooltip.setDelay(10000);
    tooltip.setVerticalGap(this.rowHeight);
    // Maps the pointer y to a row the same way indexAt does; below the last row getItem returns
    // null and the tooltip content is cleared.
    tooltip.setListener((point) -> {
      StyledTextBuilder tip = new StyledTextBuilder();
      Object item = this.getItem(this.topIndex + point.y / this.rowHeight);
      if (item == null) {
        tooltip.setContent(null);
      } else {
        this.fillTooltip(item, point.x, tip);
        tooltip.setContent(tip);
      }
    });
    // Converts the thumb's pixel position back to a row with truncating division, so a partial
    // position snaps to the row above.
    this.scrollBar.addListener(13, (e) -> {
      this.scrollTo(this.toRow(this.scrollBar.getSelection()));
      this.redraw();
    });
  }

  @Override
  public boolean isDisposed() {
    return this.canvas.isDisposed();
  }

  protected void beforePaint(int firstIndex, int lastIndex, List items, int width, int rowHeight, GC gc, Event event) {
  }

  protected void afterPaint() {
  }

  /**
   * Returns the selection in model order. For zero or one item the scan is skipped; otherwise the
   * scan stops once every selected item is found. For items [a,b,c,d] and selection {d,b} the
   * result is [b,d] after four steps.
   */
  public List getSelectedItems() {
    Set selected = this.selected;
    if (selected.isEmpty()) {
      return Collections.emptyList();
    } else if (selected.size() == 1) {
      return Collections.singletonList(selected.iterator().next());
    } else {
      List result = new ArrayList(selected.size());
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext()) {
        Object item = iterator.next();
        if (selected.contains(item)) {
          result.add(item);
          if (result.size() == selected.size()) {
            break;
          }
        }
      }

      return result;
    }
  }

  public Control getControl() {
    return this.canvas;
  }

  public int getItemCount() {
    return this.items.size();
  }

  /**
   * Wraps the current list object. setItems later installs a new list, so a view obtained earlier
   * keeps showing the old items.
   */
  public List getItems() {
    return Collections.unmodifiableList(this.items);
  }

  /**
   * Returns false and changes nothing when the new list equals the current one element by element.
   * Otherwise replaceItems runs first, because it yields the selection to apply; then the scroll
   * bar is resized, focus and anchor are repaired, and the selection is applied before any
   * listener fires.
   */
  public boolean setItems(@NotNull List items, boolean revealFocus) {
    if (items == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (this.items.equals(items)) {
      return false;
    } else {
      int oldCount = this.items.size();
      int oldTopIndex = this.topIndex;
      Set selection = this.replaceItems(items);
      this.updateScrollBar();
      if (items.size() > 0) {
        // Clamps a top row that is now past the end so the last page is full. For example,
        // shrinking to 10 items with topIndex 50 and 8 visible rows scrolls to 2.
        if (this.topIndex >= items.size()) {
          this.scrollTo(Math.max(0, items.size() - this.getVisibleRowCount()));
        }

        // A lost focus goes to the single kept selected item, and that forces it into view;
        // otherwise focus goes to the first item.
        if (this.focusItem == null || !items.contains(this.focusItem)) {
          if (selection.size() == 1) {
            this.focusItem = selection.iterator().next();
            revealFocus = true;
          } else {
            this.focusItem = items.get(0);
          }
        }

        if (this.anchorItem == null || !items.contains(this.anchorItem)) {
          this.anchorItem = this.focusItem;
        }
      } else {
        // An empty list has no focus or anchor, and the top row resets to 0.
        this.anchorItem = null;
        this.focusItem = null;
        this.setTopIndex(0);
      }

      boolean selectionChanged = this.replaceSelection(selection);
      if (revealFocus) {
        this.scrollToFocus();
      }

      this.fireModelChanged();
      if (selectionChanged) {
        this.fireSelectionChanged();
      }

      this.redraw();
      // The range event fires only if the item count or the top row differs from before this call.
      if (oldCount != items.size() || oldTopIndex != this.topIndex) {
        this.fireVisibleRangeChanged();
      }

      return true;
    }
  }

  /**
   * Subclass hook. It stores a copy of items and returns the selection that setItems should apply.
   * The base returns an empty set, so setItems clears the selection unless this is overridden.
   */
  protected Set replaceItems(@NotNull List items) {
    if (items == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.items = new ArrayList(items);
      return Collections.emptySet();
    }
  }

  public void addModelListener(TableModelListener listener) {
    this.modelListeners.add(listener);
  }

  public void addSelectionListener(SelectionChangeListener2 listener) {
    this.selectionListeners.add(listener);
  }

  @Nullable
  public Object getSelectedItem() {
    // Null both when nothing is selected and when several items are.
    return this.selected.size() == 1 ? this.selected.iterator().next() : null;
  }

  public Set getSelectedSet() {
    // A copy, so callers can change it without affecting the table.
    return new HashSet(this.selected);
  }

  public void setSelectedItems(boolean revealFocus, Object... items) {
    this.setSelectedItems(revealFocus, Arrays.asList(items));
  }

  /**
   * Focus and anchor move to the first selected item in model order, not in the collection's
   * order. An empty collection leaves focus and anchor alone but still clears the selection. The
   * check expects every given item to be in the model.
   */
  public void setSelectedItems(boolean revealFocus, Collection selection) {
    HashSet selectedSet = new HashSet(selection);
    Assertions.check(this.items.containsAll(selectedSet));
    if (selection.size() > 0) {
      this.focusItem = null;
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext()) {
        Object item = iterator.next();
        if (selection.contains(item)) {
          this.focusItem = item;
          break;
        }
      }

      this.anchorItem = this.focusItem;
    }

    this.notifySelectionIfChanged(selection);
    if (revealFocus && selection.size() > 0) {
      this.scrollToFocus();
    }

    this.redraw();
  }

  public void revealSelection() {
    // Does nothing when the selection is empty; otherwise it scrolls to focusItem, which may not
    // be a selected item.
    if (this.selected.size() > 0) {
      this.scrollToFocus();
      this.redraw();
    }
  }

  public void addDoubleClickListener(DoubleClickListener listener) {
    // Each call adds a separate canvas listener. A click below the last row finds no item and is
    // ignored.
    this.canvas.addListener(8, (event) -> {
      Object itemAtPoint = this.getItem(this.topIndex + event.y / this.rowHeight);
      if (itemAtPoint != null) {
        listener.notifyDoubleClick(itemAtPoint);
      }

    });
  }

  public void addVisibleRangeListener(VisibleRangeListener listener) {
    this.visibleRangeListeners.add(listener);
  }

  public void redraw() {
    this.canvas.redraw();
  }

  public void setPopupMenuProvider(PopupMenuShower provider) {
    this.popupMenuProvider = provider;
  }

  public int indexAt(int y) {
    // Example: rowHeight 18, topIndex 5 and y 40 give 40/18 = 2, so index 7, or -1 if there are 8
    // or fewer items.
    int index = y / this.rowHeight + this.topIndex;
    return index < this.items.size() ? index : -1;
  }

  @Nullable
  public AttributeResult cellAt(int x, int y) {
    Object item = this.getItem(y / this.rowHeight + this.topIndex);
    if (item == null) {
      return null;
    } else {
      // Both coordinates are split by rowHeight. With rowHeight 18, x 50 and y 40 pass 2 and 4
      // alongside the item.
      AttributeResult result = new AttributeResult(item, x / this.rowHeight, y % this.rowHeight);
      return result;
    }
  }

  public int getItemY(int index) {
    // Negative for rows above topIndex, and past the canvas height for rows below the visible
    // area.
    return (index - this.topIndex) * this.rowHeight;
  }

  public int getRowHeight() {
    return this.rowHeight;
  }

  @Nullable
  public Object getItem(int index) {
    return index >= 0 && index < this.items.size() ? this.items.get(index) : null;
  }

  public int getTopIndex() {
    return this.topIndex;
  }

  /**
   * No-op when unchanged. Otherwise the index is checked to lie inside the list, or to be 0 when
   * the list is empty, before scrolling.
   */
  public void setTopIndex(int index) {
    if (index != this.topIndex) {
      if (this.items.isEmpty()) {
        Assertions.check(index == 0);
      } else {
        Assertions.check(index >= 0 && index < this.items.size());
      }

      this.scrollTo(index);
      this.redraw();
    }
  }

  public int getVisibleRowCount() {
    // The number of whole rows that fit, minus one, and never less than 1. A 100px canvas with
    // rowHeight 18 gives 5 - 1 = 4.
    return Math.max(1, this.canvas.getSize().y / this.rowHeight - 1);
  }

  public void addActionListener(UiAction action) {
    this.canvas.addListener(8, (event) -> {
      // Other buttons and modifier combinations on event 8 are ignored by
      // DpiUtil.isPlainLeftClick.
      if (DpiUtil.isPlainLeftClick(event)) {
        action.performWithoutWidget();
      }

    });
  }

  public void bindActionAndKeys(UiAction action) {
    this.addActionListener(action);
    // Also runs the action when Enter is pressed while the canvas has focus.
    ControlHelper.registerKeyBinding(action, Accelerator.of(0, SWT.CR), this.canvas);
  }

  public void setSingleSelection(boolean single) {
    this.singleSelection = single;
  }

  public void focusTable() {
    DpiUtil.focusControl(this.canvas);
  }

  public void bindCanvasListener(UiAction action) {
    ControlHelper.registerAction(action, this.canvas);
  }

  public void releaseMouseCapture() {
    this.getControl().setCapture(false);
    // Also clears any drop marker. setCaretInternal resets mouseDown, so the pending mouse-up
    // selection is skipped.
    this.setCaretInternal(-1, null);
  }

  public void setCaret(int row, DropPosition anchor) {
    // Rows past the end remove the marker, except row == item count with before, which marks the
    // gap after the last row. With 10 items, (10, before) is kept, while (10, after) and (11,
    // before) are cleared.
    if (row >= this.items.size() && (row != this.items.size() || anchor != DropPosition.before)) {
      row = -1;
      anchor = null;
    }

    this.setCaretInternal(row, anchor);
  }

  public void setEnabled(boolean enabled) {
    if (enabled != this.enabled) {
      this.enabled = enabled;
      this.canvas.setEnabled(enabled);
      this.redraw();
    }
  }

  public void handleKeyDown(Event event) {
    // Skipped when an earlier listener already cleared doit.
    if (event.doit) {
      // Pressing only the masked modifier keys does not turn on the focus rectangle.
      if ((event.keyCode & ~(SWT.MOD1 | SWT.MOD2 | SWT.MOD4)) != 0) {
        this.keyboardFocus = true;
      }

      // Keys with MOD3 or MOD4 held keep their default handling. Each key handled below clears
      // doit so it is not processed further.
      if ((event.stateMask & (SWT.MOD3 | SWT.MOD4)) == 0) {
        boolean increaseSelection = (event.stateMask & SWT.MOD1) != 0;
        boolean simpleClick = (event.stateMask & 131072) != 0;
        // arrow down / up, page down / up, home, end, space
        if (event.keyCode == 16777218) {
          this.moveFocus(1, increaseSelection, simpleClick);
          event.doit = false;
        } else if (event.keyCode == 16777217) {
          this.moveFocus(-1, increaseSelection, simpleClick);
          event.doit = false;
        } else if (event.keyCode == 16777222) {
          // Page moves use the visible row count; selectIndex clamps the target, so paging past
          // either end stops at the first or last row.
          this.moveFocus(this.getVisibleRowCount(), increaseSelection, simpleClick);
          event.doit = false;
        } else if (event.keyCode == 16777221) {
          this.moveFocus(-this.getVisibleRowCount(), increaseSelection, simpleClick);
          event.doit = false;
        } else if (event.keyCode == 16777223) {
          this.selectIndex(0, increaseSelection, simpleClick);
          event.doit = false;
        } else if (event.keyCode == 16777224) {
          this.selectIndex(this.items.size() - 1, increaseSelection, simpleClick);
          event.doit = false;
        } else if (event.keyCode == 32) {
          // With neither modifier, extendSelection returns at once, so plain space changes
          // nothing.
          this.extendSelection(increaseSelection, simpleClick);
          event.doit = false;
        }

      }
    }
  }

  /**
   * Types 3, 4 and 35 take at most one hook each, which the built-in handlers call first; any
   * other type is added straight to the canvas.
   */
  public void addEventListener(int eventType, Listener eventListener) {
    if (eventType == 3) {
      Assertions.check(this.mouseDownListener == null);
      this.mouseDownListener = eventListener;
    } else if (eventType == 4) {
      Assertions.check(this.mouseUpListener == null);
      this.mouseUpListener = eventListener;
    } else if (eventType == 35) {
      Assertions.check(this.menuDetectListener == null);
      this.menuDetectListener = eventListener;
    } else {
      this.canvas.addListener(eventType, eventListener);
    }

  }

  protected boolean shouldDrawInactive() {
    return !this.canvas.isFocusControl();
  }

  private void paint(Event event) {
    // Row width leaves out the scroll bar when it is shown.
    int itemWidth = this.canvas.getSize().x - (this.scrollBar.isVisible() ? this.scrollBar.getSize().x - 1 : 0);
    int availableHeight = this.canvas.getSize().y;
    int firstIndex = this.topIndex;
    // Paints one row past the last fully fitting one, so a partly visible bottom row is drawn. A
    // 100px canvas with rowHeight 18 and top 3 paints rows 3 to 9; an empty list gives -1 and the
    // loop does not run.
    int lastIndex = Math.min(this.items.size() - 1, firstIndex + availableHeight / this.rowHeight + 1);
    int focusY = -1;
    GC gc = event.gc;
    gc.setAntialias(1);
    Rectangle clipping = gc.getClipping();
    Color selectionForeground = this.shouldDrawInactive() ? this.canvas.unfocusedSelectionForeground : this.canvas.selectionForeground;
    Color selectionBackground = this.shouldDrawInactive() ? this.canvas.unfocusedSelectionBackground : this.canvas.selectionBackground;
    long started = System.currentTimeMillis();
    this.beforePaint(firstIndex, lastIndex, this.items, itemWidth, this.rowHeight, gc, event);

    try {
      long afterPrepare = System.currentTimeMillis();
      int py = 0;

      for(int index = firstIndex; index <= lastIndex; ++index) {
        Object item = this.items.get(index);
        // Narrows the clip to this row plus one pixel below it, inside the event's original clip.
        gc.setClipping(clipping.x, Math.max(py, clipping.y), clipping.width, Math.min(py + this.rowHeight + 1, clipping.y + clipping.height) - py);
        boolean selected = this.selected.contains(item);
        // A row with an at marker gets the selection colours even when it is not selected.
        if (this.caretRow >= 0 && this.caretAnchor == DropPosition.at && this.caretRow == index) {
          selected = true;
        }

        Color noSelectionBackground;
        Color noSelectionForeground;
        Color background;
        Color foreground;
        if (selected) {
          background = noSelectionBackground = selectionBackground;
          foreground = noSelectionForeground = selectionForeground;
          gc.setBackground(background);
          gc.fillRectangle(0, py, itemWidth, this.rowHeight);
        } else {
          background = this.canvas.getBackground();
          noSelectionBackground = this.canvas.lightBackground;
          foreground = this.canvas.foreground;
          noSelectionForeground = this.canvas.lightForeground;
        }

        gc.setBackground(background);
        gc.setForeground(this.canvas.foreground);
        // paintItem receives the item's real membership in the selection set rather than the local
        // flag that includes the at marker.
        this.paintItem(item, index, py, itemWidth, this.rowHeight, this.selected.contains(item), this.enabled, foreground, noSelectionForeground, background, noSelectionBackground, gc, event);
        if (item == this.focusItem) {
          // Remembered so the focus rectangle can be drawn after every row is painted.
          focusY = py;
        }

        py += this.rowHeight;
      }

      // Restores the full clip, because the marker and the focus rectangle can cross row borders.
      gc.setClipping(clipping);
      if (logger.isDebugEnabled()) {
        long finished = System.currentTimeMillis();
        logger.debug("Repaint took " + (finished - started) + "ms (preparation " + (afterPrepare - started) + "ms, painting " + (finished - afterPrepare) + "ms)");
      }

      if (this.caretRow >= 0 && this.caretAnchor != null && this.caretAnchor != DropPosition.at) {
        // Example: caretRow 7, topIndex 5 and rowHeight 18 draw a before marker at y 35 and an
        // after marker at y 53.
        int caretOffset = this.caretRow - this.topIndex;
        if (this.caretAnchor == DropPosition.before) {
          drawCaret(itemWidth, gc, caretOffset * this.rowHeight - 1);
        } else {
          Assertions.check(this.caretAnchor == DropPosition.after);
          drawCaret(itemWidth, gc, (caretOffset + 1) * this.rowHeight - 1);
        }
      }

      // The dashed rectangle needs a key press since focus was last lost, a visible focus row, and
      // the canvas holding focus.
      if (this.keyboardFocus && focusY >= 0 && this.canvas.isFocusControl()) {
        event.gc.setLineDash(new int[]{1, 1});
        event.gc.drawRectangle(0, focusY, itemWidth - 1, this.rowHeight - 1);
      }
    } finally {
      // Runs even when painting throws, so it always pairs with beforePaint.
      this.afterPaint();
    }

  }

  private void handleTraverse(Event event) {
    // The listed details get doit set to true, so those traversals go ahead; other details keep
    // the value they arrived with.
    switch (event.detail) {
      case 2:
      case 4:
      case 8:
      case 16:
      case 256:
      case 512:
        event.doit = true;
      default:
    }
  }

  private void handleMouseDown(Event event) {
    if (Debug.SELF_UPDATE_CHECK) {
      logger.trace("mouse down " + event.button + ", " + Integer.toHexString(event.stateMask & SWT.MODIFIER_MASK));
    }

    // An external hook can stop all built-in handling by clearing doit.
    if (this.mouseDownListener != null) {
      this.mouseDownListener.handleEvent(event);
      if (!event.doit) {
        return;
      }
    }

    int index = event.y / this.rowHeight + this.topIndex;
    if (index < 0) {
      return;
    }

    // Takes focus on any press that reaches this point, before modifiers are checked.
    if (!this.canvas.isFocusControl()) {
      this.canvas.setFocus();
    }

    if ((event.stateMask & (SWT.MOD3 | SWT.MOD4)) == 0) {
      // The bit names are swapped from handleKeyDown: here increaseSelection is the 131072 bit and
      // simpleClick is MOD1.
      boolean increaseSelection = (event.stateMask & 131072) != 0;
      boolean simpleClick = (event.stateMask & SWT.MOD1) != 0;
      if (event.button == 1) {
        this.mouseDown = true;
        this.getControl().setCapture(true);
        // With the 131072 bit held, the range from the anchor is applied at press time, and it
        // keeps the old selection when MOD1 is also held. An unmodified left click changes the
        // selection only in handleMouseUp.
        if (increaseSelection) {
          this.selectIndex(index, simpleClick, true);
          if (simpleClick) {
            this.extendSelection(true, true);
          }
        }
      } else if (event.button == 3) {
        this.handleItemClick(index, increaseSelection, simpleClick);
      }

    }
  }

  /**
   * Used for button 3 and for menu detection. selectOnly keeps the current selection and only
   * moves focus and anchor. A plain click on an unselected row replaces the selection with that
   * row, while a plain click on a selected row keeps a multi-row selection.
   */
  private void handleItemClick(int index, boolean shiftRange, boolean ctrlAdd) {
    if (!ctrlAdd && !shiftRange) {
      Object item = this.getItem(index);
      if (item != null && this.selected.contains(item)) {
        this.selectOnly(index);
      } else {
        this.selectIndex(index, false, false);
      }
    } else {
      this.selectOnly(index);
    }

  }

  private void handleMouseUp(Event event) {
    if (Debug.SELF_UPDATE_CHECK) {
      logger.trace("mouse up " + event.button + ", " + Integer.toHexString(event.stateMask & SWT.MODIFIER_MASK) + ", " + this.mouseDown);
    }

    if (this.mouseUpListener != null) {
      this.mouseUpListener.handleEvent(event);
    }

    // Capture is released on every left button release, even when no press was recorded.
    if (event.button == 1) {
      this.getControl().setCapture(false);
      // mouseDown is false when the press did not start here or when a marker change reset it
      // during a drag.
      if (!this.mouseDown) {
        return;
      }

      this.mouseDown = false;
      if (!event.doit) {
        return;
      }

      int index = event.y / this.rowHeight + this.topIndex;
      if (index < 0) {
        return;
      }

      if ((event.stateMask & (SWT.MOD3 | SWT.MOD4)) != 0) {
        return;
      }

      // Presses with the 131072 bit held were already handled in handleMouseDown.
      if ((event.stateMask & 131072) != 0) {
        return;
      }

      boolean simpleClick = (event.stateMask & SWT.MOD1) != 0;
      // Without MOD1 this selects only the row. With MOD1 the old selection is kept and
      // extendSelection then toggles the row.
      this.selectIndex(index, simpleClick, false);
      if (simpleClick) {
        this.extendSelection(true, false);
      }
    }

  }

  private void handleMenuDetect(Event event) {
    // Event coordinates here are display-relative, so they are converted before the row under the
    // pointer is picked.
    if (!Platform2.isWindows() && event.detail == 0) {
      Point at = this.canvas.toControl(new Point(event.x, event.y));
      int index = at.y / this.rowHeight + this.topIndex;
      this.handleItemClick(index, false, false);
    }

    // The hook runs after that row is picked and can stop the menu by clearing doit.
    if (this.menuDetectListener != null) {
      this.menuDetectListener.handleEvent(event);
      if (!event.doit) {
        return;
      }
    }

    if (this.popupMenuProvider == null) {
      return;
    }

    Point point = new Point(event.x, event.y);
    // menu requested by keyboard: place it at the selected row or the top of the table
    if (event.detail == 1) {
      Object selectedItem = CollectionUtils.findSingle((Iterable) this.selected);
      Rectangle clientArea = this.canvas.getClientArea();
      // The menu is centred horizontally. Vertically it goes at the item's model index times
      // rowHeight, or at the top of the client area when findSingle returns null or that point
      // falls outside.
      point.x = clientArea.x + clientArea.width / 2;
      if (selectedItem != null) {
        point.y = this.items.indexOf(selectedItem) * this.rowHeight;
        if (!clientArea.contains(point)) {
          point.y = clientArea.y;
        }
      } else {
        point.y = clientArea.y;
      }
    } else {
      point = this.canvas.toControl(point);
    }

    PopupMenus.showPopupRelative(this.popupMenuProvider, point, this.canvas);
    // Marks the event as handled after the menu is shown.
    event.doit = false;
  }

  private void fireModelChanged() {
    Iterator iterator = this.modelListeners.iterator();

    while(iterator.hasNext()) {
      TableModelListener l = (TableModelListener)iterator.next();
      l.notifyChanged();
    }

  }

  private void fireSelectionChanged() {
    Iterator iterator = this.selectionListeners.iterator();

    while(iterator.hasNext()) {
      SelectionChangeListener2 l = (SelectionChangeListener2)iterator.next();
      l.notifyChanged();
    }

  }

  private void notifySelectionIfChanged(Collection selection) {
    // Listeners fire only when the selection actually changed.
    boolean selectionChanged = this.replaceSelection(selection);
    if (!selectionChanged) {
      return;
    } else {
      this.fireSelectionChanged();
    }
  }

  private boolean replaceSelection(Collection selection) {
    // Compares as sets, so order and duplicates do not count. In single-selection mode only the
    // first element in the collection's iteration order is kept; for a HashSet argument that order
    // is unspecified.
    if (this.selected.equals(new HashSet(selection))) {
      return false;
    } else {
      this.selected.clear();
      if (this.singleSelection) {
        if (selection.size() >= 1) {
          this.selected.add(selection.iterator().next());
        }
      } else {
        this.selected.addAll(selection);
      }

      return true;
    }
  }

  private void updateScrollBar() {
    // Everything here is in pixels. The thumb is (visibleRows + 1) rows, because size -
    // invisibleRows equals visibleRows. With 20 items, 4 visible rows and rowHeight 18: maximum
    // 360, thumb 90, page 72, and the bar is shown because 16 > 1.
    int visibleRows = this.getVisibleRowCount();
    int invisibleRows = this.items.size() - visibleRows;
    this.scrollBar.setMaximum(this.toPixel(this.items.size()));
    this.scrollBar.setThumb(this.toPixel(this.items.size() - invisibleRows + 1));
    this.scrollBar.setIncrement(this.rowHeight);
    this.scrollBar.setPageIncrement(this.rowHeight * visibleRows);
    this.scrollBar.setSelection(this.toPixel(this.topIndex));
    boolean visible = this.scrollBar.getVisible();
    // The bar is shown only when more than one row is hidden, so 5 items with 4 visible rows keep
    // it hidden. Toggling it changes the row width, hence the redraw.
    boolean shouldBeVisible = invisibleRows > 1;
    if (visible != shouldBeVisible) {
      this.scrollBar.setVisible(shouldBeVisible);
      this.redraw();
    }

  }

  private void moveFocus(int rows, boolean increaseSelection, boolean simpleClick) {
    // When focus is missing from the list, it goes to row 0 through selectOnly, which keeps the
    // selection. Otherwise selectIndex clamps the target: focus 8 of 10 items paged by 4 stops at
    // 9.
    int index = this.items.indexOf(this.focusItem);
    if (index < 0) {
      this.selectOnly(0);
    } else {
      this.selectIndex(index + rows, increaseSelection, simpleClick);
    }
  }

  private void selectOnly(int index) {
    this.selectIndex(index, true, false);
  }

  /**
   * Clamps index into the list and moves focus there. With simpleClick and a valid anchor, the
   * selection is the anchor-to-index range, plus the old selection when increaseSelection is set.
   * With simpleClick and no anchor, only the focus row is selected and becomes the anchor.
   * Otherwise the selection is the old one (increaseSelection) or the focus row alone, and the
   * anchor moves to focus. Anchor 2 and index 5 select rows 2 to 5.
   */
  private void selectIndex(int index, boolean increaseSelection, boolean simpleClick) {
    if (this.items.isEmpty()) {
      // On an empty list only focus and anchor are cleared; the selection set is left untouched.
      this.anchorItem = null;
      this.focusItem = null;
    } else {
      index = Math.max(0, Math.min(this.items.size() - 1, index));
      this.focusItem = this.items.get(index);
      Set selection = new HashSet();
      int anchorIndex;
      if (simpleClick) {
        anchorIndex = this.items.indexOf(this.anchorItem);
        if (anchorIndex >= 0) {
          if (increaseSelection) {
            selection.addAll(this.selected);
          }

          this.addRange(index, anchorIndex, selection);
        } else {
          selection.add(this.focusItem);
          this.anchorItem = this.focusItem;
        }
      } else {
        if (increaseSelection) {
          selection.addAll(this.selected);
        } else {
          selection.add(this.focusItem);
        }

        this.anchorItem = this.focusItem;
      }

      this.notifySelectionIfChanged(selection);
      this.scrollToFocus();
      this.redraw();
    }
  }

  private void extendSelection(boolean increaseSelection, boolean simpleClick) {
    // Acts on the focus row without moving it, and does nothing when focus is not in the list.
    int focusIndex = this.items.indexOf(this.focusItem);
    if (focusIndex >= 0) {
      Set selection = new HashSet();
      if (simpleClick) {
        int anchorIndex = this.items.indexOf(this.anchorItem);
        if (anchorIndex >= 0) {
          if (increaseSelection) {
            selection.addAll(this.selected);
          }

          this.addRange(focusIndex, anchorIndex, selection);
        } else {
          selection.add(this.focusItem);
        }
      } else {
        // Without simpleClick, only increaseSelection does anything; it toggles the focus row in
        // or out of the current selection.
        if (!increaseSelection) {
          return;
        }

        // toggle the focused item
        selection.addAll(this.selected);
        if (!selection.add(this.focusItem)) {
          selection.remove(this.focusItem);
        }
      }

      this.notifySelectionIfChanged(selection);
      this.scrollToFocus();
      this.redraw();
    }
  }

  private void addRange(int i1, int i2, Set selection) {
    // Both ends are included and their order does not matter, so (5, 2) adds rows 2, 3, 4 and 5.
    for(int i = Math.min(i2, i1); i <= Math.max(i2, i1); ++i) {
      selection.add(this.items.get(i));
    }

  }

  private void scrollToFocus() {
    if (this.focusItem != null) {
      int index = this.items.indexOf(this.focusItem);
      Point size = this.canvas.getSize();
      int firstIndex = this.topIndex;
      // lastIndex is the last whole row that fits.
      int lastIndex = firstIndex + size.y / this.rowHeight - 1;
      // A focus row at or above the top becomes the new top; one at or below lastIndex becomes the
      // last whole row. Canvas 100, rowHeight 18 and top 10 give lastIndex 14, so focus 16 scrolls
      // to 12.
      if (index <= firstIndex) {
        this.scrollTo(index);
      } else if (index >= lastIndex) {
        this.scrollTo(Math.max(0, index - (lastIndex - firstIndex)));
      }

    }
  }

  private void scrollTo(int index) {
    // Acts only on a real change, so repeated calls do not notify again. It does no range check;
    // callers clamp the index.
    if (this.topIndex != index) {
      this.topIndex = index;
      this.updateAfterScroll();
    }
  }

  private void updateAfterScroll() {
    // Also called directly for event 11, where topIndex is unchanged but the canvas size may
    // differ.
    this.updateScrollBar();
    this.fireVisibleRangeChanged();
  }

  private void setCaretInternal(int row, @Nullable DropPosition anchor) {
    // Redraws only on a change. Clearing mouseDown makes the next left button release skip its
    // selection step.
    if (anchor != this.caretAnchor || row != this.caretRow) {
      this.caretRow = row;
      this.caretAnchor = anchor;
      this.mouseDown = false;
      this.redraw();
    }

  }

  private void fireVisibleRangeChanged() {
    Iterator iterator = this.visibleRangeListeners.iterator();

    while(iterator.hasNext()) {
      VisibleRangeListener l = (VisibleRangeListener)iterator.next();
      // The second index is topIndex plus the whole rows that fit, and it is not capped at the
      // item count: top 3 on a 100px canvas with rowHeight 18 reports 3 and 8.
      l.notifyVisibleRangeChanged(this.topIndex, this.topIndex + this.canvas.getSize().y / this.rowHeight);
    }

  }

  private int toRow(int pixels) {
    // Truncates, so any pixel inside a row maps to that row.
    return pixels / this.rowHeight;
  }

  private int toPixel(int rows) {
    return rows * this.rowHeight;
  }

  // Draws the drop marker line with arrow heads at both ends.
  private static void drawCaret(int itemWidth, GC gc, int py) {
    // Fills with the current foreground, so the arrow heads match the line. Each head spans from
    // 4px above py to 6px below it.
    gc.setBackground(gc.getForeground());
    int viewWidth = 3;
    gc.fillPolygon(new int[]{-1, py - 4, 4, py, 4, py + 2, -1, py + 2 + 4});
    gc.fillPolygon(new int[]{itemWidth, py - 4, itemWidth - 4, py, itemWidth - 4, py + 2, itemWidth, py + 2 + 4});
    // Outlines a rectangle one pixel high, so the line covers py and py + 1 across the full row
    // width.
    gc.drawRectangle(0, py, itemWidth, 1);
  }
}
