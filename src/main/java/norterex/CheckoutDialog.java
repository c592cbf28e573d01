/*
 * Dialog for a checkout that offers three radio choices: check out an existing local branch,
 * create a new local branch (which can track the remote branch), or work read-only. createContent
 * builds and lays out the widgets and registers them with this dialog as checker. checkEditor then
 * validates the branch name and shows a warning when the chosen local branch is behind or
 * diverged. onAffirmation copies the choices into fields that the result jobs read through the
 * getters. When the new name already exists, a second confirmation runs ForceCheckoutJob, which
 * sets forceCheckout and calls completeAffirmation.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CheckoutDialog extends ValidatedDialog implements EditorChecker {
    /**
     * Null when a commit is checked out; in that case no track checkbox is built and no branch
     * name is suggested.
     */
    private final BranchName remoteBranch;
    /**
     * Candidates for the local-branch combo; when empty, the local-branch radio and combo are
     * never created and stay null.
     */
    private final Set localBranches;
    /**
     * Subsets of localBranches that checkEditor warns about; the constructor requires diverged to
     * be empty when there is no remote branch.
     */
    private final Set divergedBranches;
    private final Set behindBranches;
    /**
     * Supplies the suggested names, the default name for the remote branch and the lookup used to
     * detect an existing name.
     */
    private final RefRepository branchModel;
    /**
     * Widget fields are null until createContent runs; trackCheckbox also stays null when
     * remoteBranch is null.
     */
    private RadioButtonField localBranchButton;
    private ObjectListField localBranchCombo;
    private RadioButtonField newBranchButton;
    private TagNameField newBranchNameField;
    private RadioButtonField readOnlyButton;
    private CheckboxField trackCheckbox;
    /**
     * Result fields, written by onAffirmation and read through the getters.
     */
    private BranchName selectedBranch;
    /**
     * Package-private so ForceCheckoutJob can set it after the overwrite is confirmed.
     */
    boolean forceCheckout;
    /**
     * Holds the initial state of the track checkbox until onAffirmation replaces it with the final
     * state.
     */
    private boolean trackRemoteEnabled;
    private String localBranchName;

    public static ObjectListField createBranchViewer(Collection collection, Composite composite) {
        // Sorts a copy by branch title, so the caller's collection keeps its order.
        List entries = CollectionUtils.sortedCopy(collection, new CheckoutBranchComparator());
        ObjectListField viewer = new BranchViewer(null, composite);
        viewer.setItems(entries);
        return viewer;
    }

    public CheckoutDialog(@Nullable BranchName remoteBranch, boolean trackRemoteEnabled, @NotNull Set localBranches,
                          @NotNull Set divergedBranches, @NotNull Set behindBranches,
                          @NotNull RefRepository branchModel, @NotNull DialogParent parent) {
        super(268437616, remoteBranch != null ? "Checkout remote branch" : "Checkout commit",
                "Be careful when checking out a commit instead of a local branch: commits on top of a commit can get lost easily.",
                Icons.checkout(), parent);

        if (localBranches == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (divergedBranches == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (behindBranches == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (branchModel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else {
            // The diverged and behind warnings include remoteBranch's title, so diverged branches
            // are only allowed when a remote branch exists.
            Assertions.check(remoteBranch != null || divergedBranches.isEmpty());
            this.remoteBranch = remoteBranch;
            this.localBranches = localBranches;
            this.divergedBranches = divergedBranches;
            this.behindBranches = behindBranches;
            this.branchModel = branchModel;
            this.trackRemoteEnabled = trackRemoteEnabled;
            this.setTitle(BranchStrings.getCheckOutText());
            this.affirmativeAction().setName("Checkout");
        }
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite composite) {
        if (composite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Composite content = WidgetFactory.createOutlinedComposite(composite);
            SelectionGroup group = new SelectionGroup();
            // The local-branch choice is offered only when there is at least one candidate.
            if (this.localBranches.size() > 0) {
                this.localBranchButton = new RadioButtonField(LabelFactory.withColon("Checkout local branch"), group, content);
                this.localBranchCombo = createBranchViewer(this.localBranches, content);
                // Ties the combo's enabled state to the local-branch radio.
                EnablementRule.forSources(this.localBranchButton, new ItemAction[]{EnablementRule.forField(this.localBranchCombo.getWidget())});
            }

            this.newBranchButton = new RadioButtonField(LabelFactory.withColon("Create local branch"), group, content);
            this.newBranchNameField = new TagNameField(null, content);
            this.newBranchNameField.setVisibleItemCount(25);
            String branchName = null;
            if (this.remoteBranch != null) {
                // Suggests a default name for the new branch from the remote branch; in commit
                // mode no name is pre-filled.
                branchName = this.branchModel.describe(this.remoteBranch);
                this.trackCheckbox = new CheckboxField("Track remote branch '" + this.remoteBranch.getTitle() + "'", content);
                this.trackCheckbox.setChecked(this.trackRemoteEnabled);
            }

            this.newBranchNameField.setItems(this.branchModel.getEntries(), branchName);
            // Each edit to the combo text is passed through sanitizeName before it is applied,
            // whether it is typed or pasted.
            this.newBranchNameField.getCombo().addVerifyListener((event) -> {
                event.text = TagUtils.sanitizeName(event.text);
            });
            // Called only after the items and the verify listener are in place.
            this.newBranchNameField.finish();
            this.readOnlyButton = new RadioButtonField("Don't create local branch (just work read-only)", group, content);
            List itemActions = new ArrayList();
            itemActions.add(EnablementRule.forField(this.newBranchNameField));
            if (this.trackCheckbox != null) {
                itemActions.add(EnablementRule.forField(this.trackCheckbox));
            }

            // The name field and the track checkbox are enabled only while the new-branch radio is
            // selected, so onAffirmation can use isEnabled as a test.
            EnablementRule.forSources(this.newBranchButton, (ItemAction[]) itemActions.toArray(new ItemAction[itemActions.size()]));
            // Needs every widget above to exist, because registration skips only the local-branch
            // widgets when they are null.
            this.registerEditors(this.getLog());
            if (this.localBranchButton != null) {
                this.localBranchButton.applyStyle(this.layout);
            }

            this.newBranchButton.applyStyle(this.layout);
            this.readOnlyButton.applyStyle(this.layout);
            if (this.trackCheckbox != null) {
                this.trackCheckbox.applyStyle(this.layout);
            }

            // Columns are scaled, padding, then grow; the controls go into the grow column, index
            // 2, next to their radio in column 0.
            GridLayoutHelper h = GridLayoutHelper.createGrid(content);
            h.addColumnScaled();
            h.addColumnPadding();
            h.addColumnGrow();
            if (this.localBranchButton != null && this.localBranchCombo != null) {
                h.place(this.localBranchButton.getControl(), h.addRowFixed(), 0);
                h.place(this.localBranchCombo.getControl(), h.lastRowIndex(), 2);
                h.addSectionGapRow();
            }

            h.place(this.newBranchButton.getControl(), h.addRowFixed(), 0);
            h.place(this.newBranchNameField.getControl(), h.lastRowIndex(), 2);
            if (this.trackCheckbox != null) {
                // A fourth, fixed column is added only when the track checkbox exists; the
                // checkbox gets its own row under the name field.
                h.addColumnFixed();
                h.placeEntry(this.trackCheckbox, h.addRowFixed(), 2);
            }

            h.addSectionGapRow();
            // The read-only radio takes its own row and spans three columns from column 0.
            h.placeSpan(this.readOnlyButton.getControl(), h.addRowFixed(), 0, 1, 3);
            if (content == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return content;
            }
        }
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        if (editor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The name field must hold text; a null text fails validation, and an accepted name is
            // added to branchModel.
            if (editor == this.newBranchNameField) {
                String s = this.newBranchNameField.getTextOrNull();
                if (s == null) {
                    throw new ValidationException2("Enter the name for the local branch.");
                }

                this.branchModel.addEntry(s);
            } else if (editor == this.localBranchButton || editor == this.newBranchButton || editor == this.readOnlyButton || this.localBranchCombo != null && editor == this.localBranchCombo.getWidget()) {
                String errorMessage = null;
                if (this.localBranchButton != null && this.localBranchButton.isSelected()) {
                    BranchName branch = (BranchName) this.localBranchCombo.getSelectedItem();
                    // Diverged is tested before behind, so a branch in both sets gets the diverged
                    // message.
                    if (this.divergedBranches.contains(branch)) {
                        errorMessage = "Local branch '" + branch.getTitle() + "' is diverged from checkout target '" + this.remoteBranch.getTitle() + "'.";
                    } else if (this.behindBranches.contains(branch)) {
                        errorMessage = "Local branch '" + branch.getTitle() + "' is behind checkout target '" + this.remoteBranch.getTitle() + "'.";
                    }
                }

                // The message goes to the detail area instead of being thrown as a
                // ValidationException2; a null message clears an earlier warning once another
                // radio is picked.
                this.setDetail(errorMessage);
            }
        }
    }

    @Override
    protected void focusFirstControl() {
        if (this.localBranchCombo != null) {
            // When the combo exists it is reset instead of the name field getting focus.
            this.localBranchCombo.reset();
        } else {
            this.newBranchNameField.focus();
        }
    }

    @Override
    protected void onAffirmation() {
        // Defaults: the remote branch is the target, a new name is kept only when the new-branch
        // radio is selected, and tracking counts only when the checkbox exists, is checked and is
        // enabled.
        this.selectedBranch = this.remoteBranch;
        this.localBranchName = this.newBranchButton.isSelected() ? this.newBranchNameField.getTextOrNull() : null;
        this.trackRemoteEnabled = this.trackCheckbox != null && this.trackCheckbox.isChecked() && this.trackCheckbox.isEnabled();
        // Reset on each affirmation so an earlier overwrite confirmation does not carry over.
        this.forceCheckout = false;
        if (this.localBranchButton != null && this.localBranchButton.isSelected() && this.localBranchCombo != null) {
            // A chosen local branch replaces the remote target; localBranchName is already null
            // because the radios are in one group.
            this.selectedBranch = (BranchName) this.localBranchCombo.getSelectedItem();
            super.onAffirmation();
        } else if (this.localBranchName != null && this.branchModel.find(this.localBranchName) != null) {
            (new CheckboxDialog(BranchStrings.getCheckOutText(), AddBranchMessages.getOverwriteMessage(this.localBranchName), AddBranchMessages.getChooseDifferentNameHint(), AddBranchMessages.getOverwriteLabel(), true, null, this.getOwner())).showAndRunOnConfirm(new ForceCheckoutJob(this));
        } else {
            super.onAffirmation();
        }
    }

    public @Nullable BranchName getSelectedBranch() {
        return this.selectedBranch;
    }

    public @Nullable BranchName getNewBranch() {
        // Builds a new BranchName from the stored name on each call, or null when no new branch is
        // to be created.
        return this.localBranchName != null ? BranchName.of(this.localBranchName) : null;
    }

    public boolean isForceCheckout() {
        return this.forceCheckout;
    }

    public boolean isTrackRemote() {
        return this.trackRemoteEnabled;
    }

    private void registerEditors(CheckingEditorRegistry editors) {
        // The local-branch widgets exist only when there were candidates, so they are registered
        // only then.
        if (this.localBranchButton != null) {
            editors.registerCheckingEditor(this.localBranchButton, this);
        }

        if (this.localBranchCombo != null) {
            editors.registerCheckingEditor(this.localBranchCombo.getWidget(), this);
        }

        editors.registerCheckingEditor(this.newBranchButton, this);
        editors.registerCheckingEditor(this.readOnlyButton, this);
        editors.registerCheckingEditor(this.newBranchNameField, this);
    }

    // Runs the base affirmation, skipping the overwrite confirmation of this dialog.
    void completeAffirmation() {
        super.onAffirmation();
    }
}
