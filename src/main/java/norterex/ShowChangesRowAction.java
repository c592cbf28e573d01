/*
 * A context-menu handler for the checkbox table. It puts Show Changes first when that action
 * exists, then adds the entries that CheckboxBindings builds from the select actions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ShowChangesRowAction extends CheckboxBindings {
   final UiAction showChanges;
   final ChangeListPanel owner;

   ShowChangesRowAction(ChangeListPanel owner, AcceleratorTable table, SelectionActions selectActions, UiAction showChanges) {
      super(table, selectActions);
      this.owner = owner;
      this.showChanges = showChanges;
   }

   @Override
   protected void buildMenu(@NotNull MenuBuilder builder) {
      if (builder == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         if (this.showChanges != null) {
            builder.add(this.showChanges);
            builder.refreshDirty();
         }

         super.buildMenu(builder);
      }
   }
}
