/*
 * Background command that renames a stash by removing its stash entry and storing the same stash
 * commit again under a new message. RenameStashTask queues it with the text taken from the dialog.
 * executeOn reports the repository as changed so views refresh, and returns no follow-up.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RenameStashCommand extends SingleRepositoryTask {

   private final TextSource2 commit;
   /**
    * May be null when the dialog returned no text; it is passed to store unchanged.
    */
   private final String message;

   public RenameStashCommand(@Nullable String message, @NotNull RepositoryRoot repository, @NotNull TextSource2 commit) {
      super(repository);
      if(repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if(commit == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         this.commit = commit;
         this.message = message;
      }
   }

   @Nullable
   @Override
   protected EdtResult executeOn(@NotNull Changeset selection, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
      // Each null argument is reported by its zero-based parameter position.
      if(selection == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }  else if(environment == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if(outputSink == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if(changeListener == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if(progress == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if(cancelToken == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      }

      Log.info("Stash rename " + selection + " " + this.commit);
      CommandListener listener = outputSink.getOutputMode();
      StashCommand stashCommand = environment.getGitStashCommand();
      // Drop runs before store. In Git, dropping removes only the stash list entry and leaves the
      // commit in place, so the same commit can then be stored again with the new message.
      stashCommand.drop(this.commit, listener);
      stashCommand.store(this.commit, this.message, listener);
      // INFINITY depth marks everything under the selection as changed, not just the entry itself.
      changeListener.notifyChanged(selection, DepthLevel.INFINITY, false);
      // No follow-up work is needed after the rename, so null is returned.
      return null;
   }
}
