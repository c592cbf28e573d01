/*
 * Completion source whose candidates are the path set of its owning StashSelectionDialog.
 */
package norterex;

import java.util.Set;

class StashSelectionSource extends FileNameCompleter {

   final StashSelectionDialog owner;

   StashSelectionSource(StashSelectionDialog owner, boolean connect) {
      super(connect);
      this.owner = owner;
   }

   @Override
   protected Set getCandidates() {
      // Returns the dialog's set itself on each call, not a copy.
      return owner.stashes;
   }
}
