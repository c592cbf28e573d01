package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whatever holds the current selection of repositories and revisions that actions work on.
 */
public interface StateOwner {

	@NotNull
	RevisionSelection getRevisionSelection();
}
