/*
 * Provides the base for SWT two-pane diff panels, keeping the left and right editors, the
 * connector between them and their scrolling, colors and focus in step. The constructor builds
 * only the color scheme, the renderer and the split pane. Each subclass must set leftPane,
 * rightPane and header and then call create(), which wires the editors, the connector buttons, and
 * the resize, caret and line-change listeners to this panel. setContent and setContentFull
 * recompute the TwoSidedDiff from two line lists and repaint. The navigation methods move between
 * linked blocks through switchPane, and paintDiffs reports each block's lines to a sink.
 * pendingCallback, which setContentFull stores and the resize listener runs, is state they share,
 * as is contentChanged, which setText sets and applyTitle reads.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  Base for two-pane diff views: a left and a right {@link DiffEditorBase}
 *  inside an {@link AbstractSplitPane}, with a connector between them.
 */
public abstract class AbstractPanel extends FontHolder implements SettingsHost {
    /**
     * Settings source that refresh() applies to this panel again; the same object is applied once
     * at the end of create().
     */
    private final SettingsConsumer host;
    final AbstractSplitPane panel;
    /**
     * Painters for the left and right block colors, built in create() on each pane's model;
     * updateSync needs them, so it must not run before create().
     */
    private DiffColorProvider topPainter;
    private DiffColorProvider bottomPainter;
    ScrollSynchronizer scrollSync;
    final SplitColorRenderer refresher;
    FocusedViewTracker focusPolicy;
    private FocusTransfer navigator;
    /**
     * One color scheme, made by the pane host, shared by the renderer, the split pane and both
     * painters.
     */
    final ColorScheme2 colors;
    private TwoSidedDiff diffModel;
    DiffUpdater layouter;
    /**
     * Told first on every caret move in either pane, before the group listeners.
     */
    private final List caretListeners = new ArrayList();
    final List<PanelSyncListener> syncListeners = new ArrayList<>();
    /**
     * Each is given this panel by notifyListeners after every caret move; the header's selection
     * binding is one of them.
     */
    private final List groupListeners = new ArrayList();
    /**
     * Told when the lines of the left (previous) or the right (next) pane were edited; see
     * {@link #fireLinesChanged}.
     */
    private final List<NavigationHandler> previousListeners = new ArrayList<>();
    private final List<NavigationHandler> nextListeners = new ArrayList<>();
    private final PopupMessage tooltip = new PopupMessage();
    /**
     * Starts as DUMMY; setMode may replace it once, and every block take passes the current value
     * to the navigator.
     */
    private BlockTakeHook mode = BlockTakeHook.DUMMY;
    DiffEditorBase leftPane;
    DiffEditorBase rightPane;
    SplitDivider header;
    /**
     * Last settings handed to apply; updateLayout passes them to the layouter.
     */
    DiffViewSettings viewState = DiffViewSettings.DEFAULT;
    @Nullable
    ScrollMode pendingCallback;
    boolean awaitingCallback;
    /**
     * Holds the transfer flag of the last setContentFull call.
     */
    boolean keepScroll;
    private String title;
    @Nullable
    private String subtitle;
    boolean autoScroll = true;
    /**
     * True after setText until the next setContentFull; while it is set, refresh() leaves the
     * panes' source names alone.
     */
    private boolean contentChanged;

    @Nullable
    protected abstract Control createLeftControl(@NotNull Composite parent);

    @Nullable
    protected abstract Control createRightControl(@NotNull Composite parent);

    /**
     * Builds only the parts that need no editor; the panes, the painters, the focus tracking and
     * the diff model are made later in create().
     */
    protected AbstractPanel(Composite parent, boolean fullScreen, boolean collapsed, boolean showSeparator, boolean displaySmallest, boolean displayLargest, boolean toolbar, @NotNull PaneHost paneHost, @NotNull PostChangeBehaviorHolder postChangeBehavior, @NotNull SettingsConsumer settingsConsumer) {
        super(parent.getDisplay());
        this.host = settingsConsumer;
        BackgroundProvider backgroundProvider = paneHost.getSettingsProvider();
        this.colors = paneHost.createWidget(parent.getDisplay());
        this.refresher = new SplitColorRenderer(this, this.colors, null);
        this.panel = new SplitPanel(this, fullScreen, collapsed, showSeparator, displaySmallest, displayLargest, this.colors, backgroundProvider, displaySmallest, displayLargest, paneHost);
    }

    /**
     * Builds the panes. Their headers come from createLeftControl and createRightControl, which
     * the subclasses answer from their own fields, so each subclass calls this once at the end of
     * its constructor, after assigning those fields, with the arguments it passed to super.
     */
    protected final void create(Composite parent, boolean collapsed, boolean toolbar, @NotNull PaneHost paneHost, @NotNull PostChangeBehaviorHolder postChangeBehavior, @NotNull SettingsConsumer settingsConsumer) {
        this.panel.initialize(parent);
        this.panel.setPreferredSize(new Point(700, 400));
        // Lets the pane host react when the container is disposed.
        this.panel.getContainer().addListener(SWT.Dispose, new PanelDisposeListener(this, paneHost));
        // Collapsed panels turn text wrapping off in both panes.
        this.leftPane.setWrapText(!collapsed);
        this.rightPane.setWrapText(!collapsed);
        this.topPainter = new DiffColorProvider(true, this.leftPane.getModel(), this.colors);
        this.bottomPainter = new DiffColorProvider(false, this.rightPane.getModel(), this.colors);
        // Tracks which pane is active; getActivePane, and so every navigation method, reads it.
        this.focusPolicy = new RefreshGroup(this, this.leftPane, this.rightPane);
        this.addGroupListener(this.header.bindSelection(this.focusPolicy));
        this.navigator = new PostChangeRouter(this, this.leftPane, this.rightPane, this.focusPolicy, postChangeBehavior);
        // The split pane must have a connector here, or the not-null check fails; its buttons take
        // the clicked block from one side into the other using the current mode.
        Assertions.checkNotNull(this.panel.getDetail()).addButtonListener((diff, block, left) -> {
            this.navigator.takeBlock((LinkedBlock) diff, (LinkedBlock) block, left, this.mode);
        });
        this.diffModel = new TwoSidedDiff(this.leftPane, this.rightPane);
        this.layouter = new DiffUpdater(this.diffModel, toolbar, paneHost.getSettings());
        this.leftPane.addLinesChangedListener(new LinesChangeHandler(this, this.leftPane));
        this.rightPane.addLinesChangedListener(new LinesChangeHandler(this, this.rightPane));
        // Edits of a pane's lines (typed, or a block taken into it) are passed to the previous or
        // next listeners; reloading a pane's content (a reset event) is not.
        this.leftPane.addLinesChangedListener(e -> {
            if (!e.isEnabled()) {
                this.fireLinesChanged(this.leftPane);
            }
        });
        this.rightPane.addLinesChangedListener(e -> {
            if (!e.isEnabled()) {
                this.fireLinesChanged(this.rightPane);
            }
        });
        // Only caret moves in the right pane reach this handler.
        this.rightPane.addCaretListener(new UpdateHandler(this));
        this.scrollSync = new ScrollSynchronizer(this.panel, Arrays.asList(this.leftPane, this.rightPane));
        new ScrollSync(this, this.leftPane, null);
        new ScrollSync(this, this.rightPane, null);
        HorizontalScrollSync.linkScrollBars(this.leftPane, this.rightPane);
        // On resize, the connector and block colors are redrawn first, and then any pending
        // callback is scheduled.
        this.panel.getContainer().addListener(SWT.Resize, (event) -> {
            ConnectorControl view = this.panel.getDetail();
            if (view != null) {
                view.redraw();
            }

            this.updateSync();
            // the pending callback runs once the panel has become visible
            if (this.awaitingCallback && this.pendingCallback != null && this.panel.getContainer().isVisible()) {
                // Runs later on the UI thread, so disposal, the callback and visibility are
                // checked again, because any of them may have changed since scheduling; clearing
                // both fields afterwards keeps the callback from running twice.
                this.panel.getContainer().getDisplay().asyncExec(() -> {
                    if (!this.panel.getContainer().isDisposed()) {
                        if (this.pendingCallback != null && this.panel.getContainer().isVisible()) {
                            this.pendingCallback.apply(this, false);
                            this.pendingCallback = null;
                            this.awaitingCallback = false;
                        }

                    }
                });
            }

        });
        this.leftPane.getComposite().addListener(SWT.Resize, new DeferredResizeListener(this));
        // A selection event on the split pane resyncs all scrolling and recolors both panes and
        // the connector; a resize event only aligns the panels.
        this.panel.addEventListener((e) -> {
            if (e.type == SWT.Selection) {
                this.scrollSync.syncAll();
                this.leftPane.refreshColors();
                this.rightPane.refreshColors();
                this.refresher.refresh();
            } else if (e.type == SWT.Resize) {
                this.scrollSync.alignPanels();
            }

        });
        // One listener is shared by both panes: it forwards the position to every caret listener
        // and then notifies the group listeners.
        CaretListener caretListener = (line, column, offset) -> {
            Iterator iterator = this.caretListeners.iterator();

            while (iterator.hasNext()) {
                CaretListener listener = (CaretListener) iterator.next();
                listener.caretMoved(line, column, offset);
            }

            this.notifyListeners();
        };
        this.leftPane.addCaretMovedListener(caretListener);
        this.rightPane.addCaretMovedListener(caretListener);
        this.scrollSync.alignPanels();
        // Placeholder names, replaced by the title when applyTitle runs.
        this.leftPane.setSourceName("left");
        this.rightPane.setSourceName("right");
        paneHost.addGroup(this);
        // Applies the settings through this panel's SettingsHost methods, so it needs the panes to
        // exist already.
        settingsConsumer.applyTo(this);
        this.updateControls();
    }

    @Override
    public final void addGroupListener(@NotNull GroupChangeListener listener) {
        this.groupListeners.add(listener);
    }

    /**
     * Refreshes the panes, then the renderer, then the block colors, and last the header.
     */
    public final void refreshAll() {
        this.leftPane.refresh();
        this.rightPane.refresh();
        this.refresher.refresh();
        this.updateSync();
        this.header.refresh();
    }

    public final boolean isSplit() {
        return this.panel.isSplit();
    }

    @Override
    public final void setCoalesceEnabled(boolean enabled) {
        this.panel.setShowSeparator(enabled);
    }

    /**
     * Valid only after create(), which installs the focus tracker this cast reads.
     */
    @NotNull
    public final DiffEditorBase getActivePane() {
        DiffEditorBase pane = (DiffEditorBase)this.focusPolicy.getView();
        return pane;
    }

    /**
     * Gives both panes and the header the font, then repaints, realigns and recolors, and finally
     * turns redraw on for the container.
     */
    @Override
    protected void applyFont(@NotNull Font font) {
        this.leftPane.setTextFont(font);
        this.rightPane.setTextFont(font);
        this.header.applyFont(font);
        this.refresher.refresh();
        this.scrollSync.alignPanels();
        this.updateSync();
        this.panel.getContainer().setRedraw(true);
    }

    @Override
    public final void selectLine(int indentSize) {
        this.leftPane.setIndent(indentSize);
        this.rightPane.setIndent(indentSize);
    }

    @Override
    public final void setEditable(boolean ignoreWhitespace) {
        this.leftPane.setMarkerVisible(ignoreWhitespace);
        this.rightPane.setMarkerVisible(ignoreWhitespace);
    }

    @Override
    public final void scrollToLine(int contextLines) {
        this.leftPane.setTabWidth(contextLines);
        this.rightPane.setTabWidth(contextLines);
    }

    @Override
    public void apply(@NotNull DiffViewSettings settings) {
        this.viewState = settings;
    }

    /**
     * Applies the host settings again, restores the title unless setText replaced the content,
     * then refreshes everything and recomputes the layout.
     */
    @Override
    public void refresh() {
        this.host.applyTo(this);
        this.applyTitle(false);
        this.refreshAll();
        this.updateLayout();
    }

    @Override
    public boolean setIgnoreCase(boolean ignoreCase) {
        DiffEditorBase editor = this.getActivePane();
        return ignoreCase ? editor.hasNext() : editor.hasPrevious();
    }

    @Override
    public void setTrimInner(boolean trim) {
        this.navigateTo(trim, false, false);
    }

    /**
     * Left pane selection wins; null only when neither pane has a selection.
     */
    @Nullable
    public String getSelectedText() {
        String left = this.leftPane.getSelectionText();
        String right = this.rightPane.getSelectionText();
        return left != null ? left : right;
    }

    public void setText(String text) {
        // Makes refresh() keep this text instead of overwriting it with the title, until
        // setContentFull runs again.
        this.contentChanged = true;
        this.leftPane.setText(text);
        this.leftPane.refresh();
        this.rightPane.setText(text);
        this.rightPane.refresh();
    }

    @Override
    public final boolean isDisposed() {
        return this.panel.hasDisposedPane();
    }

    /**
     * Like setTrimInner, but focus goes to the pane that leads the move; false when there is no
     * block in that direction.
     */
    public boolean navigateAndFocus(boolean trim) {
        return this.navigateTo(trim, true, false);
    }

    public final int getCaretPosition() {
        // The tab width, which scrollToLine sets on both panes alike.
        int caret = this.leftPane.verifyContextActions();
        Assertions.checkEquals(caret, this.rightPane.verifyContextActions());
        return caret;
    }

    @NotNull
    public final Control getControl() {
        return this.panel.getContainer();
    }

    public final boolean isShowing() {
        return this.panel.isCollapsed();
    }

    public final void setHeaderVisible(boolean visible) {
        this.panel.setCollapsed(visible);
    }

    public final void setToolbarVisible(boolean visible) {
        this.panel.setFullScreen(visible);
    }

    public final void setSize(@NotNull Point sz) {
        this.panel.setPreferredSize(sz);
    }

    public final void addCaretListener(@NotNull CaretListener listener) {
        this.caretListeners.add(listener);
    }

    /**
     * Adds a listener told when the lines of the left pane were edited, for example when a block
     * was taken into it; content set through setContent is not reported.
     */
    public final void addPreviousListener(@NotNull NavigationHandler listener) {
        this.previousListeners.add(listener);
    }

    /**
     * Adds a listener told when the lines of the right pane changed; see {@link #addPreviousListener}.
     */
    public final void addNextListener(@NotNull NavigationHandler listener) {
        this.nextListeners.add(listener);
    }

    /** The lines of the left pane, as the previous listeners are told about them. */
    @NotNull
    public final LineSource getPreviousPosition() {
        return this.leftPane;
    }

    /** The lines of the right pane, as the next listeners are told about them. */
    @NotNull
    public final LineSource getNextPosition() {
        return this.rightPane;
    }

    /**
     * Tells the previous (left pane) or next (right pane) listeners, in the order they were added,
     * that the pane's lines were edited. One event goes through all of them, so a listener can consume
     * it for the later ones.
     */
    final void fireLinesChanged(@NotNull DiffEditorBase pane) {
        List<NavigationHandler> listeners = pane == this.leftPane ? this.previousListeners : this.nextListeners;
        NavigationEvent event = new NavigationEvent();
        for (NavigationHandler listener : new ArrayList<>(listeners)) {
            listener.navigate(event);
        }
    }

    @NotNull
    public final VersionSource getLeftPane() {
        DiffEditorBase pane = this.leftPane;
        return pane;
    }

    @NotNull
    public final VersionSource getRightPane() {
        DiffEditorBase pane = this.rightPane;
        return pane;
    }

    public void updateLayout() {
        this.layouter.compute(this.viewState);
    }

    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        this.leftPane.refresh();
        this.rightPane.refresh();
        this.refresher.refresh();
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Override
    @Nullable
    public String getTitle() {
        return this.title;
    }

    /**
     * Reloads the shown content. Panels that are not fed from a reloadable source keep what they
     * show, so the base has nothing to do.
     */
    public void reloadContent() {
    }

    @NotNull
    public final TwoSidedDiff getDiffModel() {
        return this.diffModel;
    }

    /**
     * Scrolls the chosen panes of the panel by one wheel notch: three lines up or down.
     */
    static void scrollByWheel(@NotNull AbstractPanel panel, boolean up, boolean left, boolean right) {
        int lines = up ? -3 : 3;
        if (left) {
            panel.leftPane.scrollByLines(lines);
        }
        if (right) {
            panel.rightPane.scrollByLines(lines);
        }
    }

    @Nullable
    public String getSubtitle() {
        return this.subtitle;
    }

    public final void setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Same as setContentFull with no line label providers on either side.
     */
    public final void setContent(@Nullable List leftLines, @Nullable List rightLines, boolean sync, @NotNull SelectionMode leftSelection, @NotNull SelectionMode rightSelection, @Nullable List blocks, @Nullable BlockList changePairs, @NotNull ScrollMode callback, boolean transfer, @Nullable EditorCallbacks prohibit, @Nullable EditorCallbacks interceptLeft) {
        this.setContentFull(leftLines, rightLines, sync, (LineLabelProvider)null, (LineLabelProvider)null, leftSelection, rightSelection, blocks, changePairs, callback, transfer, prohibit, interceptLeft);
    }

    /**
     * Stores the callback for the resize listener, recomputes the diff from both line lists, and
     * enables the header only when the recompute reports blocks. applyTitle(true) clears
     * contentChanged and applies the title. Given blocks and change pairs are then applied over
     * the computed diff before both panes repaint.
     */
    public final void setContentFull(@Nullable List leftLines, @Nullable List rightLines, boolean sync, @Nullable LineLabelProvider leftFilter, @Nullable LineLabelProvider rightFilter, @NotNull SelectionMode leftSelection, @NotNull SelectionMode rightSelection, @Nullable List blocks, @Nullable BlockList changePairs, @NotNull ScrollMode callback, boolean transfer, @Nullable EditorCallbacks prohibit, @Nullable EditorCallbacks interceptLeft) {
        this.pendingCallback = callback;
        this.keepScroll = transfer;
        this.leftPane.setSelectionMode(leftSelection);
        this.rightPane.setSelectionMode(rightSelection);
        this.leftPane.beginUpdate();
        this.rightPane.beginUpdate();
        ((LineNumberRuler)this.leftPane.getMarker()).setLabelProvider(leftFilter);
        ((LineNumberRuler)this.rightPane.getMarker()).setLabelProvider(rightFilter);
        boolean hasBlocks = this.diffModel.recompute(leftLines, rightLines, sync, prohibit, interceptLeft);
        this.header.setPanelEnabled(hasBlocks);
        this.applyTitle(true);
        if (blocks != null) {
            DiffUpdater.applyDiff(this.diffModel, blocks, changePairs);
        }

        this.leftPane.refresh();
        this.rightPane.refresh();
        this.updateSync();
        this.refresher.refresh();
    }

    /**
     * Passes both filters to the diff model; only the renderer is repainted here.
     */
    public final void setFilters(@Nullable EditorCallbacks leftFilter, @Nullable EditorCallbacks rightFilter) {
        this.diffModel.setOptions(leftFilter, rightFilter);
        this.refresher.refresh();
    }

    public final void addFilter(@NotNull LineChangeCallback filter) {
        this.diffModel.setLineChangeListener(filter);
    }

    /**
     * The holder reads the pane when it is called, not when it is created, and each call first
     * checks that it runs on the SWT thread.
     */
    @NotNull
    public final LinesHolder getLeftPaneProvider() {
        LinesHolder holder = () -> {
            UiThread.checkSwtThread();
            return LineList.of(this.leftPane);
        };
        return holder;
    }

    @NotNull
    public final LinesHolder getRightPaneProvider() {
        LinesHolder holder = () -> {
            UiThread.checkSwtThread();
            return LineList.of(this.rightPane);
        };
        return holder;
    }

    /**
     * The pane in the chosen direction (right for true, left for false) must not have selection
     * mode NONE, and the active pane must have a current block. These are the same tests
     * navigateChange makes before it throws, so a true result here lets that call pass them.
     */
    public final boolean hasNavigableChange(boolean trim) {
        if (trim) {
            if (this.rightPane.getDetails() == SelectionMode.NONE) {
                return false;
            }
        } else if (this.leftPane.getDetails() == SelectionMode.NONE) {
            return false;
        }

        if (this.getActivePane() == this.leftPane) {
            return this.leftPane.getCurrentBlock() != null;
        } else {
            return this.rightPane.getCurrentBlock() != null;
        }
    }

    /**
     * Takes the active pane's current block across. For the left pane that block is the source and
     * its linked block the target; for the right pane the roles are swapped.
     */
    public final void navigateChange(boolean idx) {
        if (idx) {
            if (this.rightPane.getDetails() == SelectionMode.NONE) {
                throw new RegistrationException();
            }
        } else if (this.leftPane.getDetails() == SelectionMode.NONE) {
            throw new RegistrationException();
        }

        DiffEditorBase pane = this.getActivePane();
        if (pane == this.leftPane) {
            LinkedBlock block = Assertions.checkNotNull(this.leftPane.getCurrentBlock());
            this.applyRange(block, block.getLinked(), idx);
        } else {
            Assertions.check(pane == this.rightPane);
            LinkedBlock block = Assertions.checkNotNull(this.rightPane.getCurrentBlock());
            this.applyRange(block.getLinked(), block, idx);
        }

    }

    public void applyRange(@NotNull LinkedBlock diff, @NotNull LinkedBlock block, boolean left) {
        this.navigator.takeBlock(diff, block, left, this.mode);
    }

    public BlockTakeHook getMode() {
        return this.mode;
    }

    /**
     * Can be set once only: the first check fails when a mode is already set, and the second
     * refuses DUMMY.
     */
    public final void setMode(@NotNull BlockTakeHook newMode) {
        Assertions.check(this.mode == BlockTakeHook.DUMMY);
        Assertions.check(newMode != BlockTakeHook.DUMMY);
        this.mode = newMode;
    }

    public final void addSyncListener(@NotNull PanelSyncListener listener) {
        this.syncListeners.add(listener);
    }

    /**
     * Adds the controls of both panes to the given set; a control found twice is stored once.
     */
    public final void setHighlights(Set list) {
        this.leftPane.collectControls(list);
        this.rightPane.collectControls(list);
    }

    /**
     * Gathers the controls in a set first, so each one is handed to the consumer exactly once.
     */
    public void forEachLine(@NotNull WaitCursorManager consumer) {
        Set list = new HashSet();
        this.setHighlights(list);
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Object o = iterator.next();
            consumer.addControl((Control) o);
        }

    }

    /**
     * Walks the right-side blocks. An added block reports its right lines, and a block whose
     * marker can undo reports its left lines as removed. Any other block pairs left and right
     * lines by offset. Line numbers are 1-based, and a missing side is null with number -1.
     */
    public final void paintDiffs(@NotNull LineChangeSink sink) {
        PositionIndex left = this.leftPane.getModel();
        PositionIndex right = this.rightPane.getModel();
        Iterator iterator = this.diffModel.getRightLines().iterator();

        while (iterator.hasNext()) {
            LinkedBlock block = (LinkedBlock)iterator.next();
            LinkedBlock linked = block.getLinked();
            LineMarker op = (LineMarker)block.getMarker();
            int start;
            int end;
            int i;
            if (op.isAdded()) {
                start = right.startOf(block);
                end = right.endOf(block);

                for(i = start; i < end; ++i) {
                    sink.addLines(this.rightPane.getLine(i), i + 1);
                }
            } else if (op.canUndo()) {
                start = left.startOf(linked);
                end = left.endOf(linked);

                for(i = start; i < end; ++i) {
                    sink.removeLines(this.leftPane.getLine(i), i + 1);
                }
            } else {
                Assertions.check(op.canRedo() || op.isChanged());
                start = left.startOf(linked);
                end = left.endOf(linked);
                int rs = right.startOf(block);
                int re = right.endOf(block);
                i = Math.max(end - start, re - rs);

                for(int j = 0; j < i; ++j) {
                    int li = start + j;
                    int ri = rs + j;
                    String lh = li < end ? this.leftPane.getLine(li) : null;
                    String rh = ri < re ? this.rightPane.getLine(ri) : null;
                    int ln = li < end ? li + 1 : -1;
                    int rn = ri < re ? ri + 1 : -1;
                    // Markers that can redo go to changeLines, and changed markers go to
                    // changeRange.
                    if (op.canRedo()) {
                        sink.changeLines(lh, rh, ln, rn);
                    } else {
                        sink.changeRange(lh, rh, ln, rn);
                    }
                }
            }
        }
    }

    @NotNull
    public final DiffColors getColors() {
        DiffColors result = this.colors;
        return result;
    }

    @Nullable
    public ConnectorControl getTextView() {
        return this.panel.getDetail();
    }

    public void addLeftHighlighter(LinesChangedListener handler) {
        this.leftPane.addLinesChangedListener(handler);
    }

    public void addRightHighlighter(LinesChangedListener handler) {
        this.rightPane.addLinesChangedListener(handler);
    }

    public TextView getLeftView() {
        return this.leftPane;
    }

    public TextView getRightView() {
        return this.rightPane;
    }

    /**
     * Crossed on purpose by the code: the left pane's menu is filled by applyToRight and the right
     * pane's by applyToLeft.
     */
    public void addContextMenuProvider(@NotNull ApplyActions x) {
        this.leftPane.addDecorator((line, marker, menu, context) -> {
            x.applyToRight(this, line, marker, menu, context);
        });
        this.rightPane.addDecorator((line, marker, menu, context) -> {
            x.applyToLeft(this, line, marker, menu, context);
        });
    }

    public Control createHeaderLabel(Composite composite) {
        Label label = new Label(composite, 131072);
        label.setFont(UiThread.getEventQueue().getSmallFont());
        // The size is cached after reset() and before the text is cleared, so the label keeps the
        // size of what reset() left in it; the label is then registered with the diff model
        // through addFilter.
        CountStatusFormatter holder = new LabelStatusSink(this, label);
        holder.reset();
        Layouts.cachePreferredSize(label);
        label.setText("");
        this.addFilter(holder);
        return label;
    }

    public void selectChange(int rightLine) {
        // Lines outside 0 to lineCount - 1, negatives included, are ignored.
        if (rightLine >= 0 && rightLine < this.rightPane.getLineCount()) {
            this.rightPane.markLine(rightLine, 0);
            this.rightPane.requestFocus();
        }
    }

    @NotNull
    public SelectionMode getLeftStatus() {
        return this.leftPane.getDetails();
    }

    @NotNull
    public SelectionMode getRightStatus() {
        return this.rightPane.getDetails();
    }

    @NotNull
    public DiffEditorBase getLeftEditor() {
        DiffEditorBase pane = this.leftPane;
        return pane;
    }

    @NotNull
    public DiffEditorBase getRightEditor() {
        DiffEditorBase pane = this.rightPane;
        return pane;
    }

    public void focusLeft() {
        // Scrolling now follows the left pane, and the pending callback is dropped so it cannot
        // move the view later.
        this.scrollSync.syncFromPanel(this.leftPane);
        this.pendingCallback = null;
    }

    public void focusRight() {
        this.scrollSync.syncFromPanel(this.rightPane);
        this.pendingCallback = null;
    }

    public void clearAndRefresh() {
        // Moves to the first navigable block without moving focus, or resets the divider when
        // there is none.
        this.navigateForward(false);
        this.pendingCallback = null;
    }

    public void clearPending() {
        this.pendingCallback = null;
    }

    public void showTooltip(boolean anchorRight, String message) {
        // Does nothing while a tooltip is already shown; true anchors it to the bottom half of the
        // active pane, false to the top half.
        if (!this.tooltip.isShowing()) {
            DiffEditorBase pane = this.getActivePane();
            PopupPlacement position = anchorRight ? PopupPlacement.BOTTOM_HALF : PopupPlacement.TOP_HALF;
            this.tooltip.showTooltip(message, position, false, pane.getComposite(), Runnables.EMPTY);
        }
    }

    void syncFocus() {
        // If either pane has content, the divider goes to 0; if both are empty, scrolling syncs
        // from the right pane.
        if (!this.leftPane.isEmpty() || !this.rightPane.isEmpty()) {
            this.resetDivider();
        } else {
            this.scrollSync.syncFromPanel(this.rightPane);
        }

    }

    void resetDivider() {
        this.panel.setDividerPosition(0);
    }

    void navigateForward(boolean focus) {
        if (!this.navigateToNearest(true, focus)) {
            this.resetDivider();
        }

    }

    void navigateBackward(boolean focus) {
        if (!this.navigateToNearest(false, focus)) {
            this.resetDivider();
        }

    }

    final void updateControls() {
        boolean showing = this.isShowing();
        // The gutters are compact only when the panel is both showing and full screen.
        boolean fullScreen = showing && this.panel.isFullScreen();
        ((AbstractGutter)this.leftPane).setCompact(fullScreen);
        ((AbstractGutter)this.rightPane).setCompact(fullScreen);
        if (showing) {
            this.refresher.refresh();
        }

        this.leftPane.setLeftAligned(showing);
        this.updateSync();
        this.scrollSync.alignPanels();
    }

    /**
     * direction picks the next or previous block. With index set, a missing block falls back to
     * the current one, shifted by 1 or -1 line. transfer decides whether focus follows to the
     * leading pane or stays where it is.
     */
    private boolean navigateTo(boolean direction, boolean transfer, boolean index) {
        DiffEditorBase pane = this.getActivePane();
        LinkedBlock diff;
        if (direction) {
            diff = pane.getNextBlock();
        } else {
            diff = pane.getPrevBlock();
        }

        if (diff == null && index) {
            diff = pane.getCurrentBlock();
        }

        if (diff == null) {
            return false;
        } else {
            int lineDelta = 0;
            if (index) {
                lineDelta = direction ? 1 : -1;
            }

            DiffEditorBase target = this.switchPane(pane, diff, lineDelta);
            (transfer ? target : pane).requestFocus();
            return true;
        }
    }

    /**
     * True marks fresh content: it clears contentChanged and applies the title. False applies the
     * title only when setText has not replaced the content.
     */
    private void applyTitle(boolean title) {
        if (title) {
            this.contentChanged = false;
        } else if (this.contentChanged) {
            return;
        }

        this.leftPane.setSourceName(this.title);
        this.rightPane.setSourceName(this.title);
    }

    final void updateHighlight() {
        AbstractPanelPairs view = new AbstractPanelPairs(this.diffModel.getLeftLines());
        this.scrollSync.update(view);
    }

    /**
     * Picks the first (trim true) or last left-side block whose marker cannot redo. It returns
     * false when the left model is empty, when no such block exists, or when the block has no
     * neighbour either way. Focus moves only if direction is set and the leading pane changed:
     * real keyboard focus if the current pane held it, otherwise just the tracker's view.
     */
    private boolean navigateToNearest(boolean trim, boolean direction) {
        if (this.leftPane.getModel().isEmpty()) {
            return false;
        } else {
            LinkedBlock diff = null;
            if (trim) {
                Iterator iterator = this.diffModel.getLeftLines().iterator();

                while(iterator.hasNext()) {
                    LinkedBlock block = (LinkedBlock)iterator.next();
                    if (!((LineMarker)block.getMarker()).canRedo()) {
                        diff = block;
                        break;
                    }
                }
            } else {
                Iterator it = this.diffModel.getLeftLines().reverseIterator();

                while(it.hasNext()) {
                    LinkedBlock block = (LinkedBlock)it.next();
                    if (!((LineMarker)block.getMarker()).canRedo()) {
                        diff = block;
                        break;
                    }
                }
            }

            if (diff == null) {
                return false;
            } else if (diff.getPrevious() == null && diff.getNext() == null) {
                return false;
            } else {
                DiffEditorBase current = this.getActivePane();
                LinkedBlock focusTarget = current == this.leftPane ? diff : diff.getLinked();
                DiffEditorBase target = this.switchPane(current, focusTarget, 0);
                if (direction && current != target) {
                    if (current.getStyledText().isFocusControl()) {
                        target.requestFocus();
                    } else {
                        this.focusPolicy.setView(target);
                    }
                }

                return true;
            }
        }
    }

    // The pane whose block is longer leads; the other pane follows it.
    private DiffEditorBase switchPane(DiffEditorBase editor, LinkedBlock diff, int held) {
        LinkedBlock blockBuf = diff.getLinked();
        DiffEditorBase panelBuf = editor == this.leftPane ? this.rightPane : this.leftPane;
        if (editor.getModel().lengthOf(diff) < panelBuf.getModel().lengthOf(blockBuf)) {
            DiffEditorBase panelTmp = editor;
            LinkedBlock diffTmp = diff;
            editor = panelBuf;
            diff = blockBuf;
            panelBuf = panelTmp;
            blockBuf = diffTmp;
        }

        editor.focusBlock(diff, held);
        if (this.isSplit()) {
            this.scrollSync.syncFromPanel(editor);
            this.selectRange(panelBuf, blockBuf);
        } else {
            panelBuf.focusBlock(blockBuf, held);
        }

        return editor;
    }

    private void selectRange(@NotNull DiffEditorBase pane, @NotNull LinkedBlock diff) {
        PositionIndex index = pane.getModel();
        Integer begin = index.startOf(diff);
        Integer end = index.endOf(diff);
        // The block is left unselected when the model has no start or end for it.
        if (begin != null && end != null) {
            pane.setSelectionRange(begin, end);
        }

    }

    final void updateSync() {
        // Repaints each pane's blocks with its own painter.
        this.leftPane.setBlockColors(this.diffModel.getLeftLines(), this.topPainter);
        this.rightPane.setBlockColors(this.diffModel.getRightLines(), this.bottomPainter);
    }

    final void notifyListeners() {
        Iterator iterator = this.groupListeners.iterator();

        while(iterator.hasNext()) {
            GroupChangeListener listener = (GroupChangeListener)iterator.next();
            listener.notifyGroupChanged(this);
        }

    }

    @Override
    @NotNull
    public DiffEditorBase getEditor() {
        DiffEditorBase pane = this.getActivePane();
        return pane;
    }
}
