/*
 * Compare window for two file sources that hands refreshing and saving to a MergeSidesController
 * built in createRefreshTask. Each comparison loads both sides' text and compares it. A side's
 * document settings reach the controller only when that side is editable. A side with mixed line
 * endings is made read-only, and a warning is posted asynchronously. Close-related actions check
 * the controller's busy and pending-change state first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FileCompareView extends CompareEditor {

    /**
     * Captured once at construction; the controller is built from these rather than from the
     * sources again.
     */
    private final Exporter leftDocument;
    private final Exporter rightDocument;

    /**
     * Replaced on each call to createRefreshTask; the close-risk and comparison methods read it
     * without a null check.
     */
    private MergeSidesController model;

    private DialogParent dialogParent; // Set for initial refresh only

    public FileCompareView(
            @NotNull FrameManager manager,
            @NotNull CompareSource left,
            @NotNull CompareSource right,
            DialogParent options,
            @NotNull CompareEditorSettings settings,
            @NotNull CompareActions actions,
            @NotNull KeyStrokeMapping mapping,
            EventBus registry,
            @NotNull BinaryFileDetector fileDetector,
            WindowStateProvider windowLocation,
            @NotNull DiffPanelProvider diffPanelProvider,
            @NotNull Settings userSettings) {
        super(
                left,
                right,
                "[" + left.getShortName() + "] - [" + right.getShortName() + "] - " + "File Compare",
                "",
                fileDetector,
                settings,
                actions,
                mapping,
                registry,
                manager,
                windowLocation,
                userSettings,
                diffPanelProvider);

        dialogParent = options;
        leftDocument = left.getDocument();
        rightDocument = right.getDocument();

        // Runs after the fields above are set, so a refresh task built from here on sees both
        // documents.
        ensureInitialized();
    }

    @Override
    protected UiAction createRefreshTask() {
        // Passes this view and its merge view along with the captured documents, then returns the
        // same object as the refresh task.
        model = new MergeSidesController(leftDocument, rightDocument, this, getMergeView(), getRepository());
        return model;
    }

    @Override
    protected @NotNull CommandStatus getCloseRisk() {
        // A running operation outranks unsaved edits when close risk is reported.
        if (model.isBusy())
            return CommandStatus.RUNNING_COMMAND;
        return model.hasPendingChanges() ? CommandStatus.UNSAVED_CHANGES : CommandStatus.OK;
    }

    @Override
    protected void runOnUi(@NotNull Runnable callback) {
        CommandStatus status = getCloseRisk();
        // Runs the callback at once when nothing is at stake, and lets the controller apply all
        // edits first when there are unsaved changes. While the controller is busy, the callback
        // is not run.
        if (status == CommandStatus.OK)
            callback.run();
        else if (status == CommandStatus.UNSAVED_CHANGES)
            model.applyAll(callback);
    }

    @Override
    protected boolean compareDocuments(
            @NotNull CompareSource left,
            @NotNull CompareSource right,
            BinaryFileDetector fileDetector,
            @NotNull ScrollMode scrollMode) {

        FileComparePair result =
                FileComparePair.create(
                        left.getTextContents(),
                        right.getTextContents(),
                        left.getLineEndings(),
                        right.getLineEndings(),
                        fileDetector,
                        dialogParent != null ? dialogParent : getRepository());
        // Cleared after the first comparison, so later refreshes use the repository as the dialog
        // parent.
        dialogParent = null;

        ComparedFile leftInput = result.getFirst();
        ComparedFile rightInput = result.getSecond();

        // A side counts as mixed only if it also has a document; without one there is no save to
        // guard.
        boolean leftMixed = leftInput.getEncoding() == LineEnding.MIXED && left.getDocument() != null;
        boolean rightMixed = rightInput.getEncoding() == LineEnding.MIXED && right.getDocument() != null;

        // A mixed side gets no output document, which tells applyComparison that the side is not
        // editable.
        Exporter leftOutput = leftMixed ? null : left.getDocument();
        Exporter rightOutput = rightMixed ? null : right.getDocument();

        applyComparison(leftInput, leftOutput != null, rightInput, rightOutput != null, scrollMode);

        // Binary or non-editable sides pass null settings. For example, a mixed left and a
        // plain-text right give (null, right settings).
        model.setResults(
                leftInput.isBinary() || (leftOutput == null) ? null : leftOutput.getSettings(),
                rightInput.isBinary() || (rightOutput == null) ? null : rightOutput.getSettings());

        if (leftMixed || rightMixed) {
            final String message;
            if (leftMixed && rightMixed)
                message = "The files are not editable because of mixed line-endings.";
            else if (leftMixed)
                message = "The left file is not editable because of mixed line-endings.";
            else
                message = "The right file is not editable because of mixed line-endings.";

            // The warning is posted asynchronously against this view rather than shown during the
            // comparison.
            UiThread.asyncExecUnless(() ->
                MessageDialog.showWarning(
                        getTitleText(),
                        message,
                        "To prevent overwriting intentional mixed line-endings, editing and saving is disabled.",
                        false,
                        getRepository())
                    .show(OptionHandler.DUMMY),
                this);
        }

        // Returns true when either side is binary.
        return leftInput.isBinary() || rightInput.isBinary();
    }

}
