/*
 * Builds the log panel's context menu: both label presenters, then a refreshDirty call, then the
 * refresh action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CompositeLogLayout extends AbstractMenuHandler
{
	final AbstractLabelPresenter labelPresenter;
	final AbstractLabelPresenter secondaryPresenter;
	final UiAction refreshAction;
	final LogPanel2 logController;

	CompositeLogLayout(LogPanel2 logController, AbstractLabelPresenter labelPresenter, AbstractLabelPresenter secondaryPresenter, UiAction refreshAction)
	{
		this.logController = logController;
		this.labelPresenter = labelPresenter;
		this.secondaryPresenter = secondaryPresenter;
		this.refreshAction = refreshAction;
	}

	@Override
	protected void buildMenu(@NotNull MenuBuilder builder)
	{
		builder.addNonDefault
			(this.labelPresenter);
		builder.addNonDefault
			(this.secondaryPresenter);
		builder.refreshDirty();
		builder.addNonDefault
			(this.refreshAction);
	}
}
