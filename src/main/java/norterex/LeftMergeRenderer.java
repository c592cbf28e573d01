/*
 * Colors and maps the connector strip between the left and middle editors. leftPane is the left
 * editor and rightPane is the middle one, while mapLeft and mapRight translate a change node from
 * one side's tree to its counterpart. Each change kind gets one color from colorScheme for the
 * left palette and one for the right palette. Items must be ChangeKind values for coloring and
 * DiffNode values for mapping. The editors and the connector are read from the controller on every
 * call, not cached.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

class LeftMergeRenderer extends ConnectorUpdater {
    private final ColorScheme2 colorScheme;
    final MergeController diffSide;

    @NotNull
    protected Color leftColorFor(@NotNull ChangeKind arg) {
        if (arg.isAdded()) {
            return this.colorScheme.getAddedLineBackground();
        }
        if (arg.canUndo()) {
            return this.colorScheme.getRemovedLineBackground();
        }
        if (arg.isChanged()) {
            return this.colorScheme.getBackgroundColor();
        }
        if (arg.isConflicted()) {
            return this.colorScheme.getPrimaryBackground();
        }
        throw new RegistrationException();
    }

    @NotNull
    protected Color rightColorFor(@NotNull ChangeKind arg) {
        // Same order as leftColorFor, but using the section-level colors. Here canUndo maps to the
        // header color.
        if (arg.isAdded()) {
            return this.colorScheme.getAddedSectionBackground();
        }
        if (arg.canUndo()) {
            return this.colorScheme.getHeaderColor();
        }
        if (arg.isChanged()) {
            return this.colorScheme.getModifiedSectionBackground();
        }
        if (arg.isConflicted()) {
            return this.colorScheme.getPrimaryBackgroundHighlight();
        }
        throw new RegistrationException();
    }

    @NotNull
    protected DiffEditor getLeftEditor() {
        DiffEditor localDiffEditor = this.diffSide.leftEditor;
        return localDiffEditor;
    }

    @NotNull
    protected DiffEditor getMiddleEditor() {
        DiffEditor localDiffEditor = this.diffSide.middleEditor;
        return localDiffEditor;
    }

    @Override
    protected ConnectorControl getConnector() {
        // Read from the controller on each call, so the connector is always the one the controller
        // currently holds.
        return this.diffSide.leftConnector;
    }

    @NotNull
    protected DiffNode toMiddleEdit(@NotNull DiffNode paramDiffNode) {
        // The input must be a SplitNode; its left SplitBlock is returned.
        SplitBlock localSplitBlock = ((SplitNode) paramDiffNode).getLeft();
        return localSplitBlock;
    }

    @NotNull
    protected DiffNode toLeftEdit(@NotNull DiffNode paramDiffNode) {
        // The input must be a SplitBlock; its child SplitNode is returned.
        SplitNode localSplitNode = ((SplitBlock) paramDiffNode).getChild();
        return localSplitNode;
    }

    @Override
    @NotNull
    protected ChainItem mapRight(@NotNull ChainItem paramChainItem) {
        // mapRight goes from a SplitBlock to its child SplitNode through toLeftEdit.
        ChainItem localChainItem = toLeftEdit((DiffNode) paramChainItem);
        return localChainItem;
    }

    @Override
    @NotNull
    protected ChainItem mapLeft(@NotNull ChainItem paramChainItem) {
        // mapLeft goes from a SplitNode to its left SplitBlock through toMiddleEdit.
        ChainItem localChainItem = toMiddleEdit((DiffNode) paramChainItem);
        return localChainItem;
    }

    @Override
    @NotNull
    protected AbstractHistoryPanel rightPane() {
        DiffEditor localDiffEditor = getMiddleEditor();
        return localDiffEditor;
    }

    @Override
    @NotNull
    protected AbstractHistoryPanel leftPane() {
        DiffEditor localDiffEditor = getLeftEditor();
        return localDiffEditor;
    }

    @Override
    @NotNull
    protected Color rightColor(@NotNull Undoable paramUndoable) {
        // The Undoable must be a ChangeKind, or the cast throws ClassCastException; the same holds
        // for leftColor.
        Color localColor = rightColorFor((ChangeKind) paramUndoable);
        return localColor;
    }

    @Override
    @NotNull
    protected Color leftColor(@NotNull Undoable paramUndoable) {
        Color localColor = leftColorFor((ChangeKind) paramUndoable);
        return localColor;
    }

    private LeftMergeRenderer(MergeController paramDiffSide2, ColorScheme2 paramColorScheme2) {
        // The id left-merge goes to the base class; RightMergeRenderer passes merge-right.
        super("left-merge");
        this.diffSide = paramDiffSide2;
        this.colorScheme = paramColorScheme2;
    }

    LeftMergeRenderer(MergeController paramDiffSide2, ColorScheme2 paramColorScheme2, MergeFactory paramMergeFactory) {
        this(paramDiffSide2, paramColorScheme2);
    }
}
