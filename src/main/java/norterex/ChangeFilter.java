/*
 * Wraps the filter returned by GitCommitAction.refresh and hides entries that are removed from the
 * index but modified in the working tree. It records in sawRemoved that such an entry was seen,
 * while nothingElse stays true only until any other entry reaches the delegate.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class ChangeFilter implements FileStatusFilter {
   private final FileStatusFilter delegate;
   boolean sawRemoved;
   boolean nothingElse;
   final GitCommitAction commitAction;

   ChangeFilter(GitCommitAction commitAction) {
      super();
      this.commitAction = commitAction;
      this.delegate = GitCommitAction.refresh();
      this.nothingElse = true;
   }

   @Override
   public boolean matches(@Nullable IndexStatusType changeType, @Nullable FileStatusType statusType, @Nullable SubmoduleStatusType submoduleStatus) {
      // Such an entry is rejected without asking the delegate, and it leaves nothingElse
      // unchanged.
      if (changeType == IndexStatusType.REMOVED && statusType == FileStatusType.MODIFIED) {
         this.sawRemoved = true;
         return false;
      } else {
         this.nothingElse = false;
         return this.delegate.matches(changeType, statusType, submoduleStatus);
      }
   }

   @Override
   public boolean isInverted() {
      return false;
   }
}
