package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Log view action: compares the selected files as of the selected commit with their working tree
 * files.
 */
public final class CompareWithWorkingTreeAction extends ProjectActionBase<RepositoryNode> {
    private final TaskScheduler scheduler;
    private final EnvironmentFactory environmentFactory;
    private final CompareLauncher2 launcher;
    private final DateFormats2 dateFormats;
    private final EdtHolder edtHolder;

    public CompareWithWorkingTreeAction(@NotNull RepositoryNode node, @NotNull TaskScheduler scheduler, @NotNull EnvironmentFactory environmentFactory, @NotNull CompareLauncher2 launcher, @NotNull DateFormats2 dateFormats, @NotNull EdtHolder edtHolder, @NotNull DialogParent dialogParent) {
        super(node);
        this.scheduler = scheduler;
        this.environmentFactory = environmentFactory;
        this.launcher = launcher;
        this.dateFormats = dateFormats;
        this.edtHolder = edtHolder;
        register();
    }

    /**
     * The compare side for a file in the given revision; a commit side may lack the file.
     */
    @NotNull
    static CompareSide sideOf(@NotNull RevisionTarget target, @NotNull UnixPath file) {
        if (target == RevisionTarget.WORKING_TREE) {
            return CompareSide.ofWorkingTree(file);
        }
        if (target == RevisionTarget.INDEX) {
            return CompareSide.ofIndex(file);
        }
        if (target == RevisionTarget.HEAD) {
            return CompareSide.ofHead(file);
        }
        return CompareSide.ofRef(((CommitRevisionTarget) target).getTarget(), file, true);
    }

    /**
     * One pair per selected file entry that is not already the working tree file.
     */
    private static List comparablePairs(@NotNull RepositoryNode node) {
        List pairs = new ArrayList();
        for (ChangeEntry3 entry : node.getEntries()) {
            if (entry.getSource() == EntryKind.FILE && entry.getKind() != RevisionTarget.WORKING_TREE) {
                pairs.add(new BlockSplit(sideOf(entry.getKind(), entry.getCommit()), CompareSide.ofWorkingTree(entry.getCommit())));
            }
        }
        return pairs;
    }

    @Override
    protected boolean isApplicableTo(@NotNull RepositoryNode node) {
        return !comparablePairs(node).isEmpty();
    }

    @Override
    protected void performOn(@NotNull RepositoryNode node) {
        scheduler.schedule(new CompareFilesTask(comparablePairs(node), launcher, node.getEntries().get(0).getOwner(), true, environmentFactory, dateFormats, edtHolder));
    }
}
