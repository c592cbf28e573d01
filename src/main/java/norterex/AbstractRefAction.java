package norterex;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the Mercurial commands that create a ref (CreateBranchCommand and CreateTagCommand): it
 * reads the repository's branches and tags in the background and then lets the subclass show its
 * dialog on the SWT thread.
 */
public abstract class AbstractRefAction implements ToolbarContribution {
    @NotNull
    private final RepositoryRoot repository;

    protected AbstractRefAction(@NotNull RepositoryRoot repository) {
        this.repository = repository;
    }

    /**
     * Called on the SWT thread with checkers over the repository's branches and with the branch
     * and tag names.
     */
    protected abstract void populate(@NotNull BranchNameValidator nameValidator, @NotNull BranchExistenceChecker existenceChecker, @NotNull List branches, @NotNull List tags);

    /**
     * The session is released before this returns; the result only holds the names read here.
     */
    @SneakyThrows(NorteRexException.class)
    @Nullable
    public EdtResult createResult(@NotNull SessionFactory sessionFactory, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
        final List<BranchInfo> branchInfos;
        final RefName currentBranch;
        final List<String> branches = new ArrayList<>();
        final List<String> tags = new ArrayList<>();
        final CommandSession session = sessionFactory.create(this.repository);
        try {
            final BranchList refs = session.getSession().getLockManager();
            branchInfos = refs.getBranches();
            currentBranch = BranchList.getCurrentBranch(refs);
            for (BranchInfo branch : branchInfos) {
                branches.add(branch.getName().getName());
            }
            for (TagInfo tag : refs.getTags()) {
                tags.add(tag.getRef().getName());
            }
        } finally {
            session.release();
        }
        return owner -> populate(BranchNameChecker.forBranch(branchInfos, currentBranch), BranchNameChecker.forBranches(branchInfos), branches, tags);
    }

    @Override
    @Nullable
    public EdtResult run(@NotNull Object factory, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
        return createResult((SessionFactory) factory, monitor, cancelToken, parent);
    }
}
