package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@code NullSelectionListener} ignores all finished notifications and only provides its dialog parent.
 */
public class NullSelectionListener implements CommandCallback3
{
	/**
	 * Only the dialog parent is kept; completion callbacks are ignored so callers can run commands
	 * with no follow-up.
	 */
	private final DialogParent dialogParent;

	public NullSelectionListener(DialogParent repository)
	{
		this.dialogParent = repository;
	}

	@Override
	public void onFinished(@NotNull RepositoryRoot repository, @Nullable TextSource2 file)
	{
		// do nothing
	}

	@Override
	public DialogParent getContext()
	{
		return dialogParent;
	}
}
