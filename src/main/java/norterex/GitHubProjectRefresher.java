/*
 * Runs a background refresh of incoming GitHub pull requests for each repository listed in the
 * configuration that passes an optional filter. It resolves the configuration first. Then, for
 * each repository, it creates an API runner, checks for cancellation, reads the pull requests and
 * pushes the growing result set to the comments manager on the UI thread. A missing configuration
 * clears the comments, and a cancellation ends the run. An SSL failure also ends the run, while
 * other I/O or NorteRexException failures clear the comments and move on to the next repository.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubProjectRefresher implements PullRequestCallback {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.github.project.refresh");
    final GitRepoSnapshot repository;
    /**
     * Null means no filter, so every listed repository is refreshed.
     */
    private final Set filter;
    private final ServiceContext settings;
    private final DialogParent context;
    final PrCommentsManager listener;
    private final boolean forceRefresh;
    /**
     * Starts equal to forceRefresh and is cleared after the first message, so failure messages
     * appear only on forced refreshes and at most once per refresher.
     */
    private boolean warnOnFailure;

    public GitHubProjectRefresher(@NotNull GitRepoSnapshot repository2,
                                 @NotNull PrCommentsManager prCommentsManager, boolean b, @Nullable Set set,
                                 @NotNull ServiceContext serviceContext,
                                 @NotNull DialogParent dialogParent) {
        this.repository = repository2;
        this.forceRefresh = b;
        this.warnOnFailure = b;
        this.filter = set;
        this.settings = serviceContext;
        this.context = dialogParent;
        this.listener = prCommentsManager;
    }

    @Override
    public void onCallback(@NotNull TextSink textSink, @NotNull CancelToken cancelToken) {
        final GitHubConfiguration configuration = GitHubRefreshTask.getConfiguration(this.repository, this.settings, this.warnOnFailure, this.context);
        if (configuration == null) {
            UiThread.syncExecUnless(() -> listener.setComments(repository, null, false, null), listener);
            return;
        }
        // Accumulates across repositories, so each publish also includes the items found in
        // earlier ones.
        final Set<PrItem> results = new HashSet<PrItem>();
        for (final RepositoryId repositoryId : (List<RepositoryId>) GitHubConfiguration.listProviders(configuration)) {
            if (!this.isIncluded(repositoryId)) {
                log.debug("Skipping refreshing of '" + repositoryId + "'.");
            } else {
                log.info("Refreshing repository '" + repositoryId + "'.");
                try {
                    if (false) throw (JsonCancelledException) null;
                    final GitHubApi api = GitHubAction.createRunner(this.forceRefresh, this.settings, this.repository, repositoryId, this.context).getFirst();
                    TaskCancelledException.throwIfCancelled(cancelToken);
                    textSink.setText("Reading incoming pull requests from '" + repositoryId.getId() + "'.");
                    // PullRequestLoadListener publishes any list handed to it asynchronously; the
                    // combined set is published below, together with the truncation flag.
                    final MergeRequestList list = GitHubRefreshTask.readPullRequests(api, new PullRequestLoadListener(this));
                    results.addAll(list.getItems());
                    final Set<PrItem> copySet = results;
                    UiThread.syncExecUnless(() -> this.listener.setComments(this.repository, copySet, list.isTruncated(), null), this.listener);
                } catch (JsonCancelledException | OperationCancelledException ex) {
                    return;
                } catch (IOException ex) {
                    // false stops the whole run; true continues with the next repository.
                    if (!this.handleFailure(ex)) {
                        return;
                    }
                    continue;
                } catch (NorteRexException ex) {
                    if (!this.handleFailure(ex)) {
                        return;
                    }
                    continue;
                }
            }
        }
    }

    private boolean isIncluded(RepositoryId repositoryId) {
        return this.filter == null || this.filter.contains(repositoryId);
    }

    private boolean handleFailure(final Exception ex) {
        log.error(ex.getMessage(), ex);
        // SSLException is an IOException; it ends the run without clearing the comments.
        if (ex instanceof SSLException) {
            if (this.warnOnFailure) {
                Dialogs.showMessageAsync("GitHub", "Refresh failed.", "Probably your GitHub configuration is invalid.", false, this.context);
                this.warnOnFailure = false;
            }
            return false;
        }
        // Other failures clear the displayed comments for this repository snapshot.
        UiThread.syncExecUnless(() -> {
            if (this.warnOnFailure) {
                Dialogs.showMessageAsync("GitHub", "Refresh failed.", ex.getMessage(), false, this.context);
                this.warnOnFailure = false;
            }
            this.listener.setComments(this.repository, null, false, null);
        }, this.listener);
        return true;
    }
}
