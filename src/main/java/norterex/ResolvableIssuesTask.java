/*
 * Background check that works out which JIRA issues a push would newly bring to the remote. For
 * each repository directory in the push queue it opens a client environment, skips repositories
 * without bugtraq configuration or URL, and expands the push targets into local commits. For each
 * branch the filter accepts, it walks to the local commit from the remote commit or from
 * remote-tracking branches, collecting a pushed list and a pushable list. Issue names from pushed
 * commits are then subtracted from those in pushable commits and pending messages, and the
 * resolver is published with the gate signaled, unless a newer task has taken over.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class ResolvableIssuesTask implements Runnable {
    final FileSet pushQueue;
    final JiraPushSupport integration;

    ResolvableIssuesTask(JiraPushSupport integration, FileSet pushQueue) {

        super();

        this.integration = integration;
        this.pushQueue = pushQueue;
    }

    @Override
    public void run() {
        try {
            // The issue lookups throw NorteRexException without declaring it; this lets the catch below compile
            if (false) {
                throw (NorteRexException) null;
            }
            // Disabled, or no JIRA context: the gate is signaled so waiting push checks go on, and
            // resolver is left as it is.
            if (this.integration.jiraContext == null || !JiraPushSupport.RESOLVE_ON_PUSH_PROP.getValue()) {
                JiraPushSupport.LOG.debug(" ... environment == null || !ENABLED");
                this.integration.lock.signal();
                return;
            }
            // Issue names seen in pushed commits, names already taken as resolvable (a set add
            // returning false marks a duplicate), and the resolvable IssueNodes themselves; all
            // three span every repository in the queue.
            final Set pushedIssueKeys = new HashSet();
            final Set resolvableKeys = new HashSet();
            final Set resolvable = new HashSet();
            for (File file : (Set<File>)this.pushQueue.keySet()) {
                final Map map = new HashMap();
                // The map is registered before the configuration checks, so a skipped repository
                // still counts as initialized for resolveBranchIssues, which then stops at its
                // missing URL.
                this.integration.initializedRepos.put(file, map);
                final Set targetsOf = this.pushQueue.get(file);
                JiraPushSupport.LOG.debug(" checking " + file + ": " + targetsOf);
                // The environment is closed when each repository is done, including on the
                // continue paths.
                try (ClientEnvironment environment = this.integration.environmentFactory.createClientEnvironment(new DirectoryRepository(file))) {
                    final AppRegistry bugtraqConfig = CommitSupport.findTemplateCommit(environment);
                    if (bugtraqConfig == null) {
                        JiraPushSupport.LOG.debug(" ... bugtraqConfig == null");
                        continue;
                    }
                    final BugtraqUrl url = (BugtraqUrl)GitCommitAction.findBugtraqInfo(bugtraqConfig).getFirst();
                    if (url == null) {
                        JiraPushSupport.LOG.debug(" ... url == null");
                        continue;
                    }
                    this.integration.jiraUrls.put(file, url);
                    final Set commitsToPush = new HashSet();
                    final GitRepositoryHandle gitRepo = environment.getGitRepo();
                    final RemoteInfo remotes = RemoteInfo.fromHandle(gitRepo, environment.getCredentialsProvider());
                    // With no explicit targets, every ref collected from the repository is
                    // checked.
                    if (targetsOf.isEmpty()) {
                        final List list = new ArrayList();
                        BranchRefs2.collectRefs(null, list, null, gitRepo.getRepository());
                        commitsToPush.addAll(list);
                    }
                    else {
                        for (PushTarget2 target : (Set<PushTarget2>)targetsOf) {
                            BranchName branch = target.getCommit();
                            if (branch == null) {
                                continue;
                            }
                            // A head target is replaced by the actual head ref, and skipped when
                            // there is none.
                            if (branch.isHead()) {
                                branch = gitRepo.getHeadRef();
                                if (branch == null) {
                                    continue;
                                }
                            }
                            // A preset commit takes precedence over resolving the branch name.
                            TextSource2 resolveCommit = target.getBranch();
                            if (resolveCommit == null) {
                                resolveCommit = gitRepo.resolve(branch);
                            }
                            commitsToPush.add(new RefTarget(resolveCommit, branch));
                        }
                    }
                    JiraPushSupport.LOG.debug(" ... commitsToPush=" + commitsToPush);
                    final ResolvableBranchFilter filter = new ResolvableBranchFilter(gitRepo, environment.getCredentialsProvider());
                    for (CommitRefProvider ref : (Set<CommitRefProvider>)commitsToPush) {
                        JiraPushSupport.LOG.debug(" checking " + ref);
                        final BranchName branch = ref.getRef();
                        // Branches the filter rejects add no commits and no map entries.
                        if (!filter.isResolvableBranch(branch)) {
                            JiraPushSupport.LOG.debug(" ... !isResolvableBranch");
                            continue;
                        }
                        final CommitReachability2 counter = CommitReachability2.create(gitRepo);
                        counter.addTo(ref.getCommitId());
                        final BlockSplit pushTarget = JiraPushSupport.findResolvableCommit(branch, remotes, gitRepo);
                        final TextSource2 remoteCommit = (TextSource2)pushTarget.getFirst();
                        final List pushed = new ArrayList();
                        final List pushable = new ArrayList();
                        // With a remote commit, the first walk runs from it to the local commit; a
                        // second walk to the same commit starts from remote-tracking branches, and
                        // pushable keeps only the commits that walk also lists, so [c1, c2, c3]
                        // checked against [c2, c3] leaves [c2, c3].
                        if (remoteCommit != null) {
                            counter.addFrom(remoteCommit);
                            counter.collectCommitsAll(pushed, pushable, null, CancelToken.NEVER);
                            final RemoteRef remote = (RemoteRef)pushTarget.getSecond();
                            final CommitReachability2 otherCounter = CommitReachability2.create(gitRepo);
                            otherCounter.addTo(ref.getCommitId());
                            for (BranchName other : BranchRefs2.listRemoteTrackingBranches(gitRepo)) {
                                // Branches of another remote and branches the filter rejects are
                                // skipped only when a remote ref is known; with a null ref every
                                // remote-tracking branch is used.
                                if (remote != null && (!Objects.equals(other.remote(), remote) || !filter.isResolvableBranch(other))) {
                                    continue;
                                }
                                final TextSource2 otherCommit = gitRepo.resolve(other);
                                if (otherCommit != null) {
                                    otherCounter.addFrom(otherCommit);
                                }
                            }
                            final List pushable2 = new ArrayList();
                            otherCounter.collectCommitsAll(null, pushable2, null, CancelToken.NEVER);
                            pushable.retainAll(pushable2);
                            JiraPushSupport.LOG.debug(" ... pushable2=" + pushable2);
                        }
                        else {
                            // No remote commit: every remote-tracking branch bounds the walk,
                            // without the filter.
                            for (BranchName other : BranchRefs2.listRemoteTrackingBranches(gitRepo)) {
                                final TextSource2 otherCommit = gitRepo.resolve(other);
                                if (otherCommit != null) {
                                    counter.addFrom(otherCommit);
                                }
                            }
                            counter.collectCommitsAll(pushed, pushable, null, CancelToken.NEVER);
                        }
                        JiraPushSupport.LOG.debug(" ... pushable=" + pushable);
                        JiraPushSupport.LOG.debug(" ... pushed=" + pushed);
                        // The remote commit, possibly null, is stored under both the branch and
                        // the commit id; resolveBranchIssues tests presence with containsKey, so a
                        // null value still marks the branch as initialized.
                        map.put(branch, remoteCommit);
                        map.put(new LabeledValue(ref.getCommitId()), remoteCommit);
                        // Issue names in pushed commits are later removed from the resolvable set,
                        // across all repositories.
                        for (TextSource2 commit : (List<TextSource2>)pushed) {
                            for (IssueNode issue : (Collection<IssueNode>)IssueResolver.findIssues(gitRepo.getCommitInfo(commit).getMessage(), url)) {
                                pushedIssueKeys.add(issue.getName());
                            }
                        }
                        JiraPushSupport.LOG.debug(" ... pushedIssueKeys=" + pushedIssueKeys);
                        for (TextSource2 commit : (List<TextSource2>)pushable) {
                            // A commit in both lists is not scanned, so only commits found solely
                            // in the pushable list add issues.
                            if (pushed.contains(commit)) {
                                JiraPushSupport.LOG.debug(" ... won't process " + commit);
                                continue;
                            }
                            for (IssueNode issue : (Collection<IssueNode>)IssueResolver.findIssues(gitRepo.getCommitInfo(commit).getMessage(), url)) {
                                if (resolvableKeys.add(issue.getName())) {
                                    JiraPushSupport.LOG.debug(" ... resolvable " + issue.getName());
                                    resolvable.add(issue);
                                }
                            }
                        }
                        // The pending message for this directory is scanned once per checked ref,
                        // with duplicates dropped by name, and only when at least one ref passes
                        // the filter.
                        final String pendingMessage = (String)this.integration.pendingCommitMessages.get(file);
                        if (pendingMessage != null) {
                            for (IssueNode issue : (Collection<IssueNode>)IssueResolver.findIssues(pendingMessage, url)) {
                                if (resolvableKeys.add(issue.getName())) {
                                    JiraPushSupport.LOG.debug(" ... resolvable " + issue.getName());
                                    resolvable.add(issue);
                                }
                            }
                        }
                    }
                    // Checked after each repository: a superseded task returns without signaling
                    // and leaves the gate to the newer task.
                    synchronized (this.integration.lock) {
                        if (this.integration.pendingResolveTask != this) {
                            return;
                        }
                    }
                }
            }
            final IssueResolver resolver;
            // The final supersession check, the filtering and the publication happen in one lock
            // hold; for example, resolvable ABC-1 and ABC-2 with ABC-2 in pushedIssueKeys leaves
            // only ABC-1 unresolved.
            synchronized (this.integration.lock) {
                if (this.integration.pendingResolveTask != this) {
                    return;
                }
                JiraPushSupport.LOG.debug("Filtering resolvable packets");
                final Set unresolved = new HashSet();
                for (IssueNode issue : (Set<IssueNode>)resolvable) {
                    if (!pushedIssueKeys.contains(issue.getName())) {
                        unresolved.add(issue);
                    }
                }
                // create may return null, which the check below handles and PushCheckTask treats
                // as nothing to ask.
                resolver = this.integration.resolver = IssueResolver.create(this.integration.jiraContext, unresolved);
                this.integration.lock.signal();
            }
            if (resolver != null) {
                // Runs resolveAll at once with a no-op monitor and no dialog parent; its answer is
                // ignored here.
                JiraPushSupport.confirmPushAnyway(resolver, ProgressMonitor.NO_OP, null);
            }
        }
        catch (NorteRexException kr) {
            // A NorteRexException from any repository ends the whole run, and it is logged with
            // its stack trace.
            JiraPushSupport.LOG.error(kr.getMessage(), (Throwable)kr);
            synchronized (this.integration.lock) {
                // Waiting push checks continue with no resolver, unless a newer task owns the gate.
                if (this.integration.pendingResolveTask == this) {
                    this.integration.resolver = null;
                    this.integration.lock.signal();
                }
            }
        }
    }
}
