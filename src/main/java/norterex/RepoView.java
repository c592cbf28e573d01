/*
 * Surface of a repository view that actions read and drive: selection, heads, expanded and
 * selected paths, focus, busy state and branch state, plus selection changes and a confirmation
 * prompt.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepoView{

	@NotNull
	FileSelection getSelection();

	@NotNull
	SelectionState getStatus();

	/**
	 * May be null, unlike getCurrentHead.
	 */
	@Nullable
	GitRepoSnapshot getHead();

	@NotNull
	GitRepoSnapshot getCurrentHead();

	@NotNull
	Set getExpandedPaths();

	@NotNull
	Set getSelectedPaths();

	@NotNull
	RevisionSelection getRepositorySelection();

	boolean isBusy();

	boolean isBranchesFocused();

	boolean isFilesFocused();

	@NotNull
	BranchSelectionState getBranchSelection();

	@NotNull
	Preference getBranchTreeState();

	void select(final String p0);

	void deselect(final String p0);

	boolean confirmOperation(final String p0, final boolean p1, final boolean p2, final boolean p3);
}
