package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes a change over from one pane of a two-pane diff into the other: the lines of the target
 * block are replaced by those of the source block. Where the focus goes afterwards, the subclass
 * decides per block.
 */
public abstract class FocusTransfer {
    @NotNull private final DiffEditorBase leftPane;
    @NotNull private final DiffEditorBase rightPane;
    @NotNull private final FocusedViewTracker focusTracker;

    protected FocusTransfer(@NotNull DiffEditorBase leftPane, @NotNull DiffEditorBase rightPane, @NotNull FocusedViewTracker focusTracker) {
        this.leftPane = leftPane;
        this.rightPane = rightPane;
        this.focusTracker = focusTracker;
    }

    /**
     * Where the focus goes after the given block was taken over.
     */
    @NotNull
    protected abstract PostChangeBehavior resolveAction(@NotNull ChainItem item);

    /**
     * With toRight the lines of the left block replace those of the right block, otherwise the
     * other way round. The hook decides whether and when that runs. A block without a position in
     * its pane leaves both panes as they are.
     */
    public final void takeBlock(@NotNull LinkedBlock leftBlock, @NotNull LinkedBlock rightBlock, boolean toRight, @NotNull BlockTakeHook hook) {
        hook.beforeTakeBlock(toRight, () -> {
            if (toRight) {
                take(leftPane, leftBlock, rightPane, rightBlock);
            } else {
                take(rightPane, rightBlock, leftPane, leftBlock);
            }
        });
    }

    private void take(@NotNull DiffEditorBase sourcePane, @NotNull LinkedBlock sourceBlock, @NotNull DiffEditorBase targetPane, @NotNull LinkedBlock targetBlock) {
        final Integer sourceStart = sourcePane.getModel().startOf(sourceBlock);
        final Integer sourceEnd = sourcePane.getModel().endOf(sourceBlock);
        final Integer targetStart = targetPane.getModel().startOf(targetBlock);
        final Integer targetEnd = targetPane.getModel().endOf(targetBlock);
        if (sourceStart == null || sourceEnd == null || targetStart == null || targetEnd == null) {
            return;
        }

        // The next change is looked up before the text changes; the source pane keeps its lines,
        // so its positions stay valid afterwards.
        final PostChangeBehavior behavior = resolveAction(sourceBlock);
        final LinkedBlock nextChange = findNextChange(sourceBlock);
        targetPane.replaceLines(targetStart, targetEnd, sourcePane.getLines(sourceStart, sourceEnd));

        switch (behavior) {
            case FOCUS_NEXT_CHANGE:
                if (nextChange != null) {
                    sourcePane.focusBlock(nextChange, 0);
                    focusTracker.setView(sourcePane);
                }
                break;
            case FOCUS_CHANGED_EDITOR:
                focusTracker.setView(targetPane);
                targetPane.requestFocus();
                break;
            case NONE:
                break;
        }
    }

    @Nullable
    private static LinkedBlock findNextChange(@NotNull LinkedBlock block) {
        for (ChainItem item = block.getNext(); item != null; item = item.getNext()) {
            // Only unchanged lines offer redo, see LineMarker.
            if (!item.getItem().canRedo()) {
                return (LinkedBlock) item;
            }
        }
        return null;
    }
}
