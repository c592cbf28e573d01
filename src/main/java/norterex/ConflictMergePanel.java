/*
 * Shows a two-pane diff for one file from the repository table, either working tree against index
 * or index against HEAD, with a side button to switch to the other comparison. mode is the
 * comparison chosen through setMode and saved to the settings. displayedMode is what is shown, and
 * setDisplayedMode can change it alone. Content comes from a CompareLoader built with the current
 * whitespace flag and resolution, and each effective mode change or whitespace change fires a
 * context change and re-notifies the current file. load must supply the table before navigation or
 * autoResolve runs, and createControl must build the buttons before any mode change.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConflictMergePanel extends ChangesFileModel {
    /**
     * Holds the saved compare type and the flag that ignoringWhitespace mirrors; setMode and
     * setIgnoringWhitespace write back to it.
     */
    private final CompareSettings settings;
    private final DateFormatSource    resolver;
    private final UiAction            indexVsHeadAction;
    private final UiAction            workingTreeVsIndexAction;
    private final RevertConfirmGate autoResolveListener;
    private       Composite   rootComposite;
    /**
     * Set only by the constructor and setMode, and persisted to the settings by setMode.
     */
    private       CompareType mode                 = CompareType.WORKING_TREE_VS_INDEX;
    /**
     * Can differ from mode after setDisplayedMode; it decides which side button is visible and
     * whether createLinePair marks the pair as index against HEAD.
     */
    CompareType displayedMode = CompareType.WORKING_TREE_VS_INDEX;
    private RepositoryTreeTable table;
    private Control headControl;
    private Control workingTreeControl;
    private boolean ignoringWhitespace;
    /**
     * Passed to each new CompareLoader. autoResolve sets it when the selection moves, and
     * setDisplayedMode resets it to NONE; it stays null until one of them runs.
     */
    private SelectionPreference resolution;

    public ConflictMergePanel(@NotNull CompareEditorSettings editorSettings, @NotNull PaneHost paneHost, CompareSettings settings, @NotNull ListenerList listeners, @NotNull BinaryFileDetector detector, @NotNull EnvironmentFactory fileManager, TaskContext taskContext, EdtHolder edtHolder, @NotNull DateFormatSource resolver, @NotNull DialogParent parentHandle) {
        super(editorSettings, paneHost, detector);
        this.settings = settings;
        this.resolver = resolver;
        // Both modes start from the saved compare type, so a new panel shows the last persisted
        // comparison.
        mode = settings.getCompareType();
        displayedMode = mode;
        ignoringWhitespace = settings.isSelectAutomatically();
        IndexChangeHandler.install(this, listeners);
        indexVsHeadAction = new CompareTypeItem(getState(), CompareType.INDEX_VS_HEAD, this);
        workingTreeVsIndexAction = new CompareTypeItem(getState(), CompareType.WORKING_TREE_VS_INDEX, this);
        setListener(new CompareTaskRunner(this, fileManager, taskContext, edtHolder));
        // Marked dirty by autoResolve when the selected file changes, and installed on the view by
        // createControl.
        autoResolveListener = new MergePanelRevertGate(this, parentHandle);
    }

    /**
     * Walks from the current file's position in steps of i, as long as MathUtil.inRange accepts j
     * between 0 and the last index. It returns the first item for which CompareLoader.resolveType
     * with WORKING_TREE_VS_INDEX is non-null and adds that item to the table. When only one item
     * is visible, the selected items are searched instead. Example: with items a, b, c, d and b
     * current, i = 1 checks c then d, while i = -1 checks only a. Returns null when no file is
     * shown or no later item qualifies.
     */
    @Override
    @Nullable
    public ProjectFlagged keyAt(int i) {
        List items = table.getVisibleItems();
        if (items.size() == 1) {
            items = table.getSelectedItems();
        }
        ProjectFlagged item = (ProjectFlagged) getFile();
        if (item == null) {
            return null;
        }
        // A negative index means the current item is not in the list.
        int index = CollectionUtils.indexOfWithEquivalence(items, item, new BranchItemComparator(this));
        if (index < 0) {
            return null;
        }
        int maxIndex = items.size() - 1;
        for (int j = index + i; MathUtil.inRange(0L, j, maxIndex); j += i) {
            ProjectFlagged candidate = (ProjectFlagged) items.get(j);
            if (CompareLoader.resolveType(candidate, CompareType.WORKING_TREE_VS_INDEX) != null) {
                table.addItem(candidate);
                return candidate;
            }
        }
        return null;
    }

    /**
     * Builds the title from "Changes for ", then the source's from name and an arrow when the
     * source key exists and is not shallow, then the project name, " - " and the shown
     * comparison's description. Any summary from PreviewDiffLines content comes last. Example:
     * with no source key the title reads "Changes for P - D" for project P and description D.
     */
    protected String buildTitle(ProjectFlagged item) {
        StringBuilder builder = new StringBuilder();
        builder.append("Changes for ");
        RefKey key = item.getSource();
        if (key != null && !key.isShallow()) {
            builder.append(key.getFrom().getName());
            builder.append(" \u2192 ");
        }
        builder.append(item.getProjectInfo().getName());
        builder.append(" - ");
        builder.append(displayedMode.getDescription());
        PreviewDiffLines diffLines = (PreviewDiffLines) getContentSource();
        if (diffLines != null) {
            diffLines.appendSummary(builder);
        }
        return builder.toString();
    }

    /**
     * The loader reads ignoringWhitespace and resolution when it is built, so later changes to
     * them affect only content created afterwards.
     */
    @NotNull
    protected ContentSource createFileContent(@NotNull ProjectFlagged item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            CompareLoader loader = new CompareLoader(item, this, ignoringWhitespace, resolution, resolver);
            if (loader == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return loader;
            }
        }
    }

    /**
     * Two items match when their statuses point at equal files, even if the statuses themselves
     * differ; isSameKey and autoResolve rely on this.
     */
    protected boolean isSameFile(@NotNull ProjectFlagged first, @NotNull ProjectFlagged second) {
        if (first == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (second == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            return first.getStatus().getFile().equals(second.getStatus().getFile());
        }
    }

    /**
     * Lays out one row of three columns: the HEAD button, the diff panel and the Working Tree
     * button. headControl, workingTreeControl and rootComposite must be assigned before
     * updateVisibility runs, because it dereferences all three. Returns the inner diff panel, not
     * the outer composite.
     */
    @Override
    public Composite createControl(Composite composite, VisibilityListener visibilityListener) {
        rootComposite = WidgetFactory.createOutlinedComposite(composite);
        Composite panelComposite = createControl(rootComposite, false, visibilityListener);
        DiffColors colors = getView().getColors();
        SideButton headButton = new SideButton("HEAD", true, indexVsHeadAction, colors, rootComposite);
        headControl = headButton.getControl();
        SideButton workingTreeButton = new SideButton("Working Tree", false, workingTreeVsIndexAction, colors, rootComposite);
        workingTreeControl = workingTreeButton.getControl();
        GridLayoutHelper grid = GridLayoutHelper.createGridWith(rootComposite, true);
        grid.addColumnWeighted();
        grid.addColumnGrow();
        grid.addColumnWeighted();
        grid.addRowScaled();
        grid.place(headControl, 0, 0);
        grid.place(panelComposite, 0, 1);
        grid.place(workingTreeControl, 0, 2);
        updateVisibility();
        getView().setMode(autoResolveListener);
        return panelComposite;
    }

    @Override
    @NotNull
    protected ApplyActions createOptions() {
        StageApplyActions menuListener = new StageApplyActions(this);
        if (menuListener == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return menuListener;
        }
    }

    /**
     * Captures both editors' state, together with whether index against HEAD is shown and whether
     * the right editor is the active pane.
     */
    @Override
    @NotNull
    public LinePair createLinePair() {
        AbstractPanel diffPanel = getView();
        RectBounds bounds = diffPanel.getLeftEditor().captureState();
        DiffEditorBase editorBase = diffPanel.getRightEditor();
        RectBounds bounds2 = editorBase.captureState();
        LinePair linePair = new LinePair(bounds, bounds2, displayedMode == CompareType.INDEX_VS_HEAD, diffPanel.getActivePane() == editorBase);
        if (linePair == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return linePair;
        }
    }

    @Nullable
    public CompareType getMode() {
        return mode;
    }

    /**
     * Does nothing when both mode and displayedMode already equal type. Otherwise it sets both,
     * saves the type, refreshes the view and scrolls to the first change. Example: after
     * setDisplayedMode(INDEX_VS_HEAD) with mode still WORKING_TREE_VS_INDEX,
     * setMode(WORKING_TREE_VS_INDEX) still acts because the displayed mode differs.
     */
    public void setMode(@NotNull CompareType type) {
        if (type == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (mode != type || displayedMode != type) {
            mode = type;
            displayedMode = type;
            updateVisibility();
            settings.setCompareType(type);
            ChangeFilterModel modelContext = getState();
            modelContext.fireContextChanged();
            notifyFileChanged(getFile());
            refreshView(ScrollMode.TO_FIRST_CHANGE);
        }
    }

    /**
     * Collapses the text selection of both panes to their carets: a block selected under one
     * comparison does not fit another.
     */
    public void clearSelection() {
        AbstractPanel view = getView();
        for (TextEditorPane pane : new TextEditorPane[]{view.getLeftEditor(), view.getRightEditor()}) {
            int caret = pane.getCaretOffset();
            pane.setSelectionRange(caret, caret);
        }
    }

    public boolean isIgnoringWhitespace() {
        return ignoringWhitespace;
    }

    /**
     * Saves the flag to the settings and re-notifies the current file, but unlike setMode it does
     * not call refreshView.
     */
    public void setIgnoringWhitespace(boolean value) {
        ignoringWhitespace = value;
        settings.setSelectAutomatically(value);
        ChangeFilterModel ctx = getState();
        ctx.fireContextChanged();
        notifyFileChanged(getFile());
    }

    /**
     * Sets the table that keyAt, autoResolve and getTable read, so load must run before any of
     * them.
     */
    public void load(@NotNull RepositoryTreeTable repositoryTreeTable, @NotNull EnvironmentFactory environmentFactory, @NotNull ItemFactory sourceFactory, CaretTracker tracker, @NotNull WaitCursorManager waitCursorManager) {
        if (repositoryTreeTable == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (environmentFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (sourceFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (waitCursorManager == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            table = repositoryTreeTable;
            table.setColumns(new RowSelectionRefresher2(this));
            getView().forEachLine(waitCursorManager);
            setFactories(environmentFactory, sourceFactory);
            getView().addCaretListener(tracker.createListener());
        }
    }

    public UiAction createAutoCompareAction() {
        return new AutoCompareToggleItem(getState(), this);
    }

    public UiAction getIndexVsHeadAction() {
        return indexVsHeadAction;
    }

    public UiAction getWorkingTreeVsIndexAction() {
        return workingTreeVsIndexAction;
    }

    CompareType getDisplayedMode() {
        return displayedMode;
    }

    /**
     * Changes only what is shown and leaves mode and the settings alone. resolution is reset to
     * NONE on every call, even when type already matches.
     */
    void setDisplayedMode(CompareType type) {
        resolution = SelectionPreference.NONE;
        if (type != displayedMode) {
            displayedMode = type;
            updateVisibility();
            ChangeFilterModel modelContext = getState();
            modelContext.fireContextChanged();
            notifyFileChanged(getFile());
        }
    }

    RepositoryTreeTable getTable() {
        return table;
    }

    /**
     * Moves the panel to the table's first selected item. If exactly one of the shown and selected
     * items is null, or they are different files, resolution becomes PREFER_DEFINED and the revert
     * gate is marked dirty. If both are the same file but differ in index-changed state or in
     * being an unchanged kind, resolution becomes PREFER_CURRENT. In any other case, including
     * both null, resolution keeps its value, and setFile runs every time.
     */
    final void autoResolve() {
        ProjectFlagged item = (ProjectFlagged) getFile();
        ProjectFlagged item2 = (ProjectFlagged) table.getFirstSelected();
        boolean conflictDetected = false;
        boolean fileChanged = true;
        if (item == null && item2 != null ||
                item != null && item2 == null ||
                item != null && !isSameFile(item, item2)) {
            conflictDetected = true;
        } else if (item != null && item2 != null &&
                (IndexStatusType.isChanged(item.getKey()) != IndexStatusType.isChanged(item2.getKey()) ||
                        FileStatusType.isUnchangedKind(item.getFileStatusType()) != FileStatusType.isUnchangedKind(item2.getFileStatusType()))) {
            fileChanged = false;
        }
        if (conflictDetected) {
            resolution = SelectionPreference.PREFER_DEFINED;
            autoResolveListener.markDirty();
        } else if (!fileChanged) {
            resolution = SelectionPreference.PREFER_CURRENT;
        }
        setFile(item2, ScrollMode.TO_FIRST_CHANGE);
    }

    /**
     * The visible button offers the comparison that is not shown: HEAD while showing working tree
     * against index, and Working Tree while showing index against HEAD. Any other value hides both
     * buttons.
     */
    private void updateVisibility() {
        headControl.setVisible(displayedMode == CompareType.WORKING_TREE_VS_INDEX);
        workingTreeControl.setVisible(displayedMode == CompareType.INDEX_VS_HEAD);
        rootComposite.layout();
    }

    /**
     * Each content source is a CompareLoader from createFileContent, and obj must be a
     * ProjectFlagged.
     */
    @Override
    @NotNull
    protected ContentSource loadContentSource(@NotNull Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            ContentSource source = createFileContent((ProjectFlagged) obj);
            if (source == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return source;
            }
        }
    }

    @Override
    protected String labelFor(Object obj) {
        return buildTitle((ProjectFlagged) obj);
    }

    /**
     * Keys are compared by file only, through isSameFile.
     */
    @Override
    protected boolean isSameKey(@NotNull Object first, @NotNull Object second) {
        if (first == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (second == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            return isSameFile((ProjectFlagged) first, (ProjectFlagged) second);
        }
    }
}
