/*
 * Stash dialog for a file selection that offers the selected paths as completions while the user
 * types the stash message. It overrides createMessageField to bind a StashSelectionSource, which
 * reads the path set back from this dialog.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class StashSelectionDialog extends StashDialog {

   final Set<String> stashes;

   public StashSelectionDialog(Set<String> stashes, @NotNull WindowStateProvider owner, @NotNull DialogParent parent) {
      super("Stash Selection", owner, parent);
      if(owner == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         // The set must be non-empty; StashOperations.stashFiles builds it from the selected
         // changesets.
         Assertions.check(stashes.size() > 0);
         this.stashes = stashes;
      }
   }

   @Override
   @NotNull
   protected TextAreaField createMessageField(Composite owner) {
      TextAreaField field = super.createMessageField(owner);
      StashSelectionSource source = new StashSelectionSource(this, true);
      // Completion is attached to the message text control, so the paths are suggested there.
      source.bindText(field.getTextControl());
      if(field == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return field;
      }
   }
}
