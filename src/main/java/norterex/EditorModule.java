/*
 * Builds the action set for one editor window: the constructor binds window, toolbar
 * customization, save, edit, search, go-to-line and syntax actions to their keys. The save action
 * is the UnsavedChangesController, which EditorWindow reads back through getModel. applyState
 * hands the finished actions to the menu factory for a frame, and createControl builds a toolbar
 * that contains only the save action.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

final class EditorModule extends ActionContext4 {

	/**
	 * Static, so one registry is shared by every EditorModule and is also passed to the customize
	 * action.
	 */
	private static final RefreshRegistry defaultFactory = new RefreshRegistry();

	private final FileMenuFactory stateStore;
	private final UnsavedChangesController editorModel;

	public EditorModule(EditorWindow window, EditorDelegate editor, EditorDependencies frameManager, DialogParent dialogParent) {
		super(frameManager.getMenuFactory().getActions(), defaultFactory, frameManager.getSettings());

		stateStore = frameManager.getMenuFactory();

		addItemAction(AbstractWindow.closeKey, window.getCloseAction());
		// The full-screen action is bound only where the window class reports support for it.
		if (AbstractWindow.fullScreenSupported) {
			addItemAction(AbstractWindow.fullScreenKey, window.getFullScreenAction());
		}
		addItemAction(AbstractWindow.maximizeKey, window.getMaximizeAction());
		addItemAction(AbstractWindow.minimizeKey, window.getMinimizeAction());

		addItemAction(CustomizeActionBase.CUSTOMIZE_ID,
			CustomizeActionBase.create(getUpdater(), stateStore.getToolbar(), stateStore.getActions(), defaultFactory, frameManager.getFrameManager().getTextResolver(),
				dialogParent));

		editorModel = new UnsavedChangesController(window, dialogParent);
		addItemAction(FileMenuFactory.FILE_SAVE, editorModel);

		addItemAction(HtmlTags.undoAction, new DiffAction(editor));

		addItemAction(HtmlTags.redoAction, new ConditionalAction(editor));
		addItemAction(HtmlTags.cutAction, new CharacterFilterAction(editor));
		addItemAction(HtmlTags.copyAction, new AcceptAllAction(editor));
		addItemAction(HtmlTags.pasteAction, new CharactersOnlyAction(editor));

		// Search actions are registered by HtmlTags directly into this module's action set and
		// context rather than through addItemAction.
		HtmlTags.registerSearchActions(editor, true, frameManager.getOptions(),
			dialogParent, getActions(), getContext());

		addItemAction(HtmlTags.gotoLineAction,
			new ReplaceAllAction(editor, dialogParent));

		addItemAction(HtmlTags.setSyntaxAction,
			new LoadTask(editor, dialogParent));
	}

	public void applyState(WindowFrame frame) {
		stateStore.registerAction(requireActions(), frame);
	}

	public Control createControl(Shell parent) {
		final ToolBarStructure model = new ToolBarStructure();
		model.addAction(FileMenuFactory.FILE_SAVE);

		return ToolbarFactory.createShellControl(model, requireActions(), parent);
	}

	public UnsavedChangesController getModel() {
		return editorModel;
	}

}
