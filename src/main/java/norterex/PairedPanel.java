/*
 * Side-by-side panel tied to an enclosing AbstractDiffView. The left side shows the blame text of
 * the old contents. The right side is an outlined composite that holds the new file's blame text
 * next to a toolbar with previous and next change actions bound to this panel.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PairedPanel extends AbstractPanel{
    /**
     * Its oldContentsChange and newFileChange fields supply the two blame texts.
     */
    final AbstractDiffView outer;

    PairedPanel(final AbstractDiffView outer, final Composite parent, final boolean showInlineChanges, final boolean inequalityOnlyForWhitespaceChange,
                final boolean operatingOnTheirsRepository, final boolean allowChangingContents, final boolean allowChangingChangeListName,
                final boolean allowRemovingContents, final PaneHost diffComponent, final PostChangeBehaviorHolder postChangeHolder, final SettingsConsumer settingsConsumer){
        super(parent, showInlineChanges, inequalityOnlyForWhitespaceChange, operatingOnTheirsRepository, allowChangingContents, allowChangingChangeListName, allowRemovingContents, diffComponent,
                postChangeHolder, settingsConsumer);
        this.outer = outer;
        // After outer is set: create() calls createLeftControl and createRightControl, which read it.
        create(parent, inequalityOnlyForWhitespaceChange, allowRemovingContents, diffComponent, postChangeHolder, settingsConsumer);
    }

    @Nullable
    protected Control createLeftControl(@NotNull final Composite parent){
        if (parent == null){
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return outer.oldContentsChange.createBlameText(parent);
    }

    @Nullable
    protected Control createRightControl(@NotNull final Composite parent){
        if (parent == null){
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The grid has one scaled row, a growing column for the text and a scaled column for the
        // toolbar.
        Composite panel = WidgetFactory.createOutlinedComposite(parent);
        GridLayoutHelper grid = GridLayoutHelper.createGrid(panel);
        int row = grid.addRowScaled();
        int column1 = grid.addColumnGrow();
        int column2 = grid.addColumnScaled();
        Control controlPanel = ToolbarFactory.createControlWithItems(panel, NavigateChangeAction.createPrevious(this), NavigateChangeAction.createNext(this));
        grid.place(outer.newFileChange.createBlameText(panel), row, column1);
        grid.place(controlPanel, row, column2);
        return panel;
    }
}
