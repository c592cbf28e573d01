/*
 * Selector used as CommitSelector.NONE; it rejects every list item.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SelectNoCommits implements CommitSelector {

	@Override
	public boolean shouldSelect (@NotNull ListItem2 object)
	{
		return false;
	}

}
