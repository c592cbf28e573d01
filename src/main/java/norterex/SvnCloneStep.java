/*
 * Runs a first SVN fetch for one repository as a repository task, then hands the rest of the clone
 * to SvnCloneManager. executeOn fetches with the sink's output mode, the given monitor and cancel
 * token and TransferListener.DUMMY. It then schedules the background clone for the changeset's
 * root and repo path, and returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SvnCloneStep extends SingleRepositoryTask {
   private final SvnCloneManager manager;

   public SvnCloneStep(@NotNull RepositoryRoot repository, @NotNull SvnCloneManager manager) {
      super(repository);
      // The checks come after super(repository) because the constructor call must be the first
      // statement.
      if (repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (manager == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         this.manager = manager;
      }
   }

   @Override
   protected EdtResult executeOn(
      @NotNull Changeset changeset,
      @NotNull ClientEnvironment env,
      @NotNull OutputLineSink outputSink,
      @NotNull PathChangeListener changeListener,
      @NotNull ProgressMonitor monitor,
      @NotNull CancelToken cancel
   ) throws NorteRexException {
      if (changeset == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (env == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (outputSink == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (changeListener == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (monitor == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (cancel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         // If this fetch throws, the background clone is never scheduled.
         env.getSvnCommand().fetch(outputSink.getOutputMode(), monitor, cancel, TransferListener.DUMMY);
         // scheduleClone does nothing for an unsupported git version or for a directory whose
         // clone is still pending.
         this.manager.scheduleClone(changeset.getRoot(), changeset.getRepoPath());
         return null;
      }
   }
}
