package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Draws the connector between the middle editor (left pane) and the right editor (right pane),
 * using rightConnector.
 */
class RightMergeRenderer extends ConnectorUpdater {
    private final ColorScheme2 colorScheme;
    final MergeController diffSide;

    @NotNull
    protected Color leftColorFor(@NotNull ChangeKind paramChangeKind) {
        if (paramChangeKind.isAdded()) {
            return this.colorScheme.getRemovedLineBackground();
        }
        if (paramChangeKind.canUndo()) {
            return this.colorScheme.getAddedLineBackground();
        }
        if (paramChangeKind.isChanged()) {
            return this.colorScheme.getBackgroundColor();
        }
        if (paramChangeKind.isConflicted()) {
            return this.colorScheme.getPrimaryBackground();
        }
        throw new RegistrationException();
    }

    @NotNull
    protected Color rightColorFor(@NotNull ChangeKind paramChangeKind) {
        if (paramChangeKind.isAdded()) {
            return this.colorScheme.getHeaderColor();
        }
        if (paramChangeKind.canUndo()) {
            return this.colorScheme.getAddedSectionBackground();
        }
        if (paramChangeKind.isChanged()) {
            return this.colorScheme.getModifiedSectionBackground();
        }
        if (paramChangeKind.isConflicted()) {
            return this.colorScheme.getPrimaryBackgroundHighlight();
        }
        throw new RegistrationException();
    }

    @NotNull
    protected DiffEditor getMiddleEditor() {
        DiffEditor localDiffEditor = this.diffSide.middleEditor;
        return localDiffEditor;
    }

    @NotNull
    protected DiffEditor getRightEditor() {
        DiffEditor localDiffEditor = this.diffSide.rightEditor;
        return localDiffEditor;
    }

    @Override
    protected ConnectorControl getConnector() {
        return this.diffSide.rightConnector;
    }

    @NotNull
    protected DiffNode toRightEdit(@NotNull DiffNode paramDiffNode) {
        // Casts to SplitBlock and returns its child node; other node types throw
        // ClassCastException.
        SplitNode localSplitNode = ((SplitBlock) paramDiffNode).getChild();
        return localSplitNode;
    }

    @NotNull
    protected DiffNode toMiddleEdit(@NotNull DiffNode paramDiffNode) {
        // Casts to SplitNode and returns its right block, where LeftMergeRenderer takes the left
        // one.
        SplitBlock localSplitBlock = ((SplitNode) paramDiffNode).getRight();
        return localSplitBlock;
    }

    @Override
    @NotNull
    protected ChainItem mapRight(@NotNull ChainItem paramChainItem) {
        // The left item maps to the middle edit and the right item to the right edit, the reverse
        // roles of LeftMergeRenderer.
        ChainItem localChainItem = toMiddleEdit((DiffNode) paramChainItem);
        return localChainItem;
    }

    @Override
    @NotNull
    protected ChainItem mapLeft(@NotNull ChainItem paramChainItem) {
        ChainItem localChainItem = toRightEdit((DiffNode) paramChainItem);
        return localChainItem;
    }

    @Override
    @NotNull
    protected AbstractHistoryPanel rightPane() {
        // In base-class terms the left pane is the middle editor and the right pane is the right
        // editor.
        DiffEditor localDiffEditor = getRightEditor();
        return localDiffEditor;
    }

    @Override
    @NotNull
    protected AbstractHistoryPanel leftPane() {
        DiffEditor localDiffEditor = getMiddleEditor();
        return localDiffEditor;
    }

    @Override
    @NotNull
    protected Color rightColor(@NotNull Undoable paramUndoable) {
        // Any Undoable that is not a ChangeKind throws ClassCastException.
        Color localColor = rightColorFor((ChangeKind) paramUndoable);
        return localColor;
    }

    @Override
    @NotNull
    protected Color leftColor(@NotNull Undoable paramUndoable) {
        Color localColor = leftColorFor((ChangeKind) paramUndoable);
        return localColor;
    }

    private RightMergeRenderer(MergeController paramDiffSide2, ColorScheme2 paramColorScheme2) {
        // This identifier differs in word order from LeftMergeRenderer's, so match it exactly when
        // looking it up.
        super("merge-right");
        this.diffSide = paramDiffSide2;
        this.colorScheme = paramColorScheme2;
    }

    RightMergeRenderer(MergeController paramDiffSide2, ColorScheme2 paramColorScheme2, MergeFactory paramMergeFactory) {
        this(paramDiffSide2, paramColorScheme2);
    }
}
