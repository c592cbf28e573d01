/*
 * Shows change items in one of two forms: a sortable table with name and directory columns
 * (optionally with a checkbox column), or a checkbox tree grouped by directory. Both forms keep
 * the checked items in one shared set. updateSelection replaces the rows and rebuilds that set
 * from a CommitSelector, while checkbox changes in the table or the tree edit the set directly;
 * after each change the DateChangeListener is told. A control must be built first with
 * createControl, createPlainControl or createTreeControl, because updateSelection writes to
 * whichever of table or tree was built last. When a consumer is supplied, Show Changes passes the
 * chosen item to it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

/**
 * Table of change items, each with an optional checkbox, or a checkbox tree of them grouped by
 * directory. Checked items are kept in selected, which the selection model and actions share
 * directly.
 */
public final class ChangeListPanel {
   /**
    * Holds ListItem2 values matched by their equals and hashCode. ChangeSelectionModel reads and
    * writes this set directly, and getCheckedItems exposes it as a live read-only view.
    */
   final Set selected;
   final ItemResolver model;
   final ObjectConsumer consumer;
   /**
    * buildControl sets this field and createTreeControl clears it. ShowChangesAction reads the
    * selected row from it.
    */
   AcceleratorTable table;
   /**
    * The checkbox tree built by createTreeControl, or null while the panel shows a table.
    */
   private Tree tree;
   /**
    * Optional; notifyListener skips the call while this is null.
    */
   private DateChangeListener listener;

   public ChangeListPanel(@NotNull ItemResolver model) {
      if (model == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.selected = new HashSet();
         this.model = model;
         // Without a consumer, buildControl creates no Show Changes action or menu, and double
         // clicks in the tree do nothing.
         this.consumer = null;
      }
   }

   public ChangeListPanel(@NotNull ItemResolver model, @NotNull ObjectConsumer consumer) {
      if (model == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (consumer == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         this.selected = new HashSet();
         this.model = model;
         this.consumer = consumer;
      }
   }

   public void setListener(@NotNull DateChangeListener listener) {
      if (listener == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.listener = listener;
      }
   }

   public boolean isEmpty() {
      // True when no item is checked, even if the list has rows.
      return this.selected.isEmpty();
   }

   public Set getCheckedItems() {
      // The view follows later check changes but cannot be modified by callers.
      return Collections.unmodifiableSet(this.selected);
   }

   @NotNull
   public ChangesetCollection getCheckedChangesets() {
      ChangesetCollection result = new ChangesetCollection();

      for (ListItem2 item : (Set<ListItem2>) this.selected) {
         // getAll adds the primary changeset and, when present, the secondary one, so one item can
         // contribute two changesets.
         result.add(item.getAll());
      }

      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "norterex/ChangeListPanel", "getComparator"));
      } else {
         return result;
      }
   }

   public void updateSelection(FileList f, CommitSelector p) {
      List files = new ArrayList();
      // The rows are copied into a new list, so the list handed to the table or tree is not the
      // caller's list.
      files.addAll(f.getFiles());
      // Earlier checks are discarded: afterwards only items the selector accepts are checked,
      // whatever their previous state.
      this.selected.clear();

      for (ListItem2 file : (List<ListItem2>) files) {
         if (p.shouldSelect(file)) {
            this.selected.add(file);
         }
      }

      // The tree takes precedence when one exists; otherwise the table must already have been
      // built by createControl or createPlainControl.
      if (this.tree != null) {
         this.fillTree(files);
      } else {
         this.table.setRows(files);
      }
      // The listener is told once, after both the set and the rows are up to date.
      this.notifyListener();
   }

   /**
    * Builds the items as a tree of checkboxes instead of a table: one node per directory with the
    * files below it, ordered by directory and then by name as the table is. Checking a file adds it
    * to the selected items; checking a directory checks or unchecks all of its files. A double
    * click on a file shows its changes, as the table's Show Changes does.
    */
   @NotNull
   public Control createTreeControl(int wHint, int hHint, @NotNull Composite parent) {
      // Each call replaces the control, so the panel drives only the most recently built one.
      this.table = null;
      this.tree = new Tree(parent, SWT.BORDER | SWT.CHECK | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
      Layouts.setPreferredSize(this.tree, new Point(wHint, hHint));
      // Selection events also fire for plain clicks; only those whose detail is SWT.CHECK come
      // from a checkbox.
      this.tree.addListener(SWT.Selection, event -> {
         if (event.detail == SWT.CHECK) {
            this.onTreeItemChecked((TreeItem) event.item);
         }
      });
      // DefaultSelection is the SWT event for a double click or Enter on an item.
      this.tree.addListener(SWT.DefaultSelection, this::onTreeItemOpened);
      return this.tree;
   }

   private void fillTree(List files) {
      // Redraw is turned off while every item is rebuilt, and the finally block turns it back on
      // even if building throws.
      this.tree.setRedraw(false);
      try {
         this.tree.removeAll();
         // Directory, then name, as the table sorts them.
         TreeMap<String, List<ListItem2>> byDirectory = new TreeMap<>();
         for (ListItem2 file : (List<ListItem2>) files) {
            // The relative parent directory string is the grouping key, so files in the same
            // directory share one node; checkNotNull guards a path that has no parent.
            UnixPath directory = Assertions.checkNotNull(file.getPrimary().getRepoPath().getParent());
            byDirectory.computeIfAbsent(directory.toRelativeString(), key -> new ArrayList<>()).add(file);
         }

         // TreeMap iterates its keys in String order, so directory nodes appear sorted; for
         // example "src" comes before "src/main".
         for (Map.Entry<String, List<ListItem2>> entry : byDirectory.entrySet()) {
            TreeItem directoryItem = new TreeItem(this.tree, SWT.NONE);
            directoryItem.setText(entry.getKey());
            List<ListItem2> directoryFiles = entry.getValue();
            // Within a directory, files are sorted with plain String compareTo, which is
            // case-sensitive: "B.java" sorts before "a.java".
            directoryFiles.sort((a, b) -> a.getPrimary().getName().compareTo(b.getPrimary().getName()));
            for (ListItem2 file : directoryFiles) {
               TreeItem fileItem = new TreeItem(directoryItem, SWT.NONE);
               fileItem.setText(file.getPrimary().getName());
               // Only file nodes carry data. Directory nodes have none, and onTreeItemChecked and
               // onTreeItemOpened use that to tell the two apart.
               fileItem.setData(file);
               // Check marks are restored from selected, which updateSelection has already rebuilt
               // before calling this method.
               fileItem.setChecked(this.selected.contains(file));
            }
            // The directory's state is derived only after all of its children are checked, so each
            // directory starts consistent with its files.
            updateDirectoryCheck(directoryItem);
            directoryItem.setExpanded(true);
         }
      } finally {
         this.tree.setRedraw(true);
      }
   }

   private void onTreeItemChecked(TreeItem item) {
      Object file = item.getData();
      // Non-null data means a file node.
      if (file != null) {
         if (item.getChecked()) {
            this.selected.add(file);
         } else {
            this.selected.remove(file);
         }
         // The parent's checked and grayed state is recomputed from all of its children after this
         // one change.
         updateDirectoryCheck(item.getParentItem());
      } else {
         // A directory: all of its files follow its new state.
         boolean checked = item.getChecked();
         for (TreeItem child : item.getItems()) {
            // setChecked sends no selection event, so selected is updated here directly rather
            // than through onTreeItemChecked.
            child.setChecked(checked);
            if (checked) {
               this.selected.add(child.getData());
            } else {
               this.selected.remove(child.getData());
            }
         }
         // Recomputing removes any gray: for example, 3 of 3 children checked gives checked and
         // not grayed, and 0 of 3 gives unchecked.
         updateDirectoryCheck(item);
      }
      this.notifyListener();
   }

   private void onTreeItemOpened(Event event) {
      // Directory nodes carry no data, so opening one does nothing.
      Object file = event.item != null ? event.item.getData() : null;
      if (file != null && this.consumer != null) {
         this.consumer.consume(file);
      }
   }

   /**
    * Checked when any of the directory's files is checked, and grayed when not all of them are.
    */
   private static void updateDirectoryCheck(TreeItem directoryItem) {
      int checked = 0;
      TreeItem[] children = directoryItem.getItems();
      for (TreeItem child : children) {
         if (child.getChecked()) {
            checked++;
         }
      }
      // For example, 2 of 5 checked gives checked and grayed, 5 of 5 gives checked and not grayed,
      // and 0 of 5 gives unchecked; a directory with no children ends unchecked.
      directoryItem.setChecked(checked > 0);
      directoryItem.setGrayed(checked > 0 && checked < children.length);
   }

   @NotNull
   public Control createControl(int wHint, int hHint, @NotNull Composite parent) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         // Passing true adds the checkbox column and its check listener.
         Control result = this.buildControl(wHint, hHint, parent, true);
         if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "norterex/ChangeListPanel", "createControl"));
         } else {
            return result;
         }
      }
   }

   public Control createPlainControl(int wHint, int hHint, @NotNull Composite parent) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         // With no checkbox column, rows cannot be checked from this control, so selected changes
         // only through updateSelection.
         return this.buildControl(wHint, hHint, parent, false);
      }
   }

   @NotNull
   private Control buildControl(int wHint, int hHint, @NotNull Composite parent, boolean addSelectionColumn) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         // Clearing tree makes updateSelection fill this table from now on.
         this.tree = null;
         this.table = new AcceleratorTable(true, parent);
         CheckboxRenderer selectionModel;
         if (addSelectionColumn) {
            selectionModel = new ChangeSelectionModel(this);
            this.table.addColumn(selectionModel);
            // By the time this listener runs, ChangeSelectionModel has already updated the set;
            // the listener only reports the change.
            this.table.addCheckListener(() -> this.notifyListener());
         } else {
            selectionModel = null;
         }

         String title = "Name";
         // sortBy below refers to the columns by these same strings, so a title changed here must
         // also be changed there.
         AbstractColumn nameColumn = new ChangeListNameColumn(this, title);
         this.table.addColumn(nameColumn);
         title = "Directory";
         TextOrderedColumn directoryColumn = new DirectoryColumn(this, title);
         this.table.addColumn(directoryColumn);
         this.table.setHeaderVisible(false);
         // Only the height hint is passed on here; wHint is not used by the table.
         this.table.setPreferredSize(3, hHint);
         // Rows are ordered by directory first, then by name within a directory.
         this.table.sortBy(new SortOrderSpec[]{new SortOrderSpec("Directory", false), new SortOrderSpec("Name", false)});
         ShowChangesAction showChanges = null;
         if (this.consumer != null) {
            showChanges = new ShowChangesAction(this, "Show Changes");
         }

         if (showChanges != null) {
            this.table.registerAction(showChanges);
         }

         // With a checkbox column, the row styler combines the checkbox select actions with Show
         // Changes, which may be null. Without a checkbox column, a menu holding only Show Changes
         // is used, and only when a consumer exists.
         if (selectionModel != null) {
            SelectionActions selectActions = selectionModel.createSelection(this.table);
            this.table.setCellStyler(new ShowChangesRowAction(this, this.table, selectActions, showChanges));
         } else if (showChanges != null) {
            ShowChangesMenuAction menuAction = new ShowChangesMenuAction(this, showChanges);
            this.table.setCellStyler(menuAction);
         }

         Control result = this.table.getControl();
         if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "norterex/ChangeListPanel", "buildControl"));
         } else {
            return result;
         }
      }
   }

   private void notifyListener() {
      if (this.listener != null) {
         // The panel passes itself, so the listener can call isEmpty or getCheckedItems.
         this.listener.notifyChanged(this);
      }

   }
}
