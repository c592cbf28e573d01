/*
 * Builds the UI action that opens the about window: the static factory sets name and tool tip from
 * AboutTexts, and running the action passes its stored dialog parent to AboutDialogOpener.show.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the about panel.
 */
public final class AboutAction extends UiAction
{
	private final AboutDialogOpener opener;
	private final DialogParent context;

	public static UiAction create(final AboutDialogOpener opener, final DialogParent context)
	{
		final UiAction action = new AboutAction(opener, context);
		action.setName(AboutTexts.aboutTitle());
		action.setToolTip(AboutTexts.aboutDescription());

		return action;
	}

	/**
	 * Creates a new about action.
	 */
	public AboutAction(
		final @NotNull AboutDialogOpener opener,
		final @NotNull DialogParent context)
	{
		this.opener = opener;
		this.context = context;
	}


	@Override
	protected void executeAction()
	{
		opener.show(this.context);
	}
}
