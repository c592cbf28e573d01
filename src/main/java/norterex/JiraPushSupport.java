/*
 * Push-time JIRA support: startResolveCheck launches a ResolvableIssuesTask that fills jiraUrls
 * and initializedRepos per repository directory and publishes the resolver. runOrCheckResolvable,
 * called on the SWT thread, either runs the push at once or shows a progress dialog whose
 * PushCheckTask waits for the task's signal. After a push, resolveBranchIssues reads the same maps
 * to collect issue keys from the pushed commit ranges and hands them to the resolver. Every read
 * and write of resolver shown here happens while holding the lock monitor. The static helpers
 * build the FileSet that startResolveCheck takes.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coordinates the check for resolvable JIRA issues before a push. A background ResolvableIssuesTask fills
 * the per-repo maps and the resolver, then signals the lock, and push requests wait on that
 * signal.
 */
public final class JiraPushSupport {
    /**
     * Signaled by ResolvableIssuesTask when its result is ready or its run fails, reset by each
     * startResolveCheck, and also the monitor held around resolver reads and writes.
     */
    final Gate lock;
    final EnvironmentFactory environmentFactory;
    final BugtrackerContext jiraContext;
    private final TaskContext executor;
    private final DialogParent owner;
    /**
     * Keyed by repository directory, the key ResolvableIssuesTask uses for lookup; issue names
     * found in a message count as resolvable for that repository.
     */
    final Map pendingCommitMessages;
    /**
     * Repository directory to its bugtraq URL, set only for repositories whose bugtraq
     * configuration yields a URL.
     */
    final Map jiraUrls;
    /**
     * Repository directory to a map from branch, or from a LabeledValue of a commit id, to the
     * remote commit found for it, which may be null.
     */
    final Map initializedRepos;
    /**
     * The most recently started task; an older task compares itself against this field and stops
     * without touching resolver or the gate.
     */
    Runnable pendingResolveTask;
    /**
     * Published by ResolvableIssuesTask under the lock and set to null after a failed run, in
     * which case runOrCheckResolvable pushes directly.
     */
    IssueResolver resolver;
    static final Logger2 LOG;
    static final com.miratra.q.core.prop.BooleanProperty RESOLVE_ON_PUSH_PROP;

    /**
     * Pushes HEAD of each repository: every repository maps to a one-element list holding
     * BranchName.head before fromRepositoryCommits runs.
     */
    public static FileSet fromRepositories(Set repos) {
        Map hashMap = new HashMap();
        final Iterator iter = repos.iterator();
        while (true) {
            if (!iter.hasNext()) {
                return fromRepositoryCommits(hashMap);
            }
            final RepositoryRoot repo = (RepositoryRoot)iter.next();
            hashMap.put(repo, Collections.singletonList(BranchName.head));
        }
    }

    /**
     * For each repository directory, an empty branch list only adds the directory, which
     * ResolvableIssuesTask expands to all refs, while n branches add n PushTarget2 entries with no
     * commit preset; for example [head, another branch] yields two targets that the task resolves
     * itself.
     */
    public static FileSet fromRepositoryCommits(Map map) {
        final FileSet fileSet = FileSet.create();
        Iterator iter = map.keySet().iterator();
        while (true) {
            if (iter.hasNext() == false) {
                return fileSet;
            }
            final RepositoryRoot repo = (RepositoryRoot)iter.next();
            final File dotGit = repo.getDirectory();
            final List value = (List)map.get(repo);
            if (value.size() == 0) {
                fileSet.add(dotGit);
            }
            else {
                final Iterator iterator = value.iterator();
                while (iterator.hasNext()) {
                    final BranchName next = (BranchName)iterator.next();
                    fileSet.put(dotGit, new PushTarget2(next, null));
                }
            }
        }
    }

    /**
     * jiraContext may be null, in which case ResolvableIssuesTask signals the gate without
     * building a resolver; the other three arguments are required.
     */
    public JiraPushSupport(@NotNull EnvironmentFactory environmentFactory, @Nullable BugtrackerContext jiraContext, @NotNull TaskContext executor, @NotNull DialogParent owner) {
        super();
        if (environmentFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (executor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
        }
        if (owner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
        }
        this.lock = new Gate(false);
        this.pendingCommitMessages = new HashMap();
        this.jiraUrls = new HashMap();
        this.initializedRepos = new HashMap();

        this.environmentFactory = environmentFactory;
        this.jiraContext = jiraContext;
        this.executor = executor;
        this.owner = owner;
    }

    public void addPendingCommitMessages(@NotNull Map map) {
        if (map == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (JiraPushSupport.LOG.isDebugEnabled()) {
            JiraPushSupport.LOG.debug("Initialize pending commit messages: " + map);
        }
        // Later maps overwrite earlier messages for the same key; entries added before a check
        // starts are seen by that check.
        this.pendingCommitMessages.putAll(map);
    }

    public void startResolveCheck(@NotNull FileSet pushQueue) {
        if (pushQueue == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        JiraPushSupport.LOG.debug("Determine resolvable issues");
        final ResolvableIssuesTask task = new ResolvableIssuesTask(this, pushQueue);
        // The new task is made pending and the gate is reset before the task is queued, so an
        // earlier task that finishes later finds itself superseded, and push checks wait for this
        // run's signal.
        synchronized (this) {
            this.pendingResolveTask = task;
            this.lock.reset();
        }
        this.executor.execute(task);
    }

    public void runOrCheckResolvable(@NotNull Runnable runnable, @NotNull WindowStateProvider callback, @NotNull DialogParent monitor) {
        if (runnable == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (callback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
        }
        if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
        }
        // Must run on the SWT thread, because the fast path below may run the push directly here.
        UiThread.checkSwtThread();
        synchronized (this.lock) {
            // Fast path only when a check has signaled and there is either no resolver or one
            // whose resolve has finished; a resolver then receives the push through startResolve,
            // otherwise the runnable runs at once.
            if (this.lock.isSignaled() && (this.resolver == null || this.resolver.isResolveFinished())) {
                if (this.resolver != null) {
                    this.resolver.startResolve(runnable, callback, monitor);
                }
                else {
                    runnable.run();
                }
                return;
            }
        }
        // Slow path: the dialog runs PushCheckTask on the executor, and the EdtPushRunner it
        // returns calls this method again on the UI thread.
        final PushCheckTask task = new PushCheckTask(this, monitor, runnable, callback);
        ProgressDialog.showTask(task, this.executor, "JIRA", false, false, monitor);
    }

    public void resolveBranchIssues(@NotNull GitRepositoryHandle repo, @NotNull Set mergeBases) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (mergeBases == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
        }
        JiraPushSupport.LOG.debug("runResolveTasks invoked");
        final IssueResolver resolver;
        synchronized (this.lock) {
            // The resolver is copied under the lock and used outside it.
            resolver = this.resolver;
        }
        if (resolver == null) {
            JiraPushSupport.LOG.debug("resolver is null");
            return;
        }
        // The repository must be a FileRepository2, or the cast throws; its directory is the key
        // into the maps ResolvableIssuesTask filled.
        final File file = ((FileRepository2)repo).getDirectory();
        final Map map = (Map)this.initializedRepos.get(file);
        if (map == null) {
            JiraPushSupport.LOG.debug("Repository '" + file + "' hasn't been initialized.");
            return;
        }
        final BugtraqUrl jiraUrl = (BugtraqUrl)this.jiraUrls.get(file);
        if (jiraUrl == null) {
            JiraPushSupport.LOG.debug("No JIRA URL known for '" + file + "'.");
            return;
        }
        final CommitReachability2 counter = CommitReachability2.create(repo);
        final Set issueKeys = new HashSet();
        // One counter spans all merge bases: each iteration adds that branch's remote commit as a
        // from point and its local tip as a to point, then lists the commits again, so later
        // iterations repeat earlier commits and the set absorbs the repeats. A branch missing from
        // the map aborts the whole call, even after earlier branches were processed.
        for (MergeInfo branch : (Set<MergeInfo>)mergeBases) {
            if (!map.containsKey(branch)) {
                JiraPushSupport.LOG.debug("Local branch '" + branch + "' hasn't been initialized.");
                return;
            }
            final TextSource2 remoteCommit = (TextSource2)map.get(branch);
            // A null remote commit, stored when none was found, adds no from point, leaving the
            // branch tip as the only bound.
            if (remoteCommit != null) {
                counter.addFrom(remoteCommit);
            }
            counter.addTo(repo.resolve(branch));
            final List list = new ArrayList();
            counter.collectCommitsAll(null, list, null, CancelToken.NEVER);
            final Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                for (IssueNode issue : (Collection<IssueNode>)IssueResolver.findIssues(repo.getCommitInfo((TextSource2)iterator.next()).getMessage(), jiraUrl)) {
                    issueKeys.add(issue.getName());
                }
            }
        }
        // The literal key is added every time, so runTasks never receives an empty set.
        issueKeys.add("pending");
        resolver.runTasks(issueKeys, TextSink.DUMMY, this.owner);
    }

    /**
     * resolver must be non-null, while monitor may be null, as the background call in
     * ResolvableIssuesTask passes it; a false result makes PushCheckTask cancel the push.
     */
    static boolean confirmPushAnyway(IssueResolver resolver, @NotNull ProgressMonitor progress, @Nullable DialogParent monitor) {
        if (progress == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
        }
        return resolver.resolveAll(progress, monitor, "Accessing JIRA has failed - push anyway?", "Push");
    }

    /**
     * Finds the commit that ResolvableIssuesTask walks from for ref, paired with its remote ref; a
     * null commit makes the task bound the walk by all remote-tracking branches, and a null ref
     * lets it use branches of every remote.
     */
    @NotNull
    static BlockSplit findResolvableCommit(@NotNull BranchName ref, @NotNull RemoteInfo remote, @NotNull GitRepositoryHandle repo) {
        if (ref == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (remote == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
        }
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
        }
        // A push specification takes precedence: the first listed branch that resolves locally
        // gives (commit, remote ref), and when none resolves the tracked-branch fallback is not
        // tried and (null, null) results.
        final BlockSplit qz = remote.resolvePush(ref, null, true, false);
        if (qz != null) {
            for (BranchName branch : (List<BranchName>)qz.getFirst()) {
                final RemoteEntry2 remoteEntry = (RemoteEntry2)qz.getSecond();
                if (branch != null && remoteEntry != null) {
                    final TextSource2 commit = repo.resolve(branch);
                    if (commit != null) {
                        final BlockSplit qz1 = new BlockSplit(commit, remoteEntry.toRef());
                        if (qz1 == null) {
                            throw new IllegalStateException(String.format("@NotNull method must not return null"));
                        }
                        return qz1;
                    }
                }
            }
        }
        else {
            // Without a push specification, the tracked branch's target gives (commit, null); with
            // no tracked branch either, the result is (null, null).
            final TrackingEntry find = remote.findTrackedBranch(ref);
            final BranchName branchRef = (find != null) ? find.getTargetRef() : null;
            if (branchRef != null) {
                final TextSource2 resolveCommit = repo.resolve(branchRef);
                if (resolveCommit != null) {
                    final BlockSplit qz2 = new BlockSplit(resolveCommit, null);
                    if (qz2 == null) {
                        throw new IllegalStateException(String.format("@NotNull method must not return null"));
                    }
                    return qz2;
                }
            }
        }
        final BlockSplit qz3 = new BlockSplit(null, null);
        if (qz3 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return qz3;
    }

    static {
        // The logger is shared with ResolvableIssuesTask and ResolvableBranchFilter, and the
        // property is read at the start of each ResolvableIssuesTask run.
        LOG = LoggerFactory.getLogger("norterex.push.jira");
        RESOLVE_ON_PUSH_PROP = new ResolveOnPushProp();
    }
}
