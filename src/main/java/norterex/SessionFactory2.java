/*
 * Prepares a feature-finish run: run receives an EnvironmentFactory as its untyped argument and
 * hands it to createSession. createSession opens a client environment for the snapshot, loads the
 * required flow configuration and the repository's own config, calls RebaseActions.checkRebasable
 * for the first branch against the develop ref, picks the merge mode for the two branches and
 * returns a FeatureFinishRunner holding these results. The client environment is closed on every
 * exit, and a close failure after an earlier error is attached to that error as suppressed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SessionFactory2
  implements CommandRunner2
{
  final FeatureFinisher factory;
  final GitRepoSnapshot repository;
  final BranchName firstLoader;
  final BranchName secondLoader;
  final String path;

  SessionFactory2(FeatureFinisher finisher, GitRepoSnapshot repository, BranchName firstLoader, BranchName secondLoader, String path)
  {
    this.factory = finisher;
    this.repository = repository;
    this.firstLoader = firstLoader;
    this.secondLoader = secondLoader;
    this.path = path;
  }

  @Nullable
  public EdtResult createSession(@NotNull EnvironmentFactory environmentFactory, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull DialogParent parent)
    throws NorteRexException
  {
    if (environmentFactory == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" })); if (progress == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" })); if (cancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" })); if (parent == null) { throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    }
    // Mirrors try-with-resources by hand: primaryError records the failure from the body so the
    // finally block can keep it as primary.
    ClientEnvironment environment = environmentFactory.createClientEnvironment(this.repository); Throwable primaryError = null;
    try {
      GitFlowConfig config = GitFlowConfig.loadRequired(environment.getGitRepo(), environment.getCredentialsProvider());
      NorteRexConfig mergeProvider = NorteRexConfig.open(this.repository.getDirectory(), environment.getGitCommand().getFs());

      String s = RebaseActions.checkRebasable(this.firstLoader, config.getDevelopRef(), environment, this.factory.viewFactory.getConfigAccess(), cancelToken);
      MergeType mergeOperation = mergeProvider.resolveRebaseMode(this.firstLoader, this.secondLoader);
      return new FeatureFinishRunner(this, config, s, mergeOperation);
    } catch (Throwable error) {
      // Java's precise rethrow lets the Throwable pass out although only NorteRexException is
      // declared, since the body can only throw that or unchecked exceptions.
      primaryError = error; throw error;
    } finally {
      if (environment != null) {
        if (primaryError != null) {
          // A close failure must not hide the primary error, so it is added as suppressed.
          try { environment.close(); } catch (Throwable closeError) { primaryError.addSuppressed(closeError); }
        } else {
          environment.close();
        }
      }
    }
  }

  /**
   * Entry point for CommandRunner2; an argument that is not an EnvironmentFactory fails with
   * ClassCastException.
   */
  @Override
  @Nullable
  public EdtResult run(@NotNull Object argument, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException
  {
    if (argument == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" })); if (progress == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" })); if (cancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" })); if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    }return createSession((EnvironmentFactory)argument, progress, cancelToken, parent);
  }
}
