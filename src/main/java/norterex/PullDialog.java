/*
 * Dialog that asks which remote to pull from and whether to update to a new branch head, then
 * merge or rebase. createContent builds a remote chooser and two checkboxes seeded from the push
 * view's saved selection and flags, and lays them out in a grid. On confirmation the chosen remote
 * and checkbox states are copied into fields that PullRunnable reads through the getters. They are
 * also written back to the push view so the next dialog opens with them. The merge checkbox is
 * enabled only while the update checkbox is checked.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class PullDialog extends ValidatedDialog {
    private final RemotePushView repository;
    private final RemoteList remotes;
    private final ExcludeSet remoteSpec;
    private RevisionSelector branchChooser;
    private CheckboxField updateCheckbox;
    private CheckboxField mergeCheckbox;
    private RemoteBranch selectedBranch;
    private boolean updateChecked;
    private boolean mergeChecked;

    public PullDialog(@NotNull RemotePushView repository, @NotNull RemoteList remotes, @NotNull ExcludeSet remoteSpec, @NotNull WindowStateProvider windowState, @NotNull DialogParent parent) {
        // The fixed style bits get 16 added only when more than one remote exists.
        // hasMultipleRemotes runs inside the super call, before the null checks below, so a null
        // remote list is rejected there with argument index 0 rather than 1.
        super(0x10000860 | (hasMultipleRemotes(remotes) ? 16 : 0), "Pull changesets from a remote repository", "Select the remote repository and whether to update to new branch head if changesets were pulled.", Icons.getPull(), parent); //$NON-NLS-2$
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (remotes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (remoteSpec == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (windowState == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            this.repository = repository;
            this.remotes = remotes;
            this.remoteSpec = remoteSpec;
            this.setTitle(PullTexts.pullLabel());
            this.affirmativeAction().setName(PullTexts.pullTitle());
            this.setSettings("hg.pull", windowState);
        }
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        if (composite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            Composite composite1 = WidgetFactory.createOutlinedComposite(composite);
            this.branchChooser = new RevisionSelector(PullTexts.repositoryLabel(),
                    this.remotes, composite1, false);
            // The saved remote name is preselected only if a remote with that name is still in the
            // list; otherwise the chooser keeps its own default.
            if (this.repository.getSelection() != null) {
                RemoteBranch branch = this.remotes.findByName(this.repository.getSelection());
                if (branch != null) {
                    this.branchChooser.select(branch);
                }
            }

            this.updateCheckbox = new CheckboxField(PullTexts.updateBranchHeadLabel(), composite1);
            this.updateCheckbox.setChecked(this.repository.isForced());
            this.updateCheckbox.addListener(new EditorChangeAdapter(this));
            // The label depends on whether the REBASE extension is in the set, the same test
            // PullRunnable uses to choose REBASE or MERGE.
            this.mergeCheckbox = new CheckboxField(this.remoteSpec.contains(HgExtension.REBASE) ?
                    PullTexts.rebaseHeadLabel() : PullTexts.mergeHeadsLabel(), composite1);
            this.mergeCheckbox.setChecked(this.repository.isEnabled());
            // Applied once here so the merge checkbox starts disabled when the update flag was
            // restored as unchecked.
            this.updateMergeCheckbox();
            this.branchChooser.setLayout(this.layout);
            this.updateCheckbox.applyStyle(this.layout);
            this.mergeCheckbox.applyStyle(this.layout);
            FormField control = this.branchChooser.getControl();
            GridLayoutHelper helper;
            // The layout depends on whether the chooser exposes a control. Without one, only the
            // two checkboxes are placed, at indices 0 and 2. With one, the chooser takes cell 0,0
            // and the checkboxes go at indices 2 and 4 with spans 1 and 3.
            if (control == null) {
                helper = GridLayoutHelper.createGrid(composite1);
                helper.addColumnScaled();
                helper.addRowFixed();
                helper.addColumnFixed();
                helper.addRowFixed();
                helper.placeWithFlags(this.updateCheckbox.getControl(), 0, 0,
                        false, true, false, false);
                helper.placeWithFlags(this.mergeCheckbox.getControl(), 2, 0,
                        false, true, false, false);
                if (composite1 == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                } else {
                    return composite1;
                }
            } else {
                helper = GridLayoutHelper.createGrid(composite1);
                helper.addColumnScaled();
                helper.addColumnPadding();
                helper.addColumnGrow();
                helper.addRowFixed();
                helper.addSectionGapRow();
                helper.addRowFixed();
                helper.addColumnFixed();
                helper.addRowFixed();
                helper.placeItem(control, 0, 0);
                helper.placeFull(this.updateCheckbox.getControl(), 2, 0,
                        1, 3,false, true, false, false);
                helper.placeFull(this.mergeCheckbox.getControl(), 4, 0,
                        1, 3,false, true, false, false);
                if (composite1 == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                } else {
                    return composite1;
                }
            }
        }
    }

    @Override
    protected void onAffirmation() {
        // Widget values are copied into fields here, so the getters below return stored values
        // rather than reading the controls.
        this.selectedBranch = this.branchChooser.getSelectedBranch();
        this.updateChecked = this.updateCheckbox.isChecked();
        this.mergeChecked = this.mergeCheckbox.isChecked();
        // Writing back to the push view makes these choices the ones createContent restores next
        // time.
        this.repository.setFlags(this.updateChecked, this.mergeChecked);
        this.repository.setSelection(this.selectedBranch.getName());
        super.onAffirmation();
    }

    /**
     * Null until the dialog has been confirmed.
     */
    public RemoteBranch getSelectedBranch() {
        return this.selectedBranch;
    }

    public boolean isUpdateChecked() {
        return this.updateChecked;
    }

    public boolean isMergeChecked() {
        return this.mergeChecked;
    }

    /**
     * Mirrors PullOperation, which asserts that any merge type other than NONE comes with update
     * set.
     */
    final void updateMergeCheckbox() {
        this.mergeCheckbox.setEnabled(this.updateCheckbox.isChecked());
    }

    private static boolean hasMultipleRemotes(@NotNull RemoteList remotes) {
        if (remotes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // True for two or more remotes; zero or one gives false.
            return remotes.getRemotes().size() > 1;
        }
    }
}
