/*
 * Immutable bundle of the nine collaborators the conflict solver dialog needs, passed to it as one
 * argument. The constructor rejects any null argument with an IllegalArgumentException naming its
 * zero-based position. Each getter re-checks its field before returning it. All fields are final
 * and set once, so one context can serve several dialogs, and they all see the same objects.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConflictSolverContext {
    private final CommitFilter factory;
    private final ConflictTaskRunner runner;
    private final MergeSettings stateProvider;
    private final ConflictSolverMenus actions;
    private final KeyStrokeMapping menuFactory;
    private final LayoutSettings documentHolder;
    private final SearchStateProvider fontSettings;
    private final DiffPanelProvider document;
    private final SuppressionStore preferences;

    /**
     * Argument indexes in the messages follow the parameter order, from 0 for factory to 8 for
     * preferences.
     */
    public ConflictSolverContext(@NotNull CommitFilter factory, @NotNull ConflictTaskRunner runner,
                                 @NotNull MergeSettings stateProvider, @NotNull ConflictSolverMenus actions, @NotNull KeyStrokeMapping menuFactory,
                                 @NotNull LayoutSettings documentHolder, @NotNull SearchStateProvider fontSettings,
                                 @NotNull DiffPanelProvider document, @NotNull SuppressionStore preferences) {
        if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (runner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (stateProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (actions == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (menuFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (documentHolder == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if (fontSettings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        if (document == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        if (preferences == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
        }
        this.factory = factory;
        this.runner = runner;
        this.stateProvider = stateProvider;
        this.actions = actions;
        this.menuFactory = menuFactory;
        this.documentHolder = documentHolder;
        this.fontSettings = fontSettings;
        this.document = document;
        this.preferences = preferences;
    }

    /**
     * ConflictSolverDialog hands this filter to ConflictHighlighter, whose line predicates decide
     * which blocks are marked as conflicts.
     */
    @NotNull
    public CommitFilter getFactory() {
        CommitFilter commitFilter = this.factory;
        if (commitFilter == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return commitFilter;
    }

    /**
     * The dialog gives this runner the final close step in applyResolutionNow, together with a
     * flag saying whether the merged document is a single empty line.
     */
    @NotNull
    public ConflictTaskRunner getRunner() {
        ConflictTaskRunner conflictTaskRunner = this.runner;
        if (conflictTaskRunner == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return conflictTaskRunner;
    }

    /**
     * The dialog builds its clone session from these settings through
     * MergeSettings.createCloneSession, and that session's result feeds the merge panel.
     */
    @NotNull
    public MergeSettings getStateProvider() {
        MergeSettings mergeSettings = this.stateProvider;
        if (mergeSettings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return mergeSettings;
    }

    /**
     * Passed to ConflictController together with the key-stroke mapping and the search state when
     * the dialog creates it.
     */
    @NotNull
    public ConflictSolverMenus getActions() {
        ConflictSolverMenus conflictSolverMenus = this.actions;
        if (conflictSolverMenus == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return conflictSolverMenus;
    }

    /**
     * Passed on to ConflictController when the dialog creates it in findResizableShell.
     */
    @NotNull
    public KeyStrokeMapping getMenuFactory() {
        KeyStrokeMapping factory = this.menuFactory;
        if (factory == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return factory;
    }

    /**
     * The dialog reads the panel layout from here when it builds its content. It writes the
     * panel's current layout back when it is disposed, so dialogs sharing this context pick up the
     * last layout.
     */
    @NotNull
    public LayoutSettings getDocumentHolder() {
        LayoutSettings layoutSettings = this.documentHolder;
        if (layoutSettings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return layoutSettings;
    }

    /**
     * Given to ConflictController as its last constructor argument.
     */
    @NotNull
    public SearchStateProvider getFontSettings() {
        SearchStateProvider searchStateProvider = this.fontSettings;
        if (searchStateProvider == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return searchStateProvider;
    }

    /**
     * The dialog uses both this provider and the model it returns to build the three-pane merge
     * panel.
     */
    @NotNull
    public DiffPanelProvider getDocument() {
        DiffPanelProvider diffPanelProvider = this.document;
        if (diffPanelProvider == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return diffPanelProvider;
    }

    /**
     * The dialog checks and updates the conflictSolver.showConflictWarning entry here when the
     * user closes with conflicts left.
     */
    @NotNull
    public SuppressionStore getPreferences() {
        SuppressionStore suppressionStore = this.preferences;
        if (suppressionStore == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return suppressionStore;
    }
}
