package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action context of the conflict solver window: binds the items of its menus and button bar to the
 * three-way merge panel, and holds the save action that tracks unsaved changes of the merge result.
 */
public final class ConflictController extends ActionContext4 {
    /**
     * Shared by all conflict solver windows, both as the context's refresh state and by the
     * customize action.
     */
    private static final RefreshRegistry refreshRegistry = new RefreshRegistry();

    private final ConflictSolverMenus menus;
    /** Null for a read-only window, which has nothing to save. */
    @Nullable
    private final UnsavedChangesController unsavedChangesController;

    public ConflictController(@NotNull ThreeLabelPanel mergePanel, @NotNull DialogParent dialogParent, @NotNull CloneSession cloneSession,
                              @NotNull WindowFrame frame, @NotNull UnsavedChangesListener unsavedChangesListener,
                              @NotNull WindowStateProvider windowState, boolean readOnly, @Nullable UiAction openBaseAction,
                              @NotNull ConflictSolverMenus menus, @NotNull KeyStrokeMapping keyStrokes,
                              @NotNull SearchStateProvider searchState) {
        super(menus.getActionSet(), refreshRegistry, keyStrokes);
        this.menus = menus;

        addItemAction(CustomizeActionBase.CUSTOMIZE_ID, CustomizeActionBase.create(getUpdater(), menus.getMenuManager(), menus.getActionSet(), refreshRegistry, windowState, dialogParent));

        addItemAction(AbstractWindow.closeKey, frame.getCloseAction());
        if (AbstractWindow.fullScreenSupported) {
            addItemAction(AbstractWindow.fullScreenKey, frame.getFullScreenAction());
        }
        addItemAction(AbstractWindow.maximizeKey, frame.getMaximizeAction());
        addItemAction(AbstractWindow.minimizeKey, frame.getMinimizeAction());

        if (openBaseAction != null) {
            addItemAction(ConflictSolverMenus.OPEN_BASE, openBaseAction);
        }

        if (readOnly) {
            unsavedChangesController = null;
        } else {
            // Is both the save action and the dirty state model that the window queries.
            unsavedChangesController = new UnsavedChangesController(unsavedChangesListener, dialogParent);
            addItemAction(ConflictSolverMenus.SAVE, unsavedChangesController);

            addItemAction(HtmlTags.undoAction, new DiffAction(mergePanel));
            addItemAction(HtmlTags.redoAction, new ConditionalAction(mergePanel));
            addItemAction(HtmlTags.cutAction, new CharacterFilterAction(mergePanel));
            addItemAction(HtmlTags.pasteAction, new CharactersOnlyAction(mergePanel));

            addItemAction(DiffActions.takeLeftAction, new TakeAction(mergePanel, true));
            addItemAction(DiffActions.takeRightAction, new TakeAction(mergePanel, false));
        }
        addItemAction(HtmlTags.copyAction, new AcceptAllAction(mergePanel));

        addItemAction(ConflictSolverMenus.LAYOUT_ALL, new LayoutAction(MergeLayout.ALL, mergePanel));
        addItemAction(ConflictSolverMenus.LAYOUT_LEFT_MERGE, new LayoutAction(MergeLayout.LEFT, mergePanel));
        addItemAction(ConflictSolverMenus.LAYOUT_LEFT_RIGHT_ABOVE_MERGE, new LayoutAction(MergeLayout.LEFT_RIGHT_ABOVE, mergePanel));
        addItemAction(ConflictSolverMenus.LAYOUT_RIGHT_MERGE, new LayoutAction(MergeLayout.RIGHT, mergePanel));

        DiffActions.bindWhitespaceAndCase(mergePanel, ((MergeSettings) cloneSession.getResult()).getCompareSettings(), getActions(), getContext());
        HighlightedTextRenderer.render(cloneSession, dialogParent, mergePanel, getActions(), getContext());
        HtmlTags.registerSearchActions(mergePanel, !readOnly, searchState, dialogParent, getActions(), getContext());

        addItemAction(HtmlTags.gotoLineAction, new ReplaceAllAction(mergePanel, dialogParent));

        // Previous and next diff share one option source; next uses the inverted value.
        addItemAction(DiffActions.previousDiffAction, BooleanOptionItem.of(mergePanel));
        addItemAction(DiffActions.nextDiffAction, BooleanOptionItem.ofInverted(mergePanel));

        addItemAction(ConflictSolverMenus.PREVIOUS_CONFLICT, new ConflictNavigationAction(mergePanel, false));
        addItemAction(ConflictSolverMenus.NEXT_CONFLICT, new ConflictNavigationAction(mergePanel, true));
    }

    /**
     * Registers with the refresh registry; needs the actions, so it runs once the controller is
     * built.
     */
    public void initialize() {
        attach();
    }

    /**
     * Builds the window's menu bar against the actions of this controller.
     */
    public void attach(@NotNull WindowFrame frame) {
        menus.runAction(requireActions(), frame);
    }

    /**
     * The toolbar under the panes: save and open base, the diff and conflict navigation, then
     * take-left and take-right.
     */
    public Control createButtonBar(@NotNull Shell shell) {
        ToolBarStructure toolbar = new ToolBarStructure();
        toolbar.addAction(ConflictSolverMenus.SAVE);
        toolbar.addAction(ConflictSolverMenus.OPEN_BASE);
        toolbar.addSeparator(false);
        DiffActions.addDiffNavigation(toolbar);
        toolbar.addAction(ConflictSolverMenus.PREVIOUS_CONFLICT);
        toolbar.addAction(ConflictSolverMenus.NEXT_CONFLICT);
        toolbar.addSeparator(false);
        toolbar.addAction(DiffActions.takeLeftAction);
        toolbar.addAction(DiffActions.takeRightAction);
        return ToolbarFactory.createShellControl(toolbar, requireActions(), shell);
    }

    @Nullable
    public UnsavedChangesController getUnsavedChangesController() {
        return unsavedChangesController;
    }

    /**
     * Unregisters from the refresh registry.
     */
    public void dispose() {
        detach();
    }

    /**
     * Moves the caret of the merged pane to the next conflict block, or the previous one; enabled
     * while there is such a block.
     */
    private static final class ConflictNavigationAction extends UiAction implements GroupChangeListener {
        private final ThreeLabelPanel mergePanel;
        private final boolean forward;

        ConflictNavigationAction(ThreeLabelPanel mergePanel, boolean forward) {
            this.mergePanel = mergePanel;
            this.forward = forward;
            mergePanel.addGroupListener(this);
        }

        @Override
        public void notifyGroupChanged(EditorGroup editorGroup) {
            refreshEnabled();
        }

        @Override
        protected boolean canEnable() {
            return super.canEnable() && findConflict() >= 0;
        }

        @Override
        protected void executeAction() {
            int line = findConflict();
            if (line < 0) {
                return;
            }
            StyledText text = mergePanel.getMergeEditor().getStyledText();
            text.setCaretOffset(text.getOffsetAtLine(line));
            text.showSelection();
        }

        /**
         * The first line of the nearest conflict block below the caret line, or above it when
         * going backwards; -1 when there is none.
         */
        private int findConflict() {
            DiffEditor editor = mergePanel.getMergeEditor();
            StyledText text = editor.getStyledText();
            int caretLine = text.getLineAtOffset(text.getCaretOffset());
            int found = -1;
            // The lines of one block carry items of the same node, so a block starts where the node
            // changes.
            Object previousNode = null;
            for (int line = 0; line < editor.getLineCount(); line++) {
                Object lineObject = editor.getLineObject(line);
                Object node = lineObject instanceof DiffItem ? ((DiffItem) lineObject).getValue() : null;
                boolean start = node != null && ((DiffItem) lineObject).isConflict() && node != previousNode;
                previousNode = node;
                if (!start) {
                    continue;
                }
                if (forward && line > caretLine) {
                    return line;
                }
                if (!forward && line < caretLine) {
                    found = line;
                }
            }
            return found;
        }
    }
}
