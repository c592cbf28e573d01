/*
 * Asks for a branch and a target directory for a new worktree and keeps the choice for
 * CreateWorktreeTask. The branch list is sorted by title. Each branch selection rewrites the
 * directory field with a sibling of the current worktree named after that branch. A validator
 * rejects a directory field that holds no file, and confirmation is refused with a warning when
 * the path is a file or a non-empty directory. getDirectory and getBranch hold the values read on
 * the last confirmation attempt.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreateWorktreeDialog extends ValidatedDialog implements EditorChecker {
    private final List         branches;
    private final File         parentDirectory;
    /**
     * Branch of the current worktree; its leaf name is stripped from the default directory name.
     */
    private final BranchName   sourceBranch;
    private       ObjectListField branchField;
    private       DirectoryField directoryField;
    private File selectedDirectory;
    private BranchName selectedBranch;

    public CreateWorktreeDialog(List list, @Nullable BranchName link, File parentDirectory, WindowStateProvider windowState, @NotNull DialogParent parentHandle) {
        super(268437616, "Create another worktree from this repository", "Select the branch and directory to use for the new worktree.", parentHandle);
        if (parentHandle == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            sourceBranch = link;
            this.parentDirectory = parentDirectory;
            branches = CollectionUtils.sortedCopy(list, new WorktreeBranchComparator(this));
            setTitle("Add Worktree");
            setSettings("worktree.add", windowState);
        }
    }

    /**
     * Only the directory editor is checked, and it fails while its field holds no file.
     */
    @Override
    public void checkEditor(@NotNull CheckableEditor editorHost) throws ValidationException2 {
        if (editorHost == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            if (editorHost == directoryField.getField() && directoryField.getFile() == null) {
                throw new ValidationException2();
            }
        }
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        if (composite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Composite composite2 = WidgetFactory.createOutlinedComposite(composite);
            branchField = new BranchNameField(this, "Branch", composite2);
            branchField.setItems(branches);
            directoryField = DirectoryField.create("Directory", true, "fdsfdsfsdf", getOwner(), composite2);
            ((TextEntryField) directoryField.getField()).getTextControl().selectAll();
            // directoryField must exist before this call and before updateDirectory, because both
            // use it.
            registerEditor(getLog());
            // Every branch change rewrites the directory field, which replaces any path typed by
            // hand.
            branchField.setHandler(editorHost -> updateDirectory());
            updateDirectory();
            MnemonicAssigner mnemonicAssigner = MnemonicAssigner.create();
            directoryField.applyStyle(mnemonicAssigner);
            mnemonicAssigner.assign();
            GridLayoutHelper grid = GridLayoutHelper.createGrid(composite2);
            grid.addColumnScaled();
            grid.addColumnPadding();
            grid.addColumnGrow();
            grid.addColumnPadding();
            grid.addColumnScaled();
            grid.placeItemSpan(branchField.getWidget(), grid.addRowFixed(), 0, 1, 3);
            grid.addColumnFixed();

            int row = grid.addRowFixed();
            grid.placeItem(directoryField.getField(), row, 0);
            grid.place(directoryField.getComposite(), row, 4);

            if (composite2 == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return composite2;
            }
        }
    }

    @Override
    protected void onAffirmation() {
        // The fields are stored before the checks, so getDirectory and getBranch reflect this
        // attempt even when it is refused. A null directory returns without a message.
        selectedDirectory = directoryField.getFile();
        selectedBranch = (BranchName) branchField.getSelectedItem();
        if (selectedDirectory == null) {
            return;
        }
        if (selectedDirectory.isFile()) {
            MessageDialog dialog = MessageDialog.showWarning(getTitle(), "You've specified a file instead of a directory.", "You need to specify a directory that either does not exist or is completely empty.", false, getOwner());
            dialog.show(OptionHandler.DUMMY);
            return;
        } else if (!FileUtils2.isDirectoryEmpty(selectedDirectory)) {
            MessageDialog dialog = MessageDialog.showWarning(getTitle(), "The specified directory already exists.", "You need to specify a directory that either does not exist or is completely empty.", false, getOwner());
            dialog.show(OptionHandler.DUMMY);
            return;
        }
        // Only a path that passed both checks reaches the base confirmation.
        super.onAffirmation();
    }

    public File getDirectory() {
        return selectedDirectory;
    }

    public BranchName getBranch() {
        return selectedBranch;
    }

    private void registerEditor(CheckingEditorRegistry editorRegistry) {
        editorRegistry.registerCheckingEditor(directoryField.getField(), this);
    }

    /**
     * Derives the default path from the current worktree directory. If its name ends with the
     * source branch's leaf name, that suffix and any separators before it are dropped. A '-' is
     * then added unless the rest is empty or already ends with a separator, and the selected
     * branch's leaf name is appended in the same parent. Example: /w/proj-main, with source leaf
     * main and selected leaf feature, gives proj-, then /w/proj-feature. A directory with no
     * parent leaves the field unchanged.
     */
    private void updateDirectory() {
        File parentFile = parentDirectory.getParentFile();
        if (parentFile == null) {
            return;
        }
        String name = parentDirectory.getName();
        if (sourceBranch != null) {
            String suffix = sourceBranch.leafNameOf();
            if (name.endsWith(suffix)) {
                int i;
                // i > 0 keeps isSeparatorAt from reading before the start. A name equal to the
                // suffix becomes empty, and then no '-' is added.
                for (i = name.length() - suffix.length(); i > 0 && isSeparatorAt(name, i); i--) {
                }
                name = name.substring(0, i);
            }
        }
        int length = name.length();
        if (length > 0 && !isSeparatorAt(name, length)) {
            name = name + '-';
        }
        BranchName selected = (BranchName) branchField.getSelectedItem();
        File file = new File(parentFile, name + selected.leafNameOf());
        directoryField.setFile(file);
    }

    /**
     * Tests the character just before index i, so i must be at least 1.
     */
    private boolean isSeparatorAt(String s, int i) {
        return "-_.".indexOf(s.charAt(i - 1)) >= 0;
    }
}
