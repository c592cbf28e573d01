/*
 * Fills a model tree with working-directory status for one repository. runOperation builds the
 * repository node for the stored work directory and attaches it as the target of the given node's
 * context. It stops if that repository node is not VALID. Otherwise it runs a status command whose
 * callbacks go to a ChangeEventHandler that shares the same context and mode. Checked failures are
 * rewrapped: cancellation becomes ModelException, and any other NorteRexException becomes
 * WrappedException.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class JobRunner {

  private final File workDir;
  private final ContextHolder settings;
  private final LocalRepository repo;
  private final int mode;

  /**
   * statusScope must be non-null but is not stored; repo is stored without a check.
   */
  public JobRunner(
    @NotNull
    File workDir,
    @NotNull
    ContextHolder settings,
    @NotNull
    HgRepositoryRegistry statusScope,
    LocalRepository repo,
    int option
  ) {
    if (workDir == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (settings == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    } else if (statusScope == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    } else {
      this.workDir = workDir;
      this.settings = settings;
      this.repo = repo;
      this.mode = option;
    }
  }

  public void runOperation(
    @NotNull
    ModelTree tree,
    @NotNull
    ModelNode2 node2,
    boolean fromCache,
    HgRepository hgRepo
  ) throws WrappedException {
    if (tree == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (node2 == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    } else {
      HgRepositoryNode source = HgRepositoryNode.create(this.workDir, this.repo, hgRepo);
      // The target is set before the validity check, so a source that is not VALID stays attached
      // to the context.
      node2.getState().getNodeContext().setTarget(source);
      if (source.getStatus() != RepositoryStatus.VALID) {
        return;
      }
      // The handler gets node2's context, so the paths it resolves are joined with that context's
      // ref.
      ChangeEventHandler e = new ChangeEventHandler(tree, node2.getState().getNodeContext(), this.mode);
      try {
        // keeps the checked catch clause below valid
        if (false) {
          throw (OperationCancelledException) null;
        }
        StatusCommand2.create(hgRepo, this.settings).status(e);
      } catch (OperationCancelledException e1) {
        // Cancellation is reported as ModelException, not as WrappedException.
        throw new ModelException(e1);
      } catch (NorteRexException e3) {
        throw new WrappedException(e3);
      }

    }
  }
}
