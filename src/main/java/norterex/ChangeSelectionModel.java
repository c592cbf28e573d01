/*
 * Connects the table's checkbox column to the panel's selected set: a box shows as checked exactly
 * when its item is in the set, and toggling the box adds or removes the item. Rows are cast to
 * ListItem2 before the lookup.
 */
package norterex;

class ChangeSelectionModel extends CheckboxRenderer {
   final ChangeListPanel owner;

   ChangeSelectionModel(ChangeListPanel owner) {
      this.owner = owner;
   }

   protected boolean isSelected(ListItem2 item) {
      return this.owner.selected.contains(item);
   }

   protected void setSelected(ListItem2 item, boolean value) {
      if (value) {
         this.owner.selected.add(item);
      } else {
         this.owner.selected.remove(item);
      }

   }

   @Override
   protected void setChecked(Object item, boolean value) {
      this.setSelected((ListItem2)item, value);
   }

   @Override
   protected boolean isChecked(Object item) {
      return this.isSelected((ListItem2)item);
   }
}
