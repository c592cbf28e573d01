package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Preview of compare results.
 */
public abstract class ComparePreview implements ObjectSupplier, Disposable {

	private static final Logger2 LOG = LoggerFactory.getLogger("sc.comparePreview");
	/**
	 * Action which toggles ignoring of line separators.
	 */
	public static final ActionId IGNORE_LINE_SEPARATORS = ActionId.of("ignore-line-separators");
	/**
	 * Action which toggles compacting of change display.
	 */
	public static final ActionId COMPACT_DISPLAY = ActionId.of("compact-display");
	/**
	 * Action which toggles showing of current lines.
	 */
	public static final ActionId SHOW_CURRENT_LINES = ActionId.of("previewShowCurrentLines");
	/**
	 * Listeners for file changes.
	 */
	private final ListenerList listeners;
	/**
	 * State used to control state of actions.
	 */
	private final ChangeFilterModel state;
	/**
	 * Current compare options.
	 */
	private final CloneSession optionsHolder;
	/**
	 * Executor for loading file content.
	 */
	private final DiffExecutor loadQueue;
	/**
	 * View showing the current file.
	 */
	private final ChangesPreview preview;
	private ScrollMode scrollMode;
	private Object file;
	/**
	 * Set while the next key is looked up; file changes are ignored meanwhile.
	 */
	private boolean updating;
	private boolean disposed;
	/**
	 * Set when a comparison was explicitly requested for the current file; reset
	 * when another file is selected.
	 */
	private boolean scrollPending;

	/**
	 * Adds the previous/next change actions with their default keys.
	 *
	 * @param menu
	 *            to register actions
	 */
	public static void bindKeys(MenuStructure menu, ShortcutRegistrar shortcuts) {
		// Previous and next change use the same key code, previous with an added modifier.
		bindKeys(Accelerator.of(SWT.SHIFT, SWT.F6),
				Accelerator.of(0, SWT.F6),
				menu, shortcuts);
	}

	/**
	 * Adds the previous/next change actions with the given keys.
	 *
	 * @param seq1
	 *            key for the previous change action
	 * @param seq2
	 *            key for the next change action
	 */
	public static void bindKeys(Accelerator seq1, Accelerator seq2, MenuStructure menu,
								ShortcutRegistrar shortcuts) {
		menu.addItem(DiffActions.previousDiffAction, UiTexts.previousChangeTitle(), shortcuts)
				.keyStroke(seq1).icon(CompareIcons.getPreviousIcon(), UiTexts.previousChangeTooltip());
		menu.addItem(DiffActions.nextDiffAction, UiTexts.nextChangeTitle(), shortcuts)
				.keyStroke(seq2).icon(CompareIcons.getNextIcon(), UiTexts.nextChangeTooltip());
	}

	/**
	 * Adds actions and keys related to whitespace handling to a specified menu
	 * structure.
	 */
	public static void bindWhitespaceOptions(MenuStructure menu, ShortcutRegistrar shortcuts) {

		DiffActions.addWhitespaceItems(menu, shortcuts);
		menu.addItem(IGNORE_LINE_SEPARATORS, CompareOptionTexts.getIgnoreLineEndingChanges(), shortcuts);
	}

	/**
	 * Adds actions and keys related to display options of Preview.
	 */
	public static void bindDisplayOptions(MenuStructure menu, ShortcutRegistrar shortcuts) {

		HtmlTags.addViewItems(menu, shortcuts);
		menu.addItem(COMPACT_DISPLAY, UiTexts.compactChangeDisplayLabel(), shortcuts)
				.keyStrokeCodes(KeyModifiers.PRIMARY, '.');
		menu.addItem(SHOW_CURRENT_LINES, UiTexts.showCurrentLinesLabel(), shortcuts);
	}

	/**
	 * Creates new preview.
	 *
	 * @param asTool
	 *            whether pane labels are shown
	 * @param options
	 *            current compare options, cloned by constructor
	 * @param host
	 *            host of the preview panes
	 */
	protected ComparePreview(	boolean asTool, @NotNull CompareEditorSettings options,
								@NotNull PaneHost host) {
		if (options == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (host == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		listeners = new ListenerList();
		state = new ChangeFilterModel();
		scrollMode = ScrollMode.NONE;
		optionsHolder = CompareEditorSettings.create(options);
		loadQueue = new DiffExecutorImpl(host.getSettings(), 5);
		preview = new CompareChangesPreview(this, asTool, host, (CompareEditorSettings)optionsHolder.getResult(), this);
	}

	/**
	 * Returns the pending scroll mode and resets it.
	 *
	 * @return pending scroll mode
	 */
	@NotNull
	public synchronized ScrollMode takeScrollMode() {
		// Reading resets the pending mode to NONE, so each pending mode is handed out only once.
		ScrollMode result = scrollMode;
		scrollMode = ScrollMode.NONE;
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return result;
	}

	/**
	 * @see norterex.Disposable#isDisposed()
	 */
	@Override
	public final boolean isDisposed() {
		return preview.isDisposed();
	}

	protected final void setListener(@NotNull PreviewNavListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		preview.setListener(listener);
	}

	public final boolean hasFile() {
		return file != null;
	}

	public abstract boolean hasChanges();

	public final ChangeFilterModel getState() {
		return state;
	}

	/**
	 * Returns current file.
	 *
	 * @return current file or {@code null}
	 * @see #setFile(Object, ScrollMode)
	 */
	@Nullable
	public final Object getFile() {
		return file;
	}

	@Nullable
	public final Object getShownKey() {
		return preview.getShownKey();
	}

	public final boolean hasDifferences() {
		return preview.hasDifferences();
	}

	/**
	 * Navigates to previous or next file.
	 *
	 * @param rotation
	 *            rotation direction, positive for {@code next}, negative for
	 *            {@code previous}
	 * @return whether a file was found
	 */
	public final boolean navigate(int rotation) {
		// The flag makes setFile ignore calls while keyAt runs; finally clears it even if keyAt
		// throws.
		updating = true;
		Object key;
		try {
			key = keyAt(rotation);
		} finally {
			updating = false;
		}
		if (key != null) {
			// Forward navigation starts at the first change, backward at the last.
			setFile(key, (rotation > 0) ? ScrollMode.TO_FIRST_CHANGE : ScrollMode.TO_LAST_CHANGE);
		}
		return (key != null);
	}

	/**
	 * Registers the previous/next change actions.
	 *
	 * @param actionMap
	 *            to register
	 */
	public final void bindNavigation(ActionMap actionMap, ActionDecorator model) {
		actionMap.register(DiffActions.previousDiffAction,
				DiffNavigationTask.createPrevious(state, this, preview.getView()), model);

		actionMap.register(DiffActions.nextDiffAction,
				DiffNavigationTask.createNext(state, this, preview.getView()), model);
	}

	public final UiAction createToggleAction() {
		return new RefreshItem(state, this);
	}

	public void bindOptionActions(ActionMap actionMap, ActionDecorator model) {

		DiffActions.bindWhitespaceAndCase(preview.getView(), (CompareEditorSettings)optionsHolder.getResult(),
				actionMap, model);

		actionMap.register(ComparePreview.IGNORE_LINE_SEPARATORS,
				new BooleanCheckItem(preview.getView(), ((CompareEditorSettings)optionsHolder.getResult())
						.getIgnoreLineSeparatorsOption()), model);

	}

	public void bindToggles(String key, Settings settings, ActionMap actionMap, ActionDecorator model) {

		actionMap.register(COMPACT_DISPLAY, new PreferenceToggle(key, settings, state, preview), model);
		actionMap.register(SHOW_CURRENT_LINES, createCurrentLineCommand(settings), model);
	}

	public void bindContextActions(DialogParent dialogParent, ActionMap actionMap,
			ActionDecorator model) {
		DiffActions.bindBasicActions(getView(), optionsHolder, dialogParent, actionMap, model);

	}

	public final UiAction createCurrentLineCommand(@NotNull Settings settings) {
		if (settings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		return new ConfigToggle(preview.getView(), settings, "changesView.showCurrentLine", false);
	}

	/**
	 * Reloads the current file if content is shown.
	 */
	final void scrollToCurrentLine() {
		if (!preview.hasContentFlag()) {
			return;
		}
		// The returned value is ignored.
		hasChanges();
		refreshView(ScrollMode.TO_FIRST_CHANGE);
	}

	/**
	 * Reloads the current file and notifies listeners.
	 */
	public final void refreshView(@NotNull ScrollMode mode) {
		if (mode == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		UiThread.checkSwtThread();
		// Does nothing without a file or after dispose, so a late refresh does not load again.
		if (file == null || disposed) {
			return;
		}
		loadFile(file, mode);
		notifyFileChanged(file);
	}

	public final void addListener(@NotNull DateChangeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		listeners.add(listener);
	}

	protected final void notifyFileChanged(@Nullable Object file) {
		UiThread.syncExec(() -> listeners.fire(file));
	}

	/**
	 * Assigns current file.
	 *
	 * @param file
	 *            new file
	 * @param scrollMode
	 *            scroll mode for the new file
	 * @see #getFile()
	 */
	protected final void setFile(@Nullable Object file, @NotNull ScrollMode scrollMode) {
		if (scrollMode == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		setFile(file, scrollMode, false);
	}

	/**
	 * Assigns current file and optionally forces update even for not changed
	 * file.
	 *
	 * @param file
	 *            new file
	 * @param scrollMode
	 *            scroll mode for the new file, replaced when old and new files
	 *            are the same
	 * @param force
	 *            refresh preview even when file is not changed
	 * @see #getFile()
	 */
	protected final void setFile(@Nullable Object file, @NotNull ScrollMode scrollMode, boolean force) {
		if (scrollMode == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		UiThread.checkSwtThread();
		// Unless forced, setting the same object again or a change during key lookup is ignored.
		if (!force && (this.file == file || updating)) {
			return;
		}
		// Reselecting an equivalent entry keeps the scroll position; another entry drops any
		// pending forced comparison.
		if (file != null && this.file != null && isSameKey(file, this.file)) {
			scrollMode = ScrollMode.PRESERVE;
		} else {
			scrollPending = false;
		}
		this.file = file;
		// The preview key must be set before any load so results for this file are accepted and
		// older ones dropped.
		preview.setCurrentKey(file);
		notifyFileChanged(file);
		state.setSelection(null);
		if (file == null) {
			// With no file, pending loads are cancelled and the preview is cleared directly.
			loadQueue.cancelAll();
			preview.showContent(null, null, null, ScrollMode.NONE);
			return;
		}
		LOG.debug("file: " + file);
		loadFile(file, scrollMode);
	}

	/**
	 * Sets data handler for side panes.
	 *
	 * @param handler
	 *            data handler to display, or {@code null} to disable source
	 *            controls
	 */
	protected void setSources(@Nullable PreviewHandler handler) {
		preview.setSources(handler);
	}

	/**
	 * Passes the side pane sources to the view again.
	 */
	public void refreshSources() {
		preview.refreshSources();
	}

	/**
	 * Clears comparison data, both visual and backend.
	 */
	public void clearFile() {
		preview.showContent(file, null, null, ScrollMode.NONE);
		loadQueue.cancelAll();
	}

	/**
	 * Clears the data and marks the component as disposed.
	 */
	public void dispose() {
		clearFile();
		disposed = true;
	}

	/**
	 * Loads file to preview.
	 *
	 * @param file
	 *            entry to load
	 * @param scrollMode
	 *            scroll mode
	 */
	protected void loadFile(@NotNull Object file, @NotNull ScrollMode scrollMode) {
		if (file == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (scrollMode == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		// keep the higher-ranked pending scroll mode
		synchronized (this) {
			if (ScrollMode.compare(scrollMode, this.scrollMode) > 0) {
				this.scrollMode = scrollMode;
			}
		}
		UiContentListener diffListener = new UiContentListener(state);
		PreviewContentSource source = createContentSource(file);
		CompareEditorSettings o = (CompareEditorSettings)optionsHolder.getResult();
		DiffViewSettings options = o.toOptions();
		// The scrollPending flag is captured now, so a later request does not affect a job already
		// queued.
		ComparePreviewJob job = new ComparePreviewJob(file, source, o.isIgnoreLineSeparators(), preview, options,
				diffListener, this, scrollPending);
		loadQueue.submit(job);
	}

	/**
	 * Creates the preview control.
	 */
	public Composite createControl(Composite parent, @Nullable VisibilityListener visibilityListener) {
		// Panes are separated unless the parent carries Boolean.FALSE under this data key; a
		// missing value counts as separate.
		return createControl(parent, parent.getData("miratra.border") != Boolean.FALSE, visibilityListener);
	}

	/**
	 * Creates the preview control.
	 *
	 * @see #createControl(Composite, VisibilityListener)
	 */
	protected final Composite createControl(Composite parent, boolean separatePanes,
			@Nullable VisibilityListener visibilityListener) {
		return preview.createControl(parent, separatePanes, visibilityListener);
	}

	public final void setFilters(Set shownMasks) {
		preview.setFilters(shownMasks);
	}

	@NotNull
	public AbstractPanel getView() {
		AbstractPanel result = preview.getView();
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return result;
	}

	public final void scrollToLine(int line) {
		preview.scrollToLine(line);
	}

	/**
	 * Shows or dismisses a hint about the currently displayed file.
	 *
	 * @param hint
	 *            text to display
	 */
	public void showHint(int direction, String hint) {
		preview.showHint(direction, hint);
	}

	/**
	 * Returns data source of the currently previewed content.
	 *
	 * @return data source associated with preview
	 */
	public final PreviewContentSource getContentSource() {
		return preview.getContentSource();
	}

	/**
	 * Returns the file at the given offset from the current one.
	 *
	 * @param offset
	 *            positive for next, negative for previous
	 * @return file or {@code null}
	 */
	@Nullable
	protected abstract Object keyAt(int offset);

	/**
	 * Creates data source providing content to preview.
	 *
	 * @param entry
	 *            file to display at preview
	 * @return data source for preview
	 */
	@NotNull
	protected abstract PreviewContentSource createContentSource(@NotNull Object entry);

	final Control getControl() {
		return preview.getControl();
	}

	/**
	 * Requests a comparison of the current file and reloads it.
	 */
	void requestScroll() {
		// The flag is set before reloading so the job built by loadFile sees it; selecting another
		// file clears it.
		scrollPending = true;
		refreshView(ScrollMode.TO_FIRST_CHANGE);
	}

	@Override
	@NotNull
	public Object getObject() {
		// Reading the object consumes the pending scroll mode.
		Object result = takeScrollMode();
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return result;
	}

	protected abstract boolean isSameKey(@NotNull Object left, @NotNull Object right);
}
