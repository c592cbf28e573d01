/*
 * Window that shows one file in three panes titled with the file name, "Index" and "Working Tree",
 * with line actions to stage, unstage or discard changes. createDiffModel parses the three files
 * into a ThreeWayData. createContent builds the ThreeLabelPanel and its status bar.
 * findResizableShell wires an IndexEditorContent to that panel and hands the save inputs to its
 * ConflictSolveController. registerFrame uses the default placement, or sizes and places the shell
 * so that given editor rectangles line up; closing with unsaved changes waits for the controller's
 * confirmation.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndexEditorView extends ContentFrame implements IndexEditorHost, PathListener {
    private final DiffPanelProvider stageContext;
    private final WindowStateProvider settingsStore;
    /**
     * Null means default placement; otherwise registerFrame aligns the editors to its left and
     * right rectangles, and onDisposed does not store the layout back.
     */
    private final LinePair initialSelection;
    private final String fileName;
    private final String baseTitle;
    /**
     * Session built from the given MergeSettings; its result configures the ThreeLabelPanel, and
     * IndexEditorContent casts it back to MergeSettings.
     */
    private final CloneSession viewSettings;
    private final IndexEditorActions actions;
    private final KeyStrokeMapping menuBuilder;
    private final LayoutSettings stagingArea;
    private final ThreeWayData diffModel;
    private final Identified leftSource;
    private final Identified rightSource;
    private final SolverLauncher saveHandler;
    private final EventBus preferences;
    /**
     * Null until createContent runs; findResizableShell and event both need it.
     */
    private ThreeLabelPanel editorWidget;
    private IndexEditorContent layoutController;
    private CaretTracker toolbarView;

    /**
     * Each file is parsed with its own cache, and only the base and right caches receive their
     * document's line separator. The fourth ThreeWayData argument is always false. The next two
     * are both false as soon as any document has MIXED line endings, e.g. a MIXED base with
     * consistent left and right still gives false for both.
     */
    public static ThreeWayData createDiffModel(@NotNull File leftFile, @NotNull File baseFile, @NotNull File rightFile, @NotNull RepositoryCache2 leftCache, @NotNull RepositoryCache2 baseCache, @NotNull RepositoryCache2 rightCache) throws IOException {
        ParsedDocument leftDocument = ParsedDocument.parse(leftFile, leftCache);
        ParsedDocument baseDocument = ParsedDocument.parse(baseFile, baseCache);
        ParsedDocument rightDocument = ParsedDocument.parse(rightFile, rightCache);

        baseCache.setLineSeparators(baseDocument.getLineEnding().getLineSeparator());
        rightCache.setLineSeparators(rightDocument.getLineEnding().getLineSeparator());

        boolean noneMixed = !(
                leftDocument.getLineEnding() == LineEnding.MIXED || baseDocument.getLineEnding() == LineEnding.MIXED || rightDocument.getLineEnding() == LineEnding.MIXED
        );

        return new ThreeWayData(leftDocument.getElements(), baseDocument.getElements(), rightDocument.getElements(), false, noneMixed, noneMixed, leftFile.getName(), baseFile.getName(), rightFile.getName());
    }

    public IndexEditorView(@NotNull FrameManager frameManager, @Nullable LinePair initialSelection, @NotNull String fileName, String baseTitle, EventBus preferences, @NotNull MergeSettings viewSettings, @NotNull IndexEditorActions actions, @NotNull KeyStrokeMapping menuBuilder, @NotNull LayoutSettings stagingArea, @NotNull ThreeWayData diffModel, @NotNull Identified leftSource, @NotNull Identified rightSource, @NotNull SolverLauncher saveHandler, @NotNull DiffPanelProvider stageContext, @NotNull WindowStateProvider settingsStore) {
        super(frameManager, "git.indexEditor");
        this.initialSelection = initialSelection;
        this.fileName = fileName;
        this.baseTitle = baseTitle;
        this.preferences = preferences;
        this.actions = actions;
        this.menuBuilder = menuBuilder;
        this.stagingArea = stagingArea;
        this.diffModel = diffModel;
        this.leftSource = leftSource;
        this.rightSource = rightSource;
        this.saveHandler = saveHandler;
        this.stageContext = stageContext;
        this.settingsStore = settingsStore;
        this.viewSettings = MergeSettings.createCloneSession(viewSettings);

        // Sets the plain base title before ensureInitialized builds the window.
        setDirty(false);

        ensureInitialized();
    }

    @Override
    public void event(@NotNull Set pathSet) {
        this.editorWidget.refresh();
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent) {
        Composite composite = WidgetFactory.createOutlinedComposite(parent);

        ClearingListener clearingListener = new ClearingListener();
        this.editorWidget = new ThreeLabelPanel(composite, this.stagingArea.getLayout(), true, clearingListener, this.stageContext, this.stageContext.getModel(), this.viewSettings.getResult());
        this.editorWidget.setLeftTitle(this.fileName);
        this.editorWidget.setCenterTitle("Index");
        this.editorWidget.setRightTitle("Working Tree");
        // Nine labels in three groups: unstage, discard and stage, each for an inner-line change,
        // a line and a selection.
        this.editorWidget.setLineActions(new LineActions(
                StatusMessages.unstageInnerLineChange(), StatusMessages.unstageLine(), StatusMessages.unstageSelection(),
                StatusMessages.discardInnerLineChange(), StatusMessages.discardLine(), StatusMessages.discardSelection(),
                StatusMessages.stageInnerLineChange(), StatusMessages.stageLine(), StatusMessages.stageSelection()
        ));

        layoutContent(this.editorWidget.getControl(), null, createToolbar(composite), composite);

        return composite;
    }

    @Override
    protected void findResizableShell(Shell shell) {
        // The view passes itself both as IndexEditorHost and as WindowFrame; editorWidget serves
        // as the MergeController, so createContent must have run first.
        this.layoutController = new IndexEditorContent(this.editorWidget, getRepository(), this.viewSettings, this, this, this.actions, this.menuBuilder, this.stageContext, this.settingsStore);

        ConflictSolveController editorState = this.layoutController.getEditorState();
        // Inputs are set before attach, so the controller already knows both sources and the
        // SaveStageCallback when the actions go live.
        editorState.setInputs(this.leftSource, this.rightSource, this.saveHandler);

        this.layoutController.attach();
    }

    @Override
    protected void onCreate(@NotNull Shell shell) {
        this.layoutController.updateLayout(this);
    }

    @Override
    protected void initShell(@NotNull Shell shell) {
        // Resets the dirty marker and subscribes to text-component preference changes, which
        // arrive in event, before the base class sets up the shell.
        setDirty(false);

        this.preferences.addListener("settings.preferences.textcomponents", this);

        super.initShell(shell);
    }

    @Override
    protected Control createButtonBar(@NotNull Shell shell) {
        return this.layoutController.createControl(shell);
    }

    @Override
    public void setDirty(boolean dirty) {
        // Does nothing after disposal; otherwise a base title such as "A.java" becomes "*A.java"
        // while dirty and returns to "A.java" when clean.
        if (isDisposed()) {
            return;
        }

        setTitle(dirty ? '*' + this.baseTitle : this.baseTitle);
        setModified(dirty);
    }

    @Override
    protected void registerFrame(@NotNull WindowState windowState) {
        LinePair initialSelection = this.initialSelection;
        // Without an initial selection, the base class restores the frame and the data is set with
        // both flags true.
        if (initialSelection == null) {
            super.registerFrame(windowState);
            this.editorWidget.setData(this.diffModel, true, true, ScrollTarget.DEFAULT);
            return;
        }

        DiffEditor primary, secondary;
        // leftEditable chooses the LEFT layout with the left and merge editors, otherwise the
        // RIGHT layout with the merge and right editors; rightEditable then decides which editor
        // of the pair gets focus.
        if (initialSelection.leftEditable) {
            this.editorWidget.setLayout(MergeLayout.LEFT);
            primary = this.editorWidget.getLeftEditor();
            secondary = this.editorWidget.getMergeEditor();
        } else {
            this.editorWidget.setLayout(MergeLayout.RIGHT);
            primary = this.editorWidget.getMergeEditor();
            secondary = this.editorWidget.getRightEditor();
        }

        this.editorWidget.setData(this.diffModel, false, false, ScrollTarget.DEFAULT);

        if (initialSelection.rightEditable) {
            secondary.requestFocus();
        } else {
            primary.requestFocus();
        }

        Shell shell = getShell();
        // The shell goes to the back while it is resized; the timer below brings it to the front
        // again after 500 ms.
        shell.moveBelow(null);

        // Initial size
        Point minimum = shell.getMinimumSize();
        // The shell is shrunk to its minimum size and laid out so that captureState reports the
        // editor rectangles for that known size.
        shell.setBounds(0, 0, minimum.x, minimum.y);
        shell.layout(true, true);

        RectBounds rect0 = primary.captureState();
        RectBounds rect1 = secondary.captureState();

        // Offsets move the shell so the primary editor lands on the requested left rectangle: a
        // target at (300, 200) with the editor at (10, 40) gives origin (290, 160). Growth beyond
        // the minimum is the requested span minus the current span, never negative: minimum width
        // 700, requested span 900, current span 600 gives width 1000.
        int x = initialSelection.left.getLeft() - rect0.getLeft();
        int y = initialSelection.left.getTop() - rect0.getTop();
        int w = minimum.x + Math.max(0, initialSelection.right.getRight() - initialSelection.left.getLeft() - (rect1.getRight() - rect0.getLeft()));
        int h = minimum.y + Math.max(0, initialSelection.right.getBottom() - initialSelection.left.getTop() - (rect1.getBottom() - rect0.getTop()));
        shell.setBounds(new Rectangle(x, y, w, h));

        // Restored only after the final bounds are set, so each editor gets its requested state at
        // its final size.
        primary.restoreState(initialSelection.left, true);
        secondary.restoreState(initialSelection.right, true);

        // Move the window to the top after a short delay
        UiThread.timerExec(500, () -> {
            // The shell can be disposed during the 500 ms wait, so the check guards moveAbove.
            if (shell.isDisposed()) {
                return;
            }
            shell.moveAbove(null);
        });
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        // toolbarView is created in createToolbar during createContent, so the caret listener can
        // only be attached once the content exists.
        this.editorWidget.addCaretListener(this.toolbarView.createListener());

        // Returns quietly only when both isBaseChanged and isRightChanged are true; otherwise the
        // mixed line-endings warning is queued for the UI thread.
        if (this.diffModel.isBaseChanged() && this.diffModel.isRightChanged()) {
            return;
        }

        UiThread.asyncExecUnless(
                () -> MessageDialog.showWarning(
                        getTitleText(),
                        "The file is not editable because of mixed line-endings.",
                        "At least one of the file contents contains mixed (inconsistent) line-endings. To prevent overwriting intentional mixed line-endings, editing and saving is disabled.",
                        false,
                        getRepository()
                ).show(OptionHandler.DUMMY),
                this
        );
    }

    @Override
    protected @NotNull CommandStatus getCloseRisk() {
        ConflictSolveController editorState = this.layoutController.getEditorState();
        // A busy controller wins over unsaved changes, so a running save is reported first.
        if (editorState.isBusy()) {
            return CommandStatus.RUNNING_COMMAND;
        }

        return editorState.hasChanges() ? CommandStatus.UNSAVED_CHANGES : CommandStatus.OK;
    }

    @Override
    protected void closeOrExit(boolean isMainWindowCloseRequest) {
        CommandStatus commandStatus = getCloseRisk();
        // OK closes at once, UNSAVED_CHANGES defers the close to the callback of confirmClose, and
        // RUNNING_COMMAND leaves the window open.
        if (commandStatus == CommandStatus.OK) {
            super.closeOrExit(isMainWindowCloseRequest);
            return;
        }

        if (commandStatus == CommandStatus.UNSAVED_CHANGES) {
            this.layoutController.getEditorState().confirmClose((Runnable) () -> super.closeOrExit(isMainWindowCloseRequest));
        }
    }

    @Override
    protected void onDisposed() {
        super.onDisposed();

        // Undoes the listener added in initShell and the attach made in findResizableShell.
        this.preferences.removeListener(this);
        this.layoutController.detach();

        // The layout is stored only for windows opened without an initial selection, so a
        // positioned window's forced LEFT or RIGHT layout never becomes the stored choice.
        if (this.initialSelection == null) {
            this.stagingArea.setLayout(this.editorWidget.getLayout());
        }
    }

    /**
     * Builds the status bar below the editors; its CaretTracker is kept in toolbarView for onOpen.
     */
    private Control createToolbar(Composite parent) {
        StatusBarService layoutBuilder = new StatusBarService(parent);
        layoutBuilder.addSpacer();

        this.toolbarView = new CaretTracker(layoutBuilder);

        return layoutBuilder.setBottomSpacing();
    }
}
