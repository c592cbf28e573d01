/*
 * Reacts to changed settings keys for the log panel: accelerator changes update the window
 * controller, Mercurial toolbar changes refresh the toolbar, and tool preference changes rebuild
 * the action provider.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SettingsChangeListener implements PathListener
{
	final LogPanel owner;

	SettingsChangeListener(LogPanel panel)
	{
		this.owner = panel;
	}

	@Override
	public void event(@NotNull Set set)
	{
		if (set == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// The checks are independent, so an event naming several keys triggers each matching
		// update.
		if (set.contains("settings.accelerators"))
			owner.windowController.updateAll();

		if (set.contains("settings.log.toolbar.hg"))
		{
			LogPanel.refreshHgToolbar(owner);
		}

		if (set.contains("settings.preferences.tools"))
			owner.actionProvider.rebuild();
	}

}
