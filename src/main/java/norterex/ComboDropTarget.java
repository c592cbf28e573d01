/*
 * Drop handler for an SWT Combo: when FileDropHandler accepts a dropped path, the path becomes the
 * combo's text, fully selected, and the combo takes focus. Created through attachToCombo, it
 * accepts only directories.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.jetbrains.annotations.NotNull;

final class ComboDropTarget extends FileDropHandler {

    private final Combo combo;

    private ComboDropTarget(final Combo combo, final boolean from, final boolean to) {
        super(combo, from, to);
        this.combo = combo;
    }

    @Override
    protected void onFileDropped(@NotNull final File f) {
        if (f == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        final String filepath = f.getPath();
        this.combo.setText(filepath);
        // Selecting from 0 to the path length highlights the whole path, so typing replaces it.
        this.combo.setSelection(new Point(0, filepath.length()));
        this.combo.setFocus();
    }

    /**
     * Package-visible entry used by FileDropHandler.attachToCombo, which passes null for the
     * marker.
     */
    ComboDropTarget(final Combo combo, final boolean from, final boolean to, final DropTargetMarker marker) {
        this(combo, from, to);
    }
}
