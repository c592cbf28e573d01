/*
 * Selector used as CommitSelector.ALL; it accepts every list item.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SelectAllCommits implements CommitSelector {

	@Override
	public boolean shouldSelect (@NotNull ListItem2 item)
	{
		return true;
	}

}
