/*
 * Base for drop targets that take one file or directory path dragged onto an SWT control. The
 * constructor registers the handler on a new DropTarget that accepts file transfers; drags of
 * other data types are refused, and a drop calls onFileDropped only for a single existing path of
 * an accepted kind. The static attach methods choose the subclass and which kind is accepted.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

public abstract class FileDropHandler extends DropTargetAdapter {

    private final boolean acceptFiles;
    private final boolean acceptDirectories;

    /**
     * The text accepts dropped files only.
     */
    public static void attachToText(final Text text) {
        new TextDropTarget(text, true, false, null);
    }

    /**
     * The text accepts dropped directories only.
     */
    public static void attachToTextDirectory(final Text text) {
        new TextDropTarget(text, false, true, null);
    }

    /**
     * The combo accepts dropped directories only.
     */
    public static void attachToCombo(final Combo combo) {
        new ComboDropTarget(combo, false, true, null);
    }

    protected abstract void onFileDropped(@NotNull final File f);

    protected FileDropHandler(final Control control,
                              final boolean acceptFiles,
                              final boolean acceptDirectories) {
        // At least one kind must be accepted, or every drop would be ignored.
        Assertions.check(acceptFiles || acceptDirectories);
        this.acceptFiles = acceptFiles;
        this.acceptDirectories = acceptDirectories;
        final DropTarget dt = new DropTarget(control, DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
        dt.setTransfer(new Transfer[]{FileTransfer.getInstance()});
        dt.addDropListener(this);
    }

    @Override
    public void dragEnter(final DropTargetEvent event) {
        // Setting DROP_NONE marks the drag as not droppable on this control.
        if (!FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
            event.detail = DND.DROP_NONE;
        }
    }

    @Override
    public void dragOperationChanged(final DropTargetEvent event) {
        if (!FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
            event.detail = DND.DROP_NONE;
        }
    }

    @Override
    public void drop(final DropTargetEvent event) {
        if (!FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
            return;
        }

        final String[] filenames = (String[])event.data;
        // A drop of several paths is ignored, since the control holds a single path.
        if (filenames == null || filenames.length != 1) {
            return;
        }

        final String filename = filenames[0];
        if (filename == null) {
            return;
        }

        final File file = new File(filename);
        if (!this.isAcceptable(file)) {
            return;
        }

        onFileDropped(file);
    }

    /**
     * A path that is neither a directory nor a regular file, such as one that no longer exists, is
     * rejected.
     */
    private boolean isAcceptable(final File f) {
        if (f.isDirectory()) {
            return this.acceptDirectories;
        }
        if (f.isFile()) {
            return this.acceptFiles;
        }
        return false;
    }
}
