/*
 * Finds issue keys in commit messages, checks them against the tracker and lets the user choose
 * how to resolve each one. findIssues scans a message for keys such as "PRJ-12" belonging to the
 * bugtraq projects, and create sorts the found nodes by name. Off the SWT thread, resolveAll
 * fetches each pending node and keeps the resolvable ones. On the SWT thread, and only after a
 * pass that returned true, startResolve shows one dialog per kept node through chooseResolveTasks
 * and ResolveContinuation. runTasks then runs the confirmed tasks in order.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates JIRA resolve logic.
 */
public class IssueResolver {
    static final Logger2 LOG = LoggerFactory.getLogger("sc.jira.resolver");
    /**
     * Filled once by the static block below; findIssues ignores any message that contains one of
     * these strings.
     */
    private static final Set WORK_IN_PROGRESS_MARKERS = new HashSet();

    static {
        String markers = new WorkInProgressMarkersOption().getValue();
        // Parts for which TextUtils.trimToNull returns null are skipped; the rest are stored as
        // returned.
        for (String marker : TextUtils.splitWithDelimiters(TextUtils.nullToEmpty(markers), ";", false)) {
            marker = TextUtils.trimToNull(marker);
            if (marker == null) {
                continue;
            }

            WORK_IN_PROGRESS_MARKERS.add(marker);
        }
    }

    @Nullable
    public static IssueResolver create(@NotNull BugtrackerContext context, final Set sourceIssueNodes) {
        // Returns null for an empty set; otherwise the name-sorted list becomes pendingIssues,
        // which resolveAll removes nodes from.
        if (sourceIssueNodes.isEmpty()) {
            return null;
        }

        List issueNodes = CollectionUtils.sortedCopy(sourceIssueNodes, new Comparator<IssueNode>() {

            @Override
            public int compare(IssueNode d1, IssueNode d2) {
                return d1.getName().compareTo(d2.getName());
            }
        });
        IssueResolver res = new IssueResolver(context, issueNodes);
        return res;
    }

    /**
     * Returns an empty list at once if the message holds a work-in-progress marker. For key "PRJ"
     * and message "Fix PRJ-12 and XPRJ-3", the first hit yields "PRJ-12", and the hit inside
     * "XPRJ-3" is rejected because 'X' precedes it, so one node results.
     */
    public static Collection findIssues(@NotNull String message, @NotNull BugtraqUrl bugtraq) {
        LOG.debug(" ... URL is " + bugtraq);
        List projectKeys = bugtraq.getProjectKeys();
        LOG.debug(" ... projectKeys are " + projectKeys);

        List res = new ArrayList();
        LOG.debug(" .... message is '" + message + "'");
        if (containsWipMarker(message)) {
            LOG.debug(" ... is marked as 'work-in-progress'");
            return Collections.emptyList();
        }

        for (String projectKey : (List<String>) projectKeys) {
            LOG.debug(" ... checking " + projectKey);

            int pos = message.indexOf(projectKey);
            while (pos != -1) {
                String match = extractIssueKey(message, projectKey, pos);
                if (match != null) {
                    LOG.debug(" ... found issue " + match);

                    res.add(new IssueNode(match, projectKey, bugtraq));
                    // After a match the search resumes past it; after a rejected hit it moves on,
                    // so every round advances and the loop ends.
                    pos += match.length();
                } else {
                    pos++;
                }

                pos = message.indexOf(projectKey, pos + 1);
            }
        }

        return res;
    }

    private final BugtrackerContext session;
    /**
     * Held by resolveAll for its whole pass, including the final check and signal.
     */
    private final Object lock;
    /**
     * Nodes still waiting for an answer; a pass succeeds only if this ends up empty.
     */
    private final List pendingIssues;
    /**
     * Nodes that passed isResolvable, with their issue and versions set; startResolve hands a copy
     * of this list to chooseResolveTasks.
     */
    private final List resolvedIssues;
    /**
     * JiraIssueResolver tasks that ResolveContinuation appends as dialogs are confirmed; runTasks
     * executes them.
     */
    private final List resolveTasks;
    /**
     * Starts unsignaled and is signaled only when resolveAll empties pendingIssues; startResolve
     * asserts that it has been signaled.
     */
    private final Gate busyFlag;

    private IssueResolver(@NotNull BugtrackerContext session, @NotNull List sourceIssues) {
        this.resolvedIssues = new ArrayList();
        this.resolveTasks = new ArrayList();
        this.busyFlag = new Gate(false);
        this.lock = new Object();
        this.session = session;
        this.pendingIssues = sourceIssues;
    }

    public boolean isResolveFinished() {
        return busyFlag.isSignaled();
    }

    /**
     * <p>Queries JIRA for every pending issue and remembers the resolvable ones.</p>
     * <p>Returns false if some issues are still pending afterwards.</p>
     */
    public boolean resolveAll(@NotNull ProgressMonitor monitor, @Nullable DialogParent parent, final String credentialsKey,
                              final String message) {
        UiThread.checkNoSwtThread();
        synchronized (lock) {
            // Iterating over a copy lets the loop remove nodes from pendingIssues safely during
            // the pass.
            for (IssueNode issueNode : (Iterable<IssueNode>) new ProgressIterable(new ArrayList(pendingIssues), monitor)) {
                // The node's bugtraq base URL serves both as the JiraLog key and as the progress
                // text.
                String issueKey = issueNode.getSource().getBaseUrl();
                monitor.setText("Querying " + issueKey);

                JiraLog log = new JiraLog(issueKey, session.getFingerprintStore(), parent);
                // With a parent, a failed fingerprint check ends the pass with false at once.
                // Without a parent the node is skipped but stays pending, so the pass still
                // returns false at the end.
                if (!log.hasValidFingerprint()) { // validate log

                    if (parent != null) {
                        return false;
                    } else {
                        continue;
                    }
                }

                ProxyCredentials credentials;
                if (parent != null) {
                    credentials = session.createConnection(parent);
                } else {
                    credentials = ProxyCredentials.NONE;
                }

                IssueUpdater updater = new IssueUpdater(log, session.getConnectionSettings(), credentials);

                try {
                    JiraIssue existingIssue;
                    try {
                        existingIssue = updater.fetchIssue(issueNode.getName());
                    } catch (IOException | JsonCancelledException e) {
                        // A failure whose message says, in any case, that the issue does not exist
                        // just drops the node; any other failure is rethrown to the handlers
                        // below.
                        if (TextUtils.nullToEmpty(e.getMessage()).toLowerCase().contains("issue does not exist")) {
                            LOG.warn(e.getMessage());
                            pendingIssues.remove(issueNode);

                            // fine - continue with next issue
                            continue;
                        } else {
                            throw e;
                        }
                    }

                    // From here on the node has an answer, so it leaves pendingIssues whether or
                    // not it proves resolvable.
                    pendingIssues.remove(issueNode);
                    if (existingIssue == null) {
                        LOG.warn(" ... " + issueNode + " issue not found.");
                        continue;
                    }

                    if (!isResolvable(existingIssue)) {
                        LOG.debug(" ... " + issueNode + " not resolvable (status=" + existingIssue.getFixVersion() + ")");
                        continue;
                    }

                    List versions = new ArrayList();
                    // The node's title is passed to fetchVersions, and the returned versions are
                    // stored with the issue for the dialog to offer.
                    Collection fixVersions = updater.fetchVersions(issueNode.getTitle(), false);
                    versions.addAll(fixVersions);

                    issueNode.setSelection(existingIssue, versions);
                    LOG.debug(" ... " + issueNode + " is resolvable.");
                    resolvedIssues.add(issueNode);
                } catch (final IOException e) {
                    LOG.error(e.getMessage(), e);

                    // Without a parent, or if the dialog is not confirmed, the failed node stays
                    // pending and the pass returns false. Confirming the dialog clears both lists
                    // and stops the loop, so the pass then counts as finished and returns true.
                    if (parent != null) {
                        if (new ResolveFailureTask(this, credentialsKey, e, message,
                                parent).wasConfirmed()) {
                            pendingIssues.clear();
                            resolvedIssues.clear();
                            break;
                        }
                    }
                } catch (JsonCancelledException h) {
                    LOG.debug(" ... " + issueNode + " cancelled.");
                    // A cancelled fetch drops the node so that it cannot keep the pass from
                    // finishing.
                    pendingIssues.remove(issueNode);
                }
            }

            if (pendingIssues.size() > 0) {
                return false;
            }

            busyFlag.signal();
        }

        // done..
        return true;
    }

    public void startResolve(Runnable proceedRunner, @NotNull WindowStateProvider windowStateProvider,
                             @NotNull DialogParent context) {
        // Earlier tasks are discarded, and chooseResolveTasks consumes a copy, so resolvedIssues
        // itself stays intact.
        UiThread.checkSwtThread();
        Assertions.check(busyFlag.isSignaled());

        resolveTasks.clear();
        chooseResolveTasks(new ArrayList(resolvedIssues), resolveTasks, proceedRunner, windowStateProvider,
                context);
    }

    public void runTasks(@Nullable Set restrictedIssueIds, @NotNull TextSink logSink, @NotNull DialogParent context) {
        LOG.info("Resolve tasks " + resolveTasks);
        for (JiraIssueResolver task : (List<JiraIssueResolver>) resolveTasks) {
            // A null set runs every task; otherwise only tasks whose issue key is in the set run.
            if (restrictedIssueIds != null && !restrictedIssueIds.contains(task.getIssueKey())) {
                LOG.info("Skipping task " + task + " as it's not contained in restricted commits");
                continue;
            }
            // The first task that returns false stops the run, and later tasks are not run.
            if (!task.resolve(session, logSink, context)) {
                return;
            }
        }
    }

    /**
     * Removes and handles the first node of the list it is given, so the list shrinks by one per
     * step. Nodes without a selected issue, or with no labels (the labels serve as possible
     * transitions), are skipped by recursing at once. Otherwise a dialog is shown, and its
     * ResolveContinuation resumes with the rest once confirmed. runnable runs when the list is
     * empty.
     */
    static void chooseResolveTasks(List pendingIssues, List selectedIssue, Runnable runnable,
                                   WindowStateProvider w, DialogParent proceedRunner) {
        LOG.debug("Choose resolve tasks: " + pendingIssues);
        if (pendingIssues.isEmpty()) {
            runnable.run();
            return;
        }

        IssueNode issueNode = (IssueNode) pendingIssues.remove(0);

        JiraIssue issue = issueNode.getSelectedIssue();
        if (issue == null) { // skip issue
            LOG.warn(" ... " + issueNode + " hasn't been initialized");

            chooseResolveTasks(pendingIssues, selectedIssue, runnable, w, proceedRunner);
            return;
        }

        List possibleTransitions = issue.getLabels();
        if (possibleTransitions.isEmpty()) { // skip issue

            LOG.warn(" ... " + issueNode + " has no possible transitions");

            chooseResolveTasks(pendingIssues, selectedIssue, runnable, w, proceedRunner);
            return;
        }

        // create dialog; the continuation picks up the result
        List availableVersions = Assertions.checkNotNull(issueNode.getSelectionList());
        List versions = issue.getComponents();
        ResolveIssueDialog chooser = ResolveIssueDialog.create(issue.getKey(), issue.getSummary(), versions,
                availableVersions, possibleTransitions, w, proceedRunner);
        chooser.show(new ResolveContinuation(chooser, issueNode, selectedIssue, pendingIssues, runnable, w,
                proceedRunner));
    }

    /**
     * Returns a key only when it stands alone. It needs no letter, digit or '-' just before it, a
     * '-' right after the project key, then digits, and no letter, digit or '-' after those.
     * "PRJ-12." gives "PRJ-12"; "PRJ-12a" and "PRJ12" give null.
     */
    @Nullable
    private static String extractIssueKey(String message, String projectKey,
                                          int position) {
        int start = position;
        if (start > 0 && isIssueChar(message.charAt(start - 1))) {
            return null;
        }

        int end = start + projectKey.length();
        if (message.length() <= end || message.charAt(end) != '-') {
            return null;
        }

        end++;
        while (end < message.length() && Character.isDigit(message.charAt(end))) {
            end++;
        }
        if (end < message.length() && isIssueChar(message.charAt(end))) {
            return null;
        }

        return message.substring(start, end);
    }

    private static boolean isIssueChar(char ch) {
        return Character.isLetter(ch) || Character.isDigit(ch) || ch == '-';
    }

    /**
     * An issue needs at least one label, and a fixVersion that IssueUpdater.isResolvedStatus does
     * not treat as resolved.
     */
    private static boolean isResolvable(JiraIssue issue) {
        if (issue.getLabels().isEmpty()) {
            return false;
        }

        return !IssueUpdater.isResolvedStatus(issue.getFixVersion());
    }

    private static boolean containsWipMarker(String message) {
        for (String marker : (Set<String>) WORK_IN_PROGRESS_MARKERS) {
            // Plain case-sensitive substring test, so "wip" does not match a "WIP" marker.
            if (message.contains(marker)) {
                return true;
            }
        }

        return false;
    }
}
