package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * History panel shown in compact mode for diff views.
 */
public abstract class DiffEditorBase extends AbstractHistoryPanel {
    /**
     * The blocks of this side, as last handed in by setBlockColors; null before the first content.
     */
    @Nullable
    private DiffLineList blocks;
    /**
     * Set by beginUpdate while new content is computed, cleared when its blocks arrive.
     */
    private boolean loading;

    protected DiffEditorBase(@NotNull String title, @NotNull Composite parent, @NotNull ChangeColors changeColors, @NotNull BackgroundProvider backgroundProvider, @NotNull NodeResolver2 highlightLookup, @NotNull ThemeColors2 themeColors) {
        super(title, parent, changeColors, backgroundProvider, highlightLookup, themeColors);
        if (title == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (changeColors == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (backgroundProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (highlightLookup == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (themeColors == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else {
            // Compact mode is set only after every argument has passed its null check.
            this.setCompact(true);
        }
    }

    public LineLabelProvider getLineStyles() {
        return ((LineNumberRuler)this.getMarker()).getLabelProvider();
    }

    /**
     * The label the line ruler shows for the line, used as the line's revision in hover texts.
     */
    @NotNull
    public final String getRevision(int line) {
        return getLineStyles().getLabel(line);
    }

    /**
     * Starts loading new content: until setBlockColors hands in the blocks of that content, the
     * pane counts as loading and block navigation finds nothing.
     */
    public final void beginUpdate() {
        this.loading = true;
    }

    public final boolean isLoading() {
        return this.loading;
    }

    /**
     * Takes the blocks of this side, paints them in the side bar with the given colors and ends
     * the loading begun by beginUpdate.
     */
    public final void setBlockColors(@NotNull DiffLineList blocks, @Nullable DiffColorProvider colors) {
        this.blocks = blocks;
        this.loading = false;
        applyMarkers(blocks, colors);
    }

    /**
     * The changed block that holds the caret line, or null when the caret is on unchanged lines.
     * A block without lines on this side holds the line it stands before, unless a block with
     * lines holds that line.
     */
    @Nullable
    public final LinkedBlock getCurrentBlock() {
        if (this.loading || this.blocks == null) {
            return null;
        }
        int line = getCaretLineIndex();
        LinkedBlock emptyMatch = null;
        for (Object item : this.blocks) {
            LinkedBlock block = (LinkedBlock) item;
            if (!isChange(block)) {
                continue;
            }
            Integer start = getModel().startOf(block);
            Integer end = getModel().endOf(block);
            if (start == null || end == null) {
                continue;
            }
            if (start <= line && line < end) {
                return block;
            }
            if (start.intValue() == end.intValue() && start == line && emptyMatch == null) {
                emptyMatch = block;
            }
        }
        return emptyMatch;
    }

    /**
     * The next changed block after the current one, or after the caret line when the caret is on
     * unchanged lines; null when there is none.
     */
    @Nullable
    public final LinkedBlock getNextBlock() {
        return findBlock(true);
    }

    /**
     * The previous changed block before the current one, or before the caret line when the caret
     * is on unchanged lines; null when there is none.
     */
    @Nullable
    public final LinkedBlock getPrevBlock() {
        return findBlock(false);
    }

    public final boolean hasNext() {
        return getNextBlock() != null;
    }

    public final boolean hasPrevious() {
        return getPrevBlock() != null;
    }

    /**
     * Scrolls the block into view and puts the caret lineDelta lines away from the block's first
     * line, kept within the text. A block without a position on this side is left alone.
     */
    public final void focusBlock(@NotNull LinkedBlock block, int lineDelta) {
        Integer start = getModel().startOf(block);
        Integer end = getModel().endOf(block);
        int lineCount = getLineCount();
        if (start == null || end == null || lineCount == 0) {
            return;
        }
        int firstLine = Math.min(start, lineCount - 1);
        int lastLine = Math.max(firstLine, Math.min(end, lineCount) - 1);
        showRange(getLineLength(firstLine), getLineLength(lastLine));
        int caretLine = Math.max(0, Math.min(start + lineDelta, lineCount - 1));
        int caretOffset = getLineLength(caretLine);
        moveCaretToOffset(caretOffset);
        showRange(caretOffset, caretOffset);
    }

    @Nullable
    private LinkedBlock findBlock(boolean forward) {
        if (this.loading || this.blocks == null) {
            return null;
        }
        LinkedBlock current = getCurrentBlock();
        int line = getCaretLineIndex();
        boolean passedCurrent = false;
        LinkedBlock found = null;
        for (Object item : this.blocks) {
            LinkedBlock block = (LinkedBlock) item;
            if (block == current) {
                passedCurrent = true;
                continue;
            }
            if (!isChange(block)) {
                continue;
            }
            Integer start = getModel().startOf(block);
            Integer end = getModel().endOf(block);
            if (start == null || end == null) {
                continue;
            }
            // With a current block the order of the blocks decides, otherwise the caret line.
            boolean after = current != null ? passedCurrent : start > line;
            boolean before = current != null ? !passedCurrent : end <= line && start < line;
            if (forward && after) {
                return block;
            }
            if (!forward && before) {
                found = block;
            }
        }
        return found;
    }

    private static boolean isChange(@NotNull LinkedBlock block) {
        // Only unchanged lines offer redo, see LineMarker.
        return !block.getMarker().canRedo();
    }
}
