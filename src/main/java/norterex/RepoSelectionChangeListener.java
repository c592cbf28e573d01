/*
 * Passes combo edits on to the panel: each editor change makes RepoSelectionPanel re-read the
 * selected repository and call onRepositoryChanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepoSelectionChangeListener implements EditorListener {
	final RepoSelectionPanel owner;
    RepoSelectionChangeListener(RepoSelectionPanel _owner) {
    	owner = _owner;
    }

	@Override
	public void editorChanged(@NotNull CheckableEditor checkableEditor) {
        if (checkableEditor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        owner.refreshSelectedRepo();
	}
}
