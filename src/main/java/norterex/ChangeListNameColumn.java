/*
 * A table column that shows each change item by the name of its primary changeset and sorts rows
 * by that name. The name is written to the cell as link data, the drawable comes from the owning
 * panel's ItemResolver, and ordering uses a natural comparison of names adjusted for the sort
 * direction. The Object-typed overrides cast each row to ListItem2 and forward to the typed
 * methods, so every row in the table must be a ListItem2.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChangeListNameColumn extends AbstractColumn {
   final ChangeListPanel owner;

   ChangeListNameColumn(ChangeListPanel owner, String title) {
      super(title);
      this.owner = owner;
      this.setTooltipSource(TextTruncator.END);
   }

   protected void fillValue(@NotNull ListItem2 item, @NotNull TextAttributes attributes) {
      // Each null check enforces the @NotNull annotation at run time, and the exception message
      // names the argument by its zero-based index.
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (attributes == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         // Only the primary changeset's name is written, so a secondary changeset, if present,
         // never affects this cell.
         attributes.setLinkData(item.getPrimary().getName());
      }
   }

   public Drawable getItem(@NotNull ListItem2 item) {
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // The column holds no lookup of its own; it uses the ItemResolver that the panel received
         // in its constructor.
         return this.owner.model.resolve(item);
      }
   }

   public int compareItems(@NotNull ListItem2 item1, @NotNull ListItem2 item2, boolean ascending) {
      if (item1 == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (item2 == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         // Only the two primary names take part in the comparison, and applyOrder applies the
         // ascending flag to the raw result.
         return Comparisons.applyOrder(Comparisons.compareNaturally(item1.getPrimary().getName(), item2.getPrimary().getName()), ascending);
      }
   }

   @Override
   public Drawable isValid(@NotNull Object item) {
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // Despite its name this method returns a drawable rather than a boolean: it casts the row
         // and delegates to getItem, so any row that is not a ListItem2 throws ClassCastException
         // here.
         return this.getItem((ListItem2)item);
      }
   }

   @Override
   protected void addText(@NotNull Object item, @NotNull TextAttributes attributes) {
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (attributes == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         this.fillValue((ListItem2)item, attributes);
      }
   }

   @Override
   public int compareWithOrder(@NotNull Object item1, @NotNull Object item2, boolean ascending) {
      if (item1 == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (item2 == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         return this.compareItems((ListItem2)item1, (ListItem2)item2, ascending);
      }
   }
}
