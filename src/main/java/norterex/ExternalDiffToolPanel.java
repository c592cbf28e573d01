/*
 * Settings panel that lists the external diff tools of a FileCompareSettings in a three-column
 * table, with the buttons of a KeyedDualTableChooser beside it. createControl builds the table,
 * its ItemsTableBinding and the chooser, so it must run before getList, onSelectionChanged or
 * setFilter. The chooser calls back through select to add a tool and runOnClick to edit one; both
 * open a FileComparatorEditor over the shared comparators list.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ExternalDiffToolPanel implements DualTableChooserOptions {
   private final DialogParent parent;
   /**
    * Width at which the help label wraps.
    */
   private final int wrapWidth;
   /**
    * List handed to every editor opened from this panel.
    */
   private final List comparators;
   private ItemsTableBinding binding;
   private KeyedDualTableChooser chooser;
   private AcceleratorTable table;

   public ExternalDiffToolPanel(@NotNull DialogParent parent, int wrapWidth, List comparators) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      this.parent = parent;
      this.wrapWidth = wrapWidth;
      this.comparators = comparators;
   }

   @Override
   public ObservableItemList getList() {
      return this.binding.getItems();
   }

   public void addTool(ActionBarBuilder actionBar, FileComparator comparator, ObjectConsumer consumer) {
      FileComparatorEditor editor = new FileComparatorEditor("Add external diff tool", DialogStrings.getAddTitle(), this.comparators, this.parent);
      editor.requestValue(comparator, consumer);
   }

   public void editTool(FileComparator comparator, ActionBarBuilder actionBar, Runnable onSaved) {
      FileComparatorEditor editor = new FileComparatorEditor("Edit external diff tool", DialogStrings.getEditTitle(), this.comparators, this.parent);
      editor.setValue(comparator, onSaved);
   }

   /**
    * Shows the comparators of the given settings; the first row is selected only when the list is
    * non-empty, so an empty list leaves nothing selected.
    */
   public void onSelectionChanged(FileCompareSettings settings) {
      ObservableItemList items = settings.getComparators();
      this.binding.setItems(items);
      if (items.size() > 0) {
         this.table.selectFirst();
      }

   }

   /**
    * The order matters: the table must exist before the binding wraps it, and the binding before
    * the chooser, which also receives this panel as its options.
    */
   public Control createControl(Composite parentComposite) {
      Composite composite = WidgetFactory.createOutlinedComposite(parentComposite);
      this.table = this.createTable(composite);
      this.table.setPreferredSize(new Point(180, 120));
      Control tableControl = this.table.getControl();
      this.binding = new ItemsTableBinding(this.table);
      this.chooser = new KeyedDualTableChooser(this.binding, this);
      this.chooser.initReplaceAction();
      Control buttons = this.chooser.buildButtons(Collections.emptyList(), composite);
      // Grid of three columns (growing, margin, scaled) and three rows (fixed, section gap,
      // scaled); the help label spans from 0,0, and the table and buttons both sit at first
      // coordinate 2, on either side of the gap row.
      GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
      layout.addColumnGrow();
      layout.addColumnMargin();
      layout.addColumnScaled();
      layout.addRowFixed();
      layout.addSectionGapRow();
      layout.addRowScaled();
      layout.placeSpan(TextControls.createWrappedLabel(FileCompareStrings.getToolOrderHelp(), UiThread.getEventQueue().getSystemFont(), this.wrapWidth, composite), 0, 0, 1, 3);
      layout.place(tableControl, 2, 0);
      layout.place(buttons, 2, 2);
      return composite;
   }

   public void setFilter(MnemonicAssigner assigner) {
      this.chooser.forEachButton(assigner);
   }

   public void onDoubleClick(FileCompareSettings settings) {
   }

   /**
    * Columns in order: file pattern, command description and arguments.
    */
   private AcceleratorTable createTable(Composite composite) {
      AcceleratorTable table = new AcceleratorTable(false, composite);
      table.addColumn(new DiffToolNameColumn(this, FileCompareStrings.getFilePatternLabel()));
      table.addColumn(new DiffToolStatusColumn(this, ToolMessages.getCommandLabel()));
      table.addColumn(new ReferenceNameConverter(this, ToolMessages.getArgumentsLabel()));
      return table;
   }

   @Override
   public void runOnClick(Object comparator, ActionBarBuilder actionBar, Runnable onSaved) {
      // Chooser callback for editing an existing row; onSaved is passed on to the editor.
      this.editTool((FileComparator)comparator, actionBar, onSaved);
   }

   @Override
   public void select(ActionBarBuilder actionBar, Object comparator, ObjectConsumer consumer) {
      // Chooser callback for adding a row; the consumer is passed to the editor's value request.
      this.addTool(actionBar, (FileComparator)comparator, consumer);
   }
}
