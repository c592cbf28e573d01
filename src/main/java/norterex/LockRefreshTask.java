/*
 * For each changeset it is given, runs BackgroundFetch.fetchRepository on the changeset's root.
 * Each run uses the owning BackgroundFetch's uiContext, a client environment looked up through
 * ClientEnvironmentCache.forEnvironment, and the output mode of the sink. Failures are written to
 * the output sink as errors, and a null exception message is shown as "<unknown>". Every call
 * returns null, so there is no result to hand back.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LockRefreshTask
        extends MultiRepositoryOperation
        implements CommandSource
{
  /**
   * Supplies the uiContext passed to every fetch.
   */
  final BackgroundFetch owner;

  public LockRefreshTask(BackgroundFetch backgroundFetch, Set repositories)
  {
    // The base class receives false here, whereas RemoteFetchAction passes true.
    super(repositories, false);
    owner = backgroundFetch;
  }

  @Override
  @Nullable
  protected EdtResult executeInEnvironment(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken)
  {
    if (changeset == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (environment == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (outputSink == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (changeListener == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    if (progressMonitor == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    if (cancelToken == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));

    // A NorteRexException from one repository is reported to the output sink and not rethrown, so
    // the remaining repositories still run.
    try {
      BackgroundFetch.fetchRepository(changeset.getRoot(), true, false, ClientEnvironmentCache.forEnvironment(environment), owner.uiContext, outputSink.getOutputMode());
    }
    catch (NorteRexException ex)
    {
      String message = ex.getMessage();
      outputSink.appendError(message != null ? message : "<unknown>");
    }
    return null;
  }
}
