/*
 * A context-menu handler for a table without a checkbox column. Its menu holds only the Show
 * Changes action, and buildControl installs it only when a consumer exists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ShowChangesMenuAction extends AbstractMenuHandler {
   final UiAction showChanges;
   final ChangeListPanel owner;

   ShowChangesMenuAction(ChangeListPanel owner, UiAction showChanges) {
      this.owner = owner;
      this.showChanges = showChanges;
   }

   @Override
   protected void buildMenu(@NotNull MenuBuilder menu) {
      if (menu == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         menu.add(this.showChanges);
      }
   }
}
