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
	 * A single registry is shared by every toolbar instance, because it is static.
	 */
	private static final RefreshRegistry refreshRegistry = new RefreshRegistry();

	private final PanelId context;
	private final ViewSettings settings;
	private final FontHolder2 fontHolder;

	private ToolbarFactory tabFolder;


	/**
	 * Registers every toolbar action under its PanelId before the control exists, so createControl
	 * and registerFrame can look them up.
	 */
	protected BlameViewBase (final @Nullable UiAction action, final @NotNull PanelId id, final @NotNull KeyStrokeMapping keyStrokeMapping, final @NotNull BlameViewPanel panel, final @NotNull ContentFrame frame, final @NotNull ViewSettings settings) {

		super(id.getId(), refreshRegistry, keyStrokeMapping);

		this.context = id;
		this.settings = settings;

		final BlameModel model = panel.getBlameModel();
		final BlameView blameView = panel.getBlameView();
		final BlameView3 originView = panel.getOriginView();
		final HistoryNavigator blameActions = panel.getBlameActions();
		final OriginCompareView originsActions = panel.getOriginsPanel();
		final CommitCompareView logPanel = panel.getLogPanel();
		final BlamePreferences diffOptions = settings.getBlamePreferences();

		this.fontHolder = new FontHolder2(blameView, originView, settings);
		FrameLayouts.install(frame, settings.getFontSettings().getLayout(), this, fontHolder, panel.getErrorHandler());

		// The leading action is optional; when it is null, PanelId.ACTION stays unregistered.
		if (action != null) {
			addItemAction(PanelId.ACTION, action);
		}
		addItemAction(PanelId.HISTORY_BACK, blameActions.getBackAction());
		addItemAction(PanelId.HISTORY_FORWARD, blameActions.getForwardAction());
		addItemAction(PanelId.PREVIOUS, NavigationAction2.createPrevious(blameView, originView, originsActions, logPanel));
		addItemAction(PanelId.NEXT, NavigationAction2.createNext(blameView, originView, originsActions, logPanel));
		addItemAction(PanelId.MODEL_OPTION, new ToggleModelOption(model, diffOptions));
		addItemAction(PanelId.SHOW_DIFF, new ShowDiffToggle(model, diffOptions));
		addItemAction(PanelId.TOGGLE_LINE, new ToggleLineAction(model, diffOptions));
		addItemAction(PanelId.TOGGLE_BLAME, new ToggleBlameAction(model, diffOptions));
		addItemAction(PanelId.COPY_SHA, new CopyShaAction(panel));
		addItemAction(PanelId.COPY_DETAILS, new CopyDetailsAction(panel));
		addItemAction(PanelId.BLAME, new BlameAction(panel));
		addItemAction(PanelId.OPTIONS, new OptionsAction(model, diffOptions, panel.getErrorHandler()));
		addItemAction(PanelId.TOOLBAR, new ToolbarAction(this, settings.getToolbarSettings()));
		addItemAction(PanelId.EXPAND, new ExpandAction(settings.getExpandable(), settings.getCollapsible()));

		// The deferred action is only offered when the repository policy reports no support.
		if ( !settings.getRepository().getPolicy().isSupported()) {
			addItemAction(PanelId.DEFERRED, new DeferredAction2(settings.getRepository(), panel.getErrorHandler()));
		}

		addItemAction(PanelId.LOG, new ModeAction(AnnotationMode.log, model, diffOptions, panel.getErrorHandler()));
		addItemAction(PanelId.BLAME_VIEW, new ModeAction(AnnotationMode.blame, model, diffOptions, panel.getErrorHandler()));
		addItemAction(PanelId.BLAME_ORIGIN, new ModeAction(AnnotationMode.blameOrigin, model, diffOptions, panel.getErrorHandler()));
		addItemAction(PanelId.ORIGINS, new ModeAction(AnnotationMode.origins, model, diffOptions, panel.getErrorHandler()));
		addItemAction(PanelId.HIGHLIGHT, new HighlightAction(model, diffOptions));
		addItemAction(PanelId.PREV_CHANGE, new NavigateAction(panel, true));
		addItemAction(PanelId.NEXT_CHANGE, new NavigateAction(panel, false));
	}

	/**
	 * Binds the registered actions to the given window frame through the panel id.
	 */
	public final void registerFrame (final WindowFrame frame) {

		this.context.registerFrame(requireActions(), frame);
	}

	public Control createControl (final Shell parent) {

		// Only the leading action, history navigation and the four mode actions appear on this
		// toolbar. Everything else is reachable only by its registered id, for example through key
		// strokes.
		final ToolBarStructure toolbarModel = new ToolBarStructure();
		toolbarModel.addAction(PanelId.ACTION);
		toolbarModel.addAction(PanelId.HISTORY_BACK);
		toolbarModel.addAction(PanelId.HISTORY_FORWARD);
		toolbarModel.addSeparator(true);
		toolbarModel.addAction(PanelId.LOG);
		toolbarModel.addAction(PanelId.BLAME_VIEW);
		toolbarModel.addAction(PanelId.BLAME_ORIGIN);
		toolbarModel.addAction(PanelId.ORIGINS);

		tabFolder = ToolbarFactory.forShell(parent);
		tabFolder.applyTo(toolbarModel, requireActions());
		// The initial visibility comes from the toolbar settings.
		tabFolder.setControlVisible(settings.getToolbarSettings().isVisible());

		return tabFolder.getControl();
	}

	public final FontHolder2 getFontHolder () {

		return fontHolder;
	}

	public void disposeFonts () {

		fontHolder.disposeFont();
	}


	/**
	 * Returns null until createControl has run.
	 */
	ToolbarFactory getTabFolder () {

		return tabFolder;
	}
}
