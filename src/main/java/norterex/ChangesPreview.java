package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compare view used by {@link ComparePreview}.
 */
public abstract class ChangesPreview implements Disposable {

	private static final Logger2 LOG = LoggerFactory.getLogger("sc.changesPreview");
	/**
	 * Display labels at top of single panes.
	 */
	final boolean labelsVisible;
	private final PaneHost formatter;
	private final CompareEditorSettings options;
	/**
	 * Owner of this preview.
	 */
	final ComparePreview owner;
	private final PopupMessage tooltip;
	private PreviewNavListener listener;
	/**
	 * Label displayed above left pane.
	 */
	Label leftLabel;
	/**
	 * Label displayed above right pane.
	 */
	Label rightLabel;
	private AbstractPanel view;
	private CardPanel container;
	private Composite parent;
	private CLabel errorLabel;

	/**
	 * Whether content is currently displayed.
	 */
	private boolean hasContent;

	/**
	 * Previous content instance.
	 */
	private PreviewData content;
	/**
	 * File entry currently requested for this preview.
	 */
	private Object currentKey;
	/**
	 * File entry whose content was last passed to the view.
	 */
	Object shownKey;
	private InlinePreviewController leftSource;
	private InlinePreviewController rightSource;
	private PreviewContentSource contentSource;
	private VisibilityListener visibilityListener;
	private boolean visible;
	private CompactDiffBuilder specialView;
	private PreferenceToggle toggle;

	protected ChangesPreview(	boolean labelsVisible, @NotNull PaneHost paneHost, CompareEditorSettings options,
								@NotNull ComparePreview owner) {
		if (paneHost == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (owner == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		tooltip = new PopupMessage();
		this.labelsVisible = labelsVisible;
		this.formatter = paneHost;
		this.options = options;
		this.owner = owner;
	}

	@Override
	public boolean isDisposed() {
		return container != null && container.isDisposed();
	}

	public void setListener(@NotNull PreviewNavListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		this.listener = listener;
	}

	/**
	 * Returns whether file is currently displayed.
	 *
	 * @return {@code true} if file is previewed, {@code false} otherwise
	 */
	public boolean hasContentFlag() {
		return hasContent;
	}

	/**
	 * Shows view in error state.
	 *
	 * @param key
	 *            diff entry which triggered error
	 * @param t
	 *            exception which cause error on particular file
	 */
	public void showError(@Nullable Object key, @NotNull Throwable t) {
		if (t == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		UiThread.checkSwtThread();
		if (currentKey != key) {
			return;
		}
		view.setTitle((String)null);
		view.setSubtitle((String)null);
		view.setContent(Collections.emptyList(), Collections.emptyList(), false, SelectionMode.NONE,
				SelectionMode.NONE, null, null, ScrollMode.TO_FIRST_CHANGE, false, null, null);
		hasContent = false;
		if (visibilityListener != null) {
			visibilityListener.setVisible(false);
		}
		container.showCard(parent);
		errorLabel.setText("Error: " + t.getMessage());
		errorLabel.setImage(CompareIcons.getFailureIcon());
	}

	/**
	 * Shows view with specified contents and parameters.
	 *
	 * @param currentKey
	 *            entry the content belongs to
	 * @param contentSource
	 *            source of the content
	 * @param content
	 *            content to show or {@code null}
	 * @param scrollMode
	 *            scroll mode
	 */
	public void showContent(	@Nullable Object currentKey, @Nullable PreviewContentSource contentSource,
								@Nullable PreviewData content, @NotNull ScrollMode scrollMode) {
		if (scrollMode == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		UiThread.checkSwtThread();
		// Results for a key other than the one last requested are stale and dropped; keys are
		// compared by identity, not by isSameKey.
		if (currentKey != this.currentKey) {
			LOG.debug("ignoring " + (contentSource != null ? contentSource.getContent() : "<null>"));
			return;
		} else if (container.isDisposed()) {
			return;
		}
		container.showCard(view.getControl());
		// Scroll is true only when the requested entry is the same as the one already shown,
		// judged by the owner's isSameKey.
		boolean scroll = (currentKey != null && shownKey != null && owner.isSameKey(currentKey, shownKey));
		this.contentSource = contentSource;
		// The shown key is updated before the early refresh so both paths leave it pointing at the
		// requested entry.
		shownKey = this.currentKey;
		// same content for the same entry only needs a refresh
		if (this.content == content && scroll && hasContent) {
			refresh();
			return;
		}
		if (visibilityListener != null) {
			// The visibility listener is told to show itself only for binary or identical content;
			// null content hides it.
			visibilityListener.setVisible((content != null) ? content.isBinary() || content.isIdentical() : false);
		}
		// hasContent and the stored content keep the real null, while rendering below uses EMPTY
		// so getters never see null.
		hasContent = content != null;
		this.content = content;
		if (content == null) {
			content = PreviewData.EMPTY;
		}
		refresh();
		if (contentSource != null) {
			LOG.debug("setting file content " + contentSource.getContent() + " (scrolling: " + scrollMode + ")");
		}

		String title = formatter.getTitleFormatter().formatTitles(content.getLeftTitle(), content.getRightTitle());
		view.setSubtitle(content.getDescription());
		List changes = content.getChanges();
		// A side source is passed on only when setTarget accepts the key for that side; otherwise
		// that pane gets no source.
		InlinePreviewController leftSrc = (currentKey != null && leftSource != null && leftSource
				.setTarget(currentKey, DiffSide.LEFT) ? leftSource : null);
		InlinePreviewController rightSrc = (currentKey != null && rightSource != null && rightSource
				.setTarget(currentKey, DiffSide.RIGHT) ? rightSource : null);
		List leftItems = content.getLeftItems();
		List rightItems = content.getRightItems();
		SelectionMode leftMode = content.getLeftType();
		SelectionMode rightMode = content.getRightType();
		BlockList selection = content.getSelection();
		// A compact builder may take over the view; when it returns null the plain fill is used
		// instead.
		specialView = CompactDiffBuilder.create(leftItems, rightItems, leftMode, rightMode, changes, selection,
				scrollMode, title, leftSrc, rightSrc, this);
		if (specialView != null) {
			specialView.update(view, visible);
		} else {
			fillView(leftItems, rightItems, leftMode, rightMode, null, null, selection, changes, title, scrollMode,
					leftSrc, rightSrc);
		}
	}

	/**
	 * Fills view with specified content and parameters.
	 *
	 * @param leftItems
	 *            left items
	 * @param rightItems
	 *            right items
	 * @param leftType
	 *            selection mode for left items
	 * @param rightType
	 *            selection mode for right items
	 * @param leftLabels
	 *            label provider for left items
	 * @param rightLabels
	 *            label provider for right items
	 * @param selection
	 *            selection list or {@code null}
	 * @param changes
	 *            set of changes or {@code null}
	 * @param title
	 *            title to display
	 * @param scrollMode
	 *            scroll mode
	 * @param leftSrc
	 *            source controller for the left pane
	 * @param rightSrc
	 *            source controller for the right pane
	 */
	final void fillView(@Nullable List leftItems, @Nullable List rightItems, SelectionMode leftType,
			SelectionMode rightType, @Nullable LineLabelProvider leftLabels, @Nullable LineLabelProvider rightLabels,
			@Nullable BlockList selection, @Nullable List changes, @Nullable String title,
			@NotNull ScrollMode scrollMode, @Nullable InlinePreviewController leftSrc,
			@Nullable InlinePreviewController rightSrc) {
		if (scrollMode == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
		}
		// Navigation is locked when there are no changes but a listener exists; line 551 then
		// locks it whenever a listener exists.
		view.setAutoScroll(changes == null && listener != null);
		view.setTitle(title);
		view.setContentFull(leftItems, rightItems, true, leftLabels, rightLabels, leftType, rightType,
				changes != null ? changes
						: Collections.emptyList(),
				selection, scrollMode, false, leftSrc, rightSrc);
		if (listener != null) {
			view.setAutoScroll(true);
		}
	}

	/**
	 * Shows a hint popup, or dismisses it for direction {@code 0}.
	 *
	 * @param direction
	 *            positive to show in the bottom half, negative for the top half
	 * @param hint
	 *            hint to display
	 */
	public void showHint(int direction, String hint) {
		// Direction 0 dismisses; a tooltip already showing is left alone rather than replaced.
		if (direction == 0) {
			tooltip.dismiss();
			return;
		} else if (tooltip.isShowing()) {
			return;
		}
		PopupPlacement placement = (direction > 0) ? PopupPlacement.BOTTOM_HALF : PopupPlacement.TOP_HALF;
		tooltip.showTooltip(hint, placement, false, Assertions.checkNotNull(view.getActivePane().getComposite()),
				Runnables.EMPTY);
	}

	/**
	 * Creates view of this preview with given parent composite.
	 *
	 * @param parent
	 *            parent composite
	 * @param separatePanes
	 *            passed to the view for both panes
	 * @param visibilityListener
	 *            that will receive visibility events
	 * @return created composite
	 */
	public Composite createControl(Composite parent, boolean separatePanes,
			@Nullable VisibilityListener visibilityListener) {
		this.visibilityListener = visibilityListener;
		container = new CardPanel(parent);
		// Navigation controls are created only if a listener was set before this call, so
		// setListener must come first.
		view = new ChangesPanel(this, container, true, true, listener != null, separatePanes,
				separatePanes, true, formatter, () -> PostChangeBehavior.FOCUS_CHANGED_EDITOR,
				options);
		if (listener != null) {
			view.addPreviousListener((NavigationHandler)event -> {
				// Consumed events were handled elsewhere and must not also reach the listener.
				if (event.isConsumed()) {
					return;
				}
				listener.onPrevious(contentSource, LineList.of(view.getPreviousPosition()));
			});
			view.addNextListener((NavigationHandler)event -> {
				if (event.isConsumed()) {
					return;
				}
				listener.onNext(contentSource, LineList.of(view.getNextPosition()));
			});
		}
		view.setSize(new Point(350, 100));
		createLayout(container);
		return container;
	}

	/**
	 * Sets the filters of the view.
	 *
	 * @param selected
	 *            filters for change types
	 */
	public void setFilters(Set selected) {
		view.setHighlights(selected);
	}

	@NotNull
	public AbstractPanel getView() {
		AbstractPanel result = view;
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return result;
	}

	void setCurrentKey(@Nullable Object currentKey) {
		this.currentKey = currentKey;
	}

	@Nullable
	public Object getShownKey() {
		return shownKey;
	}

	public boolean hasDifferences() {
		return view.getDiffModel().hasChanges();
	}

	/**
	 * Sets data handler for side panes.
	 *
	 * @param handler
	 *            data handler to display, or {@code null} to disable source
	 *            controls
	 */
	public void setSources(@Nullable PreviewHandler handler) {
		leftSource = handler != null ? new InlinePreviewController(handler, true) : null;
		rightSource = handler != null ? new InlinePreviewController(handler, false) : null;
	}

	/**
	 * Passes the side pane sources matching the current content to the view.
	 */
	public void refreshSources() {
		// Nothing is passed until content was shown at least once; the target of that content
		// selects the sources.
		if (content == null) {
			return;
		}
		Object key = content.getTarget();
		InlinePreviewController leftSrc = (key != null && leftSource != null && leftSource.setTarget(key, DiffSide.LEFT)
				? leftSource : null);
		InlinePreviewController rightSrc = (key != null && rightSource != null && rightSource.setTarget(key, DiffSide.RIGHT)
				? rightSource : null);
		view.setFilters(leftSrc, rightSrc);
	}

	public void scrollToLine(int line) {
		view.scrollToLine(line);
	}

	public PreviewContentSource getContentSource() {
		return contentSource;
	}

	public Control getControl() {
		return container;
	}

	public void setVisible(boolean visible) {
		// Repeated calls with the same value are ignored so the special view is not rebuilt
		// needlessly.
		if (visible == this.visible) {
			return;
		}
		this.visible = visible;
		if (specialView != null) {
			specialView.update(view, visible);
		}
	}

	public void setToggle(PreferenceToggle toggle) {
		Assertions.check(this.toggle == null);
		this.toggle = toggle;
	}

	private void createLayout(Composite parent) {
		this.parent = WidgetFactory.createOutlinedComposite(parent);
		errorLabel = new CLabel(this.parent, SWT.NONE);
		GridLayoutHelper layout = GridLayoutHelper.createGrid(this.parent);
		layout.addColumnScaled(3);
		layout.addColumnGrow();
		layout.addRowFixed();
		layout.place(errorLabel, 0, 1);
	}

	/**
	 * Called whenever the displayed content is (re)applied.
	 */
	protected abstract void refresh();
}
