/*
 * Drives the changed-files list of a history view: ChangedFilesPane builds the table and writes it
 * into the table field, createHeader stores that pane as the header, and clear and setFiles then
 * fill the table and relabel the header with the file count. showDiff hands path loading to a
 * TreeLoader built once in the constructor, and refresh cancels through that same loader. Table
 * and header are set only by createHeader and by the pane's control creation. Both must therefore
 * happen before getTable, showCommit, clear or setFiles are called.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangedFilesController {
    private final DirectoryRepository context;
    final ContentProvider historyView;
    final ColumnSettings filter;
    private final TreeLoader treePresenter;
    /**
     * Assigned from outside by ChangedFilesPane.createControl and null until that runs.
     */
    AcceleratorTable table;
    private FocusGroupPanel header;

    /**
     * Each message names the zero-based position of the failing parameter. filter, at position 4,
     * is not checked and may be null.
     */
    public ChangedFilesController(@NotNull DirectoryRepository context, @NotNull HgRepositoryRegistry registry, @NotNull ControlShellTask shellTask, @NotNull TaskContext taskContext, ColumnSettings filter, @NotNull ContentProvider historyView, @NotNull Control control) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (registry == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (shellTask == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (taskContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (historyView == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else {
            this.context = context;
            this.historyView = historyView;
            this.filter = filter;
            // The loader is created once per controller and reused by both showDiff and refresh.
            this.treePresenter = new TreeLoader(this, registry, shellTask, taskContext, control);
        }
    }

    @NotNull
    public AcceleratorTable getTable() {
        AcceleratorTable table = this.table;
        if (table == null) {
            // Fails when called before the pane's control has been created, since nothing else
            // assigns the table.
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return table;
        }
    }

    @NotNull
    public FocusGroupPanel createHeader(FocusTracker tracker) {
        // Each call builds a new pane and replaces the stored header, so later label updates go to
        // the most recent one.
        this.header = new ChangedFilesPane(this, "files", HistoryTexts.filesTitle(), tracker);
        FocusGroupPanel header = this.header;
        if (header == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return header;
        }
    }

    public void showCommit(@NotNull MainWindowController window) {
        if (window == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Needs the table to exist already. A fresh context menu is obtained from the window
            // on every call.
            this.table.setCellStyler(window.createContextMenu());
        }
    }

    public void showDiff(@NotNull LogTreeRequest request, @NotNull UnixPath path) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (path == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.treePresenter.loadTree(this.context, request, path);
        }
    }

    public void clear() {
        // Clearing is an update with an empty list, which also resets the header to the bare
        // title.
        this.updateTable(Collections.emptyList());
    }

    public void setFiles(@NotNull List files, @Nullable SelectionContext selection) {
        if (files == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.updateTable(files);
            // An explicit selection wins. Otherwise the first row is selected, and an empty list
            // leaves nothing selected.
            if (selection != null) {
                this.table.selectItem(selection);
            } else if (files.size() > 0) {
                this.table.selectFirst();
            }
        }
    }

    public void refresh() {
        this.treePresenter.cancel();
    }

    private void updateTable(@NotNull List files) {
        if (files == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Rows are replaced before the label is built, so the table and the count come from
            // the same list.
            this.table.setRows(files);
            StringBuilder builder = new StringBuilder();
            builder.append(HistoryTexts.filesTitle());
            // Example: three files give the title followed by " (3)", while zero files give the
            // title alone, without parentheses.
            int size = files.size();
            if (size > 0) {
                builder.append(" (");
                builder.append(size);
                builder.append(")");
            }

            this.header.setLabel(builder.toString());
        }
    }
}
