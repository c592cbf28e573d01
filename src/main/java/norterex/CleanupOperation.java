package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the garbage-collector command on a single repository with the prune and aggressive flags
 * fixed at construction.
 */
public final class CleanupOperation extends SingleRepositoryTask {

  private final boolean prune;
  private final boolean aggressive;

  /**
   * Constructs Garbage Collector operation for the given repository
   * @param repo The repository
   * @param prune Should prune the Git repo
   * @param aggressive Should run aggressive GC
   */
  public CleanupOperation(final RepositoryRoot repo, final boolean prune, final boolean aggressive) {
    super(repo);
    this.prune = prune;
    this.aggressive = aggressive;
  }

  @Override
  protected EdtResult executeOn(@NotNull final Changeset changeset,
                                     @NotNull final ClientEnvironment operationContext,
                                     @NotNull final OutputLineSink context,
                                     @NotNull final PathChangeListener channel,
                                     @NotNull final ProgressMonitor monitor,
                                     @NotNull final CancelToken cancel) {
    LOG.info("Cleanup " + changeset);

    final GcRunner notesCommand = operationContext.getGcRunner();
    notesCommand.runGc(prune, aggressive, context.getOutputMode(), monitor);
    // Always returns null as the operation result.
    return null;
  }
}
