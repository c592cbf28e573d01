/*
 * Binds handlers to the index editor's action ids. The constructor maps the ids from
 * IndexEditorActions, the window frame and the shared HtmlTags and DiffActions sets to actions,
 * most of them built on the MergeController. It also creates the ConflictSolveController that
 * handles saving. createControl builds the bottom toolbar from a subset of these ids, and
 * updateLayout builds the frame's menu bar; both rely on requireActions from the base class.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class IndexEditorContent extends ActionContext4 {
    /**
     * One RefreshRegistry instance is shared by every IndexEditorContent and passed both to the
     * base class and to the customize action.
     */
    private final static RefreshRegistry emptyState = new RefreshRegistry();

    private final ConflictSolveController editorState;
    private final IndexEditorActions layoutActions;

    public IndexEditorContent(@NotNull MergeController mergeController, @NotNull DialogParent dialogParent, @NotNull CloneSession cloneSession, @NotNull IndexEditorHost host, @NotNull WindowFrame frame, @NotNull IndexEditorActions layoutActions, @NotNull KeyStrokeMapping keyStrokes, @NotNull SearchStateProvider searchState, @NotNull WindowStateProvider windowState) {
        super(layoutActions.getActionRegistry(), emptyState, keyStrokes);
        this.layoutActions = layoutActions;

        // Must exist before the save binding below, which uses it as the handler for saveAction.
        this.editorState = new ConflictSolveController(mergeController, host, dialogParent);
        addItemAction(CustomizeActionBase.CUSTOMIZE_ID, CustomizeActionBase.create(getUpdater(), layoutActions.getToolbarModel(), layoutActions.getActionRegistry(), emptyState, windowState, dialogParent));
        addItemAction(IndexEditorActions.saveAction, this.editorState);

        addItemAction(AbstractWindow.closeKey, frame.getCloseAction());
        // The full-screen id gets a handler only where AbstractWindow reports support, so on other
        // platforms it stays unbound.
        if (AbstractWindow.fullScreenSupported) {
            addItemAction(AbstractWindow.fullScreenKey, frame.getFullScreenAction());
        }

        addItemAction(AbstractWindow.maximizeKey, frame.getMaximizeAction());
        addItemAction(AbstractWindow.minimizeKey, frame.getMinimizeAction());

        addItemAction(HtmlTags.undoAction, new DiffAction(mergeController));
        addItemAction(HtmlTags.redoAction, new ConditionalAction(mergeController));
        addItemAction(HtmlTags.cutAction, new CharacterFilterAction(mergeController));
        addItemAction(HtmlTags.copyAction, new AcceptAllAction(mergeController));
        addItemAction(HtmlTags.pasteAction, new CharactersOnlyAction(mergeController));

        // The boolean picks the direction: true copies the left block, false the right block.
        addItemAction(DiffActions.takeLeftAction, new TakeAction(mergeController, true));
        addItemAction(DiffActions.takeRightAction, new TakeAction(mergeController, false));

        addItemAction(IndexEditorActions.layoutAllAction, new LayoutAction(MergeLayout.ALL, mergeController));
        addItemAction(IndexEditorActions.layoutLeftMergeAction, new LayoutAction(MergeLayout.LEFT, mergeController));
        addItemAction(IndexEditorActions.layoutLeftRightAboveMergeAction, new LayoutAction(MergeLayout.LEFT_RIGHT_ABOVE, mergeController));
        addItemAction(IndexEditorActions.layoutRightMergeAction, new LayoutAction(MergeLayout.RIGHT, mergeController));

        // The cast requires the clone session's result to be a MergeSettings; IndexEditorView
        // creates that session with MergeSettings.createCloneSession.
        DiffActions.bindWhitespaceAndCase(mergeController, ((MergeSettings) cloneSession.getResult()).getCompareSettings(), getActions(), getContext());
        HighlightedTextRenderer.render(cloneSession, dialogParent, mergeController, getActions(), getContext());
        HtmlTags.registerSearchActions(mergeController, true, searchState, dialogParent, getActions(), getContext());

        addItemAction(HtmlTags.gotoLineAction, new ReplaceAllAction(mergeController, dialogParent));

        addItemAction(DiffActions.previousDiffAction, BooleanOptionItem.of(mergeController));
        addItemAction(DiffActions.nextDiffAction, BooleanOptionItem.ofInverted(mergeController));
    }

    public ConflictSolveController getEditorState() {
        return this.editorState;
    }

    /**
     * The toolbar holds save, the diff navigation entries and the two take actions in three
     * separated groups; requireActions supplies the handlers bound in the constructor.
     */
    public Control createControl(Shell shell) {
        ToolBarStructure toolbar = new ToolBarStructure();

        toolbar.addAction(IndexEditorActions.saveAction);

        toolbar.addSeparator(false);

        DiffActions.addDiffNavigation(toolbar);

        toolbar.addSeparator(false);
        toolbar.addAction(DiffActions.takeLeftAction);
        toolbar.addAction(DiffActions.takeRightAction);

        return ToolbarFactory.createShellControl(toolbar, requireActions(), shell);
    }

    /**
     * Hands this content's actions to IndexEditorActions as the lookup for building the frame's
     * menu bar.
     */
    public void updateLayout(WindowFrame frame) {
        this.layoutActions.addLayoutItem(requireActions(), frame);
    }
}
