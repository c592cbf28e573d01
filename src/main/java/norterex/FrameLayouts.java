package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Registers the commands of the blame window's menus that work on the window and its text:
 * closing, the window commands, copying, searching, going to a line and choosing the syntax.
 */
final class FrameLayouts {

	private FrameLayouts() {
	}

	public static void install(@NotNull ContentFrame frame, @NotNull SearchStateProvider searchState, @NotNull ActionContext4 context,
			@NotNull EditorGroup group, @NotNull DialogParent parent) {
		context.addItemAction(AbstractWindow.closeKey, frame.getCloseAction());
		context.addItemAction(AbstractWindow.maximizeKey, frame.getMaximizeAction());
		context.addItemAction(AbstractWindow.minimizeKey, frame.getMinimizeAction());
		// The blame menus offer full screen wherever it is supported (see AbstractWindow.addWindowMenu
		// and addFullScreenMenu).
		if (AbstractWindow.fullScreenSupported) {
			context.addItemAction(AbstractWindow.fullScreenKey, frame.getFullScreenAction());
		}

		context.addItemAction(HtmlTags.copyAction, new AcceptAllAction(group));
		HtmlTags.registerSearchActions(group, false, searchState, parent, context.getActions(), context.getContext());
		context.addItemAction(HtmlTags.gotoLineAction, new ReplaceAllAction(group, parent));
		context.addItemAction(HtmlTags.setSyntaxAction, new LoadTask(group, parent));
	}
}
