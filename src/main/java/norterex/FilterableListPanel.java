/*
 * Base dialog with a text field above a filterable list. Each edit of the field writes the text to
 * the shared ValueHolder2 and calls the subclass's applyFilter; subclasses then fill the list
 * through showItems or clearItems. Arrow and page keys typed in the field move the list's
 * selection, and Return or a list selection hands the item to isAcceptable, which decides whether
 * the dialog closes. open() shows the dialog with a FilterableListRefreshHandler, which calls
 * refresh on confirmation.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FilterableListPanel extends BaseDialog {
  protected abstract void openShell();

  protected abstract void applyFilter(String filter);

  protected abstract void refresh();

  protected abstract boolean isAcceptable(Object item);

  protected abstract void drawItem(
    Object item, int x, int y, int w, int h, int pad,
    boolean selected,
    Color foreground,
    Color background,
    Event event
  );

  /**
   * Static, so one style is shared by every panel and read by ActionSearchEntry.render; it stays
   * null until setSeparatorStyle is called.
   */
  public static ColorSpec getSeparatorStyle() {
    return separatorStyle;
  }

  public static void setSeparatorStyle(ColorSpec s) {
    separatorStyle = s;
  }

  /**
   * The value holder keeps the filter text between openings: its current value seeds the field,
   * and every edit writes back to it.
   */
  protected FilterableListPanel(String title, String label, ValueHolder2 value, DialogParent parent) {
    super(
      2164,
      parent
    );

    label_ = label;
    value_ = value;
    setTitle(title);
  }

  @Override
  protected void populateShell(@NotNull Shell shell) {
    Composite dialog = WidgetFactory.createOutlinedComposite(shell);

    text_ = TextEntryField.createSingleLine(label_, dialog);
    text_.setVisibleLength(20);
    // The cast requires the holder to contain a String or null.
    text_.setValue((String)value_.getValue());

    // On Linux the prefilled text is selected, so typing replaces it.
    if (Platform2.isLinux()) {
      text_.ensureTextControl().selectAll();
    }

    text_.finish();

    BorderPanel border = BorderPanel.create(dialog);

    list_ = new FilterTable(this, border.getFrame(), 524288);
    list_.setFilterEnabled(true);
    list_.setItemSelectionListener(this::onItemSelected);

    // A single listener serves the three event types registered on the text control below.
    Listener listener = event -> {
      if (event.type == SWT.KeyDown) {
        onKeyPressed(event);
      } else if (event.type == SWT.Traverse) {
        onSelectionDefault(event);
      } else if (event.type == SWT.Dispose) {
        openShell();
      }
    };

    text_.ensureTextControl().addListener(SWT.Dispose, listener);
    text_.ensureTextControl().addListener(SWT.KeyDown, listener);
    text_.ensureTextControl().addListener(SWT.Traverse, listener);

    text_.addListener(editor -> onTextChanged());
    // Called once directly so that the initial value already filters the list before any edit.
    onTextChanged();

    // one growing column between the margins: text field rows on top, the list below
    Padding s = Margins.getDefault().getDialogInsets(dialog);

    GridLayoutHelper layout = GridLayoutHelper.createGrid(dialog);
    layout.addColumnScaled(s.left);
    int col = layout.addColumnGrow();
    layout.addColumnScaled(s.right);
    layout.addRowFixed(s.top);


    // The caption row, then the text field row, sit in the growing column between the margins.
    layout.placeWithFlags(
      text_.getLabelControl(),
      layout.addRowFixed(),
      col,
      false,
      true,
      false,
      false
    );

    layout.addColumnFixed();
    layout.place(text_.getLayoutControl(), layout.addRowFixed(), col);

    layout.addColumnFixed();
    layout.place(border.layoutChild(), layout.addRowScaled(), col);

    layout.addRowFixed(s.bottom);
  }

  @Override
  protected void onOpened() {
    // Selects the first row before the base class runs its own open handling.
    list_.selectIndex(0);
    super.onOpened();
  }

  protected void onKeyPressed(Event event) {
    // Only navigation keys are forwarded to the list; all other keys stay with the field and edit
    // the filter.
    if (
      event.keyCode == SWT.ARROW_UP
      ||
      event.keyCode == SWT.ARROW_DOWN
      ||
      event.keyCode == SWT.PAGE_UP
      ||
      event.keyCode == SWT.PAGE_DOWN
    ) {
      list_.handleKey(event);
    }
  }

  public void open() {
    show(new FilterableListRefreshHandler(this));
  }

  protected void clearItems() {
    showItems(Collections.emptyList(), null);
  }

  /**
   * Returns without effect once the list is disposed. A null sel falls back to the first item, so
   * showItems([a, b], null) selects a, while an empty list leaves nothing selected.
   */
  protected void showItems(List items, @Nullable Object sel) {
    if (list_.isDisposed()) {
      return;
    }

    list_.setItems(items, false);

    if (items.size() > 0) {
      if (sel == null) {
        sel = items.get(0);
      }

      list_.setSelection(true, sel);
    }
  }

  protected void onTextChanged() {
    // The value is stored before filtering, so the holder already matches the text when
    // applyFilter runs.
    String v = text_.getRequiredText();
    value_.setValue(v);
    applyFilter(v);
  }

  private void onSelectionDefault(Event event) {
    // Only Return traversal accepts the selection. If nothing is selected, nothing happens.
    if (event.detail == SWT.TRAVERSE_RETURN) {
      Object sel = list_.getSelectedItem();

      if (sel != null) {
        onItemSelected(sel);
      }
    }
  }

  /**
   * Also installed as the list's item-selection listener, so both list selection and Return end
   * here.
   */
  private void onItemSelected(Object obj) {
    if (isAcceptable(obj)) {
      close(2);
    }
  }

  private static ColorSpec separatorStyle;

  private final String label_;
  private final ValueHolder2 value_;
  private TextEntryField text_;
  protected FilterableList list_;
}
