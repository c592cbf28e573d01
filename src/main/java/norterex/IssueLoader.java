/*
 * Background thread that loads issues for a set of project keys, one request at a time. Callers
 * post a request (log, JQL text, flags) with setQuery under a shared lock, and run waits on that
 * lock, copies the request, and skips it when log server, query and flags match the previous load.
 * A load first fetches versions for each project key, then runs each JQL line through IssueUpdater
 * with an IssueCollector that feeds results to the owning controller. The loop ends only after
 * cancel sets the disposed flag.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class IssueLoader extends Thread {
    private static final Logger2 LOG = LoggerFactory.getLogger("sc.jira.issueloader");
    /**
     * Shared by every loader and read by each new IssueCollector as its issue limit.
     */
    static final IntProperty ISSUE_LIMIT = new IssueLimitProp();
    /**
     * Guards query, jiraLog, forced, forceRefresh and disposed between callers and the loader
     * thread.
     */
    final Object lock = new Object();
    final IssueQueryController owner;
    private final List projectKeys;
    private final HttpProxySettings proxySettings;
    private final ProxyCredentials credentials;
    private String query;
    private JiraLog jiraLog;
    /**
     * Set true by setQuery to make the next run load even when the request equals the previous
     * one; cleared once the request is taken.
     */
    private boolean forced;
    /**
     * OR-ed in by setQuery, so a true from any call survives later calls with false.
     */
    private boolean forceRefresh;
    /**
     * Read by IssueCollector under the lock to stop a running load.
     */
    boolean disposed;

    public IssueLoader(@NotNull IssueQueryController owner, @NotNull List projectKeys, @NotNull HttpProxySettings proxySettings, @NotNull ProxyCredentials credentials) {
        super();
        this.owner = owner;
        this.projectKeys = projectKeys;
        this.proxySettings = proxySettings;
        this.credentials = credentials;
    }

    @Override
    public void run() {
        // These hold the last request taken and live outside the outer loop, so they survive a
        // restart after an unexpected error.
        String currentQuery = null;
        JiraLog currentLog = null;
        boolean currentForceRefresh = false;

        while (true) {
            try {
                while (true) {
                    synchronized (this.lock) {
                        // A request needs both a log and a query; a wake-up with either missing
                        // just waits again.
                        while ((this.jiraLog == null || this.query == null) && !this.disposed) {
                            LOG.debug("waiting to load issues");

                            try {
                                // An interrupt is ignored; the loop re-checks its condition and
                                // goes on waiting.
                                this.lock.wait();
                            } catch (InterruptedException e) {
                            }
                        }

                        if (this.disposed) {
                            LOG.debug("disposed");
                            return;
                        }

                        // Drop the request if nothing changed since the previous load.
                        if (Objects.equals(currentQuery, this.query) && sameQuery(currentLog, this.jiraLog) && !this.forced && Objects.equals(this.forceRefresh, currentForceRefresh)) {
                            LOG.debug("queries are equal, refresh not forced");
                            this.query = null;
                            this.jiraLog = null;
                            continue;
                        }

                        currentQuery = this.query;
                        currentLog = this.jiraLog;
                        this.forced = false;
                        currentForceRefresh = this.forceRefresh;
                    }

                    // Skipping here leaves the request set, so the next pass finds it equal to the
                    // one just taken, with forced now false, and drops it.
                    if (currentLog == null || !currentLog.hasValidFingerprint()) {
                        continue;
                    }

                    IssueUpdater issueUpdater = new IssueUpdater(currentLog, this.proxySettings, this.credentials);
                    LOG.debug("start loading: " + this.projectKeys);
                    // Marks the shown results as stale before any page arrives.
                    this.owner.invalidate();
                    boolean hasMore = false;

                    try {
                        if (false) {
                            throw new IOException();
                        }

                        ArrayList issues = new ArrayList();
                        List projectResults = new ArrayList();
                        StringBuilder projects = new StringBuilder();
                        // Builds the quoted, comma-separated project list, e.g. keys A and B give
                        // 'A','B'; a failed version fetch for one key is logged and the other keys
                        // still load.
                        for (String projectKey : (List<String>) this.projectKeys) {
                            if (projects.length() > 0) {
                                projects.append(",");
                            }

                            projects.append("'").append(projectKey).append("'");
                            try {
                                if (false) {
                                    throw new IOException();
                                }

                                if (LOG.isDebugEnabled()) {
                                    issueUpdater.logProjectKey(projectKey);
                                }

                                projectResults.addAll(issueUpdater.fetchVersions(projectKey, true));
                            } catch (IOException e) {
                                LOG.warn(e.getMessage());
                            }
                        }

                        // Each line of the query is a separate JQL query.
                        for (String line : (Iterable<String>) TextUtils.tokenize(currentQuery, "\n")) {
                            // E.g. with keys A and B, project in (${projects}) AND status = "Open"
                            // becomes project+in+('A','B')+AND+status+=+%22Open%22.
                            String jql = line.replace("${projects}", projects).replace(" ", "+").replace("\"", "%22");
                            // Every line shares one issue list, and hasMore turns true if any
                            // line's fetch returns false.
                            hasMore |= !issueUpdater.fetchPage(jql, new IssueCollector(this, issues, currentForceRefresh), IssueUpdater.buildExclusions(projectResults));
                        }
                    } catch (JsonCancelledException e) {
                        LOG.warn(e.getMessage());
                    } catch (IOException e) {
                        LOG.error(e.getMessage(), e);
                        currentLog.logError("Connection failed.", e);
                    } finally {
                        // Runs on success and on failure, so the controller is always told whether
                        // more issues could be loaded.
                        this.owner.setForceRefresh(hasMore);
                    }

                    // Clears the finished request so the loop waits again; a request set during
                    // the load is kept and runs next.
                    synchronized (this.lock) {
                        // Reference comparison: a new request posted during the load, or a forced
                        // repeat of the same one, stays set and runs next.
                        if (this.query == currentQuery && this.jiraLog == currentLog && !this.forced) {
                            this.jiraLog = null;
                            this.query = null;
                        }
                    }
                }
            } catch (Throwable e) {
                // Any other failure is logged and the outer loop starts waiting for requests again
                // instead of ending the thread.
                LOG.error(e.getMessage(), e);
            }
        }
    }

    public void setQuery(JiraLog jiraLog, String query, boolean forced, boolean forceRefresh) {
        synchronized (this.lock) {
            this.query = query;
            this.jiraLog = jiraLog;
            this.forced = forced;
            // Notifying wakes the loader thread if it is waiting for a request.
            this.forceRefresh |= forceRefresh;
            this.lock.notifyAll();
        }
    }

    public void cancel() {
        synchronized (this.lock) {
            // Sets the flag that run checks before each load and IssueCollector checks after each
            // page; the notify wakes a waiting loader so it can return.
            this.disposed = true;
            this.lock.notifyAll();
        }
    }

    /**
     * Two logs count as the same when both are null or both name the same server ID.
     */
    private static boolean sameQuery(JiraLog log1, JiraLog log2) {
        if (log1 == null) {
            return log2 == null;
        } else {
            return log2 == null ? false : log1.getServerId().equals(log2.getServerId());
        }
    }
}
