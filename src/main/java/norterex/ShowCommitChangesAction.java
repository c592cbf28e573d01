package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Log view action: shows the changes of the selected files in the selected commit, each file
 * compared with its state before the commit.
 */
final class ShowCommitChangesAction extends ProjectActionBase<RepositoryNode> {
    private final TaskScheduler scheduler;
    private final EnvironmentFactory environmentFactory;
    private final CompareLauncher2 launcher;
    private final DateFormats2 dateFormats;
    private final EdtHolder edtHolder;

    public ShowCommitChangesAction(@NotNull FilterableItem holder, @NotNull RepositoryNode node, @NotNull TaskScheduler scheduler, @NotNull EnvironmentFactory environmentFactory, @NotNull CompareLauncher2 launcher, @NotNull FileCompareActions compareActions, @NotNull DateFormats2 dateFormats, @NotNull DialogParent dialogParent, @NotNull EdtHolder edtHolder) {
        super(node);
        this.scheduler = scheduler;
        this.environmentFactory = environmentFactory;
        this.launcher = launcher;
        this.dateFormats = dateFormats;
        this.edtHolder = edtHolder;
        register();
    }

    /**
     * One pair per selected file entry: the state before the commit, missing for an added file,
     * and the state in the commit.
     */
    private static List changePairs(@NotNull RepositoryNode node) {
        List pairs = new ArrayList();
        for (ChangeEntry3 entry : node.getEntries()) {
            if (entry.getSource() != EntryKind.FILE) {
                continue;
            }
            BlockSplit<UnixPath, RevisionTarget> before = ChangeEntry3.toPathAndKind(entry);
            CompareSide left = before != null ? CompareWithWorkingTreeAction.sideOf(before.getSecond(), before.getFirst()) : null;
            pairs.add(new BlockSplit(left, CompareWithWorkingTreeAction.sideOf(entry.getKind(), entry.getCommit())));
        }
        return pairs;
    }

    @Override
    protected boolean isApplicableTo(@NotNull RepositoryNode node) {
        return !changePairs(node).isEmpty();
    }

    @Override
    protected void performOn(@NotNull RepositoryNode node) {
        scheduler.schedule(new CompareFilesTask(changePairs(node), launcher, node.getEntries().get(0).getOwner(), true, environmentFactory, dateFormats, edtHolder));
    }
}
