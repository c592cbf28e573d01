/*
 * Filters log rows by branch, message or user, with a filter bar toggle for each field. A new text
 * matcher becomes a revision matcher that tests the enabled fields of a row's log entry. The
 * matcher reads the shared filter state on every match, so flipping a toggle takes effect without
 * rebuilding it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitSearchFilter extends AbstractLogFilter
{
	private RevisionMatcher filter;

	public CommitSearchFilter(FilterState state)
	{
		super(state);
	}

	@Override
	protected void initFilter(FilterState state)
	{
		// These three keys must match the strings used by the toggle actions and by doesMatch.
		state.putState("branch", true, true);
		state.putState("message", true, true);
		state.putState("user", true, true);
	}

	@Override
	protected void applyFilter(FilterBar filterBar, final FilterState state)
	{
		filterBar.addListener(new FilterToggleAction("Branch", "branch", state, filterBar));
		filterBar.addListener(new FilterToggleAction("Message", "message", state, filterBar));
		filterBar.addListener(new FilterToggleAction("User", "user", state, filterBar));
	}

	@Override
	protected void onMatcherChanged(@Nullable final TextMatcher matcher, @NotNull final FilterState state)
	{
		if (matcher == null)
		{
			this.filter = null;
		}
		else
		{
			this.filter = new RevisionMatcher()
			{
				@Override
				public boolean doesMatch(@NotNull GraphRevision row, @NotNull HgRepository graph, CancelToken token)
				{
					LogEntry log = row.getLogEntry();
					// Rows without a log entry never match.
					if (log == null)
					{
						return false;
					}
					else
					{
						// Fields are tried in the order branch, user, message, and the first hit
						// wins. With only user enabled, a row matches only when its author line
						// matches.
						if (state.isStateEnabled("branch") && FilterBar.matches(log.getBranch().getName(), matcher))
						{
							return true;
						}
						else if (state.isStateEnabled("user") && FilterBar.matches(log.getAuthorLine(), matcher))
						{
							return true;
						}
						else
						{
							// The message toggle matches against getId(), the message.
							return state.isStateEnabled("message") && FilterBar.matches(log.getId(), matcher);
						}
					}
				}
			};
		}
	}

	public RevisionMatcher getFilter()
	{
		return this.filter;
	}
}
