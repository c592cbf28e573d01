package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Registers the commands of an annotate window's File, Edit, Go To and Window menus that work on
 * the window and its text: closing, the window commands, copying, searching and going to a line.
 */
final class ContextMenuInstaller {

	private ContextMenuInstaller() {
	}

	public static void install(@NotNull WindowFrame frame, @NotNull SearchStateProvider searchState, @NotNull ActionContext4 context,
			@NotNull EditorGroup group, @NotNull DialogParent parent) {
		context.addItemAction(AbstractWindow.closeKey, frame.getCloseAction());
		context.addItemAction(AbstractWindow.maximizeKey, frame.getMaximizeAction());
		context.addItemAction(AbstractWindow.minimizeKey, frame.getMinimizeAction());
		// The Window menu offers full screen only off the Mac (see AbstractWindow.addWindowMenu).
		if (AbstractWindow.fullScreenSupported && !Platform2.isMac()) {
			context.addItemAction(AbstractWindow.fullScreenKey, frame.getFullScreenAction());
		}

		context.addItemAction(HtmlTags.copyAction, new AcceptAllAction(group));
		HtmlTags.registerSearchActions(group, false, searchState, parent, context.getActions(), context.getContext());
		context.addItemAction(HtmlTags.gotoLineAction, new ReplaceAllAction(group, parent));
	}
}
