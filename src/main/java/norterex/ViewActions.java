package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The small toolbars beside the headers of the blame view and the origin view: history
 * navigation and change highlighting for the blame view, change highlighting for the origin view.
 */
class ViewActions {
	private final UiAction backAction;
	private final UiAction forwardAction;
	private final UiAction highlightBlameAction;
	private final UiAction highlightOriginAction;

	ViewActions(@Nullable UiAction tooltipAction, @NotNull BlameActions actionSource, @NotNull KeyStrokeMapping keyStrokeMapping,
	            @NotNull BlameView blameView, @NotNull BlameOriginView originView, @NotNull HistoryNavigator blameActions,
	            @NotNull BlameViewPanel panel, @NotNull Services context) {
		backAction = blameActions.getBackAction();
		forwardAction = blameActions.getForwardAction();
		highlightBlameAction = new HighlightBlameToggleAction(panel);
		highlightBlameAction.setName("Highlight Changes");
		highlightOriginAction = new HighlightOriginToggleAction(panel);
		highlightOriginAction.setName("Highlight Changes");
	}

	@NotNull
	public Control createToolbar(@NotNull Composite parent) {
		return ToolbarFactory.createControlWithItems(parent, backAction, forwardAction, highlightBlameAction);
	}

	@NotNull
	public Control createOriginToolbar(@NotNull Composite parent) {
		return ToolbarFactory.createControlWithItems(parent, highlightOriginAction);
	}
}
