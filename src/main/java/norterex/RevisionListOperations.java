/*
 * Drag-and-drop handler for a log table. Each call looks up the row at the given index and turns
 * the dragged items into data ids. When a target index is given, it also turns that index's row
 * parts into target ids, then hands everything to a ChangeApplier. The "on" variants pass no
 * target index and move true, while the "at" variants pass a target index and move false. A
 * missing row makes the checks return false and the drops do nothing.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RevisionListOperations implements DropHandler {
   final ChangeApplier applier;
   final GitLogGraph model;

   RevisionListOperations(GitLogGraph model, ChangeApplier applier) {
      this.model = model;
      this.applier = applier;
   }

   @Override
   public boolean canDropOn(@NotNull List items, int row) {
      if (items == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // A drop onto a row has no target index, so the target id list is empty.
         return this.applyChanges(items, row, (Integer)null, true);
      }
   }

   @Override
   public boolean canDropAt(@NotNull List items, int row, int targetIndex) {
      if (items == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         return this.applyChanges(items, row, targetIndex, false);
      }
   }

   @Override
   public void dropOn(@NotNull List items, int row) {
      if (items == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.applyChangesQuietly(items, row, (Integer)null, true);
      }
   }

   @Override
   public void dropAt(@NotNull List items, int row, int targetIndex) {
      if (items == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.applyChangesQuietly(items, row, targetIndex, false);
      }
   }

   /**
    * The ids come from the row parts at the target index, not from the dragged items.
    */
   private List collectRowIds(int index, LogRow row) {
      ArrayList ids = new ArrayList();
      Iterator iterator = row.getIndex().getRowParts(index).iterator();

      while(iterator.hasNext()) {
         Renderer item = (Renderer)iterator.next();
         ids.add(item.getData());
      }

      return ids;
   }

   /**
    * Entries that are not Renderer are dropped without notice, so a mixed list yields fewer ids
    * than items and an empty list yields no ids.
    */
   private List collectIds(List items) {
      ArrayList ids = new ArrayList();
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         Object item = iterator.next();
         if (item instanceof Renderer) {
            ids.add(((Renderer)item).getData());
         }
      }

      return ids;
   }

   private boolean applyChanges(@NotNull List items, int rowIndex, @Nullable Integer targetIndex, boolean move) {
      if (items == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // If the table has no item at rowIndex, the method returns false without asking the
         // applier.
         LogRow row = (LogRow)this.model.getTable().getItem(rowIndex);
         if (row == null) {
            return false;
         } else {
            // The Integer is unboxed only when non-null. For example, canDropAt(items, 5, 2)
            // collects the parts at index 2 of row 5's index.
            List targetIds = targetIndex != null ? this.collectRowIds(targetIndex, row) : Collections.emptyList();
            List ids = this.collectIds(items);
            return this.applier.canDrop(ids, targetIds, row, move);
         }
      }
   }

   /**
    * This performs the same lookup as applyChanges but carries out the drop. A missing row is
    * ignored without notice.
    */
   private void applyChangesQuietly(@NotNull List items, int rowIndex, @Nullable Integer targetIndex, boolean move) {
      if (items == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         LogRow row = (LogRow)this.model.getTable().getItem(rowIndex);
         if (row != null) {
            List targetIds = targetIndex != null ? this.collectRowIds(targetIndex, row) : Collections.emptyList();
            List ids = this.collectIds(items);
            this.applier.drop(ids, targetIds, row, move);
         }
      }
   }
}
