/*
 * Wires the commands of an annotate frame to their actions. The constructor checks its arguments
 * and registers a customize action. It installs the context menu, then builds the editor-settings
 * task and view actions over the annotate view's selection model, which is combined with the
 * details table's model when one exists. Commit navigation is added only with a details table, and
 * column toggles come from the column host. select binds the finished action set to a window
 * frame, and createView builds the peer that feeds the view's text to copying.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registers the actions of an annotate frame.
 *
 */
public class AnnotateContent extends ActionContext4 {
	/**
	 * One registry shared by every instance; the same object is handed to the base class and to
	 * the customize action.
	 */
	private static final RefreshRegistry DEFAULTS;

	private final HistoryCommands settings;

	public AnnotateContent(@NotNull AnnotateFrame frame, @NotNull ServiceLocator session, @NotNull HistoryCommands settings, @NotNull KeyStrokeMapping keys, @NotNull AnnotateSettings state, @NotNull AnnotateView view, @Nullable DetailsTable details, @NotNull EditorSettings highlighter, @NotNull DialogParent parent, @NotNull HistoryModel2 model, @NotNull AnnotateColumns columns) {
		super(settings.getActionSet(), DEFAULTS, keys);
		if (frame == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (session == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (settings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (keys == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (state == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else if (view == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else if (highlighter == null) {
			// details, argument 6, is the only nullable parameter, so it has no check here and
			// index 6 never appears in these messages.
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
		} else if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
		} else if (model == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
		} else if (columns == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "10"));
		} else {
			this.settings = settings;
			this.addItemAction(CustomizeActionBase.CUSTOMIZE_ID, CustomizeActionBase.create(this.getUpdater(), settings.getMenuBar(), settings.getActionSet(), DEFAULTS, model.getFilter(), parent));
			ContextMenuInstaller.install(frame, session.getPaneHost(), this, view.getSelectionModel(), parent);
			// With a details table, a composite group spans both selection models, so the
			// editor-settings task acts on the annotate view and the details table together;
			// without one it covers the view alone.
			EditorSettingsTask settingsTask = EditorSettingsPanel.create(details != null ? new CompositeEditorGroup(view.getSelectionModel(), details.getSelectionModel()) : view.getSelectionModel(), highlighter, parent);
			HtmlTags.registerViewActions(view.getSelectionModel(), highlighter, false, parent, settingsTask, this.getActions(), this.getContext());
			// Commit navigation and going back through navigation need the details table, so these
			// six commands exist only when one was supplied.
			if (details != null) {
				this.addItemAction(HistoryCommands.commitNextCommand, new PreviousNavigator(state));
				this.addItemAction(HistoryCommands.commitPreviousCommand, new NextNavigator(state));
				this.addItemAction(HistoryCommands.commitFirstCommand, new LastNavigator(state));
				this.addItemAction(HistoryCommands.commitLastCommand, new FirstNavigator(state));
				this.addItemAction(HistoryCommands.commitPrecedingLineCommand, new NextAction(state, frame));
				this.addItemAction(HistoryCommands.undoGotoCommand, new NavigationHistory(state));
			}

			// The column commands are built by the column host, so they act on the same layout
			// items that AnnotateColumns creates and restores.
			this.addItemAction(HistoryCommands.maximizeCommand, columns.createToggleItem());
			this.addItemAction(HistoryCommands.lineHistoryCommand, columns.createNamedItem("line-history"));
			this.addItemAction(HistoryCommands.hideViewCommand, columns.createTitleItem());
		}
	}

	/**
	 * Binds the actions registered in the constructor to the given frame; AnnotateFrame calls it
	 * from onCreate after attach.
	 */
	public void select(WindowFrame frame) {
		this.settings.registerCommand(this.requireActions(), frame);
	}

	/**
	 * Returns the decorator the frame installs on its view; copying through it uses the view's
	 * text.
	 */
	public LineDecorator createView(AnnotateView view) {
		return new AnnotatePeer(this, view.getControl().getDisplay(), view);
	}

	static {
		DEFAULTS = new RefreshRegistry();
	}
}
