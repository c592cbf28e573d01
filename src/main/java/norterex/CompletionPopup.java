/*
 * Shows completion items in an on-top, non-focus-taking child shell next to a text control and
 * lets the user pick one. The constructor builds the shell and its AcceleratorTable, calling
 * install so that subclasses add columns before build. show then fills the rows, sizes the shell
 * for up to ten rows and places it at a point given relative to the control. The owning control
 * forwards its key, traverse and focus-out events to handleKey, onTraverse and onFocusOut. A
 * commit hands the selected item, together with the snapshot from the last show, to select; close
 * disposes the shell for good, while hide keeps it for reuse.
 */
package norterex;

import java.util.List;

import com.miratra.q.core.prop.BooleanProperty;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class CompletionPopup implements PopupSupport {
    /**
     * One setting is shared by all popups and read on each key, so a change applies without
     * reopening the popup.
     */
    private final static BooleanProperty tabCompletes = new TabCompletesProperty();
    private final Control control;
    private final Shell shell;
    private final AcceleratorTable accelerators;
    private CompletionSnapshot snapshot;

    /**
     * Called from the constructor before build, so an override runs before the subclass's own
     * fields are initialized and must not depend on them.
     */
    protected abstract void install(AcceleratorTable table);

    /**
     * Called when the shell is disposed, so subclasses can detach what they attached to the owner
     * control.
     */
    protected abstract void removeListeners();

    /**
     * Receives the committed item and the snapshot passed to the show that listed it.
     */
    protected abstract void select(@NotNull CompletionItem selection, @NotNull CompletionSnapshot source);

    protected CompletionPopup(@NotNull Control dataHandler) {
        control = dataHandler;

        shell = new Shell(control.getShell(), SWT.ON_TOP | SWT.NO_FOCUS);
        shell.setLayout(new FillLayout());

        // Losing activation closes, and so disposes, the popup; the disposal in turn triggers
        // removeListeners.
        final Listener stateListener = event -> {
            if (event.type == SWT.Deactivate) {
                close();
            } else if (event.type == SWT.Dispose) {
                removeListeners();
            }
        };

        shell.addListener(SWT.Dispose, stateListener);
        shell.addListener(SWT.Deactivate, stateListener);

        if (Platform2.isWindows())
            shell.setData("miratra.border", Boolean.FALSE);

        accelerators = new AcceleratorTable(false, shell);
        accelerators.setMovableColumns(false);

        accelerators.setHeaderVisible(false);
        accelerators.setResizableColumns(false);

        // Columns must exist before build, so install runs first.
        install(accelerators);

        accelerators.build();

        ThemeHelper.setSkinClass("force-focus", accelerators.getTable());

        Table table = accelerators.getTable();

        // Row height, and so the popup height computed in show, follows the owner control's font.
        table.setFont(control.getFont());

        // Only double clicks and traversals reach this listener, so the click test applies to
        // double clicks. A plain left double click commits, as do Return and, when the setting is
        // on, Tab.
        Listener listener = event -> {
            if (event.type == SWT.Traverse) {
                switch (event.detail) {
                    case SWT.TRAVERSE_TAB_NEXT: {
                        if (tabCompletes.getValue())
                            commitSelection();

                        break;
                    }
                    case SWT.TRAVERSE_RETURN: {
                        commitSelection();

                        break;
                    }
                }
            } else if (DpiUtil.isPlainLeftClick(event)) {
                commitSelection();
            }
        };

        table.addListener(SWT.MouseDoubleClick, listener);
        table.addListener(SWT.Traverse, listener);
    }

    /**
     * Disposal is final: a closed popup cannot be shown again, and the Dispose listener then calls
     * removeListeners.
     */
    public void close() {
        shell.dispose();
    }

    /**
     * Hides the popup but keeps it, so the next {@link #show} can reuse it.
     */
    public void hide() {
        if (!shell.isDisposed()) {
            shell.setVisible(false);
        }
    }

    public void show(CompletionSnapshot snapshot, @NotNull List<CompletionItem> result, @Nullable CompletionItem selection, @NotNull Point location) {
        // An empty result disposes the popup rather than hiding it.
        if (result.isEmpty()) {
            close();

            return;
        }

        // Kept so that a later commit can pass it to select.
        this.snapshot = snapshot;

        accelerators.setRows(result);

        if (Platform2.isLinux())
            shell.layout(true, false);

        Table table = accelerators.getTable();

        // The shell is sized for at most ten rows; e.g. 25 results give a ten-row shell whose
        // remaining rows scroll.
        int rowCount = Math.min(10, result.size());

        // The bottom of the last sized row, rowBounds.y + rowBounds.height, gives the content
        // height.
        Rectangle rowBounds = table.getItem(rowCount - 1).getBounds();

        int contentWidth = 0;

        // Each column is packed to its content, and the widths are summed into the content width.
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn tableColumn = table.getColumn(i);

            tableColumn.pack();
            contentWidth += tableColumn.getWidth();
        }

        if (Platform2.isLinux()) {
            contentWidth += rowBounds.x;
            rowBounds.height++;
        }

        // The trim of an empty table gives the table's own overhead. The trim around the content
        // gives the outer size, from which twice the origin offset is removed.
        Rectangle tableTrimBounds = table.computeTrim(0, 0, 0, 0);
        Rectangle clientTrimBounds = table.computeTrim(0, 0, contentWidth, rowBounds.y + rowBounds.height);
        int clientWidth = clientTrimBounds.width - 2 * clientTrimBounds.x;

        // When all results fit, the table's trim width is taken off again, giving a narrower shell
        // than when rows scroll.
        if (rowCount == result.size())
            clientWidth -= tableTrimBounds.width;

        int clientHeight = clientTrimBounds.height - tableTrimBounds.height - 2 * clientTrimBounds.y;

        if (Platform2.isMac())
            clientHeight++;

        // The height must cover every visible row; e.g. ten rows of height 18 need 180 pixels,
        // plus the table trim when the computed height falls short.
        int minClientHeight = rowCount * table.getItemHeight();

        if (clientHeight < minClientHeight)
            clientHeight = minClientHeight + tableTrimBounds.height;

        // The shell trim around the client size gives the final shell size.
        Rectangle trimBounds = shell.computeTrim(0, 0, clientWidth, clientHeight);

        Point openLocation;

        // Both branches turn the control-relative location into display coordinates; on Linux the
        // conversion goes through the parent, using the control's position.
        if (Platform2.isLinux()) {
            Composite parent = control.getParent();
            Point parentLocation = control.getLocation();

            openLocation = parent.toDisplay(parentLocation.x + location.x, parentLocation.y + location.y);
        } else {
            openLocation = control.toDisplay(location);
        }

        if (Platform2.isLinux() && shell.isVisible()) {
            // on Linux a visible popup is enlarged before its final bounds are set
            shell.setSize(trimBounds.width + 50, trimBounds.height + 50);
        }

        shell.setBounds(openLocation.x, openLocation.y, trimBounds.width, trimBounds.height);

        // A given selection is chosen by its index in result. Otherwise the current selection is
        // kept, and only an empty selection falls back to the first row.
        if (selection != null)
            accelerators.selectRow(result.indexOf(selection));
        else if (accelerators.getSelectionCount() == 0)
            accelerators.selectRow(0);

        // The shell becomes visible only after its bounds and selection are set.
        shell.setVisible(true);
    }

    /**
     * Expects key events from the owner control; handled keys are consumed so the control does not
     * also act on them.
     */
    public void handleKey(Event event) {
        // Any modifier key leaves the event to the control.
        if ((event.stateMask & SWT.MODIFIER_MASK) != 0)
            return;

        switch (event.keyCode) {
            case SWT.ESC: {
                close();
                consume(event);

                break;
            }
            case SWT.KEYPAD_CR:
            case SWT.CR:
            case SWT.TAB: {
                // Return always commits. Tab commits only when the setting is on; otherwise it
                // stays unconsumed so normal tab handling goes on.
                if (event.keyCode != SWT.TAB || tabCompletes.getValue()) {
                    commitSelection();
                    consume(event);
                }

                break;
            }
            case SWT.ARROW_UP: {
                moveSelection(-1, event);

                break;
            }
            case SWT.ARROW_DOWN: {
                moveSelection(1, event);

                break;
            }
            case SWT.PAGE_UP: {
                moveSelection(-getVisibleRowCount(), event);

                break;
            }
            case SWT.PAGE_DOWN: {
                moveSelection(getVisibleRowCount(), event);

                break;
            }
            // Home and End move by the full row count, which clamping turns into the first or last
            // row; e.g. from row 3 of 20, Home gives 3 - 20 = -17, clamped to 0.
            case SWT.HOME: {
                moveSelection(-accelerators.getRowCount(), event);

                break;
            }
            case SWT.END: {
                moveSelection(accelerators.getRowCount(), event);

                break;
            }
        }
    }

    /**
     * Cancels Return traversal, and Tab traversal when the setting is on, so these keys stay with
     * the control as key events for handleKey instead of moving focus.
     */
    public void onTraverse(Event event) {
        switch (event.detail) {
            // With no break here, an enabled Tab falls through to the Return case.
            case SWT.TRAVERSE_TAB_NEXT: {
                if (!tabCompletes.getValue()) {
                    break;
                }
            }
            case SWT.TRAVERSE_RETURN:
                consume(event);
        }
    }

    public void onFocusOut(Event event) {
        Display display = event.display;

        // The check runs later rather than in the focus-out itself. It closes the popup unless
        // focus now lies in the popup shell or its table, so clicking into the list keeps the
        // popup open.
        UiThread.asyncExecUnless(() -> {
            Control focusControl = display.getFocusControl();

            if ((focusControl != null) && ((focusControl == shell) || (focusControl == accelerators.getTable())))
                return;

            close();
        }, accelerators);
    }

    private int getVisibleRowCount() {
        Table table = accelerators.getTable();
        int clientHeight = table.getClientArea().height;
        int itemHeight = table.getItemHeight();

        // Integer division counts only fully visible rows; e.g. client height 205 and item height
        // 20 give 10.
        return clientHeight / itemHeight;
    }

    private void moveSelection(int offset, Event event) {
        int selectionIndex = accelerators.getSelectionIndex();
        // The target index is kept between the first and the last row.
        int newIndex = MathUtil.clamp(0, selectionIndex + offset, accelerators.getRowCount() - 1);

        if (newIndex != selectionIndex)
            accelerators.selectRow(newIndex);

        // The event is consumed even when the selection cannot move, so arrow and page keys never
        // reach the control while the popup handles them.
        consume(event);
    }

    private void commitSelection() {
        // With no row selected there is nothing to commit.
        CompletionItem entry = (CompletionItem) accelerators.getSelectedRow();

        if (entry == null)
            return;

        select(entry, snapshot);
    }

    private static void consume(Event event) {
        // marks event as consumed
        event.type = SWT.None;
        event.doit = false;
    }

}
