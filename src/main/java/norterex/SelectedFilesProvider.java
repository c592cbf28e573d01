/*
 * Lets the commit message panel ask, on demand, for the repository paths of the files currently
 * checked in CommitDialog's file tree. The tree is read again on every call.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SelectedFilesProvider implements ObjectSupplier {
    final CommitDialog dialog;

    SelectedFilesProvider(CommitDialog dialog) {
        this.dialog = dialog;
    }

    @NotNull
    public Set getSelectedFiles() {
        // fileTree must already exist, which holds once CommitDialog's createContent has run.
        Set set = RepoPath.repoPaths(dialog.fileTree.getCheckedChangesets().getPaths());
        if (set == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return set;
        }
    }

    @Override
    @NotNull
    public Object getObject() {
        // getObject returns the same set as getSelectedFiles.
        Set set = this.getSelectedFiles();
        if (set == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return set;
        }
    }
}
