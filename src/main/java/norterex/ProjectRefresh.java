/*
 * Lighter refresh that reads only incoming pull requests for each configured repository the
 * optional filter allows, and hands them to the comments manager through UiThread. Results of all
 * repositories collect in one set, so each hand-over carries everything read so far. A missing
 * configuration or a failure passes null instead. Partial lists from the listener go
 * asynchronously, while each repository's collected set goes through syncExecUnless.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProjectRefresh implements PullRequestCallback {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.bitbucket.project.refresh");
  /**
   * Package-visible with callback so that ProjectRefreshListener can reach both.
   */
  final GitRepoSnapshot connection;
  private final Set allowedRepositories;
  private final ServiceContext config;
  private final DialogParent context;
  final PrCommentsManager callback;
  private final boolean forceRefresh;
  /**
   * Starts equal to forceRefresh and also decides whether a missing configuration shows an error.
   * Once a failure dialog clears it, later missing configurations in this instance stay silent.
   */
  private boolean reportFailures;

  public ProjectRefresh(@NotNull GitRepoSnapshot connection, @NotNull PrCommentsManager callback, boolean forceRefresh, @Nullable Set allowedRepositories, @NotNull ServiceContext config, @NotNull DialogParent context) {
    if (connection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (callback == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (config == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
    } else if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
    } else {
      this.connection = connection;
      this.forceRefresh = forceRefresh;
      this.reportFailures = forceRefresh;
      this.allowedRepositories = allowedRepositories;
      this.config = config;
      this.context = context;
      this.callback = callback;
    }
  }

  @Override
  public void onCallback(@NotNull TextSink sink, @NotNull CancelToken cancelToken) {
    if (sink == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (cancelToken == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else {
      BitbucketConfigList configs = BitbucketRepoRefresh.getConfiguration(this.connection, this.config, this.reportFailures, this.context);
      // Without a configuration the manager is given null and the refresh ends.
      if (configs == null) {
        UiThread.syncExecUnless(() -> {
          this.callback.setComments(this.connection, null, false, null);
        }, this.callback);
      } else {
        Set set = new HashSet();

        for (BitbucketRepositoryId repoId : (List<BitbucketRepositoryId>)BitbucketConfigList.listProviders(configs)) {
          if (!this.isRepositoryAllowed(repoId)) {
            log.debug("Skipping refreshing of '" + repoId + "'.");
          } else {
            log.info("Refreshing repository '" + repoId + "'.");

            try {
              if (false) throw (JsonCancelledException) null;
              if (false) throw (IOException) null;
              BitbucketRepositoryClient api = BitbucketOperation.createCredentialSession(this.forceRefresh, this.config, this.connection, repoId, this.context).getFirst();
              TaskCancelledException.throwIfCancelled(cancelToken);
              sink.setText("Reading incoming pull requests from '" + repoId.getDisplayName() + "'.");
              MergeRequestList incoming = BitbucketRepoRefresh.fetchPullRequests(api, new ProjectRefreshListener(this));
              // The set spans all repositories, so later repositories add to what earlier ones
              // delivered.
              set.addAll(incoming.getItems());
              UiThread.syncExecUnless(() -> {
                this.callback.setComments(this.connection, set, incoming.isTruncated(), null);
              }, this.callback);
            } catch (JsonCancelledException | OperationCancelledException e) {
              log.error(e.getMessage(), e);
              return;
            } catch (IOException e) {
              // reportFailure always returns false, so the first failure stops the remaining
              // repositories.
              if (!this.reportFailure(e)) {
                return;
              }
            } catch (NorteRexException e) {
              if (!this.reportFailure(e)) {
                return;
              }
            }
          }
        }
      }

    }
  }

  /**
   * A null filter allows every repository.
   */
  private boolean isRepositoryAllowed(BitbucketRepositoryId repoId) {
    return this.allowedRepositories == null ? true : this.allowedRepositories.contains(repoId);
  }

  /**
   * Logs the error. Then, through UiThread, it shows at most one dialog per instance and passes
   * null to the manager in place of the results handed over so far.
   */
  private boolean reportFailure(Exception e) {
    log.error(e.getMessage(), e);
    UiThread.syncExecUnless(() -> {
      if (this.reportFailures) {
        Dialogs.showMessageAsync("Bitbucket", "Refresh failed.", "Probably your Bitbucket configuration is invalid.", false, this.context);
        this.reportFailures = false;
      }

      this.callback.setComments(this.connection, null, false, null);
    }, this.callback);
    return false;
  }
}
