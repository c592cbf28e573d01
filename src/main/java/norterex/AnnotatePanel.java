/*
 * Shows annotate rows as lines of a text pane with a side marker, tooltips and context menus, and
 * maps the caret or a click back to a row. The constructor builds a TableBinder, whose create()
 * sets the view field, then wires the stripe listener, the tooltip, the click handler and the menu
 * decorators, and creates the selection delegate last. Subclasses call setContent to push a
 * model's line texts and row objects into the pane. getSelectedItem, getSelectedObject and
 * setRenderer read that same model, so setContent must run before them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.q.core.prop.IntProperty;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AnnotatePanel {
    /**
     * One shared property instance; each panel reads its value once, when it builds its tooltip.
     */
    private static final IntProperty TOOLTIP_WIDTH_PROP = new AnnotateTooltipWidthDesc();
    private final TextEditorPane table;
    private final MultiLineTooltip tipHelper;
    private final EditorDelegate selection;
    /**
     * Package-visible so TableBinder.createMarker can assign it; it is set by the time the
     * TableBinder constructor returns.
     */
    AnnotateMarker view;
    /**
     * Assigned only by setContent.
     */
    private AnnotateModel model;

    protected AnnotatePanel(@NotNull Composite panel, @NotNull ShadedRowColors rowColors, @NotNull AnnotateTextFormatter renderer, @NotNull ThemeColors2 prefs, boolean showHeader, boolean wideRows, @NotNull BackgroundProvider backgroundProvider, @Nullable LinesListener contextMenu, @NotNull NameFormatter nameFormatter) {
        this.table = new TableBinder(this, panel, rowColors, backgroundProvider, prefs, renderer, showHeader, wideRows);
        // Clicking a side-bar stripe reveals that row and moves focus to the pane.
        Assertions.checkNotNull(this.table.getSideBar()).addStripeListener((row) -> {
            this.table.revealObject((AnnotateRow)row, true);
            this.table.requestFocus();
        });
        this.table.setSize(new Point(200, 100));
        this.table.setSelectionMode(SelectionMode.NONE);
        this.table.setHorizontalBarVisible(false);
        // view is already set here because the TableBinder constructor ran create(), which calls
        // createMarker.
        this.tipHelper = new MultiLineTooltip(this.view, TOOLTIP_WIDTH_PROP.getValue());
        this.tipHelper.setListener((point) -> {
            // The hovered pixel row is resolved to a line and then to its row object; when either
            // is missing, the tooltip content is left unchanged.
            Integer lineIndex = this.table.findLineAtPixel(point.y, true);
            if (lineIndex == null) {
                return;
            }

            AnnotateRow item = (AnnotateRow)this.table.getLineObject(lineIndex);
            if (item == null) {
                return;
            }

            StyledTextBuilder tip = new StyledTextBuilder();
            renderer.fillTooltip(item, tip);
            this.tipHelper.setContent(tip);
        });
        this.tipHelper.setDelay(10000);
        // On this composite event, the subclass refreshes its content first and the theme colors
        // are refreshed after it.
        this.table.getComposite().addListener(12, (event) -> {
            this.refreshContent();
            prefs.refresh();
        });
        this.addClickHandler(contextMenu);
        this.addContextMenu(contextMenu);
        // Built after the table exists, since it wraps the table.
        this.selection = new SelectionModelImpl(this, this.table, nameFormatter);
    }

    protected void setEnabledState(boolean enabled) {
        // Enabled maps to Boolean.FALSE and disabled maps to null.
        this.view.setState(enabled ? Boolean.FALSE : null);
    }

    @NotNull
    public final Control getControl() {
        Composite composite = this.table.getComposite();
        return composite;
    }

    public final void setListener(@NotNull LineDecorator listener) {
        this.table.addDecorator(listener);
    }

    public final String getText() {
        return this.table.getSelectionText();
    }

    @Nullable
    public final AnnotateRow getSelectedItem() {
        // The caret line is checked against the model's row count: an empty model shows one
        // placeholder line at index 0, and 0 >= 0 yields null.
        int index = this.table.getCaretLineIndex();
        List items = this.model.getRows();
        if (index >= items.size()) {
            return null;
        } else {
            return (AnnotateRow)items.get(index);
        }
    }

    @Nullable
    public final AnnotatedCommit getSelectedObject() {
        AnnotateRow item = this.getSelectedItem();
        if (item == null) {
            return null;
        } else {
            // A row without its own commit falls back to its fallback commit, which may also be
            // null.
            AnnotatedCommit hash = item.getCommit();
            if (hash == null) {
                hash = item.getFallbackCommit();
            }

            return hash;
        }
    }

    public final void setMenuListener(@NotNull HyperlinkListener listener) {
        this.view.setHyperlinkListener(listener);
    }

    protected final void setContent(@NotNull AnnotateModel model, @NotNull String header) {
        this.model = model;
        List items = model.getRows();
        List texts = new ArrayList(items.size());

        for (Object row : items) {
            AnnotateRow info = (AnnotateRow)row;
            texts.add(info.getLineText());
        }

        this.selection.setGroupName(header);
        // An empty model still gets one empty line whose row object is null, so the pane always
        // has a line, and lookups by line return null on it.
        if (texts.isEmpty()) {
            Assertions.check(items.isEmpty());
            this.table.setLines(Collections.singletonList(""), false, Collections.singletonList((Object)null), (EditorCallbacks)null);
        } else {
            this.table.setLines(texts, false, items, (EditorCallbacks)null);
        }

        this.view.setModel(model);
    }

    protected abstract void refreshContent();

    protected final void setRenderer(@NotNull RendererProvider renderer) {
        // Builds the adapter from the current model, so setContent must have run.
        RendererAdapter adapter = new RendererAdapter(this.model, renderer);
        this.table.applyMarkers(this.model.getRows(), adapter);
    }

    protected final TextEditorPane getTable() {
        return this.table;
    }

    public void select(int line) {
        // A line the pane rejects raises IllegalArgumentException, which is dropped, and focus is
        // then not requested.
        try {
            this.table.scrollToLine(line);
            this.table.requestFocus();
        } catch (IllegalArgumentException ignored) {
        }

    }

    public void refresh() {
        this.table.requestFocus();
    }

    public EditorDelegate getSelectionModel() {
        return this.selection;
    }

    private void addClickHandler(@Nullable LinesListener linesListener) {
        if (linesListener != null) {
            this.view.addListener(35, (event) -> {
                // Only detail 0 opens the row menu; the event position is converted to view
                // coordinates to find the line, while the popup is placed at the event's own
                // position.
                if (event.detail == 0) {
                    Point point = this.view.toControl(event.x, event.y);
                    Integer index = this.table.findLineAtPixel(point.y, true);
                    if (index == null) {
                        return;
                    }

                    AnnotateRow item = (AnnotateRow)this.table.getLineObject(index);
                    if (item == null) {
                        return;
                    }

                    ContextMenuAction action = new ContextMenuAction(this, linesListener, item);
                    PopupMenus.showPopupMenu(action, new Point(event.x, event.y), this.view.getShell());
                }
            });
        }
    }

    private void addContextMenu(@Nullable LinesListener listener) {
        // The copy-selection menu is added whether or not a listener is given.
        this.table.addDecorator(CopySelectionMenuProvider.forView(this.table));
        if (listener != null) {
            this.table.addDecorator((index, object, swtMenu, menu) -> {
                // range holds the selection's start and end offsets; equal values mean nothing is
                // selected, so only the row on the clicked line is used.
                Point range = this.table.getValue();
                List items;
                if (range.x == range.y) {
                    items = new ArrayList(1);
                    AnnotateRow item = (AnnotateRow) this.table.getLineObject(index);
                    if (item != null) {
                        items.add(item);
                    }
                } else {
                    int index2 = this.table.getLineAtOffset(range.x);
                    int index2b = this.table.getLineAtOffset(range.y);
                    items = new ArrayList(index2b - index2 + 1);

                    for (int i = index2; i <= index2b; ++i) {
                        AnnotateRow item = (AnnotateRow) this.table.getLineObject(i);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }

                // The listener is called only when at least one row was collected.
                if (!items.isEmpty()) {
                    listener.onLinesChanged(menu, items);
                }

            });
        }
    }
}
