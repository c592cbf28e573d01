/*
 * Builds a column of buttons for editing a list shown in a table, placing one button per row. The
 * constructor derives a row-selection model from the table and creates the insert, remove and
 * select actions against it. The setters swap or clear those actions, and initReplaceAction adds
 * the optional replace action. buildButtons lays the actions out through ButtonRowBuilder, which
 * appends every Button it creates to the shared items list, and then hooks the remove and select
 * actions to the table. Setters therefore have to run before buildButtons to affect the bar, and
 * forEachButton sees buttons only after it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionBarBuilder {
  /**
   * The same list is handed to ButtonRowBuilder, which appends each created Button to it, and
   * forEachButton reads it back later.
   */
  private final List items;
  private final ListBinding model;
  private final AcceleratorTable table;
  private final RowSelectionModel context;
  private AbstractNodeBase insertAction;
  private AbstractNodeBase replaceAction;
  private AbstractNodeBase removeAction;
  private AbstractNodeBase selectAction;

  /**
   * Both controls must share a non-null parent, which is asserted. That parent gets a three-column
   * grid of grow, margin and scaled columns, with first placed in column 0 and second in column 2,
   * so the margin column separates them.
   */
  public static void alignControls(@NotNull Control first, @NotNull Control second) {
    Composite parent = first.getParent();
    Composite otherParent = second.getParent();
    Assertions.checkNotNull(parent);
    Assertions.checkNotNull(otherParent);
    Assertions.check(parent == otherParent);
    GridLayoutHelper grid = GridLayoutHelper.createGrid(otherParent);
    grid.addColumnGrow();
    grid.addColumnMargin();
    grid.addColumnScaled();
    grid.addRowScaled();
    grid.place(first, 0, 0);
    grid.place(second, 0, 2);
  }

  protected ActionBarBuilder(@NotNull ItemsTableBinding binding, @NotNull ListBinding model) {
    this(binding.getTable(), model);
  }

  protected ActionBarBuilder(@NotNull AcceleratorTable table, @NotNull ListBinding model) {
    this.items = new ArrayList();
    this.model = model;
    this.table = table;
    // Every default action built below, and the replace action from initReplaceAction, is bound to
    // this one selection model.
    this.context = RowSelectionModel.forTable(this.table);
    // No replace action is created here; it exists only after initReplaceAction has been called.
    this.insertAction = new InsertItemAction(this.context, this);
    this.removeAction = new RemoveItemsAction(this.context, this);
    this.selectAction = new SelectItemAction(this.context, this);
  }

  public final ListBinding getModel() {
    return this.model;
  }

  @NotNull
  public final RowSelectionModel getContext() {
    return this.context;
  }

  @NotNull
  public AcceleratorTable getTable() {
    return this.table;
  }

  /**
   * The old action is unregistered before it is replaced. Passing null leaves no insert button for
   * later buildButtons calls.
   */
  public void setInsertAction(@Nullable AbstractNodeBase action) {
    if (this.insertAction != null) {
      this.insertAction.unregister();
    }

    this.insertAction = action;
  }

  public void initReplaceAction() {
    // May be called only once, because it asserts that no replace action exists yet; no setter can
    // swap or clear it later.
    Assertions.check(this.replaceAction == null);
    this.replaceAction = new ReplaceItemAction(this.context, this);
  }

  public void setRemoveAction(@Nullable AbstractNodeBase action) {
    if (this.removeAction != null) {
      this.removeAction.unregister();
    }

    this.removeAction = action;
  }

  public void setSelectAction(@Nullable AbstractNodeBase action) {
    if (this.selectAction != null) {
      this.selectAction.unregister();
    }

    this.selectAction = action;
  }

  // A null entry in the action list stands for a separator.
  public Control buildButtons(List actions, @NotNull Composite parent) {
    Composite container = WidgetFactory.createOutlinedComposite(parent);
    ButtonRowBuilder row = new ButtonRowBuilder(this.items, container, (UnusedHolder)null);
    // Buttons follow a fixed order: insert, replace, remove, a separator, select, another
    // separator, and then the caller's actions. Example: with the defaults, no replace action and
    // actions [A, null, B], the result is insert, remove | select | A | B.
    if (this.insertAction != null) {
      row.addButton(this.insertAction);
    }

    if (this.replaceAction != null) {
      row.addButton(this.replaceAction);
    }

    if (this.removeAction != null) {
      row.addButton(this.removeAction);
    }

    if (this.selectAction != null) {
      row.markSeparator();
      row.addButton(this.selectAction);
    }

    row.markSeparator();
    Iterator iterator = actions.iterator();

    while(iterator.hasNext()) {
      // Each element must be a UiAction or null; any other type fails here with a
      // ClassCastException.
      UiAction action = (UiAction)iterator.next();
      if (action == null) {
        row.markSeparator();
      } else {
        row.addButton(action);
      }
    }

    // The remove action is registered with the table as a keyed action, and select becomes the
    // table's activation handler. This happens only here, so calling buildButtons again repeats
    // these calls.
    if (this.removeAction != null) {
      this.table.registerAction(this.removeAction);
    }

    if (this.selectAction != null) {
      this.table.addActivationHandler(this.selectAction);
    }

    return container;
  }

  /**
   * Only buttons created by buildButtons are passed on; before that call the assigner receives
   * nothing.
   */
  public void forEachButton(MnemonicAssigner assigner) {
    Iterator iterator = this.items.iterator();

    while(iterator.hasNext()) {
      Button button = (Button)iterator.next();
      assigner.addButton(button);
    }

  }
}
