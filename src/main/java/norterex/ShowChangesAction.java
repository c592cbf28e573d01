/*
 * An action that passes the table's selected row to the panel's consumer, and does nothing when no
 * row is selected.
 */
package norterex;

class ShowChangesAction extends UiAction {
   final ChangeListPanel owner;

   ShowChangesAction(ChangeListPanel owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   protected void executeAction() {
      ListItem2 item = (ListItem2)this.owner.table.getSelectedRow();
      if (item != null) {
         this.owner.consumer.consume(item);
      }

   }
}
