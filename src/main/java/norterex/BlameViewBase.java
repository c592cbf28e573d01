/*
 * Builds the blame window's action set and its top toolbar. The constructor creates the font
 * holder for the blame and origin views, installs the frame layouts and registers every action
 * under its BlameActions id. createControl then lays out a toolbar from a subset of those ids, and
 * registerFrame hands the whole set to the BlameActions context for a window frame. getTabFolder
 * returns null until createControl has run, and the toolbar's visibility follows the stored
 * show-toolbar setting.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The top blame view toolbar.
 */
public abstract class BlameViewBase extends ActionContext4 {

	/**
	 * Static, so every blame view instance shares one refresh registry, which is passed to the
	 * superclass.
	 */
	private static final RefreshRegistry refreshRegistry = new RefreshRegistry();

	private final BlameActions context;
	private final Services settings;
	private final BlameFontHolder fontHolder;

	private ToolbarFactory tabFolder;


	/**
	 * Registers every toolbar action under its action id before the control exists, so createControl
	 * and registerFrame can look them up.
	 */
	protected BlameViewBase (final @Nullable UiAction action, final @NotNull BlameActions id, final @NotNull KeyStrokeMapping keyStrokeMapping, final @NotNull BlameViewPanel panel, final @NotNull ContentFrame frame, final @NotNull Services settings) {

		super(id.getEvents(), refreshRegistry, keyStrokeMapping);

		this.context = id;
		this.settings = settings;

		final BlameModel model = panel.getBlameModel();
		final BlameView blameView = panel.getBlameView();
		final BlameOriginView originView = panel.getOriginView();
		final HistoryNavigator blameActions = panel.getBlameActions();
		final OriginCompareView originsActions = panel.getOriginsPanel();
		final CommitCompareView logPanel = panel.getLogPanel();
		final BlamePreferences diffOptions = settings.getHistory();

		// Created before the frame layouts are installed because install receives the holder.
		this.fontHolder = new BlameFontHolder(blameView, originView, settings);
		FrameLayouts.install(frame, settings.getFontSettings().getActions(), this, fontHolder, panel.getErrorHandler());

		// The leading action is optional; when it is null, BlameActions.OPEN stays unregistered.
		if (action != null) {
			addItemAction(BlameActions.OPEN, action);
		}
		addItemAction(BlameActions.BACK, blameActions.getBackAction());
		addItemAction(BlameActions.FORWARD, blameActions.getForwardAction());
		addItemAction(BlameActions.PREVIOUS_CHANGE, BlameNavigationAction.createPrevious(blameView, originView, originsActions, logPanel));
		addItemAction(BlameActions.NEXT_CHANGE, BlameNavigationAction.createNext(blameView, originView, originsActions, logPanel));
		addItemAction(BlameActions.FOLLOW_RENAMES, new ToggleModelOption(model, diffOptions));
		addItemAction(BlameActions.EXTEND_LINE_TO_BLOCK, new ShowDiffToggle(model, diffOptions));
		addItemAction(BlameActions.OPTIMIZE_CREATION_ORIGINS, new OptionToggleAction(model, diffOptions));
		addItemAction(BlameActions.IGNORE_WHITESPACE_ONLY_CHANGES, new ModelOptionToggleAction(model, diffOptions));
		addItemAction(BlameActions.SHOW_LINE_NUMBERS, new ShowLineNumbersAction(panel));
		addItemAction(BlameActions.HIGHLIGHT_BLAME_CHANGES, new HighlightBlameToggleAction(panel));
		addItemAction(BlameActions.HIGHLIGHT_ORIGIN_CHANGES, new HighlightOriginToggleAction(panel));
		addItemAction(BlameActions.SET_ENCODING, new EncodingSelectionAction(model, diffOptions, panel.getErrorHandler()));
		addItemAction(BlameActions.VIEW_TOOLBAR, new ToolbarAction(this, settings.getCredentials()));
		addItemAction(BlameActions.RESET_INLINE_HELP, new WorkspaceOpenAction(settings.getSettings(), settings.getInlineHelp()));

		// REGISTER is registered only when the setup reports no license, so a licensed setup has
		// no action under that id.
		if ( !settings.getSetup().getSetup().hasLicense()) {
			addItemAction(BlameActions.REGISTER, new DeferredAction2(settings.getSetup(), panel.getErrorHandler()));
		}

		// Each perspective action wraps one AnnotationMode with the same model, preferences and
		// error handler; only the mode differs between them.
		addItemAction(BlameActions.PERSPECTIVE_COMMIT, new ModeAction(AnnotationMode.log, model, diffOptions, panel.getErrorHandler()));
		addItemAction(BlameActions.PERSPECTIVE_BLAME_SIMPLE, new ModeAction(AnnotationMode.blame, model, diffOptions, panel.getErrorHandler()));
		addItemAction(BlameActions.PERSPECTIVE_BLAME_ORIGIN, new ModeAction(AnnotationMode.blameOrigin, model, diffOptions, panel.getErrorHandler()));
		addItemAction(BlameActions.PERSPECTIVE_ORIGINS, new ModeAction(AnnotationMode.origins, model, diffOptions, panel.getErrorHandler()));
		addItemAction(BlameActions.TOGGLE_LINE_HISTORY, new HighlightAction(model, diffOptions));
		// The boolean picks the layout: true for the horizontal action, false for the vertical
		// one.
		addItemAction(BlameActions.WINDOW_HORIZONTAL_LAYOUT, new LayoutToggleAction(panel, true));
		addItemAction(BlameActions.WINDOW_VERTICAL_LAYOUT, new LayoutToggleAction(panel, false));
	}

	public final void registerFrame (final WindowFrame frame) {

		// Passes all registered actions, together with the frame, to the BlameActions context
		// given to the constructor.
		this.context.addAction(requireActions(), frame);
	}

	public Control createControl (final Shell parent) {

		// Only eight actions and one separator go on the toolbar: open, back and forward, then the
		// four perspective modes; the other registered actions are not placed on it.
		final ToolBarStructure toolbarModel = new ToolBarStructure();
		toolbarModel.addAction(BlameActions.OPEN);
		toolbarModel.addAction(BlameActions.BACK);
		toolbarModel.addAction(BlameActions.FORWARD);
		toolbarModel.addSeparator(true);
		toolbarModel.addAction(BlameActions.PERSPECTIVE_COMMIT);
		toolbarModel.addAction(BlameActions.PERSPECTIVE_BLAME_SIMPLE);
		toolbarModel.addAction(BlameActions.PERSPECTIVE_BLAME_ORIGIN);
		toolbarModel.addAction(BlameActions.PERSPECTIVE_ORIGINS);

		// The factory is stored so getTabFolder can return it later; it stays null until this
		// method runs.
		tabFolder = ToolbarFactory.forShell(parent);
		tabFolder.applyTo(toolbarModel, requireActions());
		// Visibility comes from the credentials' isShowToolbar flag at creation time; the
		// VIEW_TOOLBAR action receives the same credentials object.
		tabFolder.setControlVisible(settings.getCredentials().isShowToolbar());

		return tabFolder.getControl();
	}

	public final BlameFontHolder getFontHolder () {

		return fontHolder;
	}

	public void disposeFonts () {

		fontHolder.disposeFont();
	}


	ToolbarFactory getTabFolder () {

		return tabFolder;
	}
}
