/*
 * Keeps two commits for the branch an edit currently targets: one looked up from the branch's
 * revision history (targetNode) and one from the copy source of the nearest copied ancestor path
 * (sourceNode). openWithRevision and addWithCopy both clear this state and the children list and
 * then recompute both commits, so setFilter must have supplied the change source first. getBase
 * returns targetNode, getTarget returns sourceNode, and getCurrentNode prefers the copy-derived
 * commit. The static findCopyFrom chooses between the commit recorded for a revision and the
 * commit a Git ref currently points at.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for DeltaEditor implementations that track revision numbers and cross-branch copy source information.
 */
public abstract class RevisionTrackingEditor extends NoOpEditor implements RevisionSource2 {

    protected final ChangeReceiver editContext;
    protected final GitSvnRepository repository;
    protected final SvnRemote revisionSource;
    /**
     * Commit from fetchNode; null when the branch history holds no commit for the last fetched
     * revision.
     */
    protected CommitHash targetNode;
    /**
     * Commit derived from a copy source by resolveNode; null when no copied ancestor resolves.
     */
    protected CommitHash sourceNode;
    /**
     * Raw list reset on every openWithRevision or addWithCopy; callers get the live list, not a copy.
     */
    protected final List children;

    /**
     * Set through setFilter and dereferenced in every open or add, so it must be set before either
     * runs.
     */
    protected ChangeSource attributeSource;

    public RevisionTrackingEditor( ChangeReceiver editContext,
                                   GitSvnRepository repository,
                                   SvnRemote revisionSource) {
        this.editContext = editContext;
        this.repository = repository;
        this.revisionSource = revisionSource;
        children = new ArrayList();
        sourceNode = null;
        targetNode = null;
    }

    @Override
    public void setFilter(ChangeSource attributeSource) {
        this.attributeSource = attributeSource;
   }

    @Override
    public CommitHash getBase() {
        return targetNode;
    }

    @Override
    public CommitHash getTarget() {
        return sourceNode;
    }

    @Override
    public List getChildren() {
        return children;
    }

    @Override
    public void openWithRevision(@NotNull BranchBinding branch, long revision) {
        // Both branch hooks run the same sequence; the revision and copy arguments are not used
        // here.
        reset();
        targetNode = fetchNode(branch);
        sourceNode = resolveNode(attributeSource, branch);
    }

    @Override
    public void addWithCopy(@NotNull BranchBinding branch, @Nullable String copyPath, long copyRev) {
        reset();
        targetNode = fetchNode(branch);
        sourceNode = resolveNode(attributeSource, branch);
    }

    /**
     * The copy-derived commit wins; otherwise the revision-history commit, and null if neither is
     * known.
     */
    protected CommitHash getCurrentNode() {
        if (sourceNode != null) {
            return sourceNode;
        } else if (targetNode != null) {
            return targetNode;
        }
        return null;
    }

    /**
     * Resolves the commit that a copied branch originated from.
     *
     * @param attributeSource copy source information
     * @param branch          binding to resolve copy source for
     * @return commit where branch copy originated from, or null
     */
    protected CommitHash resolveNode(ChangeSource attributeSource, BranchBinding branch) {
        // Walks from the branch's local path upward. An ancestor with no change entry or with a
        // plain modification is skipped; one with a copy source maps the rest of the path onto
        // that source and returns the commit found there, or keeps climbing if none is found; an
        // add or replace without copy source ends the search with null. E.g. for local path
        // b/x/dir with b/x copied from trunk at 10, trunk/dir is looked up at revision 10.
        ChangeList changes = attributeSource.getCommitRef();
        String path = branch.getLocal();
        String part = path;
        while (part.length() > 0) {
            ChangeEntry2 change = changes.getEntry(part);

            if (change == null) {
                part = PathUtils3.getParentPath(part);
                continue;
            }
            String copyPath = change.getCopyFromPath();
            if (copyPath != null) {
                String suffix = PathUtils3.tryRelativize(part, path);
                CommitHash commit = lookupNode(PathUtils3.joinPaths(copyPath, Checks.notNull(suffix)),
                        change.getCopyFromRevision());
                if (commit == null) {
                    part = PathUtils3.getParentPath(part);
                    continue;
                } else {
                    return commit;
                }
            } else if (change.isAdd() || change.isReplaced()) {
                break;
            }

            part = PathUtils3.getParentPath(part);
        }

        return null;
    }

    /**
     * Returns the commit id for the specified binding in the specified revision.
     *
     * @param branch binding to get commit id for
     * @return commit, or null
     */
    @Nullable
    protected CommitHash fetchNode(BranchBinding branch) {
        // The lookup uses the last fetched revision and passes the same binding twice, so
        // findCopyFrom's binding comparison always matches and only its revision test can return
        // early.
        RevisionHistory branchRevs = revisionSource.getBranch(branch.getRemoteRef());
        long currentRev = revisionSource.getLastRevision();
        return RevisionTrackingEditor.findCopyFrom(repository, revisionSource, branchRevs, branch,
                attributeSource.getTimeMillis(), branch, currentRev);
    }

    /**
     * Clears the state that both branch hooks rebuild, including the live list handed out by
     * getChildren.
     */
    protected void reset() {
        sourceNode = null;
        targetNode = null;
        children.clear();
    }

    /**
     * Returns the commit from which an added branch originated.
     * The commit is decided based on various revision numbers and other branch information.
     *
     * @return the commit from which the branch originated, or null if it cannot be determined
     */
    public static CommitHash findCopyFrom( GitSvnRepository repository,
                                           SvnRemote revisions,
                                           RevisionHistory branch,
                                           BranchBinding branchBinding,
                                           long rev,
                                           BranchBinding currentBranchBinding,
                                           long currentRev) {

        // No commit at currentRev in the branch history means no answer at all.
        CommitHash revBasedNode = branch.getAt(currentRev);
        if (revBasedNode == null) {
            return null;
        }

        // The Git ref is consulted only when the same binding advances by exactly one revision;
        // e.g. currentRev 41 with rev 42 goes on, while rev 50 returns the history commit at once.
        if (!branchBinding.equals(currentBranchBinding) ||
                rev != currentRev + 1) {
            return revBasedNode;
        }

        CommitHash gitBasedNode = repository.findRefCommit(currentBranchBinding.getRemoteRef());
        boolean sameId = true;
        // sameId starts true and is cleared when the ref has no commit or currentRev lies beyond
        // the remote's last revision.
        if (gitBasedNode == null) {
            sameId = false;
        }
        if (sameId && currentRev > revisions.getLastRevision()) {
            sameId = false;
        }

        boolean gitRevMapped = false;
        // gitRevMapped needs three agreements: the ref's commit was imported as currentRev, its
        // branch mapping is this binding, and the tracker's entry list for the one-revision range
        // [currentRev, currentRev] starts at currentRev.
        if (gitBasedNode != null) {
            CommitMeta imported = repository.getRemoteTracker().findTree(gitBasedNode);
            gitRevMapped = imported != null && imported.getRevision() == currentRev;
            if (gitRevMapped) {
                BranchMapping mapping = repository.findBranchMapping(imported,
                        revisions.getRemote());
                if (mapping == null || !mapping.getBranch().equals(branchBinding)) {
                    gitRevMapped = false;
                } else {
                    LongRange range = new LongRange(currentRev, RangeBound.INCLUDING,
                            currentRev, RangeBound.INCLUDING, 1L);
                    List revs = repository.getRemoteTracker().listEntries(revisions.getUuid(),
                            branchBinding.getRemoteRef().getName(), range);
                    if (revs.size() == 0 || ((RevisionRecord) revs.get(0)).getRevision() != currentRev) {
                        gitRevMapped = false;
                    }
                }
            }
        }

        if (sameId) {
            sameId = revBasedNode.equals(gitBasedNode);
        }

        // The ref's commit is returned only when it is mapped to currentRev and not known to equal
        // the history commit; every other outcome returns the history commit.
        if (sameId && gitRevMapped) {
            return revBasedNode;
        } else if (gitRevMapped) {
            return gitBasedNode;
        } else {
            return revBasedNode;
        }
    }

    /**
     * Finds which configured branch owns the copy source path and reads that branch's commit at
     * the copy revision; null when the path is null or belongs to no branch.
     */
    private CommitHash lookupNode(String path, long rev) {
        if (path == null) {
            return null;
        } else {
            BranchBinding otherBranch = revisionSource.getRemote().getBranchSpec().findRemoteBinding(path);
            if (otherBranch != null) {
                return revisionSource.getBranch(otherBranch.getRemoteRef()).getAt(rev);
            } else {
                return null;
            }
        }
    }
}
