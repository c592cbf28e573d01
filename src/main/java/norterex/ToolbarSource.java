/*
 * Toggle action backed by the log panel: its model is the window controller's toolbar structure,
 * and its control holder is the panel's toolbar factory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToolbarSource extends ToggleAction4
{
	final LogPanel owner;

	ToolbarSource(LogPanel panel)
	{
		this.owner = panel;
	}

	@Override
	@NotNull
	protected ToolBarStructure getToggleModel()
	{
		ToolBarStructure model = owner.windowController.getToolbarModel();
		if (model == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}

		return model;
	}

	@Override
	@NotNull
	protected ToolbarFactory getControlHolder()
	{
		ToolbarFactory factory = owner.toolbarFactory;
		// Throws IllegalStateException if the panel has not yet set its toolbar factory.
		if (factory == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}

		return factory;
	}
}
