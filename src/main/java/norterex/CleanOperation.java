/*
 * Removes untracked files in one repository in two phases. A dry run lists what git would delete,
 * then the user confirms before the real clean runs with the same options. An empty list shows an
 * info dialog instead, and declining changes nothing.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CleanOperation extends SingleRepositoryTask {
   final boolean onlyIgnored;
   final boolean untrackedDirectories;
   final BaseOutputSource progress;
   final CleanJob job;

   CleanOperation(CleanJob job, RepositoryRoot repository, boolean onlyIgnored, boolean untrackedDirectories, BaseOutputSource progress) {
      super(repository);
      this.job = job;
      this.onlyIgnored = onlyIgnored;
      this.untrackedDirectories = untrackedDirectories;
      this.progress = progress;
   }

   @Override
   @Nullable
   protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) {
      if (changeset == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (environment == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (outputSink == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));

      } else {
         Log.info("Clean " + changeset + " (onlyIgnored=" + this.onlyIgnored + ";untrackedDirectories=" + this.untrackedDirectories + ")");
         CleanCommand cleanCommand = environment.getGitCleanCommand();
         // The dry run and the real clean receive the same two flags, so the confirmation shows
         // the result of the same options.
         List files = cleanCommand.dryRun(this.onlyIgnored, this.untrackedDirectories, outputSink.getOutputMode());
         if (files.isEmpty()) {
            // No success message is set, because nothing is deleted on this path.
            this.progress.setSuccessMessage((String)null);
            return (parent) -> MessageDialog.showInfo("Clean Working Tree", "No files found to be deleted.", "Your repository only seems to contain tracked files.", false, parent).show(OptionHandler.DUMMY);
         } else if (!new CleanConfirmPrompt(this, files).wasConfirmed()) {
            this.progress.setSuccessMessage((String)null);
            return null;
         } else {
            cleanCommand.clean(this.onlyIgnored, this.untrackedDirectories, outputSink.getOutputMode());
            // The whole tree is notified, because removed files may lie anywhere in the
            // repository.
            changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
            return null;
         }
      }
   }
}
