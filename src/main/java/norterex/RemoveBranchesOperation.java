/*
 * Deletes a list of branches in one repository. When HEAD's ref is among them, the operation
 * either refuses, if the low-level property disallows it, or first checks out HEAD's commit. Each
 * branch is then removed through a BranchRemovalHelper created for the environment.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoveBranchesOperation extends SingleRepositoryTask {
   /**
    * A single shared property instance, whose value is read on each run.
    */
   private static final com.miratra.q.core.prop.BooleanProperty allowDeleteCurrent = new AllowDeleteCurrentBranchProperty();
   private final List branches;

   public RemoveBranchesOperation(@NotNull RepositoryRoot repository, @NotNull List branches) {
      super(repository);
      this.branches = branches;
   }

   @Override
   @Nullable
   protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
      Log.info("Remove branches '" + this.branches + " from " + changeset + ".");
      BranchRemovalHelper removalHelper = BranchRemovalHelper.forRepository(environment);
      CommitRefProvider currentRef = environment.getGitRepo().getHeadRevision();
      // A null head revision skips this check. The contains test relies on the head ref being
      // equal to one of the BranchName entries.
      if (currentRef != null && this.branches.contains(currentRef.getRef())) {
         if (!allowDeleteCurrent.getValue()) {
            throw new NorteRexException("You can't delete the current branch.", "By default, NorteRex disallows to delete the current branch. To skip this restriction, set low-level property 'branch.delete.allowToDeleteCurrentBranch'.");
         }

         // Detach HEAD first so the current branch can be deleted.
         environment.getGitCheckoutCommand().checkout(new LabeledValue(currentRef.getCommitId()), null, false, false, false, CommandListener.silent, RangedProgressMonitor.scaledSubRangeStarted(monitor, 0L, 1L, 2L));
      }

      // The earlier checkout used a silent listener and the first half of the progress range,
      // while the removals report to the sink's output mode.
      CommandListener commandListener = outputSink.getOutputMode();
      for (BranchName branch : (List<BranchName>) this.branches) {
         // Branches are removed in list order. If a removal throws, later branches are not
         // attempted, and the earlier ones stay deleted.
         removalHelper.removeBranch(branch, commandListener);
      }

      return null;
   }
}
