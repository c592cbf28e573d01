/*
 * Log-based dialog for choosing what to merge into the current head and whether to force it. When
 * another head of the branch is given, two radio buttons choose between that head and a revision
 * picked in the log, and MergeEditorListener switches the log table on or off to match.
 * onAffirmation records the chosen revision and the force flag, which the caller reads through
 * getOtherHead and isForceMerge after the dialog closes.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergeDialog extends AbstractLogView {

    /**
     * Package-visible so MergeEditorListener can read it; it stays null when no other head was
     * given, which initController and onAffirmation treat as the log deciding.
     */
    RadioButtonField mergeWithRevisionButton;
    private CheckboxField forceMergeButton;
    /**
     * Holds the head passed in and, after confirmation, the revision to merge, which is the
     * selected row when the log decides.
     */
    private TextSource2 otherHead;
    private boolean forceMerge;

    public MergeDialog(ChangesNode changes, @Nullable TextSource2 otherHead,
                       LogContext logSettings, WindowStateProvider settings,
                       RevisionSource revisionSource,
            @NotNull DialogParent dialogParent) {
        super(LogSource.of(changes), MergeStrings.getTitle(), MergeStrings.getDescription(),
                Icons.getMerge(), logSettings, revisionSource.getRevisionSource(), dialogParent);
        this.otherHead = otherHead;
        setSettings("hg.merge", 730, 570, settings);
        setTitle(MergeStrings.rawName());
        affirmativeAction().setName(MergeStrings.actionName());
        // Start with no selection, so while the log decides the single-selection rule in
        // initController blocks confirming until a revision is picked.
        getController().clearTable();
    }

    @Override
    protected void initController(LogPanel2 controller) throws ValidationException2 {
        // While the log decides (no other head, or "merge with revision" chosen), confirming is
        // refused unless exactly one revision is selected, so onAffirmation can rely on
        // getSingleEntry; the other head needs no row.
        if (mergeWithRevisionButton == null || mergeWithRevisionButton.isSelected()) {
            controller.requireSingleSelection("Select exactly one revision to merge.");
        }
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite mainContainer = WidgetFactory.createOutlinedComposite(parent);

        // Stays null without another head, so no radio buttons are created, styled or laid out.
        RadioButtonField otherHeadButton = null;
        if (otherHead != null) {
            // Create buttons
            SelectionGroup group = new SelectionGroup();
            otherHeadButton = new RadioButtonField("Merge other head " +
                    ShortSha.shortenSource(otherHead) + " of current branch", group, mainContainer);
            mergeWithRevisionButton = new RadioButtonField("Merge current head with revision", group, mainContainer);

            MergeEditorListener dependentContent = new MergeEditorListener(this);
            otherHeadButton.addListener(dependentContent);
            mergeWithRevisionButton.addListener(dependentContent);
        }

        // Create editor
        Composite actualContainer = createControl(mainContainer);
        // Without another head the log is the only source and is active at once; otherwise it
        // starts inactive until the listener reacts to a radio button change.
        getController().setActive(otherHeadButton == null);

        // Create force merge button
        forceMergeButton = new CheckboxField("Force merge", mainContainer);

        // Register listener
        if (otherHeadButton != null) {
            otherHeadButton.applyStyle(layout);
        }
        if (mergeWithRevisionButton != null) {
            mergeWithRevisionButton.applyStyle(layout);
        }
        forceMergeButton.applyStyle(layout);
        attachModel(layout);

        // Layout content
        GridLayoutHelper helper = GridLayoutHelper.createGrid(mainContainer);
        helper.addColumnGrow();
        if (otherHeadButton != null) {
            helper.place(otherHeadButton.getControl(), helper.addRowFixed(), 0);
            helper.addColumnFixed();
        }
        if (mergeWithRevisionButton != null) {
            helper.place(mergeWithRevisionButton.getControl(), helper.addRowFixed(), 0);
            helper.addColumnFixed();
        }
        // Only the log container's row is scaled, so extra height goes to the log while the
        // buttons and checkbox keep fixed rows.
        helper.place(actualContainer, helper.addRowScaled(), 0);
        helper.addColumnFixed();
        helper.placeEntry(forceMergeButton, helper.addRowFixed(), 0);
        return mainContainer;
    }

    @Override
    protected void onAffirmation() {
        // Radio buttons exist and the other-head one is chosen, so otherHead keeps the value from
        // the constructor.
        if (mergeWithRevisionButton != null && !mergeWithRevisionButton.isSelected()) {
            // A merge with head is desired, overriding user selection.
        } else {
            // User selection works.
            NamedRef selectedRevision = getController().getSingleEntry();
            // initController required exactly one selected revision in this branch, so
            // checkNotNull is expected to pass.
            otherHead = Assertions.checkNotNull(selectedRevision).getKey();
        }

        forceMerge = forceMergeButton.isChecked();

        // Check and exit dialog
        super.onAffirmation();
    }

    /**
     * Returns the constructor's head until confirmation and the chosen revision afterwards; null
     * only if no head was given and the dialog was not confirmed.
     */
    public TextSource2 getOtherHead() {
        return otherHead;
    }

    public boolean isForceMerge() {
        return forceMerge;
    }
}
