/*
 * Deletes a single branch ref in one repository through the environment's ref-update command and
 * returns no follow-up result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RemoveBranchOperation extends SingleRepositoryTask {
   private final BranchName branch;

   public RemoveBranchOperation(@NotNull RepositoryRoot repository, @NotNull BranchName branch) {
      super(repository);
      this.branch = branch;
   }

   @Override
   protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) {
      Log.info("Remove branch '" + this.branch + " from " + changeset + ".");
      // Output goes to the sink's output mode. Unlike RemoveBranchesOperation, this task does not
      // check for the current branch.
      environment.getRefUpdateCommand().delete(this.branch, outputSink.getOutputMode());
      return null;
   }
}
