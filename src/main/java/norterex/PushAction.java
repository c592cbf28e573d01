/*
 * Drives pushing refs from one or more repositories. pushAll sorts each repository's refs into a
 * CommitChangeSet and looks for one remote shared by all its tags and branches. If a set can't be
 * settled that way, the user is sent to the per-repository Push To dialog of pushRepository.
 * Otherwise a summary confirmation runs, then the push check and the issue check, and pushNext
 * handles the sets in order: a tracking check, then executePush, which turns refs into a mapping
 * via pushRef and stores options in a shared RepoIssueCache for one final PushTask.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushAction {
    /**
     * Asked whether pushed history may be modified, and handed to PushController.
     */
    private final HasChanges context;
    private final EnvironmentFactory client;
    private final WindowStateProvider scheduler;
    /**
     * Package-private so PushConfirmAction can reach its task queue and suppression store; it also
     * supplies every dialog parent used here.
     */
    final ViewActionContext host;
    private final TaskContext runner;
    /**
     * Package-private so AddRemoteAction can ask it to add a remote.
     */
    final RemotePusher pusher;
    /**
     * May be null; it is passed unchanged into the issue check that pushAll starts.
     */
    private final BugtrackerContext options;

    /**
     * Adds one branch to the collector, by name or with an explicit refspec. If the branch has a
     * tracking entry but the info finds no ref for this remote, the outcome depends on the entry.
     * Push-as-new uses the branch's own ref name. A tracking target ref adds it by name. Otherwise
     * the branch goes to its upstream's ref name, and only if the tracked object's name matches
     * the remote; if not, it is skipped. Outside that case, tracking candidates mean add by name,
     * and anything else gets a refspec of its own name.
     */
    public static void pushRef(@NotNull BranchName name, @NotNull TrackingPrompt checker, @Nullable RemoteInfo info, @NotNull Describable2 remote,
            @NotNull PushCollector collector) {
        if (name == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        if (checker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        if (remote == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
        }
        if (collector == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
        }
        // Callers must pass a pushable ref; executePush only passes branches.
        Assertions.check(name.isPushable());
        // Compared by identity, so only the shared head instance takes this path; it adds no ref
        // and just marks the collector complete.
        if (name == BranchName.head) {
            collector.markComplete();
            return;
        }
        // Without repository state no decision can be made, so the branch is left out of the
        // collector.
        if (info == null) {
            return;
        }
        RemoteRef ref = info.findRemote(remote);
        TrackingEntry track = info.findTrackedBranch(name);
        if (track != null && ref == null) {
            if (checker.isPushAsNew()) {
                collector.addWithSpec(name, PushRefSpec.create(name.refName()));
                return;
            }
            if (track.getTargetRef() != null) {
                collector.add(name);
                return;
            }
            BranchName up = track.getUpstream();
            VcsType id = track.getRemoteObjectId();
            // The object id's text is wrapped in a NamedItem so it can be compared by name with
            // the remote; on a mismatch nothing is added.
            if (NamedItem.sameName(new NamedItem(id.toString()), remote)) {
                collector.addWithSpec(name, PushRefSpec.create(up.refName()));
            }
            return;
        }
        if (TrackingPrompt.hasTrackingCandidates(name, info)) {
            collector.add(name);
            return;
        }
        collector.addWithSpec(name, PushRefSpec.create(name.refName()));
    }

    /**
     * Every dependency except options must be non-null; a missing one is reported by its argument
     * index.
     */
    public PushAction(@NotNull HasChanges context, @NotNull EnvironmentFactory client, @NotNull WindowStateProvider scheduler, @NotNull ViewActionContext host, @NotNull TaskContext runner,
            @NotNull RemotePusher pusher, @Nullable BugtrackerContext options) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        if (client == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        if (scheduler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
        }
        if (host == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
        }
        if (runner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
        }
        if (pusher == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
        }
        this.context = context;
        this.client = client;
        this.scheduler = scheduler;
        this.host = host;
        this.runner = runner;
        this.pusher = pusher;
        this.options = options;
    }

    /**
     * Wraps one repository and its refs in a one-entry map so this case runs through the same path
     * as pushAll.
     */
    public void push(@NotNull GitRepoSnapshot repository, @NotNull List refs, TreeContext context) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        if (refs == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        this.pushAll(Collections.singletonMap(repository, new BlockSplit(refs, context)));
    }

    /**
     * Expects a map from GitRepoSnapshot to a BlockSplit of ref list and TreeContext. Returns
     * without pushing anything when a branch tracks a local branch or when more than one
     * repository needs its own dialog.
     */
    public void pushAll(@NotNull Map repositoryMap) {
        if (repositoryMap == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        // One CommitChangeSet per map key, in key-set order; every later step works from this
        // list.
        ArrayList created = new ArrayList();
        for (GitRepoSnapshot repository : (Set<GitRepoSnapshot>) repositoryMap.keySet()) {
            BlockSplit block = (BlockSplit) repositoryMap.get(repository);
            CommitChangeSet tuple = new CommitChangeSet(repository, (TreeContext) block.getSecond());
            created.add(tuple);
            // renamed keeps every ref that survives head resolution, while added, modified and
            // removed split it into tags, branches and everything else.
            tuple.renamed = new ArrayList();
            tuple.ancestry = new PushCollector();
            tuple.tree = new TrackingPrompt(tuple.commit.getState());
            for (BranchName ref : (List<BranchName>) block.getFirst()) {
                // A head ref stands for the repository's link; when getLink returns null the ref
                // is skipped entirely.
                if (ref.isHead()) {
                    ref = repository.getLink();
                }
                if (ref == null) continue;
                tuple.renamed.add(ref);
                if (ref.isTag()) {
                    tuple.added.add(ref);
                    tuple.ancestry.add(ref);
                    continue;
                }
                if (ref.isBranch()) {
                    tuple.modified.add(ref);
                    tuple.ancestry.add(ref);
                    continue;
                }
                // Refs that are neither tag nor branch land here, and any such ref sends this set
                // to the Push To dialog below.
                tuple.removed.add(ref);
            }
            RemoteInfo info = repository.getState();
            List urls = RemoteUrlUtil.listUrls(info, true);
            // Tags get a remote picked without a branch; with no tags the state starts null and
            // the first branch sets it. Example: tags resolve to remote A and a branch to B, so
            // state becomes null and the set needs the dialog.
            tuple.state = tuple.added.size() > 0 ? RemoteResolver.pickRemote(null, info, urls, true) : null;
            // all local branches must resolve to the same remote, otherwise no common remote is kept
            for (BranchName ref2 : (List<BranchName>) tuple.modified) {
                TrackingConfig guest = info.findTrackingTarget(ref2);
                // This error aborts the whole pushAll call, so no repository is pushed, not just
                // this one.
                if (guest != null && guest.getTargetRef() != null && guest.isSymbolic()) {
                    Dialogs.showErrorAsync("Push", "Can't push a local branch which is tracking another local branch.",
                            "You are trying to push a local branch which is tracking another local branch." +
                                    " This operation has no well-defined meaning.\n\nIf you want to update" +
                                    " the local tracked branch, check out the tracked branch and merge the" +
                                    " changes into it.\n\nIf you want to actually push the current branch to a" +
                                    " remote repository, use Push To or change the tracking configuration.",
                            false, this.host.getDialogParent());
                    return;
                }
                RemoteUrlEntry entry = RemoteResolver.pickRemote(ref2, info, urls, true);
                // No remote for this branch, or one other than the remote found so far (compared
                // by reference), clears the common remote; breaking skips further lookups since
                // the set needs the dialog anyway.
                if (entry == null || tuple.state != null && tuple.state != entry) {
                    tuple.state = null;
                    break;
                }
                tuple.state = entry;
            }
        }
        CommitChangeSet single = null;
        for (CommitChangeSet c : (List<CommitChangeSet>) created) {
            // A set needs the dialog when it holds other refs or has no common remote. Example: a
            // repository whose only ref was a head with no link ends with empty lists and null
            // state, so it lands here and pushRepository then reports nothing to push.
            if (c.removed.size() <= 0 && c.state != null) continue;
            // Two such sets can't share one Push To dialog, so the whole operation stops.
            if (single != null) {
                Dialogs.showErrorAsync("Push", "Can't perform this push to multiple roots.", "This push is too complex to be captured in a single dialog. Hence, push to each repository invidually.",
                        false, this.host.getDialogParent());
                return;
            }
            single = c;
        }
        // Only this one set goes to pushRepository, with all remotes listed; the other sets in
        // created are not pushed by this call.
        if (single != null) {
            this.pushRepository(single.commit, single.renamed, true, single.parent);
            return;
        }
        // From here on every set has a non-null state and an empty removed list, which pushNext
        // and buildMessages rely on. The controller sees only branches per repository.
        PushController controller = PushController.create(PushAction.repositoryMap(created), false, this.client, this.context,
                this.runner);
        DialogParent dialog = this.host.getDialogParent();
        JiraPushSupport jira = new JiraPushSupport(this.client, this.options, this.runner, dialog);
        // Unlike the controller, the issue check receives every kept ref per repository, tags
        // included.
        jira.startResolveCheck(JiraPushSupport.fromRepositoryCommits(PushAction.tagMap(created)));
        StringBuilder title = new StringBuilder();
        StringBuilder msg = new StringBuilder();
        this.buildMessages(created, title, msg);
        // Suppressible under the key git.push. On confirmation the push check runs, then the issue
        // step, and only then pushNext with a fresh cache. pushNext gets a copy of created because
        // it removes entries as it goes.
        CheckboxDialog.showIfNotSuppressed(PushTexts.pushActionName(), title.toString(), msg.toString(), PushTexts.pushTitle(), this.host.getSuppressionStore(),
                "git.push", dialog, () -> controller.checkPush(true, false, chk -> jira.runOrCheckResolvable(() -> {
                    RepoIssueCache cache = new RepoIssueCache(jira);
                    this.pushNext(new ArrayList(created), cache, chk);
                }, this.scheduler, dialog), dialog));
    }

    /**
     * Shows the Push To dialog for one repository; includeAll is passed to RemoteUrlUtil.listUrls
     * when collecting remotes, and pushAll passes true.
     */
    public void pushRepository(@NotNull GitRepoSnapshot repository, @NotNull List refs, boolean includeAll, TreeContext context) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        if (refs == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        ArrayList<BranchName> r = new ArrayList<BranchName>(refs);
        Iterator<BranchName> it = r.iterator();
        while (it.hasNext()) {
            BranchName next = it.next();
            // Keeps only refs that are pushable or tags; filtering a copy leaves the caller's list
            // untouched.
            if (!next.isPushable() && !next.isTag()) {
                it.remove();
            }
        }
        DialogParent dialog = this.host.getDialogParent();
        if (r.isEmpty()) {
            Dialogs.showErrorAsync(PushTexts.pushToLabel(), "No tags or local branches to push.", "You can only push tags or local branches.", false, dialog);
            return;
        }
        List urls = RemoteUrlUtil.listUrls(repository.getState(), includeAll);
        if (urls.isEmpty()) {
            // With no remote configured, AddRemoteAction is offered instead; the push itself is
            // not retried afterwards.
            new CheckboxDialog(PushTexts.pushToLabel(), "Do you want to add a remote?", "There is no remote repository configured yet. To push, you first need to configure that. After having added the remote, invoke Push again.", "Add Remote", false, null, dialog).show(new AddRemoteAction(this, repository));
            return;
        }
        // PushConfirmAction later queues the task with the cache this dialog builds.
        PushToDialog d = new PushToDialog(urls, r, repository, context, this.context.isAllowModificationOfPushedHistory(), dialog);
        d.show(new PushConfirmAction(this, d, dialog));
    }

    /**
     * Takes sets from the front of the list one at a time. The next set starts only inside the
     * tracking check's callback, so sets run strictly in order. If the check never calls back,
     * later sets and the final PushTask are not reached. Example: with sets for R1 and R2, R1's
     * options are cached, then R2's, then the empty list queues one PushTask carrying both.
     */
    private void pushNext(List changes, @NotNull RepoIssueCache cache, @NotNull PushCheckResult chk) {
        if (cache == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        if (chk == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
        }
        if (changes.size() > 0) {
            CommitChangeSet tuple = (CommitChangeSet) changes.remove(0);
            // state is non-null here because pushAll only reaches pushNext when every set has a
            // common remote.
            tuple.tree.checkTracking(tuple.modified, tuple.state.getEntry(), tuple.parent, this.host.getDialogParent(), () -> {
                if (chk == null) {
                    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
                }
                if (cache == null) {
                    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
                }
                this.executePush(chk, cache, tuple.commit, tuple.state, tuple.tree, tuple.renamed, tuple.parent);
                this.pushNext(changes, cache, chk);
            });
            return;
        }
        // Runs once the list is empty, queuing one task for everything collected in the cache.
        this.host.getTaskQueue().execute(new PushTask(cache, this.host.getDialogParent()),
                JiraPushAction.createObjectProgress("Push", "git.push", this.host.getSuppressionStore(), false));
    }

    /**
     * Several sets give totals, e.g. 3 branches and 1 tag over 2 repositories yield "You are about
     * to push 3 local branches and 1 tags to 2 repositories." One set names a lone branch or tag,
     * e.g. branch 'dev' plus 2 tags yields the title "Do you want to push branch 'dev' and the
     * selected tags?" and "1 branch and 2 tags will be pushed to" followed by the remote name.
     */
    private void buildMessages(List changes, StringBuilder title, StringBuilder msg) {
        title.append("Do you want to push ");
        if (changes.size() > 1) {
            title.append("to multiple repositories?");
            int branches = 0;
            int tags = 0;
            for (CommitChangeSet tuple : (List<CommitChangeSet>) changes) {
                branches += tuple.modified.size();
                tags += tuple.added.size();
            }
            msg.append("You are about to push ");
            if (branches > 0) {
                msg.append(branches);
                msg.append(" local branches");
            }
            if (tags > 0) {
                if (branches > 0) {
                    msg.append(" and ");
                }
                msg.append(tags);
                msg.append(" tags");
            }
            msg.append(" to ");
            msg.append(changes.size());
            msg.append(" repositories.");
        } else {
            // With a single set, state is its common remote, which is non-null on this path.
            CommitChangeSet change = (CommitChangeSet) changes.get(0);
            List<BranchName> branches2 = change.modified;
            List<BranchName> tags2 = change.added;
            RemoteUrlEntry state = change.state;
            int branchCount = branches2.size();
            int tagCount = tags2.size();
            if (branchCount == 1) {
                title.append("branch '");
                title.append(branches2.get(0).getTitle());
                title.append("'");
                msg.append("1 branch");
            } else if (branchCount > 1) {
                title.append("the selected branches");
                msg.append(branchCount);
                msg.append(" branches");
            }
            if (tagCount > 0 && branchCount > 0) {
                title.append(" and ");
                msg.append(" and ");
            }
            if (tagCount == 1) {
                title.append("tag '");
                title.append(tags2.get(0).getTitle());
                title.append("'");
                msg.append("1 tag");
            } else if (tagCount > 1) {
                title.append("the selected tags");
                msg.append(tagCount);
                msg.append(" tags");
            }
            title.append("?");
            msg.append(" will be pushed to '");
            msg.append(state.getName());
            msg.append("'.");
        }
    }

    @NotNull
    private static Map repositoryMap(List changes) {
        // Maps each repository to its branches only; keys are unique because pushAll made one set
        // per map key.
        HashMap<GitRepoSnapshot, List<BranchName>> map = new HashMap<GitRepoSnapshot, List<BranchName>>();
        for (CommitChangeSet tuple : (List<CommitChangeSet>) changes) {
            map.put(tuple.commit, tuple.modified);
        }
        if (map == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return map;
    }

    @NotNull
    private static Map tagMap(List changes) {
        // Maps each repository to every kept ref in renamed, tags and branches alike.
        HashMap<GitRepoSnapshot, List<BranchName>> map = new HashMap<GitRepoSnapshot, List<BranchName>>();
        for (CommitChangeSet tuple : (List<CommitChangeSet>) changes) {
            map.put(tuple.commit, tuple.renamed);
        }
        if (map == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return map;
    }

    /**
     * Builds push options for one set and stores them in the cache instead of pushing; the
     * PushTask queued later by pushNext is given this cache.
     */
    private void executePush(@Nullable PushCheckResult cr, RepoIssueCache cache, GitRepoSnapshot repository, RemoteUrlEntry state, TrackingPrompt checker, @NotNull List refs, @NotNull TreeContext context) {
        if (refs == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
        }
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"6"}));
        }
        // The tracking prompt's auto-configure flag becomes the flag for building the mapping.
        boolean force = checker.isAutoConfigure();
        PushCollector builder = new PushCollector();
        RemoteInfo info = repository.getState();
        // Branches go through pushRef to choose a name or refspec; tags and other refs are added
        // as they are.
        for (BranchName ref : (List<BranchName>) refs) {
            if (ref.isBranch()) {
                PushAction.pushRef(ref, checker, info, state, builder);
                continue;
            }
            builder.add(ref);
        }
        if (cr != null) {
            // With a check result, PushController adds its required branches to the same collector
            // before the mapping is built.
            PushController.forEachRequiredBranch(cr, builder);
        }
        PushRefMapping mapping = builder.build(force);
        // Force is requested only when a check result exists and reports that force is required;
        // the tree context's root travels with the options.
        cache.put(new PushOptions(repository, state.getEntry(), mapping, cr != null && cr.getForceRequired(), context.getRoot()));
    }
}
