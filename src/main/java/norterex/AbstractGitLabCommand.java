/*
 * Base class for commands that act on one GitLab merge request. The run entry point narrows the
 * repository identity and calls execute. execute uses createExecutor to turn the repository's
 * remotes, the stored GitLab settings and their credentials into a merge-request API bound to the
 * chosen repository, then hands that API to the subclass's addComment hook. The static helpers
 * share one lookup: they read the GitLabSettings set that the service context returns for "gitlab"
 * and build a GitLabConfiguration from the repository state. Each public method checks its
 * non-null arguments first and throws IllegalArgumentException naming the argument's index.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractGitLabCommand
  implements MergeRunner2
{
  /**
   * Service context given at construction; execute passes it to createExecutor for the settings,
   * connection settings, credential store and hosting service.
   */
  private final ServiceContext settingsStore;

  /**
   * Subclass hook that execute calls only after createExecutor has succeeded, with an API already
   * bound to the selected repository; any NorteRexException it throws reaches the caller of run.
   */
  protected abstract void addComment(@NotNull RepositoryRoot paramRepositoryHandle, @NotNull GitLabMergeRequestApi paramBitbucketMergeRequestApi, @NotNull ClientEnvironment paramRepositoryEnvironment, @NotNull OutputLineSink paramOutputSink, @NotNull PathChangeListener paramChangeListener, @NotNull ObjectConsumer paramRepositoryProvider, @NotNull ProgressMonitor paramProgressMonitor, @NotNull CancelToken paramCancelToken, @NotNull DialogParent paramDialogParent)
    throws NorteRexException;

  /**
   * True when at least one remote of the repository maps to GitLab settings. Passing false means
   * the lookup logs only when debug is enabled, not when only trace is enabled.
   */
  public static boolean isConfigured(@NotNull GitRepoSnapshot paramRepository, @NotNull ServiceContext paramServiceContext)
  {
    if (paramRepository == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramServiceContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    return GitLabConfiguration.create(paramRepository.getState(), getGitLabSettings(paramServiceContext), false) != null;
  }

  /**
   * Returns a raw Set; every caller treats its elements as GitLabSettings.
   */
  public static Set getGitLabSettings(ServiceContext paramServiceContext) {
    return paramServiceContext.findAll("gitlab", GitLabSettings.class);
  }

  /**
   * Same lookup as isConfigured, but returns the configuration itself, or null when no remote
   * matches. Passing true lets trace logging show the lookup steps as well.
   */
  @Nullable
  public static GitLabConfiguration getConfiguration(@NotNull GitRepoSnapshot paramRepository, @NotNull ServiceContext paramServiceContext)
  {
    if (paramRepository == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramServiceContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    return GitLabConfiguration.create(paramRepository.getState(), getGitLabSettings(paramServiceContext), true);
  }

  /**
   * Returns a pair whose first element is the GitLabMergeRequestApi and whose second is the
   * account name. paramBoolean marks an interactive call and decides whether the password prompt
   * gets a dialog parent. Missing configuration, entry, settings or account raise
   * NorteRexException; a password that is not provided raises OperationCancelledException.
   */
  @NotNull
  public static BlockSplit createExecutor(boolean paramBoolean, @NotNull ServiceContext paramServiceContext, @NotNull GitRepoSnapshot paramRepository, @NotNull GitLabRepositoryId paramBitbucketRepositoryId, @NotNull DialogParent paramDialogParent)
    throws NorteRexException
  {
    // The boolean at index 0 is a primitive, so the null checks start at index 1.
    if (paramServiceContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (paramRepository == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (paramBitbucketRepositoryId == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    if (paramDialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    // The same settings set is reused below by findSettings, so both lookups search the same
    // settings.
    Set localSet = getGitLabSettings(paramServiceContext);
    GitLabConfiguration localBitbucketConfiguration = GitLabConfiguration.create(paramRepository.getState(), localSet, true);
    if (localBitbucketConfiguration == null) {
      throw new NorteRexException("GitLab configuration could not be detected.");
    }

    BitbucketConfigEntry localBitbucketConfigEntry1 = null;
    // The loop does not stop at a match, so if several entries carry an equal repository id, the
    // last one is used.
    for (BitbucketConfigEntry localBitbucketConfigEntry2 : (List<BitbucketConfigEntry>)localBitbucketConfiguration.getEntries())
    {
      if (((GitLabRepositoryId)localBitbucketConfigEntry2.getProvider())
        .equals(paramBitbucketRepositoryId)) {
        localBitbucketConfigEntry1 = localBitbucketConfigEntry2;
      }
    }
    // Reached when none of the entries built from the current remotes has the requested id.
    if (localBitbucketConfigEntry1 == null) {
      throw new NorteRexException("In-memory GitLab configuration seems to be outdated, please Refresh.");
    }

    BitbucketConfigEntry localBitbucketConfigEntry2 = Assertions.checkNotNull(localBitbucketConfigEntry1);
    RemoteRef localRemoteRef = localBitbucketConfigEntry2.getRemote();
    RemoteLocation localRemoteLocation = localRemoteRef.getUrl();
    // findSettings returns the URL path relative to the settings' root together with the matching
    // settings; only the settings are used here.
    BlockSplit localPair2 = GitLabConfiguration.findSettings(localRemoteRef.getUrl(), localSet, true);
    if (localPair2 == null) {
      throw new NorteRexException("GitLab configuration for '" + localRemoteLocation + "' could not be detected.");
    }

    GitLabSettings localBitbucketSettings = (GitLabSettings)localPair2.getSecond();
    String str1 = localBitbucketSettings.getAccount();
    CredentialStore localPasswordStore = localBitbucketSettings.getPassword();
    // Fails when no account is set, or when the password store is neither enabled nor locked; a
    // locked store passes and is left to hasPassword below.
    if ((str1 == null) || ((!localPasswordStore.isEnabled()) && (!localPasswordStore.isLocked()))) {
      throw new NorteRexException("GitLab credentials are not yet configured.");
    }

    // Only interactive calls may prompt the user to unlock the credentials
    if (!localPasswordStore.hasPassword(PasswordStoreUi.forParent(paramBoolean ? paramDialogParent : null)))
    {
      // A false result from hasPassword is reported as a cancellation, not as a configuration
      // error.
      throw new OperationCancelledException();
    }

    // createRepository returns the public host config when the settings have no root URL,
    // otherwise one for that root.
    GitLabConfig localGitLabConfig = GitLabConfiguration.createRepository(localBitbucketSettings, paramServiceContext.getCancellable());
    String str2 = localPasswordStore.getPassword();
    HttpAuth localHttpAuth = new HttpAuth(paramServiceContext.getCredentialStore(), paramDialogParent);
    // The client gets the password as a plain string, plus the context's connection settings,
    // credential store and hosting service.
    GitLabClient localBitbucketClient = new GitLabClient(localGitLabConfig, str2, paramServiceContext.getConnectionSettings(), localHttpAuth, paramServiceContext.getHostingService(), paramDialogParent);
    // The API is bound to the entry's repository id and settings; execute uses only the first
    // element of the pair.
    BlockSplit localPair3 = new BlockSplit(new GitLabMergeRequestApi(
      (GitLabRepositoryId)localBitbucketConfigEntry2.getProvider(), localBitbucketClient, localBitbucketSettings), str1);return localPair3; } 
  /**
   * Subclasses supply the service context that every later lookup in execute relies on.
   */
  protected AbstractGitLabCommand(ServiceContext paramServiceContext) { this.settingsStore = paramServiceContext; }

  public void execute(@NotNull GitRepoSnapshot paramRepository, @NotNull GitLabRepositoryId paramBitbucketRepositoryId, @NotNull ClientEnvironment paramRepositoryEnvironment, @NotNull OutputLineSink paramOutputSink, @NotNull PathChangeListener paramChangeListener, @NotNull ObjectConsumer paramRepositoryProvider, @NotNull ProgressMonitor paramProgressMonitor, @NotNull CancelToken paramCancelToken, @NotNull DialogParent paramDialogParent)
    throws NorteRexException
  {
    if (paramRepository == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramBitbucketRepositoryId == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (paramRepositoryEnvironment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (paramOutputSink == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));  if (paramChangeListener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));  if (paramRepositoryProvider == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));  if (paramProgressMonitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "6" }));  if (paramCancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "7" }));  if (paramDialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "8" }));
    // true marks the call as interactive, so the password prompt may show a dialog.
    BlockSplit localPair = createExecutor(true, this.settingsStore, paramRepository, paramBitbucketRepositoryId, paramDialogParent);

    addComment(paramRepository, (GitLabMergeRequestApi)localPair.getFirst(), paramRepositoryEnvironment, paramOutputSink, paramChangeListener, paramRepositoryProvider, paramProgressMonitor, paramCancelToken, paramDialogParent);
  }

  /**
   * Interface entry point; the cast to GitLabRepositoryId throws ClassCastException for any other
   * RepositoryIdentity implementation.
   */
  @Override
  public void run(@NotNull GitRepoSnapshot paramRepository, @NotNull RepositoryIdentity paramRepositoryId, @NotNull ClientEnvironment paramRepositoryEnvironment, @NotNull OutputLineSink paramOutputSink, @NotNull PathChangeListener paramChangeListener, @NotNull ObjectConsumer paramRepositoryProvider, @NotNull ProgressMonitor paramProgressMonitor, @NotNull CancelToken paramCancelToken, @NotNull DialogParent paramDialogParent)
    throws NorteRexException
  {
    if (paramRepository == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramRepositoryId == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (paramRepositoryEnvironment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (paramOutputSink == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));  if (paramChangeListener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));  if (paramRepositoryProvider == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));  if (paramProgressMonitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "6" }));  if (paramCancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "7" }));  if (paramDialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "8" })); execute(paramRepository, (GitLabRepositoryId)paramRepositoryId, paramRepositoryEnvironment, paramOutputSink, paramChangeListener, paramRepositoryProvider, paramProgressMonitor, paramCancelToken, paramDialogParent);
  }
}
