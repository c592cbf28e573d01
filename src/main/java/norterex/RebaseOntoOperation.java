/*
 * Runs the rebase for each changeset of the key-set operation. It logs the request, then passes
 * the target, the source and the descendants flag to the session's rebase command.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseOntoOperation extends KeySetOperation {

  private final TextSource2 fromCommit;
  private final boolean includeBase;
  private final TextSource2 toCommit;

  public RebaseOntoOperation(@NotNull final RepositoryRoot repository,
      @Nullable final TextSource2 fromCommit,
      final boolean includeDescendants,
      @NotNull final TextSource2 toCommit) {
    super(repository);
    this.fromCommit = fromCommit;
    includeBase = includeDescendants;
    this.toCommit = toCommit;
  }

  @Override
  protected void applyToFile(@NotNull final Changeset changeset, @NotNull final CommandSession coreAccess,
      @NotNull final OutputLineSink outputMode,
      @NotNull final PathChangeListener changeSink,
      @NotNull final ProgressMonitor progress,
      @NotNull final CancelToken token)
      throws NorteRexException {

    Log.info("Rebase " + changeset + " from " + fromCommit
        + (includeBase ? "(base)" : "") + " to " + toCommit);
    // The target comes first in this call, unlike in the constructor. includeBase holds the value
    // that was passed in as includeDescendants.
    coreAccess.rebase().rebase(toCommit, fromCommit, includeBase,
        outputMode.getOutputMode(), token);
  }
}
