package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the block of the left or the right pane that lies at the caret of the merged pane into the
 * merged pane, in place of the merged lines of that block. Enabled while the merged pane is
 * editable and the caret is in a block that this side changed.
 */
public final class TakeAction extends UiAction implements GroupChangeListener {
    private final MergeController mergePanel;
    private final boolean left;

    public TakeAction(@NotNull MergeController mergePanel, boolean left) {
        this.mergePanel = mergePanel;
        this.left = left;
        mergePanel.addGroupListener(this);
    }

    @Override
    public void notifyGroupChanged(EditorGroup editorGroup) {
        refreshEnabled();
    }

    @Override
    protected boolean canEnable() {
        return super.canEnable() && mergePanel.middleEditor.isEditable() && findBlock() != null;
    }

    @Override
    protected void executeAction() {
        SplitNode node = findBlock();
        if (node == null) {
            return;
        }
        DiffEditor side = left ? mergePanel.leftEditor : mergePanel.rightEditor;
        DiffEditor middle = mergePanel.middleEditor;
        int[] sideLines = linesOf(side, left ? node.getLeft() : node.getRight());
        int[] middleLines = linesOf(middle, node);
        if (sideLines[1] > 0) {
            new BlockReplaceAction(sideLines[0], sideLines[1], side, middleLines[0], middleLines[1], middle).run();
        } else {
            // The side removed the block, so its merged lines go.
            int start = middle.getLineLength(middleLines[0]);
            middle.replaceText(start, middle.getLineLength(middleLines[0] + middleLines[1]) - start, "");
        }
    }

    /** The block of the merged pane at its caret line when this side changed it, else null. */
    @Nullable
    private SplitNode findBlock() {
        DiffEditor middle = mergePanel.middleEditor;
        ChainItem item = middle.getItemAt(middle.getCaretLineIndex());
        if (!(item instanceof SplitNode)) {
            return null;
        }
        SplitNode node = (SplitNode) item;
        SplitBlock side = left ? node.getLeft() : node.getRight();
        return side.getItem().canRedo() ? null : node;
    }

    /** The first line of the pane that carries the item, and how many lines carry it. */
    private static int[] linesOf(DiffEditor editor, ChainItem item) {
        int start = -1;
        int count = 0;
        for (int line = 0; line < editor.getLineCount(); line++) {
            if (editor.getItemAt(line) == item) {
                if (start < 0) {
                    start = line;
                }
                count++;
            }
        }
        return new int[]{start, count};
    }
}
