/*
 * Refreshes merge requests for the allowed GitLab repositories of one Git repository and hands the
 * results to a comments manager. onCallback loads the configuration and walks its providers. For
 * each allowed one it builds a client, fetches merge requests and publishes the growing union
 * after each success. Failures go through handleFailure, which logs them, shows at most one dialog
 * per instance and decides whether the walk goes on.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabProjectRefresher implements PullRequestCallback {

    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.gitlab.project.refresh");
    /**
     * Null means no filter; otherwise only repository ids contained in this set are refreshed.
     */
    private final Set allowedRepositories;
    private final ServiceContext context;
    final GitRepoSnapshot repository;
    private final DialogParent parentWindow;
    /**
     * Passed to createExecutor for every repository, and also the starting value of warnOnFailure.
     */
    private final boolean fresh;
    /**
     * Cleared after the first failure dialog is shown, so one instance shows at most one dialog.
     */
    private boolean warnOnFailure;
    final PrCommentsManager manager;

    public GitLabProjectRefresher(@NotNull GitRepoSnapshot repository, @NotNull PrCommentsManager commentsManager, boolean fresh, @Nullable Set allowedRepositories, @NotNull ServiceContext context, @NotNull DialogParent parentWindow) {
        this.repository = repository;
        this.fresh = fresh;
        this.warnOnFailure = fresh;
        this.allowedRepositories = allowedRepositories;
        this.context = context;
        this.parentWindow = parentWindow;
        this.manager = commentsManager;
    }

    @Override
    public void onCallback(@NotNull TextSink output, @NotNull CancelToken cancelToken) {
        // A null configuration clears the repository's comments (null set, not truncated) and
        // nothing is fetched.
        GitLabConfiguration configuration = MergeRequestRefresher.getConfiguration(repository, context, warnOnFailure, parentWindow);
        if (configuration == null) {
            UiThread.syncExecUnless(() -> GitLabProjectRefresher.this.manager.setComments(GitLabProjectRefresher.this.repository, null, false, null), GitLabProjectRefresher.this.manager);
        } else {
            // Collects merge requests from all repositories visited so far, so each publish sends
            // the whole union. With repositories A then B, the calls publish A, then A plus B; as
            // a HashSet it collapses equal entries.
            Set mergeRequests = new HashSet();
            Iterator it = GitLabConfiguration.listProviders(configuration).iterator();

            // The outer loop makes a single pass: once the iterator is exhausted, the return below
            // ends the method.
            while(true) {
                while(it.hasNext()) {
                    GitLabRepositoryId repositoryId = (GitLabRepositoryId) it.next();
                    // Repositories outside allowedRepositories are only logged at debug level and
                    // skipped.
                    if (!isAllowedRepository(repositoryId)) {
                        LOG.debug("Skipping refreshing of \'" + repositoryId + "\'.");
                    } else {
                        LOG.info("Refreshing repository \'" + repositoryId + "\'.");

                        try {
                            // Lets the catch clause below accept an exception that no call declares.
                            if (false) {
                                throw (JsonCancelledException) null;
                            }
                            BlockSplit client = AbstractGitLabCommand.createExecutor(fresh, context, repository, repositoryId, parentWindow);
                            GitLabMergeRequestApi api = (GitLabMergeRequestApi) client.getFirst();
                            // Checks for cancellation after the client is built and before any
                            // merge requests are read.
                            TaskCancelledException.throwIfCancelled(cancelToken);
                            output.setText("Reading incoming merge requests from \'" + repositoryId.getId() + "\'.");
                            MergeRequestList mergeRequestList = MergeRequestRefresher.fetchMergeRequests(api, new MergeRequestRefreshListener(this));
                            mergeRequests.addAll(mergeRequestList.getItems());
                            // The truncated flag comes from the latest list only, even though the
                            // set also holds earlier repositories.
                            UiThread.syncExecUnless(() -> GitLabProjectRefresher.this.manager.setComments(GitLabProjectRefresher.this.repository, mergeRequests, mergeRequestList.isTruncated(), null), GitLabProjectRefresher.this.manager);
                        } catch (JsonCancelledException|OperationCancelledException e) {
                            return;
                        } catch (IOException|NorteRexException e) {
                            // handleFailure returns false for SSL errors, which ends the refresh;
                            // other failures continue with the next repository.
                            if (!this.handleFailure(e)) {
                                return;
                            }
                        }
                    }
                }

                return;
            }
        }
    }

    private boolean isAllowedRepository(GitLabRepositoryId repositoryId) {
        return allowedRepositories == null || allowedRepositories.contains(repositoryId);
    }

    /**
     * Logs the failure and returns whether the refresh should go on. An SSLException shows a
     * generic dialog and stops, leaving already published comments in place. Other errors show
     * their message, clear the repository's comments inside the UI update, then continue. With
     * repositories A, B and C where B fails, A is published, then cleared, then A plus C is
     * published.
     */
    private boolean handleFailure(Exception e) {
        LOG.error(e.getMessage(), e);
        if (e instanceof SSLException) {
            // Unlike the branch below, this flag is read and cleared on the calling thread rather
            // than inside the UI update.
            if (warnOnFailure) {
                Dialogs.showMessageAsync("GitLab", "Refresh failed.", "Probably your GitLab configuration is invalid.", false, parentWindow);
                warnOnFailure = false;
            }
            return false;
        } else {
            UiThread.syncExecUnless(() -> {
                if (warnOnFailure) {
                    Dialogs.showMessageAsync("GitLab", "Refresh failed.", e.getMessage(), false, parentWindow);
                    warnOnFailure = false;
                }

                manager.setComments(repository, null, false, null);
            }, manager);
            return true;
        }
    }
}
