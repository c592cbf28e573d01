/*
 * Radio menu action for one window frame, titled with the frame's title and optionally indented by
 * two spaces, that restores and activates the frame when chosen.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class WindowSwitchAction extends UiAction {
	private final WindowFrame frame;

	WindowSwitchAction(final @NotNull WindowFrame frame, final boolean selected, final boolean indented) {
		this.frame = frame;

		final String title = frame.getTitleText();
		setName(indented ? "  " + title : title);
		setToolTip("Switch to the window with the title \'" + title + "\'.");
		setSelectable(true);
		setRadioStyle(true);
		setSelected(selected);
	}

	@Override
	protected void executeAction() {
		// A disposed frame triggers a menu rebuild instead, which drops its stale item.
		if (frame.isDisposed()) {
			WindowMenu.log.error("Frame is not visible any more: " + frame);
			frame.getFrameManager().rebuildMenus();
			return;
		}

		frame.restoreAndActivate();
	}
}
