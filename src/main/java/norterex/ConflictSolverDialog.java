/*
 * Builds three-way merge data from left, right and merge files and shows it in a dialog where the
 * user resolves conflicts. The static factories parse the files and settle on one line ending. The
 * dialog then creates its panel in createContent and its ConflictController in findResizableShell.
 * It attaches that controller in onCreate and lets it build the button bar, so each step needs the
 * earlier one to have set mergePanel or conflictController. Closing goes through closeOrExit,
 * which checks for conflicts left, may ask for confirmation or a save, and finally closes directly
 * or through the task runner.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConflictSolverDialog extends ContentFrame implements UnsavedChangesListener {
    private final UiAction listener;
    private final ConflictSolverContext context;
    private final WindowStateProvider commitHandler;
    private final LayoutSettings documentHolder;
    private final ConflictTaskRunner runner;
    private final String baseTitle;
    private final CloneSession viewState;
    private final boolean readOnly;

    /**
     * Set in createContent and used by every later step.
     */
    private ThreeLabelPanel mergePanel;
    /**
     * Created in findResizableShell; onCreate, createButtonBar, closeOrExit, getCloseRisk and
     * onDisposed all call it, so they need that method to have run.
     */
    private ConflictController conflictController;

    /**
     * Uses the input's base file and base encoding as the file shown in the merge pane.
     */
    @NotNull
    public static BlockSplit create(@NotNull ConflictFileSet input, boolean preserveLeftOrder) throws IOException {
        if (input == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        BlockSplit split = createMergeData(
                input,
                preserveLeftOrder,
                input.getBaseFile(),
                input.getBaseEncoding());
        if (split == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return split;
    }

    @NotNull
    public static BlockSplit createMergeData(@NotNull ConflictFileSet input, boolean preserveLeftOrder,
                                             File mergeFile, ReaderFactory factory) throws IOException {
        if (input == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        File leftFile = input.getLeftFile();
        File rightFile = input.getRightFile();
        ParsedDocument leftLines = ParsedDocument.parse(leftFile, input.getLeftEncoding());
        ParsedDocument rightLines = ParsedDocument.parse(rightFile, input.getRightEncoding());
        ParsedDocument mergeLines = ParsedDocument.parse(mergeFile, factory);
        String fileName = mergeFile.getName();

        LineEnding mergeEnding = mergeLines.getLineEnding();
        LineEnding leftEnding = leftLines.getLineEnding();
        LineEnding rightEnding = rightLines.getLineEnding();

        // The merge file's ending wins unless the left or right file is MIXED; a MIXED merge file
        // already yields MIXED through this default. Example: consistent left and merge files with
        // a MIXED right file give MIXED.
        LineEnding lineEnding = mergeEnding;
        if (leftEnding == LineEnding.MIXED || rightEnding == LineEnding.MIXED) {
            lineEnding = LineEnding.MIXED;
        }

        // Stays empty unless the chosen ending is MIXED. Parts are listed in left, merge, right
        // order. One part gives content and contains, while two or three give contents and
        // contain.
        StringBuilder mixedEndingsMsg = new StringBuilder();
        if (lineEnding == LineEnding.MIXED) {
            List mixedParts = new ArrayList(3);
            if (leftEnding == LineEnding.MIXED) {
                mixedParts.add("left");
            }
            if (mergeEnding == LineEnding.MIXED) {
                mixedParts.add("merge");
            }
            if (rightEnding == LineEnding.MIXED) {
                mixedParts.add("right");
            }
            mixedEndingsMsg.append("The ");
            TextUtils.appendListEnglish(mixedParts, mixedEndingsMsg);
            mixedEndingsMsg.append(" file content");
            if (mixedParts.size() > 1) {
                mixedEndingsMsg.append("s");
            }
            mixedEndingsMsg.append(" contain");
            if (mixedParts.size() == 1) {
                mixedEndingsMsg.append("s");
            }
            mixedEndingsMsg.append(" mixed (inconsistent) line endings.");
        }

        // Both changed flags are false, which setContent asserts, and the merge file's name titles
        // all three panes.
        MixedEndingsMergeData data = new MixedEndingsMergeData(
                leftLines.getElements(),
                mergeLines.getElements(),
                rightLines.getElements(),
                false,
                preserveLeftOrder,
                false,
                fileName,
                fileName,
                fileName,
                mixedEndingsMsg.toString()
        );
        BlockSplit split = new BlockSplit(data, lineEnding);
        if (split == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return split;
    }

    /**
     * Rejects a null context or frame manager; listener may be null. The closing setDirty(false)
     * sets the plain title and checks for the SWT thread, so the dialog must be constructed on it.
     */
    public ConflictSolverDialog(String dialogTitle, boolean readOnly,
                                @Nullable UiAction listener,
                                @NotNull ConflictSolverContext context,
                                @NotNull FrameManager frameManager,
                                WindowStateProvider commitHandler) {
        super(frameManager, "conflictSolver");
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (frameManager == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        this.baseTitle = dialogTitle;
        this.listener = listener;
        this.context = context;
        this.commitHandler = commitHandler;
        this.readOnly = readOnly;

        this.documentHolder = context.getDocumentHolder();
        // The dialog works on a clone session of the merge settings; its result is handed to the
        // panel in createContent.
        this.viewState = MergeSettings.createCloneSession(context.getStateProvider());
        this.runner = context.getRunner();
        setDirty(false);
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite panel) {
        if (panel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The ConflictHighlighter hands the panel the context's CommitFilter for conflict marking.
        // The starting layout is whatever onDisposed last stored in documentHolder.
        Composite shell = WidgetFactory.createOutlinedComposite(panel);
        ConflictHighlighter searchState = new ConflictHighlighter(context.getFactory());
        DiffPanelProvider document = context.getDocument();
        mergePanel = new ThreeLabelPanel(shell, documentHolder.getLayout(), true, searchState, document, document.getModel(), viewState.getResult());
        // createEditorPanel adds a caret listener to mergePanel, so it can only run after the
        // assignment above.
        layoutContent(mergePanel.getControl(), (ArgObjectFactory) null, createEditorPanel(shell), shell);
        if (shell == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return shell;
    }

    @Override
    protected void findResizableShell(Shell shell) {
        // Reads mergePanel and viewState, so createContent must already have run.
        conflictController = new ConflictController(mergePanel, getRepository(), viewState, this, this, commitHandler, readOnly, listener, context.getActions(), context.getMenuFactory(), context.getFontSettings());
        conflictController.initialize();
    }

    @Override
    protected void onCreate(@NotNull Shell shell) {
        if (shell == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        conflictController.attach(this);
    }

    @Override
    protected Control createButtonBar(@NotNull Shell shell) {
        if (shell == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return conflictController.createButtonBar(shell);
    }

    @Override
    public void setDirty(boolean dirty) {
        // Must run on the SWT thread. Example: with baseTitle Merge, dirty true sets the title to
        // *Merge and false restores Merge.
        UiThread.checkSwtThread();
        setTitle(dirty ? ('*' + baseTitle) : baseTitle);
        setModified(dirty);
    }

    @Override
    protected final void closeOrExit(final boolean exitIfLastOne) {
        UnsavedChangesController controller = conflictController.getUnsavedChangesController();
        // Without a controller, or while it reports itself incomplete, the window closes through
        // the base class with no conflict handling.
        if (controller != null && !controller.isIncomplete()) {
            // With no conflicts left, the result is applied with fileResolved false. That lets
            // applyResolutionNow hand the close to the task runner when the document differs from
            // its original but has nothing unsaved.
            if (!mergePanel.hasConflicts()) {
                applyResolution(controller, false, exitIfLastOne);
                return;
            }
            final SuppressionStore store = context.getPreferences();
            String key = "conflictSolver.showConflictWarning";
            // When isSuppressed returns false for this key, the file is treated as resolved
            // without asking.
            if (!store.isSuppressed("conflictSolver.showConflictWarning", true)) {
                applyResolution(controller, true, exitIfLastOne);
                return;
            }

            // Only onConfirmed below continues the close from this dialog.
            CheckboxDialog confirmDialog = new CheckboxDialog(ConflictSolverTexts.getConflictWarningTitle(),
                    ConflictSolverTexts.getConflictWarningMessage(),
                    ConflictSolverTexts.getConflictWarningConfirmLabel(),
                    DialogStrings.getClose(),
                    false,
                    ConflictSolverTexts.getConflictWarningCheckboxLabel(),
                    getRepository());
            confirmDialog.showAndRunOnConfirm(new ConfirmOrDeclineAction() {
                @Override
                protected void onConfirmed() {
                    // Stores the negation of the checkbox: a checked box writes false, so the next
                    // close with conflicts takes the branch above and skips this dialog.
                    store.setSuppressed("conflictSolver.showConflictWarning", !confirmDialog.isCheckboxChecked());
                    applyResolution(controller, true, exitIfLastOne);
                }
            });
            return;
        }
        super.closeOrExit(exitIfLastOne);
    }

    @NotNull
    @Override
    protected final CommandStatus getCloseRisk() {
        UnsavedChangesController controller = conflictController.getUnsavedChangesController();
        // UNSAVED_CHANGES only when a controller exists, is complete and is dirty; every other
        // case gives OK.
        CommandStatus status = (controller == null || controller.isIncomplete() || !controller.isDirty()) ? CommandStatus.OK : CommandStatus.UNSAVED_CHANGES;
        if (status == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return status;
    }

    @Override
    protected void onDisposed() {
        super.onDisposed();
        conflictController.dispose();
        // Writing the layout back lets a later createContent reading the same LayoutSettings start
        // with the arrangement the user left.
        documentHolder.setLayout(mergePanel.getLayout());
    }

    /**
     * Expects unchanged data such as createMergeData builds. The branch names become pane titles:
     * local on the left, remote on the right and base in the centre.
     */
    public void setContent(@NotNull ThreeWayData data, @NotNull String localBranch, @NotNull String baseBranch,
                           @NotNull String remoteBranch, @Nullable Exporter exporter, @Nullable LineEnding mergeEnding) {
        if (data == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (localBranch == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (baseBranch == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (remoteBranch == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        Assertions.check(!data.isLeftChanged());
        Assertions.check(!data.isRightChanged());
        mergePanel.setLeftTitle(localBranch);
        mergePanel.setRightTitle(remoteBranch);
        mergePanel.setCenterTitle(baseBranch);
        mergePanel.setData(data, true, true, ScrollTarget.DEFAULT);
        UnsavedChangesController controller = conflictController.getUnsavedChangesController();
        if (controller != null) {
            // Points the save controller at the merge editor and document, with the exporter and
            // ending, either of which may be null.
            controller.setSource(mergePanel.getMergeEditor(), mergePanel.getMergeDocument(), exporter, mergeEnding);
        }
        // The warning needs both a MIXED ending and MixedEndingsMergeData, since only that type
        // carries the message. It is queued through UiThread.asyncExecUnless instead of being
        // shown inside this call.
        if (mergeEnding == LineEnding.MIXED && (data instanceof MixedEndingsMergeData)) {
            MixedEndingsMergeData mixedData = (MixedEndingsMergeData) data;
            String text = mixedData.getMixedEndingsMessage();
            String details = text + " If these line-endings are intentionally mixed, be sure to not overwrite them while saving this file.";
            UiThread.asyncExecUnless(() -> MessageDialog.showWarning(getTitleText(),
                    "The file contains mixed (inconsistent) line-endings.",
                    details,
                    false,
                    getRepository()).show(OptionHandler.DUMMY), this);
        }
    }

    protected final void onRefresh() {
        mergePanel.refresh();
    }

    private void applyResolution(final UnsavedChangesController controller, final boolean fileResolved, final boolean exitIfLastOne) {
        // When the controller is not ready the result is applied at once; otherwise applying waits
        // for promptSave to call back.
        if (!controller.isReady()) {
            applyResolutionNow(controller, fileResolved, exitIfLastOne);
            return;
        }
        controller.promptSave(() -> applyResolutionNow(controller, fileResolved, exitIfLastOne));
    }

    private void applyResolutionNow(UnsavedChangesController controller, boolean fileResolved, boolean exitIfLastOne) {
        // Only an unresolved file whose content differs from its original yet has no unsaved edits
        // goes through the task runner; every other case closes directly.
        if (!fileResolved && controller.isDirtyAgainstOriginal() && !controller.isDirty()) {
            LineList mergedLines = mergePanel.getMergeDocument().getLines();
            // Example: a merge document holding a single empty line gives true, while two lines,
            // or one line with text, give false.
            final boolean deletingFile = mergedLines.size() == 1 && mergedLines.getLine(0).isEmpty();
            runner.run(deletingFile, new Runnable() {
                public void run() {
                    // Calls the base class close, not this class's closeOrExit, so the conflict
                    // checks do not run again.
                    ConflictSolverDialog.super.closeOrExit(exitIfLastOne);
                }
            }, getRepository());
            return;
        }
        super.closeOrExit(exitIfLastOne);
    }

    /**
     * Builds the status bar with a spacer and a caret tracker that follows the merge panel's
     * caret.
     */
    private Control createEditorPanel(Composite panel) {
        StatusBarService builder = new StatusBarService(panel);
        builder.addSpacer();
        CaretTracker tracker = new CaretTracker(builder);
        mergePanel.addCaretListener(tracker.createListener());
        return builder.setBottomSpacing();
    }
}
