/*
 * Drop handler for an SWT Text: an accepted dropped path replaces the text, is fully selected and
 * the field takes focus. attachToText makes it accept files, attachToTextDirectory directories.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

final class TextDropTarget extends FileDropHandler {

    private final Text text;

    private TextDropTarget(final Text text, final boolean from, final boolean to) {
        super(text, from, to);
        this.text = text;
    }

    @Override
    protected void onFileDropped(@NotNull final File f) {
        if (f == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        this.text.setText(f.getPath());
        this.text.selectAll();
        this.text.setFocus();
    }

    /**
     * Package-visible entry used by FileDropHandler's attach methods, which pass null for the
     * marker.
     */
    TextDropTarget(final Text text, final boolean from, final boolean to, final DropTargetMarker marker) {
        this(text, from, to);
    }
}
