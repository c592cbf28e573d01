/*
 * Keeps the pane's window title in step with repository changes. Any map change updates it; a
 * removal updates it only when the removed item is currently selected. Additions, repository
 * changes and set changes are ignored.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class WindowTitleListener
        implements RepositoryStoreListener {

    final RepositoryPane pane;

    WindowTitleListener(RepositoryPane pane) {
        this.pane = pane;
    }

    @Override
    public void onMapChanged(@NotNull Map details) {
        pane.updateWindowTitle();
    }

    @Override
    public void onAdded(@NotNull RepositoryNode4 item) {
    }

    @Override
    public void onRepositoryChanged(
            @NotNull Repository repo,
            boolean touched) {
    }

    @Override
    public void onRemoved(@NotNull RepositoryNode4 item) {
        // Checks membership in the current selection, since only selected repositories appear in
        // the title.
        if (pane.getPanel().getSelectedItems().contains(item)) {
            pane.updateWindowTitle();
        }
    }

    @Override
    public void onSetsChanged(@NotNull Set groups, @NotNull Set selection, @NotNull Set marks) {
    }

}
