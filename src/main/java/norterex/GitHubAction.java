/*
 * Resolves the GitHub settings that match a repository's state, builds an authenticated GitHubApi
 * for one repository id, and hands it to the subclass hook addComment. run casts the identity and
 * delegates to execute. execute calls createRunner with isCached set to true and passes the
 * resulting api to addComment together with the remaining arguments. The static helpers all read
 * the "github" settings from the ServiceContext. isConfigured and findConfig differ only in the
 * boolean flag they pass to createConfiguration.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class GitHubAction
implements MergeRunner2
{
  private final ServiceContext               context;

  protected abstract void addComment(
      @NotNull RepositoryRoot repository, @NotNull GitHubApi service, @NotNull ClientEnvironment env, @NotNull OutputLineSink out, @NotNull
      PathChangeListener changeListener, @NotNull ObjectConsumer parentConsumer, @NotNull
      ProgressMonitor parentMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws IOException,
          NorteRexException;

  /**
   * Returns true when a configuration can be created for the repository state, passing false where
   * findConfig and createRunner pass true.
   */
  public static boolean isConfigured(@NotNull GitRepoSnapshot repo, @NotNull ServiceContext context) {

    return GitHubConfiguration.createConfiguration(
        repo.getState(), getGitHubConfigs(context), false)
            != null;
  }


  public static Set getGitHubConfigs(ServiceContext context) {

    return context.findAll("github", GitHubSettings.class);
  }


  @Nullable public static GitHubConfiguration findConfig(@NotNull GitRepoSnapshot repo, @NotNull ServiceContext context) {

    return GitHubConfiguration.createConfiguration(
        repo.getState(), getGitHubConfigs(context), true);
  }


  /**
   * Each lookup step throws NorteRexException on failure: no configuration, no entry whose
   * provider equals repoId, no settings for that entry's remote URL, or missing account or
   * credentials. On success the api is returned paired with the account name.
   */
  @NotNull public static BlockSplit<GitHubApi, String> createRunner(boolean isCached, @NotNull
  ServiceContext context, @NotNull GitRepoSnapshot repo, @NotNull RepositoryId repoId, @NotNull DialogParent dialogParent)
          throws NorteRexException {

    Set configs = getGitHubConfigs(context);

    GitHubConfiguration config = GitHubConfiguration.createConfiguration(
        repo.getState(), configs, true);

    if (config == null) {

      throw new NorteRexException("GitHub configuration could not be detected.");
    }

    BitbucketConfigEntry entry = null;

    // The loop does not stop at the first match, so when several entries share the provider the
    // last one is used.
    for (BitbucketConfigEntry repositorySettings : (List<BitbucketConfigEntry>) config.getEntries()) {

      if (repositorySettings.getProvider().equals(repoId)) {

        entry = repositorySettings;
      }
    }

    if (entry == null) {

      throw new NorteRexException("In-memory GitHub configuration seems to be outdated, please Refresh.");
    }

    BitbucketConfigEntry actualEntry = Assertions.checkNotNull(entry);

    RemoteRef remoteRef = actualEntry.getRemote();
    RemoteLocation remoteLocation = remoteRef.getUrl();

    // Settings are looked up a second time by the entry's remote URL over the same config set, and
    // the pair's second element holds the GitHubSettings.
    BlockSplit pair2 = GitHubConfiguration.findSettingsForUrl(remoteRef.getUrl(), configs, true);

    if (pair2 == null) {

      throw new NorteRexException("GitHub configuration for '" + remoteLocation + "' could not be detected.");
    }

    GitHubSettings settings = (GitHubSettings) pair2.getSecond();

    String account = settings.getAccount();

    CredentialStore credentials = settings.getPasswordCredentials();

    // Both an account and credentials that are enabled or locked are required; any other case
    // falls through to the final throw.
    if ((account != null) && (credentials.isEnabled() || credentials.isLocked())) {

      // The dialog parent is offered to the password store only when isCached is true, otherwise
      // null. A false result is treated as a user cancellation rather than a configuration error.
      if (!credentials.hasPassword(PasswordStoreUi.forParent(isCached ? dialogParent : null))) {
        throw new OperationCancelledException();
      }

      GitHubConfig preloadedGitRepo = GitHubConfiguration.createClient(settings, context.getCancellable());
      String userName = credentials.getPassword();
      CodePrompter inputCallback = new CodePrompter(dialogParent);
      HttpAuth httpAuth = new HttpAuth(context.getCredentialStore(), dialogParent);
      GitHubApiClient api = new GitHubApiClient(
          preloadedGitRepo, userName, inputCallback, context.getConnectionSettings(), httpAuth, context.getHostingService(), dialogParent);

      GitHubApi gitHubApi = new GitHubApi((RepositoryId) actualEntry.getProvider(), api, settings);

      return new BlockSplit(gitHubApi, account);
    }

    throw new NorteRexException("GitHub credentials are not yet configured.");
  }


  protected GitHubAction(ServiceContext context) {

    this.context = context;
  }


  public void execute(@NotNull GitRepoSnapshot environment, @NotNull RepositoryId pair, @NotNull
  ClientEnvironment out, @NotNull OutputLineSink changeListener, @NotNull PathChangeListener parentConsumer,
      @NotNull ObjectConsumer parentMonitor, @NotNull ProgressMonitor cancelToken, @NotNull
      CancelToken dialogParent, @NotNull DialogParent mergeResult) throws IOException, NorteRexException {

    // Only the api half of the pair is used; the account name is discarded.
    GitHubApi service = createRunner(true, context, environment, pair, mergeResult).getFirst();
    addComment(environment, service, out, changeListener, parentConsumer, parentMonitor, cancelToken, dialogParent, mergeResult);
  }


  @Override
  public void run(@NotNull GitRepoSnapshot repository, @NotNull RepositoryIdentity repoIdentity, @NotNull
  ClientEnvironment out, @NotNull OutputLineSink changeListener, @NotNull PathChangeListener parentConsumer,
      @NotNull ObjectConsumer parentMonitor, @NotNull ProgressMonitor cancelToken, @NotNull
      CancelToken dialogParent, @NotNull DialogParent mergeResult) throws IOException, NorteRexException {

    // The identity must be a RepositoryId, or the cast throws ClassCastException.
    execute(repository, (RepositoryId) repoIdentity, out, changeListener, parentConsumer, parentMonitor, cancelToken, dialogParent, mergeResult);
  }
}
