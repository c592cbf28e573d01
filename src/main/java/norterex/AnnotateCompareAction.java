/*
 * Opens a line diff between a selected revision and the entry after it in the revision list. It is
 * an item action that is enabled only for nodes whose current revision exists and is not a
 * placeholder. The static scheduleLineDiff builds both compare sides and hands one compare task to
 * the scheduler. performOn calls it with the node's current revision and its item list.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class AnnotateCompareAction extends AbstractLockAction
{
    private final RepositoryRoot owner;
    private final EdtHolder lineProvider;
    private final TaskScheduler sourceFactory;
    private final EnvironmentFactory settings;
    private final CompareLauncher2 dispatcher;
    private final DateFormats2 textLoader;

    /**
     * Schedules a comparison of the given revision against the next entry of the list, if any.
     */
    public static void scheduleLineDiff(@NotNull RevisionEntry revision,
                                        @NotNull List revisions,
                                        @NotNull RepositoryRoot owner,
                                        @NotNull DateFormats2 loader,
                                        @NotNull EdtHolder lineProvider,
                                        @NotNull TaskScheduler sourceFactory,
                                        @NotNull EnvironmentFactory settings,
                                        @NotNull CompareLauncher2 dispatcher)
    {
        // The entry after the revision becomes the other side. For the list [a, b, c] and revision
        // b, index is 1 and 1 < 2, so c is taken. For revision c there is no later entry, so prev
        // stays null.
        int index = revisions.indexOf(revision);
        RevisionEntry next = index < revisions.size() - 1 ? (RevisionEntry) revisions.get(index + 1) : null;
        CompareSide prev = next != null
                ? CompareSide.ofRef(next.getTree(), next.getFile(), true)
                : null;
        CompareSide current = CompareSide.ofRef(revision.getTree(), revision.getFile(), true);

        // A single pair, so the task compares exactly one file across the two revisions.
        List list = Collections.singletonList(new BlockSplit(prev, current));
        CompareFilesTask task = new CompareFilesTask(list, dispatcher, owner, true, settings, loader, lineProvider);
        // The task is scheduled rather than run here, so the action returns before the comparison
        // is loaded.
        sourceFactory.schedule(task);
    }

    public AnnotateCompareAction(@NotNull AnnotateSettings selection,
                                @NotNull RepositoryRoot owner,
                                @NotNull EdtHolder lineProvider,
                                @NotNull TaskScheduler sourceFactory,
                                @NotNull EnvironmentFactory settings,
                                @NotNull CompareLauncher2 dispatcher,
                                @NotNull DateFormats2 textLoader)
    {
        super(selection);
        this.owner = owner;
        this.lineProvider = lineProvider;
        this.sourceFactory = sourceFactory;
        this.settings = settings;
        this.dispatcher = dispatcher;
        this.textLoader = textLoader;
    }

    @Override
    protected boolean isUnlocked(@NotNull LockableItem node)
    {
        // The base lock check comes first; if it fails, the node's revision is not inspected at
        // all.
        if (!super.isUnlocked(node))
        {
            return false;
        }

        // A node without a current revision, or one holding only a placeholder, has nothing to
        // compare.
        RevisionEntry revision = (RevisionEntry) node.getCurrent();
        return revision != null && !revision.isPlaceholder();
    }

    @Override
    protected void performOn(@NotNull Object item)
    {
        LockableItem node = (LockableItem) item;
        // checkNotNull asserts the same non-null current revision that isUnlocked requires before
        // enabling the action.
        scheduleLineDiff((RevisionEntry) Assertions.checkNotNull(node.getCurrent()),
                node.getItems(),
                this.owner,
                this.textLoader,
                this.lineProvider,
                this.sourceFactory,
                this.settings,
                this.dispatcher);
    }
}
