package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitSelector {

	/** Selects all items. */
	CommitSelector ALL = new SelectAllCommits();


	/** Selects no items. */
	CommitSelector NONE = new SelectNoCommits();


	/**
	 * Implementations decide per list item; ALL and NONE ignore the item entirely.
	 */
	boolean shouldSelect (@NotNull ListItem2 object);

}
