/*
 * Starts pull-request creation for a branch: a null branch only gets a warning, otherwise a
 * background runner reads the repository's local and remote refs and the review database. The
 * runner works out which target branches the dialog may offer and which remote to record, and
 * fails if no target qualifies. It then builds a PullRequestRepository from the local reviews and
 * all refs, and switches to the UI thread to show PullRequestCreateDialog. The chosen remote
 * reaches CreatePullRequestTask through a one-element array shared with the dialog's confirm task.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreatePullRequestAction {

    public static void createPullRequest(@NotNull GitRepoSnapshot repo, @Nullable BranchName branch,
                                         @NotNull ViewActionContext context, @NotNull final ReviewContext reviewContext) {
        // A null branch shows only the warning and queues no runner.
        if(branch == null) {
            MessageDialog.showWarning("Create Pull Request",
                    "Can't create a pull-request on a purely local branch.",
                    "Please select a branch which tracks a remote branch.", false, context.getDialogParent()).show(OptionHandler.DUMMY);
            return;
        }
        // The lambda runs on the task queue, and the try block closes the environment when it
        // ends, so all the data the dialog needs is gathered inside it.
        context.getTaskQueue().setRunner((factory, mon, canc, parent) -> {
            try(ClientEnvironment env = factory.createClientEnvironment(repo)) {
                GitRepositoryHandle loc = env.getGitRepo();
                ArrayList ls = new ArrayList<>();
                ArrayList rs = new ArrayList<>();
                // ls receives the local refs and rs the remote refs; gr and gr2 are their branch
                // names.
                BranchRefs2.collectRefs(null, ls, rs, loc.getRepository());
                List<BranchName> gr = RefTarget.refsOf(ls);
                List<BranchName> gr2 = RefTarget.refsOf(rs);
                ReviewDatabase db = new ReviewDatabase(env);
                UserDirectory userDirectory = UserDirectory.of(db);
                Set<Describable2> mc = db.requireDatabase().getExcluded();
                Set<BranchName> allowedBranchesSet = new HashSet<>();
                // Holder so the dialog's task can pick up the review remote chosen below
                Describable2[] remoteRef = new Describable2[1];
                // A ref that is not a branch is turned into a BranchName built from its ref name,
                // so getTitle yields the plain name used in the remote lookups below.
                BranchName act = branch.isBranch() ? branch : BranchName.of(branch.refName());
                // With an empty excluded set every local branch is a valid target and remoteRef
                // stays null.
                if(mc.isEmpty()) { // Any configured reviews?
                    allowedBranchesSet.addAll(gr);
                } else {
                    for(Describable2 ebr: mc) {
                        // For an entry whose description is origin and a branch titled feature,
                        // this is feature under remote origin; entries whose remote lacks that
                        // branch are skipped.
                        BranchName backing = BranchName.remoteBranch(ebr.getDescription(), act.getTitle());
                        if(! gr2.contains(backing))
                            continue; // Review remote does not have the same branch/name
                        // For a matching entry, each remote branch other than master records that
                        // entry in remoteRef, and those on the entry's own remote are added as
                        // targets; with several matching entries the last one processed is left in
                        // remoteRef.
                        for(BranchName remoteBranch : gr2)
                            if(! remoteBranch.refName().equals(BranchName.master.refName())) {
                                remoteRef[0] = ebr;
                                if(NamedItem.sameName(remoteBranch.remote(), ebr))
                                    allowedBranchesSet.add(BranchName.of(remoteBranch.refName()));
                            }
                    }
                }
                final Set<BranchName> allowedBranches = allowedBranchesSet;
                // An empty set means there is no target to offer, so the runner aborts with this
                // error instead of opening the dialog.
                if(allowedBranches.isEmpty()) {
                    throw new NorteRexException("Branch '" + act.getTitle() + "' is not yet pushed.",
                            "None of the review-enabled remotes contains a branch '" + act.getTitle()
                                    + "'. Push your branch first to at least one remote, then create the Pull Request.");
                }
                PullRequestRepository prs = PullRequestRepository.create(db.findLocalReviews(Collections.emptySet(), null, null, Collections.emptySet(), null), PersonInfo.UNKNOWN,
                        CollectionUtils.concat(new List[]{ls, rs}), loc);
                // syncExec runs the dialog creation on the UI thread and waits for it.
                UiThread.syncExec(() -> {
                    PullRequestCreateDialog dialog = new PullRequestCreateDialog(allowedBranches, prs,
                            act, userDirectory, repo.getSubmodules(), reviewContext.getStorage().getStatusSource(), parent);
                    dialog.show(new CreatePullRequestTask(dialog, context, repo, parent, remoteRef, branch));
                });
                // The runner gives the queue no result; its work ends with the dialog.
                return null;
            }
        });
    }
}
