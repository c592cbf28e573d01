/*
 * Base for line-list views built on a TextEditorPane, where each item is a text line with an
 * attached line object and editing starts disabled. Subclasses supply the content control and a
 * canSelect rule. initView must run first, since most methods dereference the view field. setItems
 * fills the lines, row methods move the caret between lines, and findNextBoundary uses canSelect
 * to jump to the start of the next selectable run. Change listeners are fired with this view as
 * the argument.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class ParentView implements Disposable {
    private final ChangeListenerList changeListeners = new ChangeListenerList();
    private final PopupMessage selectionHelper = new PopupMessage();
    /**
     * Created by initView and null until then.
     */
    private TextEditorPane view;

    /**
     * Creates the content control inside the given parent.
     */
    @NotNull
    protected abstract MarkerControl createContent(@NotNull Composite parent, @NotNull TextEditorPane base);

    /**
     * If true, the selection can start on this line.
     */
    protected abstract boolean canSelect(@NotNull Object item);

    @Override
    public final boolean isDisposed() {
        return view.isDisposed();
    }

    protected ParentView() {
    }

    /**
     * Sets content. If the first list is empty, a single empty line without a line object is shown.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    protected final void setItems(List firstList, List secondList) {
        List adjustedFirstList = firstList;
        List adjustedSecondList = secondList;

        // If the first list is empty the second must be too, and the placeholder line this creates
        // is reported by getItemCount as zero items.
        if (adjustedFirstList.isEmpty()) {
            Assertions.check(adjustedSecondList.isEmpty());
            adjustedFirstList = Collections.singletonList("");
            adjustedSecondList = Collections.singletonList(null);
        }
        view.setLines(adjustedFirstList, false, adjustedSecondList, null);
    }

    /**
     * Builds the pane in the given parent with a new BehaviorHolder and turns editing off.
     */
    protected final void initView(@NotNull Composite parent, @NotNull ChangeColors changeColors, @NotNull ThemeColors2 resources) {
        this.view = new OwnerPanelFactory(this, parent, changeColors, new BehaviorHolder(), resources);
        view.setEditorEnabled(false);
    }

    public final void setDataProvider(SelectionMode selectionMode) {
        view.setSelectionMode(selectionMode);
    }

    public final void setFont(Font font) {
        view.setTextFont(font);
    }

    public final Composite getControl() {
        return view.getComposite();
    }

    public final int getItemCount() {
        int lines = view.getLineCount();
        // A lone empty line counts as no items, matching the placeholder from setItems: one line
        // "" gives 0, one line "x" gives 1, and two lines give 2.
        return (lines > 1 || (lines == 1 && view.getLine(0).length() > 0)) ? lines : 0;
    }

    public final void insertItem(int index, TextEditorPane diffPlanes, int id) {
        view.getStyledText().setSelection(view.getLineLength(index));
        view.syncScrollWith(index, diffPlanes, id);
    }

    public final Object getItem(int index) {
        return view.getLineObject(index);
    }

    public final TextEditorPane getView() {
        return view;
    }

    public final void setTabWidth(int width) {
        view.setTabWidth(width);
    }

    public final void removeItem(int index) {
        view.setIndent(index);
    }

    public final void setRedraw(boolean redraw) {
        view.setMarkerVisible(redraw);
    }

    public final boolean isEditable() {
        return view.layoutChildren();
    }

    public final int getSelectedRow() {
        return view.getLineAtOffset(view.getCaretOffset());
    }

    public final void setEditable(boolean editable) {
        view.setEditorEnabled(editable);
    }

    public final void setSortKey(RectBounds model, boolean reversed) {
        view.restoreState(model, reversed);
    }

    public final Display getDisplay() {
        return view.getDisplay();
    }

    public final String getText() {
        return view.getSourceName();
    }

    public void setText(String text) {
        view.setSourceName(text);
        view.reapplyStyle();
    }

    public final void refreshView() {
        view.requestFocus();
    }

    public final void addChangeListener(DateChangeListener listener) {
        changeListeners.add(listener);
    }

    public final void notifyListeners() {
        changeListeners.fire(this);
    }

    public boolean hasSelection() {
        return view.hasFocus();
    }

    public void setFocus() {
        DpiUtil.focusControl(view.getStyledText());
    }

    public final void selectRow(int offset) {
        view.setCaretLine(offset);
    }

    public final int getSelectionIndex() {
        return view.getCaretOffset();
    }

    public final int toRowIndex(int offset) {
        return view.getLineAtOffset(offset);
    }

    public final RectBounds getColumnModel() {
        return view.captureState();
    }

    public void addFocusListener(FocusListener listener) {
        view.addFocusListener(listener);
    }

    public final void setSelectionListener(CaretListener listener) {
        view.addCaretMovedListener(listener);
    }

    public void addHandler(ScrollListener listener) {
        view.addScrollListener(listener);
    }

    /**
     * Row 0 dismisses the tooltip. A positive row shows it in the bottom half and a negative one
     * in the top half, and nothing happens while a tooltip is already showing.
     */
    public final void showHint(int rowIndex, String tooltip) {
        if (rowIndex == 0) {
            selectionHelper.dismiss();
        } else if (!selectionHelper.isShowing()) {
            PopupPlacement placement = (rowIndex > 0 ? PopupPlacement.BOTTOM_HALF : PopupPlacement.TOP_HALF);
            selectionHelper.showTooltip(tooltip, placement, false, view.getStyledText(), Runnables.EMPTY);
        }
    }

    /**
     * Steps from the caret row by direction and selects the first selectable row of the next
     * selectable run. If the start row is selectable, the rest of its run is skipped first.
     * Example: rows S, S, N, S, starting at 0 with direction 1: row 1 keeps countMode, row 2
     * clears it, and row 3 is selected. Returns false if the list bound is reached first.
     */
    public final boolean findNextBoundary(int direction) {
        int rowIndex = getSelectedRow();
        // countMode stays true while the walk is still inside the run the caret started in.
        boolean countMode = canSelect(getItem(rowIndex));
        rowIndex += direction;

        // The bounds use getItemCount, so an empty view's placeholder line is never visited and
        // the method returns false.
        while (rowIndex >= 0 && rowIndex < getItemCount()) {
            boolean canSelectItem = canSelect(getItem(rowIndex));
            if (countMode && !canSelectItem) {
                countMode = false;
            } else if (!countMode && canSelectItem) {
                selectRow(rowIndex);
                return true;
            }

            rowIndex += direction;
        }

        return false;
    }
}
