/*
 * SWT annotate panel that colors rows with one of three renderers and switches between them when
 * the column selection model reports a column. It can also save and restore the scroll position.
 * create builds the theme colors and the highlight renderer before the constructor runs.
 * setAnnotation must install a model before the renderers are initialized. The active renderer
 * reaches the panel through rendererProvider, a lambda that reads currentRenderer on every call,
 * so swapping renderers needs no new provider.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AnnotateView extends AnnotatePanel {

	/**
	 * These two markers are compared by identity in setScrollPosition.
	 */
	public static final ScrollMarker SCROLL_TOP = new ScrollMarker();
	public static final ScrollMarker SCROLL_BOTTOM = new ScrollMarker();

	private final RendererProvider rendererProvider;
	private final ColumnPanel selectionModel;

	final CommitHighlightRenderer highlightRenderer;
	final MessageRenderer messageRenderer;
	final AuthorRenderer authorRenderer;

	/**
	 * Starts as highlightRenderer and is changed only by setRenderer(BaseLineRenderer).
	 */
	private BaseLineRenderer currentRenderer;

    public static AnnotateView create(@NotNull Composite parent,
                                      @NotNull AnnotateTextFormatter textFormatter,
                                      @NotNull EditorGroupManager panel,
                                      @NotNull ColumnPanel selectionModel,
                                      @Nullable LinesListener listener,
                                      @NotNull NameFormatter nodeFormatter,
                                      boolean caretVisible) {
        // The same colors object is shared by the panel and all three renderers.
        ThemeColors2 colors = panel.createWidget(parent.getDisplay());
        BackgroundProvider settings = panel.getSettingsProvider();
        CommitHighlightRenderer highlightRenderer = new CommitHighlightRenderer(colors);
        return new AnnotateView(parent, highlightRenderer, textFormatter, colors, caretVisible, settings, selectionModel,
                listener, nodeFormatter);
    }

    private AnnotateView(@NotNull Composite parent,
                         @NotNull CommitHighlightRenderer highlightRenderer,
                         @NotNull AnnotateTextFormatter textFormatter,
                         @NotNull ThemeColors2 colors,
                         boolean caretVisible,
                         @NotNull BackgroundProvider settings,
                         @NotNull ColumnPanel selectionModel,
                         @Nullable LinesListener listener,
                         @NotNull NameFormatter nodeFormatter) {
        super(parent, highlightRenderer, textFormatter, colors, true, caretVisible,
                settings, listener, nodeFormatter);

        this.selectionModel = selectionModel;

        Display display = parent.getDisplay();

        this.highlightRenderer = highlightRenderer;
		messageRenderer = new MessageRenderer(colors, getControl(), display);
		authorRenderer = new AuthorRenderer(colors, getControl(), display);

        currentRenderer = this.highlightRenderer;

        // Reads the field at call time, so later changes to currentRenderer take effect through
        // this same provider.
        rendererProvider = () -> currentRenderer;

        // The listener calls back into setRenderer whenever a column is visited.
        this.selectionModel.addListener(new ViewListener(this));
	}

	/**
	 * The history entry of the line the caret is on; null on the placeholder row of an empty
	 * model.
	 */
	@Nullable
	public LineHistoryEntry getSelectedLine() {
		final AnnotateRow row = getSelectedItem();
		if (row == null) {
			return null;
		}
		// A new snapshot object is built on each call.
		return new LineHistoryEntry(row.getCommit(), row.getLine(), row.getLineText(), row.getFileName());
	}

	@Override
	protected void refreshContent() {
		// These calls dispose the renderers' colors; CommitHighlightRenderer recreates its colors
		// on its next initialize.
		highlightRenderer.resetColors();
		messageRenderer.resetColors();
		authorRenderer.resetColors();
	}

	/**
	 * The content is set before the renderers are initialized against the model. Initializing the
	 * highlight renderer resets its selection to the model's last commit. The provider is
	 * installed last, after the table style is reapplied.
	 */
	public void setAnnotation(@NotNull AnnotateModel annotation, @NotNull String newContentType) {
		setContent(annotation, newContentType);
		selectionModel.showNodes(annotation);
		highlightRenderer.initialize(annotation, this);
		messageRenderer.initialize(annotation, this);
		authorRenderer.initialize(annotation, this);
		getTable().reapplyStyle();
		setRenderer(rendererProvider);
	}

	public void setSelectedCommit(AnnotatedCommit change) {
		highlightRenderer.setSelectedCommit(change);
	}

	public void setPosition(CaretListener listener) {
		getTable().addCaretMovedListener(listener);
	}

    @NotNull
	public ScrollMarker getScrollPosition() {
		// A top pixel of 0 gives SCROLL_TOP, and reaching the maximum scroll gives SCROLL_BOTTOM.
		// Otherwise it records the line at the middle of the client area; for example, with a
		// height of 400 that is the line at pixel 200. It pairs that line with the caret line
		// index.
		final TextEditorPane table = getTable();

        int topPixel = table.getTopPixel();
		if (topPixel == 0) {
			return SCROLL_TOP;
		}
		if (topPixel >= table.getMaxScroll()) {
			return SCROLL_BOTTOM;
		}

        Integer line = table.findLineAtPixel(table.getClientArea().height / 2, true);
		if (line == null) {
			return SCROLL_TOP;
		}

        int columnIndex = table.getCaretLineIndex();
		return new LinePosition(line, columnIndex);
	}

	public void setScrollPosition(@NotNull ScrollMarker position) {
		final TextEditorPane table = getTable();
		if (position == SCROLL_TOP) {
			table.setTopPixel(0);
		} else if (position == SCROLL_BOTTOM) {
			// Requests the largest possible offset to reach the bottom; other ScrollMarker kinds
			// are ignored.
			table.setTopPixel(Integer.MAX_VALUE);
		} else if (position instanceof LinePosition) {
            LinePosition linePosition = (LinePosition) position;
			table.revealLine(linePosition.getLine(), linePosition.getCaretLine());
		}
	}

    /**
     * Sets the style provider directly, records the renderer for the provider lambda, and then
     * passes the same provider again to the inherited overload.
     */
    void setRenderer(BaseLineRenderer renderer) {
        getTable().setStyleProvider(renderer);
        currentRenderer = renderer;

        setRenderer(rendererProvider);
    }

}
